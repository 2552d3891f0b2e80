/*
 * Drives recording from Main's record button. setUp empties storage, installs FakeMediaStore as
 * the media provider, grants permissions and allows overlays. startRecording taps record, answers
 * the consent screen, then builds the controller service from the intent Main started. Each test
 * then advances the main looper with Host.idle to get past the countdown and tick the clock, stops
 * from Main or the overlay, and checks the recorder state, the media store row, the toast and the
 * player intent. FullMediaStore swaps in a provider that refuses rows, so the recording falls back
 * to a plain file in the Movies folder.
 */
package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quavirex.screenrecorder.activity.ParadiseExoPlayerActivity;
import com.quavirex.screenrecorder.activity.ParadiseMainActivity;
import com.quavirex.screenrecorder.service.ParadiseControllerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * The record flow from Main's record button through the consent screen, the controller service's
 * overlay and the recorder, to the player in direct-play mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The application whose started services and activities the tests read.
     */
    private Application app;
    /**
     * Kept so tests can look up the file for row 1 and the values it was updated with.
     */
    private FakeMediaStore mediaStore;

    /**
     * The consent screen's result as the system gives it: a projection token in the extras.
     */
    static Intent consentResult() {
        // This binder carries the fake projection; attaching it at the end lets an in-process
        // interface lookup return the proxy directly.
        Binder token = new Binder();
        // A dynamic proxy answers every IMediaProjection call: asBinder gives the token and
        // applyVirtualDisplayFlags returns the flags it was given.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return token;
                    } else if (method.getName().equals("applyVirtualDisplayFlags")) {
                        return args[0];
                    }
                    // Any other method returning boolean answers true and any returning int
                    // answers 0; everything else gets null.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The projection travels as a binder under the extra key the consent screen's result uses.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Before
    public void setUp() throws Exception {
        Host.storage();
        app = RuntimeEnvironment.getApplication();
        // The "media" authority is the one MediaStore Uris use, so the app's inserts, opens,
        // queries and updates land in this fake.
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlay permission is needed for the service's windows and is checked again in
        // startRecording.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Taps record, answers the consent screen and lets the system start the controller service.
     */
    private ParadiseControllerService startRecording(ParadiseMainActivity main, Intent consent) {
        // The record tap asks for screen-capture consent by starting an activity for a result.
        main.recordButton.performClick();
        Intent consentScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(Settings.canDrawOverlays(main));
        // Delivers RESULT_OK with the given extras back to Main as if the consent screen had
        // closed.
        shadowOf(main).receiveResult(consentScreen, Activity.RESULT_OK, consent);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals("recording", serviceIntent.getStringExtra("extra"));
        // Created and started with flags 0 and start id 1, the way the system starts a service.
        return Robolectric.buildService(ParadiseControllerService.class, serviceIntent).create().startCommand(0, 1).get();
    }

    @Test
    public void recordTapCountsDownThenRecordsIntoTheMediaStoreRow() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        ParadiseControllerService service = startRecording(main, consentResult());

        // The overlay shows 4 as soon as the service starts.
        assertEquals("4", ParadiseControllerService.getTvCountdown(service).getText().toString());
        assertEquals(View.VISIBLE, ParadiseControllerService.getCountdownLayout(service).getVisibility());
        // After four seconds the countdown is gone and the clock reads 0:00, but the recorder has
        // not started yet.
        Host.idle(4);
        assertEquals(View.GONE, ParadiseControllerService.getCountdownLayout(service).getVisibility());
        assertEquals(View.VISIBLE, service.timeLayout.getVisibility());
        assertEquals("0:00", service.timeText.getText().toString());
        assertFalse(main.hbRecorder.isBusyRecording());

        // One more second ticks the clock to 0:01, by which point the recorder is running.
        Host.idle(1);
        assertEquals("0:01", service.timeText.getText().toString());
        assertTrue(main.hbRecorder.isBusyRecording());
        assertTrue(main.hbRecorder.wasUriSet());
        // The recorder writes to the media store Uri Main holds, not to a file path.
        assertEquals(String.valueOf(main.outputUri), main.hbRecorder.getFilePath());
        // Id 1 is the first row inserted, which is the one this recording asked for.
        File target = mediaStore.files.get(1L);
        assertTrue(target.exists());
        // The row's RELATIVE_PATH puts the file in Movies/Screen Recorder.
        assertEquals("Screen Recorder", target.getParentFile().getName());
        assertEquals("Movies", target.getParentFile().getParentFile().getName());

        // A second tap on record stops the recording.
        main.recordButton.performClick();
        assertFalse(main.hbRecorder.isBusyRecording());
        assertTrue(ShadowToast.showedToast("Saved Successfully"));

        // The system destroys the service: its overlay windows and clock go with it.
        ShadowWindowManagerImpl windows = Shadow.extract(ParadiseControllerService.getWindowManager(service));
        View overlay = ParadiseControllerService.getViewRoot(service);
        View countdown = ParadiseControllerService.getCountdownLayout(service);
        assertTrue(windows.getViews().contains(overlay) && windows.getViews().contains(countdown));
        // onDestroy is called directly, as the system would call it.
        service.onDestroy();
        assertFalse(windows.getViews().contains(overlay) || windows.getViews().contains(countdown));
        Host.idle(2);
        // Two more seconds pass and the clock still reads 0:01, so its ticking stopped with the
        // service.
        assertEquals("0:01", service.timeText.getText().toString());
    }

    @Test
    public void overlayPausesResumesAndStopsIntoThePlayer() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        ParadiseControllerService service = startRecording(main, consentResult());
        // Four seconds of countdown plus one tick leave the clock at 0:01.
        Host.idle(5);
        TextView clock = service.timeText;
        assertEquals("0:01", clock.getText().toString());

        ParadiseControllerService.getImgPause().performClick();
        assertTrue(main.hbRecorder.isRecordingPaused());
        assertEquals(View.VISIBLE, ParadiseControllerService.getImgStart(service).getVisibility());
        // While paused, three idle seconds leave the clock unchanged.
        Host.idle(3);
        assertEquals("0:01", clock.getText().toString());

        ParadiseControllerService.getImgStart(service).performClick();
        assertFalse(main.hbRecorder.isRecordingPaused());
        Host.idle(1);
        assertEquals("0:03", clock.getText().toString());

        ParadiseControllerService.mImgStop.performClick();
        assertFalse(main.hbRecorder.isBusyRecording());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // After the stop, row 1 is updated with is_pending 0.
        assertEquals(Integer.valueOf(0), mediaStore.updates.get(1L).getAsInteger("is_pending"));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(ParadiseExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is opened in direct-play mode with the recording's location as its path.
        assertEquals("directplay", player.getStringExtra("directplay"));
        assertEquals(String.valueOf(main.outputUri), player.getStringExtra("path"));
    }

    @Test
    public void recorderWithoutProjectionReportsAnErrorInsteadOfStarting() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        // An empty result carries no projection, so the recorder has nothing to capture.
        startRecording(main, new Intent());
        // Six seconds cover the four-second countdown and the start attempt after it.
        Host.idle(6);
        assertFalse(main.hbRecorder.isBusyRecording());
        assertEquals("HBRecorderOnError - See Log", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directPlaySharesAndDeletesTheRecording() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        startRecording(main, consentResult());
        Host.idle(5);
        ParadiseControllerService.mImgStop.performClick();
        ParadiseExoPlayerActivity player = Robolectric.buildActivity(ParadiseExoPlayerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Captured before deletion so the test can check the file afterwards.
        File recording = mediaStore.files.get(1L);

        player.findViewById(R.id.share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the same media store Uri the recording used.
        assertEquals(main.outputUri, share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        player.findViewById(R.id.delete).performClick();
        // The delete button only opens a confirmation; the file stays until yes is tapped.
        assertTrue(recording.exists());
        Dialog confirmation = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.yes).performClick();
        assertFalse(recording.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /**
     * A media store that refuses every new row.
     */
    public static class FullMediaStore extends FakeMediaStore {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null refuses the row, as a full store would.
            return null;
        }
    }

    @Test
    public void refusedMediaStoreRowRecordsIntoTheAppFolderInstead() throws Exception {
        // Registered after setUp's provider under the same authority; the test expects this one to
        // answer the app's insert.
        Robolectric.setupContentProvider(FullMediaStore.class, "media");
        ParadiseMainActivity main = Host.startApp();
        startRecording(main, consentResult());
        Host.idle(5);
        assertTrue(main.hbRecorder.isBusyRecording());
        // With no Uri from the store, the recorder writes to a file path instead.
        assertFalse(main.hbRecorder.wasUriSet());
        File file = new File(main.hbRecorder.getFilePath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screen Recorder"), file.getParentFile());
        // The fallback name is "Recording_" followed by digits and ".mp4".
        assertTrue(file.getName().matches("Recording_\\d+\\.mp4"));

        ParadiseControllerService.mImgStop.performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("directplay", player.getStringExtra("directplay"));
        // In the fallback case the player's path is the file's absolute path rather than a Uri.
        assertEquals(file.getAbsolutePath(), player.getStringExtra("path"));
    }
}

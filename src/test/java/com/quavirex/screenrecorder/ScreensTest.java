/*
 * Checks each screen reached from Main: the recordings list, the player's list mode, the password
 * lock, the settings and the exit page. Every step clicks a control, pops the started intent with
 * nextIntent, which also checks its target, and builds the next activity from that intent.
 * openRecordings waits until the list screen has either shown its not-found text or attached an
 * adapter. laidOut gives a list a real size so its rows get bound, and recording writes 1 MiB
 * files with chosen modification times to fix their order. Settings saved in one part of a test
 * still hold when Host.startApp launches Main again later in it.
 */
package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.quavirex.screenrecorder.activity.ParadieAppsBackPageActivity;
import com.quavirex.screenrecorder.activity.ParadiseExoPlayerActivity;
import com.quavirex.screenrecorder.activity.ParadiseHomeActivity;
import com.quavirex.screenrecorder.activity.ParadiseMainActivity;
import com.quavirex.screenrecorder.activity.ParadiseSettingActivity;
import com.quavirex.screenrecorder.activity.ParadiseVideoActivity;
import com.quavirex.screenrecorder.data.AllVideoesModal;
import com.quavirex.screenrecorder.data.VideoModle;
import com.quavirex.screenrecorder.pattern.ParadiseGetPasswordActivity;
import com.quavirex.screenrecorder.setting.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The recordings list, the player's list mode, the lock, the settings and the exit page, each
 * reached as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Movies/Screen Recorder inside the temporary storage that Host.storage lays out.
     */
    private File recordings;

    @Before
    public void setUp() throws Exception {
        Host.storage();
        // Resolved after Host.storage so the public Movies folder points into the fresh temporary
        // storage.
        recordings = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screen Recorder");
    }

    private static Intent nextIntent(android.app.Activity from, Class<?> expected) {
        // Pops the oldest unread started intent and fails if it targets another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED; the layout then gives the list 1000x2000 pixels so
        // rows are bound and findViewHolderForAdapterPosition finds them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private ParadiseHomeActivity openRecordings() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        main.findViewById(R.id.img_video).performClick();
        ParadiseHomeActivity home = Robolectric.buildActivity(ParadiseHomeActivity.class, nextIntent(main, ParadiseHomeActivity.class)).setup().get();
        TextView notFound = home.findViewById(R.id.text);
        RecyclerView list = home.findViewById(R.id.recycle);
        // The list fills in asynchronously; waitFor idles the main looper up to 200 times at 50 ms
        // each, about ten seconds, and stops early once either condition holds.
        Host.waitFor(() -> notFound.isShown() || list.getAdapter() != null);
        return home;
    }

    private File recording(String name, long modified) throws Exception {
        recordings.mkdirs();
        File file = new File(recordings, name);
        // 1024*1024 zero bytes make exactly 1 MiB, which the list shows as "1.0mb".
        Files.write(file.toPath(), new byte[1024 * 1024]);
        // The modification time is what orders the list, newest first.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void recordingsListShowsNotFoundWithoutRecordings() throws Exception {
        // Not-found shows both when the folder is missing and, after mkdirs, when it is empty.
        assertTrue(openRecordings().findViewById(R.id.text).isShown());
        recordings.mkdirs();
        assertTrue(openRecordings().findViewById(R.id.text).isShown());
    }

    @Test
    public void recordingsListNewestFirstDeletesAfterConfirmation() throws Exception {
        File older = recording("Recording_1.mp4", 1_000_000_000L);
        // The larger modification time makes this file the newer one, listed at position 0.
        File newer = recording("Recording_2.mp4", 1_000_036_800_000L);
        ParadiseHomeActivity home = openRecordings();
        RecyclerView list = laidOut(home.findViewById(R.id.recycle));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Recording_2.mp4", ((TextView) first.findViewById(R.id.AllnameTV)).getText().toString());
        assertEquals("1.0mb", ((TextView) first.findViewById(R.id.tvSize)).getText().toString());
        // Noon UTC: the same day in any time zone within eleven hours of it.
        assertEquals("09-09-2001", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Recording_1.mp4", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.AllnameTV)).getText().toString());

        first.findViewById(R.id.itemMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the share item, as a tap on it would
        // do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_share));
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());

        // A row read back from an intent's parcel is a row again, with its fields.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("row", new AllVideoesModal(newer.getPath(), "Recording_2.mp4", 1.0, "09-09-2001")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AllVideoesModal row = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("row");
        assertEquals(newer.getPath() + " Recording_2.mp4 1.0 09-09-2001", row.getUri() + " " + row.getName() + " " + row.getSize() + " " + row.getDate());
        parcel.recycle();

        first.findViewById(R.id.itemMenu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_delete));
        assertTrue(newer.exists());
        // Only the confirmation dialog's yes removes the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(newer.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // The older file is removed from disk directly, so deleting its row finds nothing and
        // reports Failed.
        older.delete();
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        second.findViewById(R.id.itemMenu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerListModePlaysTheTappedEntryThenTheChosenNextOne() throws Exception {
        File older = recording("Recording_1.mp4", 1_000_000_000L);
        File newer = recording("Recording_2.mp4", 1_000_036_800_000L);
        ParadiseHomeActivity home = openRecordings();
        // Position 1 is the older recording.
        laidOut(home.findViewById(R.id.recycle)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextIntent(home, ParadiseExoPlayerActivity.class);
        // The intent carries every entry of the list, not just the tapped one.
        ArrayList<VideoModle> entries = intent.getParcelableArrayListExtra("arraylist_video");
        assertEquals(2, entries.size());

        ActivityController<ParadiseExoPlayerActivity> controller = Robolectric.buildActivity(ParadiseExoPlayerActivity.class, intent).setup();
        ParadiseExoPlayerActivity player = controller.get();
        SimpleExoPlayer exoPlayer = ParadiseExoPlayerActivity.getPlayer(player);
        // Playback starts with the entry that was tapped.
        assertEquals(older.getAbsolutePath(), exoPlayer.getCurrentMediaItem().playbackProperties.uri.getPath());

        RecyclerView nextVideos = laidOut(player.findViewById(R.id.next_videos));
        // The player's next list holds both recordings.
        assertEquals(2, nextVideos.getAdapter().getItemCount());
        // Tapping position 0 there switches playback to the newer recording.
        nextVideos.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(newer.getAbsolutePath(), exoPlayer.getCurrentMediaItem().playbackProperties.uri.getPath());

        assertTrue(exoPlayer.getPlayWhenReady());
        // bottom_play pauses playback and brings up bottom_pause, which resumes it.
        player.findViewById(R.id.bottom_play).performClick();
        assertFalse(exoPlayer.getPlayWhenReady());
        assertTrue(player.findViewById(R.id.bottom_pause).isShown());
        player.findViewById(R.id.bottom_pause).performClick();
        assertTrue(exoPlayer.getPlayWhenReady());
        // A tap on next_seek_bar moves playback to 10000 ms.
        player.findViewById(R.id.next_seek_bar).performClick();
        assertEquals(10000, exoPlayer.getCurrentPosition());

        // Closed, the player stays released: the once-a-second refresh no longer runs.
        controller.pause().stop().destroy();
        Host.idle(2);
        assertNull(ParadiseExoPlayerActivity.getPlayer(player));
    }

    @Test
    public void lockAsksForThePasswordThatTheSettingsSet() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        main.findViewById(R.id.img_setting).performClick();
        ParadiseSettingActivity settings = Robolectric.buildActivity(ParadiseSettingActivity.class,
                nextIntent(main, ParadiseSettingActivity.class)).setup().get();
        ((EditText) settings.findViewById(R.id.password)).setText("1234");
        settings.findViewById(R.id.save).performClick();

        // A fresh Main now routes the videos button through the lock instead of straight to the
        // list.
        main = Host.startApp();
        main.findViewById(R.id.img_video).performClick();
        ParadiseGetPasswordActivity lock = Robolectric.buildActivity(ParadiseGetPasswordActivity.class,
                nextIntent(main, ParadiseGetPasswordActivity.class)).setup().get();
        EditText password = lock.findViewById(R.id.password);
        password.setText("4321");
        lock.findViewById(R.id.save).performClick();
        // A wrong password only shows a toast and keeps the lock open.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        password.setText("1234");
        lock.findViewById(R.id.save).performClick();
        // The right password opens the list and closes the lock.
        nextIntent(lock, ParadiseHomeActivity.class);
        assertTrue(lock.isFinishing());

        ((EditText) settings.findViewById(R.id.password)).setText("");
        settings.findViewById(R.id.save).performClick();
        main = Host.startApp();
        main.findViewById(R.id.img_video).performClick();
        nextIntent(main, ParadiseHomeActivity.class);
    }

    @Test
    public void settingsSaveAWholeCountdownAndRefuseOthers() {
        ParadiseSettingActivity settings = Robolectric.buildActivity(ParadiseSettingActivity.class).setup().get();
        EditText countdown = settings.findViewById(R.id.countdown);
        // A fresh install shows a countdown of 3.
        assertEquals("3", countdown.getText().toString());
        // A fractional value such as 2.5 is refused and the saved countdown stays 3.
        countdown.setText("2.5");
        settings.findViewById(R.id.save).performClick();
        assertEquals("The countdown must be a whole number of seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(3, SettingManager.getCountdown(settings));
        countdown.setText("5");
        settings.findViewById(R.id.save).performClick();
        assertEquals(5, SettingManager.getCountdown(settings));

        // Back from settings returns to Main and finishes the settings screen.
        settings.onBackPressed();
        nextIntent(settings, ParadiseMainActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backOnMainOpensTheExitPageWhoseContinueReturns() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        // Back on Main opens the exit page and finishes Main.
        main.onBackPressed();
        Intent exitIntent = nextIntent(main, ParadieAppsBackPageActivity.class);
        assertTrue(main.isFinishing());

        ParadieAppsBackPageActivity exit = Robolectric.buildActivity(ParadieAppsBackPageActivity.class, exitIntent).setup().get();
        exit.findViewById(R.id.continuee).performClick();
        nextIntent(exit, ParadiseMainActivity.class);
        assertTrue(exit.isFinishing());

        // A fresh exit page is built from the same intent to test back separately from continue.
        exit = Robolectric.buildActivity(ParadieAppsBackPageActivity.class, exitIntent).setup().get();
        // The first back only warns; the second one finishes the page.
        exit.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(exit.isFinishing());
        exit.onBackPressed();
        assertTrue(exit.isFinishing());
    }
}

/*
 * Drives the trimmer activity in Robolectric against a real MP4 resource and against a text file,
 * then reads the written cuts back with mp4parser and checks the trimmed videos list. Each trim
 * opens the activity with a PATH extra and fakes media preparation so the activity gets its
 * prepared callback. It then sets both seek bars in milliseconds and clicks save. The cut is found
 * through the path extra of the player intent that the trimmer starts. Its video track's sample
 * count and first sync sample show where the cut began and ended.
 */
package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.quavirex.screenrecorder.activity.ParadiseExoPlayerActivity;
import com.quavirex.screenrecorder.activity.ParadiseTrimmedVideos;
import com.quavirex.screenrecorder.activity.ParadiseTrimmerActivity;
import com.quavirex.videotrimmer.K4LVideoTrimmer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The trimmer cutting a real MP4, its error path, and the trimmed videos list.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimmingTest {

    @Before
    public void setUp() throws Exception {
        Host.storage();
    }

    static File copyOf(String resource, String name) throws Exception {
        // The file goes into the public DCIM folder; mkdirs covers a folder that does not exist
        // yet. Files.copy does not replace an existing file, so copying the same name twice into
        // the same storage throws.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        try (InputStream in = TrimmingTest.class.getResourceAsStream(resource)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /**
     * Opens the trimmer on the file as the video activity does, and has the media framework
     * report it prepared with the given length.
     */
    private static ParadiseTrimmerActivity openTrimmer(File video, int durationMs) throws Exception {
        // setup takes the activity through resume, so its views exist before the fake preparation
        // below.
        ParadiseTrimmerActivity trimmer = Robolectric.buildActivity(ParadiseTrimmerActivity.class,
                new Intent().putExtra("PATH", video.getAbsolutePath())).setup().get();
        // The media info must be registered before setDataSource, since the shadow player rejects
        // an unknown source; the second argument is the preparation delay, so prepare completes at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getAbsolutePath());
        player.prepare();
        VideoView videoView = trimmer.findViewById(R.id.video_loader);
        // Calling the listener that the trimmer registered hands it a prepared player that reports
        // durationMs as its length.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return trimmer;
    }

    @Test
    public void saveCutsTheChosenSpanAndOpensThePlayerInTrimMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File source = copyOf("/clip.mp4", "clip.mp4");
        ParadiseTrimmerActivity trimmer = openTrimmer(source, 4000);
        assertEquals("onVideoPrepared", ShadowToast.getTextOfLatestToast());
        ((SeekBar) trimmer.findViewById(R.id.startBar)).setProgress(1500);
        ((SeekBar) trimmer.findViewById(R.id.endBar)).setProgress(3000);

        // Right after the click a dialog is showing; the test then waits until the trimmer is
        // finishing, and by then the dialog is gone and the player intent has been started.
        trimmer.findViewById(R.id.btSave).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.waitFor(trimmer::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent playerIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("trim", playerIntent.getStringExtra("trim"));
        File cut = new File(playerIntent.getStringExtra("path"));
        assertEquals(K4LVideoTrimmer.getTrimmedFolder(), cut.getParentFile());

        // The start moves back to the key frame at 1 s: 2 s of 10 frame/s video remain.
        assertVideoFramesFromKeyFrame(cut, 20);

        // The player is built from the same intent, so share and delete act on the cut itself; the
        // send intent is wrapped in the started chooser, hence the EXTRA_INTENT lookup.
        ParadiseExoPlayerActivity player = Robolectric.buildActivity(ParadiseExoPlayerActivity.class, playerIntent).setup().get();
        player.findViewById(R.id.share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.quavirex.screenrecorder.provider", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        player.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(cut.exists());

        // A start on the key frame at 2 s stays there; the end leaves out the frame that starts at 3.5 s.
        assertVideoFramesFromKeyFrame(trim(source, 2000, 3500), 15);
        // A cut of one key frame and 1 s still gets its frames written.
        assertVideoFramesFromKeyFrame(trim(source, 2000, 3000), 10);
    }

    /**
     * Each call opens a fresh trimmer on the 4 s clip and consumes the next started activity, so
     * no other activity start may come in between.
     */
    private static File trim(File source, int startMs, int endMs) throws Exception {
        ParadiseTrimmerActivity trimmer = openTrimmer(source, 4000);
        ((SeekBar) trimmer.findViewById(R.id.startBar)).setProgress(startMs);
        ((SeekBar) trimmer.findViewById(R.id.endBar)).setProgress(endMs);
        trimmer.findViewById(R.id.btSave).performClick();
        Host.waitFor(trimmer::isFinishing);
        return new File(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("path"));
    }

    /**
     * Picks whichever of the two tracks has the "vide" handler; mp4parser numbers sync samples
     * from 1, so a first entry of 1 means the cut opens on a key frame.
     */
    private static void assertVideoFramesFromKeyFrame(File cut, int frames) throws Exception {
        try (FileDataSourceImpl data = new FileDataSourceImpl(cut)) {
            Movie movie = MovieCreator.build(data);
            assertEquals(2, movie.getTracks().size());
            Track video = movie.getTracks().get(0).getHandler().equals("vide") ? movie.getTracks().get(0) : movie.getTracks().get(1);
            assertEquals(frames, video.getSamples().size());
            assertEquals(1, video.getSyncSamples()[0]);
        }
    }

    @Test
    public void aFileThatIsNoMp4ReachesOnError() throws Exception {
        // A text file with an .mp4 name gets through the fake preparation, because the shadow
        // player only needs the registered media info, so the failure can show only when save
        // reads the file.
        File notVideo = new File(Environment.getExternalStorageDirectory(), "notes.mp4");
        Files.write(notVideo.toPath(), "just some text, no boxes".getBytes());
        ParadiseTrimmerActivity trimmer = openTrimmer(notVideo, 3000);

        trimmer.findViewById(R.id.btSave).performClick();
        // String.valueOf turns a null toast text, before any toast exists, into "null" instead of
        // throwing.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Trimming failed"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Trimming failed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The trimmer stays open and no partial file is left; list() returns null for a missing
        // folder, so the folder must also exist.
        assertFalse(trimmer.isFinishing());
        assertEquals(0, K4LVideoTrimmer.getTrimmedFolder().list().length);
    }

    @Test
    public void trimmedVideosListsTheFolderAndSharesThroughTheProvider() throws Exception {
        File folder = K4LVideoTrimmer.getTrimmedFolder();
        ParadiseTrimmedVideos empty = Robolectric.buildActivity(ParadiseTrimmedVideos.class).setup().get();
        assertTrue(empty.findViewById(R.id.text).isShown());

        folder.mkdirs();
        File older = new File(folder, "trimmed_1.mp4");
        File newer = new File(folder, "trimmed_2.mp4");
        Files.write(older.toPath(), new byte[10]);
        Files.write(newer.toPath(), new byte[10]);
        // Only the older file is backdated, to 1,000,000 ms after the epoch, so finding trimmed_2
        // at position 0 shows that the list puts the newest file first.
        older.setLastModified(1_000_000L);
        ParadiseTrimmedVideos list = Robolectric.buildActivity(ParadiseTrimmedVideos.class).setup().get();
        assertFalse(list.findViewById(R.id.text).isShown());
        RecyclerView recycler = list.findViewById(R.id.recycle);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        assertEquals(2, recycler.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
        assertNotNull(first);

        first.itemView.findViewById(R.id.itemMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_share));
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quavirex.screenrecorder.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Movies/Trimmed Videos/trimmed_2.mp4"));
    }
}

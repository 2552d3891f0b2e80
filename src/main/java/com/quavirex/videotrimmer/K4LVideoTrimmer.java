/*
 * Inflates view_trimmer and plays the source in a VideoView; once prepared, both seek bars span
 * the duration in milliseconds. BarListener adjusts one bar when the other moves, and setSpan
 * stores the span in startMs and endMs, on both bars and in the label. Save copies the span and
 * runs cut on a worker thread, posting the result or error to OnTrimVideoListener on the main
 * thread. cut uses mp4parser to snap the start to a key frame, crop every track to the span and
 * write a new MP4. setMaxDuration must come before preparation to shape the first span.
 */
package com.quavirex.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.BetterFragmenter;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.builder.Fragmenter;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.quavirex.screenrecorder.R;
import com.quavirex.videotrimmer.interfaces.OnK4LVideoListener;
import com.quavirex.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plays a video and lets the user pick a span of it, at most the maximum duration long; Save cuts
 * that span into a new MP4 in the trimmed videos folder.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private final TextView infoText, selectionText;
    private final SeekBar startBar, endBar;
    /**
     * Bound to the main looper so the worker thread's results reach the listener on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;
    private Uri source;
    /**
     * Integer.MAX_VALUE means no limit until setMaxDuration is called.
     */
    private int maxDurationMs = Integer.MAX_VALUE;
    /**
     * All values are in milliseconds; durationMs stays 0 until the video is prepared.
     */
    private int durationMs, startMs, endMs;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);
        videoView = findViewById(R.id.video_loader);
        infoText = findViewById(R.id.textInfo);
        selectionText = findViewById(R.id.textTimeSelection);
        startBar = findViewById(R.id.startBar);
        endBar = findViewById(R.id.endBar);
        startBar.setOnSeekBarChangeListener(new BarListener(true));
        endBar.setOnSeekBarChangeListener(new BarListener(false));
        videoView.setOnPreparedListener(this::onVideoPrepared);
        findViewById(R.id.btSave).setOnClickListener(v -> onSaveClicked());
        findViewById(R.id.btCancel).setOnClickListener(v -> onCancelClicked());
    }

    /**
     * The folder that trimmed videos are saved in and listed from.
     */
    public static File getTrimmedFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Trimmed Videos");
    }

    public void setMaxDuration(int seconds) {
        // For example, 30 gives 30000 ms.
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        onK4LVideoListener = listener;
    }

    public void setVideoURI(Uri videoURI) {
        source = videoURI;
        // Preparation is asynchronous; onVideoPrepared runs once the VideoView is ready.
        videoView.setVideoURI(videoURI);
        videoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        durationMs = mediaPlayer.getDuration();
        // The size is read from the file at the Uri's path and shown in MiB next to the duration.
        long size = new File(source.getPath()).length();
        infoText.setText(String.format(Locale.US, "%s, %.1f MB", format(durationMs), size / 1024d / 1024d));
        startBar.setMax(durationMs);
        endBar.setMax(durationMs);
        // The first span starts at 0 and is as long as the video or the maximum, whichever is
        // smaller; a 90 s video with a 30 s maximum shows "00:00 - 00:30".
        setSpan(0, Math.min(durationMs, maxDurationMs));
        videoView.start();
        if (onK4LVideoListener != null) {
            onK4LVideoListener.onVideoPrepared();
        }
    }

    /**
     * Keeps the start before the end and the span within the maximum duration.
     */
    private void setSpan(int start, int end) {
        // The fields are stored before setProgress, because setProgress calls back into
        // BarListener; there the progress equals the stored value, so the callback does nothing.
        startMs = start;
        endMs = end;
        startBar.setProgress(start);
        endBar.setProgress(end);
        selectionText.setText(format(start) + " - " + format(end));
    }

    private void onSaveClicked() {
        // The listener must be set before Save is pressed, as it is called here without a check.
        onTrimVideoListener.onTrimStarted();
        videoView.pause();
        File source = new File(this.source.getPath());
        File folder = getTrimmedFolder();
        File target = new File(folder, "trimmed_" + System.currentTimeMillis() + ".mp4");
        // The span is copied so that later bar moves cannot change a cut that is already running.
        int start = startMs, end = endMs;
        new Thread(() -> {
            try {
                folder.mkdirs();
                cut(source, target, start, end);
                Uri result = Uri.fromFile(target);
                mainHandler.post(() -> onTrimVideoListener.getResult(result));
            } catch (IOException | RuntimeException e) {
                // Deletes any partly written output, so that a failed cut leaves no file in the
                // trimmed folder.
                target.delete();
                mainHandler.post(() -> onTrimVideoListener.onError("Trimming failed: " + e.getMessage()));
            }
        }).start();
    }

    private void onCancelClicked() {
        videoView.stopPlayback();
        onTrimVideoListener.cancelAction();
    }

    /**
     * Writes the samples from startMs to endMs into target; the start moves back to the key
     * frame at or before it, so that the new file starts with a whole picture.
     */
    static void cut(File source, File target, long startMs, long endMs) throws IOException {
        // The try-with-resources closes the input even when the check or the parse throws.
        try (FileDataSourceImpl input = new FileDataSourceImpl(source)) {
            if (!hasMovieBox(source)) {
                throw new IOException(source.getName() + " is no MP4 video");
            }
            Movie movie = MovieCreator.build(input);
            List<Track> tracks = new ArrayList<>(movie.getTracks());
            // The start is counted in units of startScale per second; sample times in their track's units.
            long start = startMs, startScale = 1000;
            // The first track with sync samples decides the start. For example, with timescale
            // 90000 and startMs 2500 it asks for 225000 units and gets the key-frame time at or
            // before that.
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    startScale = track.getTrackMetaData().getTimescale();
                    start = syncTimeAtOrBefore(track, startMs * startScale / 1000);
                    break;
                }
            }
            // The tracks are removed and added back cropped, in their original order.
            movie.setTracks(new ArrayList<>());
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                long time = 0;
                int first = -1, last = durations.length;
                for (int i = 0; i < durations.length; i++) {
                    // Times are cross-multiplied to compare different timescales without rounding.
                    // An audio sample at 110250 in timescale 44100 (2.5 s) passes a start of
                    // 225000 in 90000, as both products are 9,922,500,000.
                    if (first < 0 && time * startScale >= start * timescale) {
                        first = i;
                    }
                    // The end is exclusive: the first sample starting at or after endMs ends the
                    // crop; if none does, last stays at the sample count and the track runs to its
                    // end.
                    if (time * 1000 >= endMs * timescale) {
                        last = i;
                        break;
                    }
                    time += durations[i];
                }
                // The crop covers samples first up to last, with last excluded. A track with no
                // sample at or after the start becomes empty (last, last).
                movie.addTrack(new CroppedTrack(track, first < 0 ? last : first, last));
            }
            // The builder's own chunking finds no chunk in a video of one key frame and 1 s or less.
            DefaultMp4Builder builder = new DefaultMp4Builder();
            // Chunks of about 2 seconds; the fallback of {1} makes one chunk starting at the first
            // sample, as sample numbers count from 1.
            Fragmenter chunks = new BetterFragmenter(2);
            builder.setFragmenter(track -> {
                long[] starts = chunks.sampleNumbers(track);
                return starts.length > 0 ? starts : new long[]{1};
            });
            Container container = builder.build(movie);
            try (FileOutputStream output = new FileOutputStream(target)) {
                container.writeContainer(output.getChannel());
            }
        }
    }

    /**
     * Walks the top-level boxes: an MP4 holds a moov box among them. The parser is not asked
     * before, as it does not return on some other files.
     */
    private static boolean hasMovieBox(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long position = 0;
            // Each box header is 8 bytes: a 32-bit unsigned big-endian size, then a 4-byte type
            // compared right below.
            while (position + 8 <= in.length()) {
                in.seek(position);
                long size = in.readInt() & 0xFFFFFFFFL;
                if (in.readInt() == 0x6D6F6F76) {
                    return true;
                }
                // A size of 1 means a 64-bit size follows the type; 0 means the box runs to the
                // end of the file.
                size = size == 1 ? in.readLong() : size == 0 ? in.length() - position : size;
                // A size below the header length would never move the position forward, so the
                // walk stops there.
                if (size < 8) {
                    return false;
                }
                position += size;
            }
            return false;
        }
    }

    /**
     * Returns the start time, in track units, of the last sync sample starting at or before units,
     * or 0 if there is none. Sync numbers count from 1 and are searched with binarySearch, hence i
     * + 1. For example, with key frames only at samples 1 and 61, each sample 1500 units long,
     * asking for 225000 gives 90000.
     */
    private static long syncTimeAtOrBefore(Track track, long units) {
        long[] durations = track.getSampleDurations();
        long time = 0, syncTime = 0;
        for (int i = 0; i < durations.length && time <= units; i++) {
            if (Arrays.binarySearch(track.getSyncSamples(), i + 1) >= 0) {
                syncTime = time;
            }
            time += durations[i];
        }
        return syncTime;
    }

    /**
     * 125400 ms gives "02:05"; minutes do not wrap at 60, so 3,725,000 ms gives "62:05".
     */
    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private class BarListener implements SeekBar.OnSeekBarChangeListener {
        private final boolean isStart;

        BarListener(boolean isStart) {
            this.isStart = isStart;
        }

        /**
         * fromUser is not checked, so setSpan's own setProgress calls arrive here too; the
         * inequality tests make those calls do nothing.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isStart && progress != startMs) {
                // Moving the start keeps the end when it still fits, pushes it to at least start +
                // 1 and pulls it to at most start + maxDurationMs, then caps it at the duration.
                // With a 30000 maximum and the end at 40000, moving the start to 5000 puts the end
                // at 35000.
                int end = Math.max(progress + 1, Math.min(endMs, progress + maxDurationMs));
                setSpan(progress, Math.min(end, durationMs));
                // The preview jumps to the new start, but moving the end bar leaves playback where
                // it is.
                videoView.seekTo(startMs);
            } else if (!isStart && progress != endMs) {
                // Works the same way in reverse, then floors the start at 0. With the start at 0
                // and a 15000 maximum, moving the end to 20000 puts the start at 5000.
                int start = Math.min(progress - 1, Math.max(startMs, progress - maxDurationMs));
                setSpan(Math.max(start, 0), progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

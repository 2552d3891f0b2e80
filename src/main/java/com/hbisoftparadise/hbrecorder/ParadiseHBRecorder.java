/*
 * Reads the default display's real size and density at construction, and startScreenRecording uses
 * them both for the recorder's video size and for the virtual display that mirrors the screen onto
 * the recorder's surface. The output setters only take effect when called before
 * startScreenRecording; a set Uri wins over a file path. Every failure path goes through fail,
 * which clears busy and paused, releases whatever was created and reports to the listener. A
 * normal stop, including one started by the projection's onStop callback, goes through
 * stopScreenRecording. busy and paused gate pausing, resuming and stopping.
 */
package com.hbisoftparadise.hbrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen through MediaProjection, a virtual display and MediaRecorder, into
 * dir/name.mp4 or into a MediaStore row given by its Uri. Without a dir, the file goes to the
 * Movies folder named after the app.
 */
public class ParadiseHBRecorder {
    /**
     * The recorder could not be prepared with its settings.
     */
    public static final int SETTINGS_ERROR = 38;
    /**
     * Used for a refused projection, an output that cannot be opened or set up, a failed start and
     * a recording stopped without data.
     */
    public static final int GENERAL_ERROR = 100;

    private final Context context;
    private final HBRecorderListener listener;
    /**
     * Taken from getRealMetrics, so they are the full display size without subtracting system
     * decorations.
     */
    private final int width, height, density;
    /**
     * filePath is set only by startScreenRecording, to the Uri's string or to an absolute file
     * path.
     */
    private String outputPath, fileName, filePath;
    private Uri outputUri;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private ParcelFileDescriptor outputDescriptor;
    private boolean busy, paused;

    public ParadiseHBRecorder(Context context, HBRecorderListener listener) {
        // Only the application context is kept; the context passed in is used for the display
        // metrics and then dropped.
        this.context = context.getApplicationContext();
        this.listener = listener;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.densityDpi;
    }

    public int getDefaultWidth() {
        return width;
    }

    public int getDefaultHeight() {
        return height;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public boolean wasUriSet() {
        return outputUri != null;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isBusyRecording() {
        return busy;
    }

    public boolean isRecordingPaused() {
        return paused;
    }

    /**
     * Turns the capture-consent result into a projection and records it. Reports
     * HBRecorderOnStart once recording, or HBRecorderOnError and stays idle.
     */
    public void startScreenRecording(Intent data, int resultCode, Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // This call can throw or return null; both cases end in fail with GENERAL_ERROR before
            // any recorder exists.
            projection = manager.getMediaProjection(resultCode, data);
        } catch (RuntimeException e) {
            fail(GENERAL_ERROR, "Screen capture refused: " + e.getMessage());
            return;
        }
        if (projection == null) {
            fail(GENERAL_ERROR, "No screen capture permission");
            return;
        }
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs its sources, then the output format, then the output and
            // encoders, in this order. A call out of order throws IllegalStateException, which the
            // catch below reports.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (wasUriSet()) {
                // The descriptor stays open in outputDescriptor until release, because the
                // recorder writes through it for the whole recording.
                outputDescriptor = context.getContentResolver().openFileDescriptor(outputUri, "rw");
                recorder.setOutputFile(outputDescriptor.getFileDescriptor());
                filePath = outputUri.toString();
            } else {
                // Without an output path, the folder is Movies/<app label> in shared storage.
                File dir = outputPath != null ? new File(outputPath)
                        : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
                // Creates any missing folders; a folder that already exists is left as it is.
                dir.mkdirs();
                // Without a file name, the start time formatted as
                // year-month-day-hour-minute-second in the default locale is used, and ".mp4" is
                // appended either way.
                String name = fileName != null ? fileName
                        : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
                filePath = new File(dir, name + ".mp4").getAbsolutePath();
                recorder.setOutputFile(filePath);
            }
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Fixed at 8 Mbit/s and 30 frames per second.
            recorder.setVideoEncodingBitRate(8000000);
            recorder.setVideoFrameRate(30);
        } catch (IOException | RuntimeException e) {
            fail(GENERAL_ERROR, "Cannot open the output: " + e.getMessage());
            return;
        }
        try {
            // A prepare failure gets its own SETTINGS_ERROR code, which tells it apart from output
            // and start failures.
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            fail(SETTINGS_ERROR, "Cannot prepare the recorder: " + e.getMessage());
            return;
        }
        try {
            // When the projection ends from outside, recording stops through the normal path. A
            // null handler delivers the callback on the calling thread's looper.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopScreenRecording();
                }
            }, null);
            // getSurface is only valid after prepare, which is why the display is created here and
            // not earlier.
            virtualDisplay = projection.createVirtualDisplay("ParadiseHBRecorder", width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (RuntimeException e) {
            fail(GENERAL_ERROR, "Cannot start recording: " + e.getMessage());
            return;
        }
        // busy is set only after start succeeded, so a failed start leaves pause, resume and stop
        // doing nothing.
        busy = true;
        listener.HBRecorderOnStart();
    }

    public void pauseScreenRecording() {
        // Pausing and resuming need API level 24; below it these calls do nothing and paused stays
        // false.
        if (busy && !paused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
            paused = true;
        }
    }

    public void resumeScreenRecording() {
        if (busy && paused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
            paused = false;
        }
    }

    /**
     * Stops and releases the recorder, the display and the projection, then reports
     * HBRecorderOnComplete, or HBRecorderOnError when the recording holds no data.
     */
    public void stopScreenRecording() {
        if (!busy) {
            return;
        }
        // The flags are cleared before stopping, so that the onStop callback set off by release's
        // projection.stop() finds busy false and returns at once.
        busy = false;
        paused = false;
        try {
            // stop throws when no valid data reached the recorder, for example when stopped right
            // after starting. fail still releases everything, but the listener gets an error
            // instead of completion.
            recorder.stop();
        } catch (RuntimeException e) {
            fail(GENERAL_ERROR, "Recording holds no data: " + e.getMessage());
            return;
        }
        release();
        listener.HBRecorderOnComplete();
    }

    private void fail(int code, String reason) {
        busy = false;
        paused = false;
        release();
        listener.HBRecorderOnError(code, reason);
    }

    private void release() {
        if (recorder != null) {
            // The recorder is reset before release, and the field is nulled so that a second
            // release skips it.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            // The field is cleared before stop(), so anything that runs from the projection's
            // onStop callback finds no projection left to stop.
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
        if (outputDescriptor != null) {
            try {
                // A failure to close is ignored, and the descriptor is dropped either way.
                outputDescriptor.close();
            } catch (IOException ignored) {
            }
            outputDescriptor = null;
        }
    }
}

/*
 * Hosts a K4LVideoTrimmer view for the video whose path arrives in the "PATH" extra, and reacts to
 * the trimmer's callbacks. onCreate sets up a non-cancelable progress dialog and registers this
 * activity as both trim and video listener. onTrimStarted shows the dialog, and getResult, onError
 * and cancelAction each cancel it. A finished trim shows a saved toast, closes this screen and
 * opens ParadiseExoPlayerActivity on the trimmed file. Cancelling destroys the trimmer first.
 */
package com.quavirex.screenrecorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavirex.screenrecorder.R;
import com.quavirex.videotrimmer.K4LVideoTrimmer;
import com.quavirex.videotrimmer.interfaces.OnK4LVideoListener;
import com.quavirex.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;

public class ParadiseTrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {


    /**
     * Created in onCreate and used by every callback without a null check, so callbacks must not
     * arrive before onCreate has run.
     */
    private ProgressDialog mProgressDialog;
    private K4LVideoTrimmer mVideoTrimmer;

    /**
     * getResult posts this to the UI thread, so the toast and finish() run there whatever thread
     * delivered the result.
     */
    private void showSavedMessage(Uri uri) {
        Log.d("save123", "run: saving");
        Toast.makeText(ParadiseTrimmerActivity.this, getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();

        finish();

    }

    private void showToast(String str) {
        Toast.makeText(ParadiseTrimmerActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    private void showPreparedToast() {
        Toast.makeText(ParadiseTrimmerActivity.this, "onVideoPrepared", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        // The trimmer is destroyed before finish() so it is released even though the activity
        // closes right after.
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void getResult(final Uri uri) {
        mProgressDialog.cancel();

        // Only the toast and finish() are posted. The player launch below runs at once on the
        // calling thread, through the application context.
        ParadiseTrimmerActivity.this.runOnUiThread(() -> showSavedMessage(uri));

        try {
            String path = uri.getPath();
            File videoFile = new File(path);
            Log.d("dflf123456", "getResult: " + videoFile);
            Log.e("tg", " path1 = " + path + " uri1 = " + Uri.fromFile(videoFile));
            Intent playerIntent = new Intent(getApplicationContext(), ParadiseExoPlayerActivity.class);
            // Starting an activity from the application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playerIntent.putExtra("path", videoFile.getAbsolutePath());
            // The player receives the trimmed file's absolute path under "path" and a "trim"
            // marker extra.
            playerIntent.putExtra("trim", "trim");
            getApplicationContext().startActivity(playerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trimmer);

        Intent extraIntent = getIntent();
        String path = "";

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("PATH");
        }

        mProgressDialog = new ProgressDialog(this);
        // Back and outside taps cannot dismiss the dialog; only the trimmer callbacks close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = findViewById(R.id.timeLine);
        // Every trimmer setup step is skipped when the layout has no timeLine view.
        if (mVideoTrimmer != null) {
            // Passes 180 as the trimmer's maximum duration before the video URI is set.
            mVideoTrimmer.setMaxDuration(180);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnK4LVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(path));
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog left showing when the activity is destroyed mid-trim, so it does not
        // outlive its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }


    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        // The toast goes through runOnUiThread, so the error may be reported from any thread.
        ParadiseTrimmerActivity.this.runOnUiThread(() -> showToast(message));
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    @Override
    public void onVideoPrepared() {
        ParadiseTrimmerActivity.this.runOnUiThread(this::showPreparedToast);
    }

}

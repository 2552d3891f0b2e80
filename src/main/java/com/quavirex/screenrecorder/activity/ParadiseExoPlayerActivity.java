/*
 * Plays one local video with ExoPlayer in one of three modes, chosen in onCreate from intent
 * extras. A direct-play mode and a trim mode each show share and delete buttons for a single path.
 * A list mode plays one entry of a passed video list and shows the whole list in a horizontal
 * strip for switching. setUp lazily builds the single player and feeds it a progressive media
 * source, while a Handler loop refreshes remaining time and seek bar each second. Custom play,
 * pause and ten-second skip buttons drive the player, and deleting goes through a confirm dialog,
 * a file delete and a media rescan.
 */
package com.quavirex.screenrecorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.adapters.ParadiseMyRecyclerViewNextVideoAdapter;
import com.quavirex.screenrecorder.data.VideoModle;
import com.quavirex.screenrecorder.database.AppSharedPrefrence;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class ParadiseExoPlayerActivity extends AppCompatActivity implements ParadiseMyRecyclerViewNextVideoAdapter.ItemClickListener, Player.EventListener {

    private PlayerView videoFullScreenPlayer;
    private ProgressDialog progressDialog;
    private boolean mAdjustViewBounds;
    private ParadiseMyRecyclerViewNextVideoAdapter recyclerViewMediaAdapter;

    private TextView mPlayTimeTextView;
    private Handler mHandler;
    private Runnable mRunnable;
    private SeekBar mSeekBar;
    /**
     * Each instance's own buttons, returned by the static getters for that instance.
     */
    private ImageView playVideo;
    private ImageView pauseVideo;

    private SimpleExoPlayer player;
    private String videoUri;
    private String videoTitle;
    /**
     * Static, so it is shared by every instance of this activity; list mode and onItemClick both
     * overwrite it from the intent.
     */
    private static ArrayList<VideoModle> arrayList;
    private int videoPosition;
    /**
     * Only one mode runs: a non-null directplay extra wins over trim, and both null means list
     * mode. Both fields are read again in delete and onBackPressed.
     */
    public String directPlay, trimExtra;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paradise_activity_exo_player);

        Log.d("lgfhklj", "onCreate: inexoplayer");
        playVideo = findViewById(R.id.bottom_play);
        pauseVideo = findViewById(R.id.bottom_pause);
        mSeekBar = findViewById(R.id.bottom_seekbr);
        ImageView seekbackward = findViewById(R.id.back_seek_bar);
        ImageView seekForeward = findViewById(R.id.next_seek_bar);
        mPlayTimeTextView = findViewById(R.id.bottom_time);
        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer);
        LinearLayout VideoControl = findViewById(R.id.video_control);
        AppSharedPrefrence appSharedPrefrence =new AppSharedPrefrence(this);
        appSharedPrefrence.setVideoFocus("Focus");
        ImageView shareButton = findViewById(R.id.share);
        ImageView DeleteImage = findViewById(R.id.delete);
        ImageView Home = findViewById(R.id.home);

        directPlay = getIntent().getStringExtra("directplay");
        trimExtra = getIntent().getStringExtra("trim");
        if (directPlay != null) {

            getSupportActionBar().hide();
            // URI and title both come from the same path extra; in this mode the value is parsed
            // as a URI for sharing and, on API 29 and up, resolved through the content resolver
            // when deleting.
            videoUri = getIntent().getStringExtra("path");
            videoTitle = getIntent().getStringExtra("path");
            Log.d("dsjhfghsalex", "onCreate: " + videoUri);
            shareButton.setVisibility(View.VISIBLE);
            DeleteImage.setVisibility(View.VISIBLE);
            Home.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(this::shareVideo);
            DeleteImage.setOnClickListener(this::onDeleteClick);
            Home.setOnClickListener(this::onHomeClick);

        } else if (trimExtra != null ) {
            Objects.requireNonNull(getSupportActionBar()).hide();
            videoUri = getIntent().getStringExtra("path");
            videoTitle = getIntent().getStringExtra("path");
            shareButton.setVisibility(View.VISIBLE);
            DeleteImage.setVisibility(View.VISIBLE);
            // Trim mode treats the path as a plain file and shares it through the FileProvider;
            // the home button gets no listener here.
            shareButton.setOnClickListener(this::shareVideoFile);
            DeleteImage.setOnClickListener(this::onDeleteVideoClick);
        } else {

            shareButton.setVisibility(View.GONE);
            DeleteImage.setVisibility(View.GONE);
            Home.setVisibility(View.GONE);

            Objects.requireNonNull(getSupportActionBar()).hide();
            // video_countre is the index into the passed list and defaults to 0; a missing list or
            // an index outside it throws below.
            videoPosition = getIntent().getIntExtra("video_countre", 0);
            Log.d("jhgsfjkg", "onCreate: " + videoPosition);
            arrayList = getIntent().getParcelableArrayListExtra("arraylist_video");
            Log.d("jhgsfjkg1", "onCreate: " + arrayList);
            videoUri = arrayList.get(videoPosition).getUri();
            videoTitle = getIntent().getStringExtra("video_title");
            // Clicks in this strip come back through onItemClick, which switches the current
            // video.
            recyclerViewMediaAdapter = new ParadiseMyRecyclerViewNextVideoAdapter(this, arrayList);
            recyclerViewMediaAdapter.setClickListener(this);
            RecyclerView nextVideos = findViewById(R.id.next_videos);
            nextVideos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            nextVideos.setAdapter(recyclerViewMediaAdapter);
        }

        playVideo.setOnClickListener(this::onPlayClick);
        pauseVideo.setOnClickListener(this::onPauseClick);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek; the per-second refresh also changes progress, and the
                // fromUser check keeps those changes from calling seekTo.
                if (getPlayer(ParadiseExoPlayerActivity.this) != null && fromUser) {
                    // Seeking keeps the play state, so the buttons show that state.
                    boolean playing = getPlayer(ParadiseExoPlayerActivity.this).getPlayWhenReady();
                    getPlayButton(ParadiseExoPlayerActivity.this).setVisibility(playing ? View.VISIBLE : View.GONE);
                    getPauseButton(ParadiseExoPlayerActivity.this).setVisibility(playing ? View.GONE : View.VISIBLE);
                    // Progress is taken as a percentage of the duration in ms: duration 120000 and
                    // progress 25 give 120000 * 25 / 100 = 30000, a seek to 30 s.
                    float seekTime = getPlayer(ParadiseExoPlayerActivity.this).getDuration() * progress / 100L;
                    getPlayer(ParadiseExoPlayerActivity.this).seekTo((int) seekTime);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbackward.setOnClickListener(this::seekBack);
        seekForeward.setOnClickListener(this::seekForward);

        mHandler = new Handler();
        // Refreshes the seek bar and remaining time every second; onPause removes it and onResume
        // posts it again.
        runOnUiThread(mRunnable = new Runnable() {
            @Override
            public void run() {
                if (getPlayer(ParadiseExoPlayerActivity.this) != null) {
                    long currentSeconds = getPlayer(ParadiseExoPlayerActivity.this).getCurrentPosition() / 1000;
                    // refreshTime, called next, sets progress again as a percentage, so that is
                    // the value left after each tick.
                    getSeekBar(ParadiseExoPlayerActivity.this).setProgress((int) currentSeconds);
                    refreshTime(ParadiseExoPlayerActivity.this);
                } else {
                    Log.d("ldklld", "run: outer");
                    ensurePlayer(ParadiseExoPlayerActivity.this);
                    long currentSeconds = getPlayer(ParadiseExoPlayerActivity.this).getCurrentPosition() / 1000;
                    getSeekBar(ParadiseExoPlayerActivity.this).setProgress((int) currentSeconds);
                    refreshTime(ParadiseExoPlayerActivity.this);
                }
                // Reposts itself, so the loop keeps running until onPause removes it.
                getHandler(ParadiseExoPlayerActivity.this).postDelayed(this, 1000);
            }
        });

        // Registered once; onPlayerStateChanged handles the end of playback.
        player.addListener(this);
        // Reuses the player made by the first tick and starts playing videoUri.
        setUp();

        // Rectangle ad
        adView = new AdView(this, ParadiseSplashActivity.Facebook_MedREct_ID, AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    private void onHomeClick(View view) {
        startapp();
    }

    private void startapp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // CLEAR_TOP drops any activities above an existing instance of the launcher activity in
        // the task; this screen is finished before that activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    private void buildMediaSource(Uri uri) {

        Log.d("dsjhfghs123", "buildMediaSource: " + uri);
        // The user agent is built from the app name; this factory also reads file and content
        // URIs, which the three modes pass.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        // Preparing a new source on the existing player replaces the old one, which is how
        // onItemClick switches videos.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        // The play button stays visible while playing because a tap on it pauses; see onPlayClick.
        pauseVideo.setVisibility(View.GONE);
        playVideo.setVisibility(View.VISIBLE);
    }

    private void confirmDelete(String deletePath, View view) {
        progressDialog.dismiss();
        delete(deletePath);
    }

    private void cancelDialog(View view) {
        progressDialog.dismiss();
    }

    // Shows a confirmation dialog before deleting
    private void showDeleteDialog(String deletePath) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The ProgressDialog is used as a plain dialog: its content is replaced by the delete
            // layout with cancel and yes views, on a transparent background.
            progressDialog = ProgressDialog.show(this, "", "", true);
            progressDialog.setCanceledOnTouchOutside(false);
            // BACK can cancel the dialog; a tap outside cannot.
            progressDialog.setCancelable(true);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.delete);
            TextView cancel = progressDialog.findViewById(R.id.cancel);
            TextView yes = progressDialog.findViewById(R.id.yes);
            cancel.setOnClickListener(view -> cancelDialog(view));
            // The path captured when the dialog opened is the one passed to delete.
            yes.setOnClickListener(view -> confirmDelete(deletePath, view));

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void shareVideo(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // In direct-play mode videoUri is a URI string, so it is parsed and attached as is,
        // without the FileProvider.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUri));
        share.setType("video/*");
        startActivity(Intent.createChooser(share, "Share it via"));
    }

    private void onDeleteClick(View view) {
        showDeleteDialog(videoUri);
    }

    /**
     * With directplay on API 29 and up, deletePath is a content URI resolved to a file path
     * through getPath; one that resolves to nothing is kept as it is, and so not found. Otherwise
     * videoUri is used as a plain file path. "Failed" appears only when the file is absent; if
     * delete() returns false, nothing is shown.
     */
    private void delete(String deletePath) {

        File file;

        if (directPlay != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String realPath = getPath(Uri.parse(deletePath));
                file = new File(realPath != null ? realPath : deletePath);
            } else {
                file = new File(videoUri);
            }

        } else {
            file = new File(videoUri);
        }
        Log.d("jghjfhkjh", "delete: " + deletePath);

        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
                callBroadcast(file.getAbsolutePath());
                recreate();
                finish();
            }
        } else {
            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing and nulling the player means initializePlayer would create a fresh one if
        // called again.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // In list mode neither branch runs, so BACK does nothing here; trim mode opens the video
        // list screen instead of returning.
        if (directPlay != null) {
            super.onBackPressed();
        } else if (trimExtra != null) {
            Intent intent = new Intent(this, ParadiseVideoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void displayCurrentTime() {
        if (null == player) {
            return;
        }
        // Shows remaining rather than elapsed time: duration 90000 ms at position 30000 ms shows
        // 01:00.
        String formattedTime = formatTime(player.getDuration() - player.getCurrentPosition());
        Log.d("jshdjshdjs", "displayCurrentTime: " + formattedTime);
        mPlayTimeTextView.setText(formattedTime);

        // Elapsed share on a 0 to 100 scale: 30000 / 90000 * 100 is 33.3, truncated to 33.
        int progress = (int) (((float) player.getCurrentPosition() / player.getDuration()) * 100);
        mSeekBar.setProgress(progress);

    }

    /**
     * Splits milliseconds into hours, minutes and seconds, adding the hour part only when it is
     * not zero. 3725000 ms gives 3725 s, 62 min and 1 h, then 05 s and 02 min, so 1:02:05; 65000
     * ms gives 01:05.
     */
    private String formatTime(long millis) {
        String output;
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        String hoursD = String.valueOf(hours);

        // Locale.US keeps ASCII digits whatever the device locale is.
        String minutesAndSeconds = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        output = (hours == 0 ? "" : hoursD + ":") + minutesAndSeconds;
        return output;

    }

    /**
     * Asks the media scanner to rescan the deleted file, so that its media entry goes; the callback
     * only logs.
     */
    private void callBroadcast(String deletedPath) {
        MediaScannerConnection.scanFile(this, new String[]{deletedPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.e("ExternalStorage", "Scanned " + path + ":");
                Log.e("ExternalStorage", "-> uri=" + uri);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();

        // Stops the refresh loop while the screen is hidden; the player is only paused, not
        // released.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting leaves a single loop even if one is still pending.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart follows onStop, so playback paused in onPause resumes when the screen returns;
        // a first start does not call this.
        resumePlayer();
    }

    @Override
    public void onItemClick(int position) {
        Log.d("kjgfkg", "onItemClick: mncxnkdjf");
        videoPosition = position;
        // The list is read again from the intent rather than from the static field, and position
        // is the index of the clicked item in that list.
        arrayList = getIntent().getParcelableArrayListExtra("arraylist_video");
        videoUri = arrayList.get(videoPosition).getUri();
        videoTitle = arrayList.get(videoPosition).getName();
        // setUp keeps the existing player and prepares the new source on it.
        setUp();
    }

    /**
     * Returns the DATA column of the first row for uri, or null when the resolver returns no
     * cursor or no row.
     */
    public String getPath(Uri uri) {
        // The MediaStore DATA column holds a file path; it is read here for whatever content URI
        // delete passes.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String s = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return s;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // At the end the pause button, whose tap resumes, is shown, playback stops and the
        // position returns to 0, so the next tap plays from the start.
        if (playbackState == Player.STATE_ENDED) {
            playVideo.setVisibility(View.GONE);
            pauseVideo.setVisibility(View.VISIBLE);
            pausePlayer();
            player.seekTo(0);

        }
    }

    private void setUp() {

        Log.d("dsjhfghsetup", "onCreate: " + videoUri);
        initializePlayer();
        if (videoUri == null) {
            return;
        }
        buildMediaSource(Uri.parse(videoUri));
    }

    private void initializePlayer() {

        // One player per instance; later calls do nothing until releasePlayer clears the field.
        if (player == null) {
            Log.d("dsjhfghsplayer", "onCreate: " + videoUri);
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
            videoFullScreenPlayer.setPlayer(player);
        }
    }

    private void shareVideoFile(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        shareIntent.setType("video/*");
        // The authority must match a FileProvider declared for this app, or getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.quavirex.screenrecorder.provider", new File(videoUri)));

        startActivity(Intent.createChooser(shareIntent, "Share it via"));
    }

    private void onDeleteVideoClick(View view) {
        showDeleteDialog(videoUri);
    }


    /**
     * The play button pauses and swaps in the pause button, whose tap resumes; the visible button
     * shows the current state, not the action.
     */
    private void onPlayClick(View view) {
        pausePlayer();
        pauseVideo.setVisibility(View.VISIBLE);
        playVideo.setVisibility(View.GONE);
    }

    private void onPauseClick(View view) {
        resumePlayer();
        pauseVideo.setVisibility(View.GONE);
        playVideo.setVisibility(View.VISIBLE);
    }

    private void seekBack(View view) {
        // Skips back 10000 ms from the current position; player must already exist, as it does
        // once onCreate has run.
        long position = player.getCurrentPosition();
        player.seekTo(position - 10000);
    }

    private void seekForward(View view) {
        long position = player.getCurrentPosition();
        // Skips forward 10000 ms from the current position.
        player.seekTo(position + 10000);
    }

    /**
     * These static accessors let the anonymous seek-bar listener and refresh runnable reach one
     * instance's fields and methods.
     */
    public static ImageView getPlayButton(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        return paradiseExoPlayerActivity.playVideo;
    }

    public static ImageView getPauseButton(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        return paradiseExoPlayerActivity.pauseVideo;
    }

    public static SimpleExoPlayer getPlayer(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        return paradiseExoPlayerActivity.player;
    }


    public static SeekBar getSeekBar(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        return paradiseExoPlayerActivity.mSeekBar;
    }

    public static Handler getHandler(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        return paradiseExoPlayerActivity.mHandler;
    }

    public static void refreshTime(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        paradiseExoPlayerActivity.displayCurrentTime();
    }

    public static void ensurePlayer(ParadiseExoPlayerActivity paradiseExoPlayerActivity) {
        paradiseExoPlayerActivity.initializePlayer();
    }

}

/*
 * Main screen of the recorder: it wires buttons to navigation, rating, sharing and recording,
 * shows a rectangle banner and preloads a full-page ad. A recording passes through several system
 * round trips. onRecordClicked first asks for runtime and overlay permissions, then for
 * screen-capture consent. onActivityResult takes the consent, starts ParadiseControllerService,
 * and five seconds later sets the output target and calls hbRecorder.startScreenRecording.
 * setOutputPath writes to a MediaStore entry on Android Q and later and to a file path before
 * that. updateGalleryUri and refreshGalleryFile publish the matching result and open
 * ParadiseExoPlayerActivity. Static fields expose the current instance, the visible state, the
 * screen size and the recording flag to other classes.
 */
package com.quavirex.screenrecorder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.hbisoftparadise.hbrecorder.HBRecorderCodecInfo;
import com.hbisoftparadise.hbrecorder.HBRecorderListener;
import com.hbisoftparadise.hbrecorder.ParadiseHBRecorder;
import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.pattern.ParadiseAppSharedPrefrence1;
import com.quavirex.screenrecorder.pattern.ParadiseGetPasswordActivity;
import com.quavirex.screenrecorder.service.ParadiseControllerService;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ParadiseMainActivity extends AppCompatActivity implements HBRecorderListener {
    /**
     * Set to this instance in onCreate so other classes can reach the running screen.
     */
    public static ParadiseMainActivity activity;
    private static final String TAG = ParadiseMainActivity.class.getSimpleName();
    //Views
    public ImageView recordButton;
    private AdView adView;

    //Vars
    public int mMode = 102;
    /**
     * 640x480 only until onCreate overwrites both with the display's pixel size.
     */
    public static int mWidth = 640;
    public static int mHeight = 480;
    private static final int REQUEST_CODE = 2;
    /**
     * Request codes that route results: 3004 runtime permissions, 3005 overlay settings, 3006
     * consent asked by requestScreenCaptureIntent, 777 consent asked by startRecordingScreen.
     */
    private static final int PERMISSION_REQUEST_CODE = 3004;
    private static final int PERMISSION_DRAW_OVER_WINDOW = 3005;
    private static final int PERMISSION_RECORD_DISPLAY = 3006;
    /**
     * True between onStart and onStop, i.e. while this screen is visible.
     */
    public static boolean active = false;
    private static final int SCREEN_RECORD_REQUEST_CODE = 777;
    private MaxInterstitialAd interstitialAdApplovin;

    /**
     * Null until consent arrives under code 3006; once set, a record tap skips straight to
     * startRecordingScreen, and a denied consent resets it to null.
     */
    private Intent mScreenCaptureIntent = null;
    /**
     * Order matters: hasPermission reads these by index 0, 1 and 2.
     */
    private static String[] mPermission = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    /**
     * The match on "PAttern" is case-sensitive; any other lock type opens the home list. Both
     * branches finish this screen.
     */
    private void CheckLock() {
        ParadiseAppSharedPrefrence1 lockSettings=new ParadiseAppSharedPrefrence1(this);
        if (lockSettings.getLockType().equals("PAttern")) {
            Intent intent = new Intent(ParadiseMainActivity.this, ParadiseGetPasswordActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(ParadiseMainActivity.this, ParadiseHomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Static bridge so the Appodeal failure callback can load the fallback AppLovin interstitial.
     */
    public static void preloadApplovinAd(ParadiseMainActivity currentActivity) {
        currentActivity.loadApplovinFullAd();
    }

    private void onHomeClicked(View view) {

        CheckLock();

    }
    /**
     * Set to true whenever a recording is started from a capture result.
     */
    public static Boolean mRecordingStarted = false;
    /**
     * Created in onCreate; used to save the consent Intent's text under "serviceintent".
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * outputUri and contentValues are filled by setOutputPath on Android Q and later, and
     * updateGalleryUri reuses both, so it must run after that.
     */
    public Uri outputUri;
    public ParadiseHBRecorder hbRecorder;
    public ContentResolver contentResolver;
    public ContentValues contentValues;

    private void createFolder() {

        // Same Movies/<app_name> folder the home list scans; mkdirs also creates any missing
        // parents, and only success is logged.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), getString(R.string.app_name));
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                Log.i("Folder ", "created");
            }
        }
    }

    private void onVideoClicked(View view) {
        // The interstitial is shown after the next screen is started and this one finished, so it
        // appears over the video screen.
        startActivity(new Intent(ParadiseMainActivity.this, ParadiseVideoActivity.class));
        finish();

        showFullPageAd();
    }

    private void onSettingClicked(View view) {
        startActivity(new Intent(ParadiseMainActivity.this, ParadiseSettingActivity.class));
        finish();
    }
    private String generateFileName() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                Locale.getDefault());

        // The pattern yields hyphen-separated year through seconds with no spaces; the replace
        // only matters if a locale's digits or output contained spaces.
        return sdf.format(new Date(System.currentTimeMillis())).replace(" ", "");
    }

    /**
     * A tap while busy stops the recording. Otherwise, on Android 6.0 and later, each tap moves
     * one stage ahead: permissions, then capture consent, then startRecordingScreen.
     */
    private void onRecordClicked(View view) {
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
            Toast.makeText(this, "Recording is On", Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Check for permissions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6.0+
                    if (!hasPermission()) {//checks all permissions
                        requestPermissions();
                    } else if (!hasCaptureIntent()) {
                        requestScreenCaptureIntent();
                    }
                    //Start recording
                    else {
                        startRecordingScreen();
                    }
                }
            } else {
                //below Lollipop
                showLongToast("This library requires API 21>");
            }
        }
    }
    private boolean hasCaptureIntent() {
        return mScreenCaptureIntent != null;
    }
    private void initViews() {
        // The ids don't follow the handler names: img_video goes to the lock/home flow and
        // screenshots opens the video screen.
        ImageView imgHome = findViewById(R.id.img_video);

        ImageView imgvideo = findViewById(R.id.screenshots);

        ImageView imgSetting = findViewById(R.id.img_setting);

        recordButton = findViewById(R.id.record);

        imgHome.setOnClickListener(v -> onHomeClicked(v));
        imgvideo.setOnClickListener(v -> onVideoClicked(v));
        imgSetting.setOnClickListener(v -> onSettingClicked(v));
        recordButton.setOnClickListener(v -> onRecordClicked(v));
        ImageView sharemain = findViewById(R.id.sharemain);

        ImageView ratemain = findViewById(R.id.ratemain);
        ratemain.setOnClickListener(v -> onRateClicked(v));
        ImageView moreappmain = findViewById(R.id.moreappmain);
        moreappmain.setOnClickListener(v -> onMoreAppsClicked(v));
        sharemain.setOnClickListener(v -> onShareClicked(v));
    }

    private void onRateClicked(View view) {
        // Opens this package's store listing through any app that handles ACTION_VIEW for the URL.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
    }

    private void onMoreAppsClicked(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
    }

    private void loadApplovinFullAd() {
        // Each call builds a new MaxInterstitialAd and replaces any earlier one; showFullPageAd
        // shows it only once isReady reports true.
        interstitialAdApplovin = new MaxInterstitialAd(ParadiseSplashActivity.Applovin_Inter_ID, ParadiseMainActivity.this);
        interstitialAdApplovin.loadAd();
    }
    private void loadAppodealFullPageAd() {
        // Initialises Appodeal for interstitials only; among the callbacks below, only a failed
        // load does anything.
        Appodeal.initialize(this, ParadiseSplashActivity.Appodeal_APP_ID, Appodeal.INTERSTITIAL, false);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {
            }

            @Override
            public void onInterstitialFailedToLoad() {

                // fall back to AppLovin
                preloadApplovinAd(ParadiseMainActivity.this);
            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialShowFailed() {

            }

            @Override
            public void onInterstitialClicked() {


            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialExpired() {
            }
        });

    }

    private void onShareClicked(View view) {
        shareApp();
    }



    /**
     * Output target must be set before startScreenRecording, since the recorder takes the file
     * name and URI or path from it.
     */
    private void beginRecordingFromCapture(Intent data, int resultCode) {
        setOutputPath();
        hbRecorder.startScreenRecording(data, resultCode, this);
        mRecordingStarted = true;
    }

    /**
     * Same steps as beginRecordingFromCapture; this one is reached through the 777 request code.
     */
    private void beginRecordingAfterResult(Intent data, int resultCode) {
        setOutputPath();
        hbRecorder.startScreenRecording( data, resultCode, this );
        mRecordingStarted = true;
    }



    //region Permissions
    private void requestPermissions() {
        //Overlay permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6.0+
            // The overlay settings screen and the runtime permission dialog are launched together;
            // the overlay result (3005) is ignored, so the user taps record again afterwards.
            if (!Settings.canDrawOverlays(this)) {
                Intent drawIntent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(drawIntent, PERMISSION_DRAW_OVER_WINDOW);
            }

            ActivityCompat.requestPermissions(this, mPermission, PERMISSION_REQUEST_CODE);
        }

    }

    private void requestScreenCaptureIntent() {
        if (mScreenCaptureIntent == null) {
            // The system consent dialog returns under code 3006; it is skipped while a consent
            // Intent is already held.
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, PERMISSION_RECORD_DISPLAY);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setOutputPath() {
        // The name is "Recording_" followed by the current epoch milliseconds, so two starts
        // within the same millisecond would collide.
        String filename = "Recording_" + System.currentTimeMillis();
        //Define output file info
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d("akjdskjfhgkjif", "setOutputPath: "+filename);
            contentResolver = getContentResolver();
            contentValues = new ContentValues();
            // On Android Q and later a MediaStore row under Movies/<app_name> is inserted first,
            // and the recorder writes to its content URI instead of a file path.
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + getString(R.string.app_name));
            //noinspection ConstantConditions
            contentValues.put(MediaStore.Video.Media.TITLE, filename);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            outputUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            hbRecorder.setFileName(filename);
            hbRecorder.setOutputUri(outputUri);
        } else {
            Log.d("akjdskjfhgkjelse", "setOutputPath: "+filename);
            // Before Q the folder is created if needed and the recorder gets a directory path plus
            // a file name.
            createFolder();
            hbRecorder.setFileName(filename);
            hbRecorder.setOutputPath(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + getString(R.string.app_name));
        }

    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text carries the store URL for this package name.
        String shareMsg = "Best Recorder. Download Now. http://play.google.com/store/apps/details?id=" + this.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Tries Appodeal first, then the AppLovin ad if one is loaded and ready, and otherwise falls
     * back to StartApp.
     */
    private void showFullPageAd() {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(ParadiseMainActivity.this, Appodeal.INTERSTITIAL);
        } else if (interstitialAdApplovin != null && interstitialAdApplovin.isReady()) {
            interstitialAdApplovin.showAd();
        } else {
            StartAppAd.showAd(this);
        }
    }

    //endregion

    //region Utility methods
    private void showLongToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    //endregion

    private void startControllerService() {

        Intent service = new Intent(this, ParadiseControllerService.class);
        service.putExtra("extra", "recording");
        // On Android O and later a service started this way must call startForeground soon after,
        // or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    @Override
    public void HBRecorderOnComplete() {

        showLongToast("Saved Successfully");

    }

    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        // Error has occurred while recording
        if (errorCode == ParadiseHBRecorder.SETTINGS_ERROR) {
            showLongToast("Some settings are not supported by your device");
        } else {
            showLongToast("HBRecorderOnError - See Log");
            Log.e("HBRecorderOnError", reason);
        }
    }

    @Override
    public void HBRecorderOnStart() {
        // When the encoder and muxer is ready to write
        Log.d("record123467800", "HBRecorderOnComplete: start");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMode is kept across recreation under this key and read back in onRestoreInstanceState.
        outState.putInt("KEY_CONTROLLER_MODE", mMode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            mMode = savedInstanceState.getInt("KEY_CONTROLLER_MODE");
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean hasPermission() {
        // All three runtime permissions and the overlay permission must be granted; any one
        // missing sends the tap back to requestPermissions.
        return (ContextCompat.checkSelfPermission(this, mPermission[0]) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, mPermission[1]) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, mPermission[2]) == PackageManager.PERMISSION_GRANTED)
                && Settings.canDrawOverlays(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Overlay results need no handling; hasPermission checks the overlay permission again on
        // the next tap.
        if (requestCode == PERMISSION_DRAW_OVER_WINDOW) {
            // nothing to do here
        } else if (requestCode == PERMISSION_RECORD_DISPLAY) {
            //Check then start capture
            if (resultCode != Activity.RESULT_OK) {
                mScreenCaptureIntent = null;
            } else {
                mScreenCaptureIntent = data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6.0+
                    // Permissions are checked again because consent can arrive after one of them
                    // was revoked.
                    if (!hasPermission()) {//checks all permissions
                        requestPermissions();
                    } else {

                        startControllerService();

                        ParadiseHomeActivity.finaldata = data;
                        Log.d("kjkdjkfkh123", "onFinish: " + data);
                        Log.d("kjkdjkfkh123", "onFinish " + ParadiseHomeActivity.finaldata);
                        // Only the Intent's toString text is stored, a description rather than the
                        // Intent itself.
                        prefsEditor.putString("serviceintent", data.toString());
                        prefsEditor.apply();
                        // Recording starts 5000 ms after the consent result, once the controller
                        // service started above has had time to come up; data and resultCode are
                        // captured by the lambda.
                        new Handler().postDelayed(() -> beginRecordingFromCapture(data, resultCode), 5000);
                    }
                }
            }
        } else if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            // Result of startRecordingScreen: no permission recheck happens here and
            // mScreenCaptureIntent is left as it was.
            if (resultCode == Activity.RESULT_OK) {

                startControllerService();

                ParadiseHomeActivity.finaldata = data;
                Log.d("kjkdjkfkh123000", "onFinish: " + data);
                Log.d("kjkdjkfkh123000", "startservice: " + ParadiseHomeActivity.finaldata);

                new Handler().postDelayed(() -> beginRecordingAfterResult(data, resultCode), 5000);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Stops at the first denied permission with a toast; only when every entry is granted
            // does it move on to capture consent.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Please grant all permissions to record screen", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //All good!
                if (!hasCaptureIntent()) {
                    requestScreenCaptureIntent();
                }
            }
        }

    }

//endregion



    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paradise_activity_main);
        activity = this;
        initViews();


        // Private "Recorder" preferences, shared app-wide through the application context.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Recorder", Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills mWidth and mHeight with the default display's metrics for other classes that read
        // the static fields.
        defaultDisplay.getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop hbRecorder stays null; every use in this screen sits behind the same
            // version check or a @RequiresApi method.
            hbRecorder = new ParadiseHBRecorder(this, this);
        }

        // The codec block below only logs what the device supports; it does not change the
        // recorder's settings.
        HBRecorderCodecInfo hbRecorderCodecInfo = new HBRecorderCodecInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            int width = hbRecorder.getDefaultWidth();
            int height = hbRecorder.getDefaultHeight();
            // 30 fps is used only for the support check logged below.
            int fps = 30;

            //Check if MineType is supported
            String MIMETYPE_VIDEO = "video/avc";
            if (hbRecorderCodecInfo.isMimeTypeSupported(MIMETYPE_VIDEO)) {

                //Get default video encoder name
                String defaultVideoEncoderName = hbRecorderCodecInfo.getDefaultVideoEncoderName(MIMETYPE_VIDEO);
                Log.e("EXAMPLE", "THIS IS AN EXAMPLE OF HOW TO USE THE (HBRecorderCodecInfo) TO GET CODEC INFO:");
                Log.e("HBRecorderCodecInfo", "defaultVideoEncoder for (" + MIMETYPE_VIDEO + ") -> " + defaultVideoEncoderName);
                Log.e("HBRecorderCodecInfo", "MaxSupportedFrameRate -> " + hbRecorderCodecInfo.getMaxSupportedFrameRate(width, height, MIMETYPE_VIDEO));
                Log.e("HBRecorderCodecInfo", "MaxSupportedBitrate -> " + hbRecorderCodecInfo.getMaxSupportedBitrate(MIMETYPE_VIDEO));


                //Check if Video Size and FrameRate is supported
                boolean videoResolutionSupported = hbRecorderCodecInfo.isSizeAndFramerateSupported(width, height, fps, MIMETYPE_VIDEO, 1);
                Log.e("HBRecorderCodecInfo", "isSizeAndFramerateSupported @ Width = " + width + " Height = " + height + " FPS = " + fps + " -> " + videoResolutionSupported);

                //Check if Video size is supported
                boolean isSizeSupported = hbRecorderCodecInfo.isSizeSupported(width, height, MIMETYPE_VIDEO);
                Log.e("HBRecorderCodecInfo", "isSizeSupported @ Width = " + width + " Height = " + height + " -> " + isSizeSupported);

                //get default video format
                String videoFormat = hbRecorderCodecInfo.getDefaultVideoFormat();
                Log.e("HBRecorderCodecInfo", "Default Video Format = " + videoFormat);
                //-----------------------------------------------------------------

                //get supported video encoders and mime types on this device
                Map<String, String> encodersANDMimetypesVideo = hbRecorderCodecInfo.getSupportedVideoMimeTypes();
                for (Map.Entry<String, String> entry : encodersANDMimetypesVideo.entrySet()) {
                    Log.e("HBRecorderCodecInfo", "Supported VIDEO encoders and mime types : " + entry.getKey() + " -> " + entry.getValue());
                }

                //-----------------------------------------------------------------
                //get supported audio encoders and mime types on this device
                Map<String, String> encodersANDMimetypesAudio = hbRecorderCodecInfo.getSupportedAudioMimeTypes();
                for (Map.Entry<String, String> entry : encodersANDMimetypesAudio.entrySet()) {
                    Log.e("HBRecorderCodecInfo", "Supported AUDIO encoders and mime types : " + entry.getKey() + " -> " + entry.getValue());
                }

                //-----------------------------------------------------------------
                //get available video formats
                ArrayList<String> videoFormats = hbRecorderCodecInfo.getSupportedVideoFormats();
                for (int i = 0; i < videoFormats.size(); i++) {
                    Log.e("HBRecorderCodecInfo", "Available Video Formats : " + videoFormats.get(i));
                }
            } else
                Log.e("HBRecorderCodecInfo", "MimeType not supported");
        }
        // Rectangle banner 250 dp high, using an ID held on ParadiseSplashActivity.
        adView = new AdView(this, ParadiseSplashActivity.Facebook_MedREct_ID, AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        // Starts the Appodeal interstitial load so showFullPageAd can find one ready later.
        loadAppodealFullPageAd();


    }
    /**
     * BACK leaves through the exit page, whose Continue comes back here.
     */
    @Override
    public void onBackPressed() {
        // Finishes this screen so the exit page replaces it in the back stack.
        startActivity(new Intent(this, ParadieAppsBackPageActivity.class));
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void refreshGalleryFile() {


        // The media scan is asynchronous, and the callback only logs, so the player below may open
        // before the scan finishes.
        MediaScannerConnection.scanFile(ParadiseMainActivity.this, new String[]{hbRecorder.getFilePath()},
                null, (s, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + s + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });

        String path = hbRecorder.getFilePath();

        Intent intent = new Intent(getApplicationContext(), ParadiseExoPlayerActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from this Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        intent.putExtra("directplay","directplay");
        getApplicationContext().startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startRecordingScreen() {
        // A new consent dialog is requested on every call, even when one was granted earlier; its
        // result comes back under code 777.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        if (mediaProjectionManager != null) {
            permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        }
        startActivityForResult(permissionIntent, SCREEN_RECORD_REQUEST_CODE);
    }

    public void updateGalleryUri(){
        // Clearing IS_PENDING to 0 publishes the MediaStore entry made in setOutputPath so other
        // apps can see it; the player receives the content URI as a string under "path".
        contentValues.clear();
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
        getContentResolver().update(outputUri, contentValues, null, null);
        String path = String.valueOf(outputUri);

        Intent intent = new Intent(getApplicationContext(), ParadiseExoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", path);
        intent.putExtra("directplay","directplay");
        getApplicationContext().startActivity(intent);
    }


}

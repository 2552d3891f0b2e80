/*
 * Lets the user pick a video to trim from the gallery or the camera, or open the list of earlier
 * trims. Each source first passes a runtime-permission check, and the answer to that check returns
 * through onRequestPermissionsResult, which resumes the same flow. Both sources report back
 * through onActivityResult with REQUEST_VIDEO_TRIMMER. That method turns the returned URI into a
 * file path and passes it to ParadiseTrimmerActivity under "PATH". The screen also shows a
 * rectangle ad, released in onDestroy, and Back leads to ParadiseMainActivity.
 */
package com.quavirex.screenrecorder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.quavirex.screenrecorder.R;
import com.quavirex.videotrimmer.utils.FileUtils;

public class ParadiseVideoActivity extends AppCompatActivity {
    /**
     * The three request codes (101, 1 and 175) differ so the switch in onRequestPermissionsResult
     * can tell the storage and camera answers apart.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    /**
     * Shared by the gallery picker and the camera capture, so onActivityResult treats both results
     * the same way.
     */
    private static final int REQUEST_VIDEO_TRIMMER = 0x01;
    private AdView adView;

    /**
     * Finishes this screen after opening the trimmed-videos list, so Back from there does not
     * return here.
     */
    private void openTrimmedVideos(View view) {
        startActivity(new Intent(ParadiseVideoActivity.this, ParadiseTrimmedVideos.class));
        finish();
    }

    private void onGalleryClicked(View view) {
        pickFromGallery();
    }

    private final int MY_PERMISSIONS_REQUEST_USE_CAMERA = 175;

    /**
     * Without camera permission, only a request is made. onRequestPermissionsResult then calls
     * openVideoCapture when the answer with code 175 is a grant.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(ParadiseVideoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ParadiseVideoActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_USE_CAMERA);
        } else {
            // Permission has already been granted
            openVideoCapture();
        }
    }

    private void onCameraClicked(View view) {
        checkCameraPermission();
    }

    /**
     * Run by the rationale dialog's OK button. The answer arrives in onRequestPermissionsResult
     * under the given request code.
     */
    private void requestPermissionFromDialog(String permission, int requestCode, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(ParadiseVideoActivity.this,
                new String[]{permission}, requestCode);
    }


    private void openVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // MediaStore's duration limit is in seconds, so recordings stop at 59 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 59);
        startActivityForResult(intent, REQUEST_VIDEO_TRIMMER);
    }

    private void pickFromGallery() {
        // Without read permission, the picker is not opened here. The grant answer with code 101
        // calls pickFromGallery again.
        if (ContextCompat.checkSelfPermission(ParadiseVideoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            Intent intent = new Intent();
            // Only video content is offered for selection
            intent.setTypeAndNormalize("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The chooser lets the user pick any app that can return openable video content. Its
            // result comes back with REQUEST_VIDEO_TRIMMER.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)), REQUEST_VIDEO_TRIMMER);
        }

    }

    private void requestPermission() {
        // Runtime requests exist only from API 23. This request uses code 1, which has no case in
        // onRequestPermissionsResult, so its answer only reaches super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(this, ParadiseTrimmerActivity.class);
        // The trimmer screen expects a file path, so the content URI is converted with
        // FileUtils.getPath before it is passed on.
        intent.putExtra("PATH", FileUtils.getPath(this, uri));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_VIDEO_TRIMMER) {

            Uri selectedUri = data.getData();
            if (selectedUri != null) {
                startTrimActivity(selectedUri);
            } else {
                Toast.makeText(ParadiseVideoActivity.this, R.string.toast_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the main screen and closes this one, instead of returning to whatever
        // was below it.
        startActivity(new Intent(this, ParadiseMainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Button trimmedVideosButton = findViewById(R.id.TrimmedVideos);
        trimmedVideosButton.setOnClickListener(this::openTrimmedVideos);


        // Write permission is requested on every creation of this screen, before the buttons are
        // wired.
        requestPermission();
        Button galleryButton = findViewById(R.id.galleryButton);
        if (galleryButton != null) {
            galleryButton.setOnClickListener(this::onGalleryClicked);
        }

        Button cameraButton = findViewById(R.id.cameraButton);
        if (cameraButton != null) {
            cameraButton.setOnClickListener(this::onCameraClicked);
        }

        // The ad unit ID comes from the splash screen's constant. The view is added to
        // banner_container and loaded at once.
        adView = new AdView(this, ParadiseSplashActivity.Facebook_MedREct_ID, AdSize.RECTANGLE_HEIGHT_250);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();


    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy() so it is released while the activity still
        // exists.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                // Each request asks for one permission, so only the first result is checked. An
                // interrupted request delivers no results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                // Returns without calling super, unlike the camera case, which breaks out to the
                // super call below.
                return;

            case MY_PERMISSIONS_REQUEST_USE_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("djhdg", "permission was granted! Do your stuff");
                    openVideoCapture();
                } else if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Ask again when the camera permission was denied but may still be asked for.
                    // After "don't ask again", or with no answer at all, a new request would be
                    // answered at once, over and over.
                    checkCameraPermission();

                    Log.d("jsghfj", "permission denied! Disable the function related with permission.");
                }
                break;
            }


        }

        // Request code 1 from the write request and any unknown code fall through the switch to
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // The explanation dialog appears only when the platform says a rationale should be shown.
        // Cancel closes it without asking, and otherwise the permission is requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ParadiseVideoActivity.this, permission)) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ParadiseVideoActivity.this);
            alertDialog.setTitle(getString(R.string.permission_title_rationale));
            alertDialog.setMessage(rationale);
            alertDialog.setPositiveButton(getString(R.string.label_ok), (dialog, which) -> requestPermissionFromDialog(permission, requestCode, dialog, which));
            alertDialog.setNegativeButton(getString(R.string.label_cancel), null);
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(ParadiseVideoActivity.this, new String[]{permission}, requestCode);
        }
    }

}

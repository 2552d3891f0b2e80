/*
 * Checks how picked video URIs become file paths, and how the video activity goes through storage
 * and camera permission requests before it starts the trimmer or the camera. A test content
 * provider answers queries for the "media" authority and echoes the lookup it got into the
 * returned path, so each asserted path shows which query was made. Permission requests show up as
 * activities started for result, which answerRequested grants or denies and then answers.
 */
package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.quavirex.screenrecorder.activity.ParadiseTrimmerActivity;
import com.quavirex.screenrecorder.activity.ParadiseVideoActivity;
import com.quavirex.videotrimmer.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking a video from the gallery for the trimmer, and the paths FileUtils finds.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPickTest {

    /**
     * The host's media store: a row's data column names the id it was asked for.
     */
    public static class Media extends ContentProvider {
        /**
         * Returns one row with a single path column. The path holds the last path segment when
         * there are no selection args, and otherwise the selection text joined to the first arg.
         * MatrixCursor rejects a row whose length differs from the projection, so callers must ask
         * for exactly one column. Example: selection "_id=?" with arg "42" gives
         * /storage/DCIM/_id=?42.mp4.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = selectionArgs == null ? uri.getLastPathSegment() : selection + selectionArgs[0];
            cursor.addRow(new Object[]{"/storage/DCIM/" + id + ".mp4"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void fileUtilsFindsThePathOfFileContentAndMediaDocumentUris() {
        // Registering under "media" makes MediaStore URIs resolve to this provider; the file URI's
        // path comes back as it is.
        Robolectric.setupContentProvider(Media.class, "media");
        assertEquals("/sdcard/DCIM/a.mp4", FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/DCIM/a.mp4")));
        // A media store item URI is looked up by its last segment, 7, with no selection args.
        assertEquals("/storage/DCIM/7.mp4", FileUtils.getPath(RuntimeEnvironment.getApplication(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build()));
        // The document id "video:42" turns into a selection on _id with 42 as its argument, which
        // the provider echoes into the path.
        assertEquals("/storage/DCIM/_id=?42.mp4", FileUtils.getPath(RuntimeEnvironment.getApplication(),
                Uri.parse("content://com.android.providers.media.documents/document/video%3A42")));
    }

    /**
     * Answers the permission screen that the activity opened last, granting or denying what it
     * asked for.
     */
    private static void answerRequested(Activity activity, int result) {
        // Robolectric records a permission request as an activity started for result, and its
        // names extra lists what was asked. Granting marks those names in the shadow application
        // before the result arrives, so later permission checks agree with the answer. The reply
        // carries a single result, which matches a request for one permission.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void galleryPickAsksForStorageThenOpensTheTrimmerOnThePickedFile() {
        Robolectric.setupContentProvider(Media.class, "media");
        // setup already makes a permission request, so it is answered first and the later clicks
        // find their own requests.
        ParadiseVideoActivity activity = Robolectric.buildActivity(ParadiseVideoActivity.class).setup().get();
        answerRequested(activity, PackageManager.PERMISSION_GRANTED);
        // With a rationale due, the gallery click shows an explanation dialog instead of asking,
        // and its positive button leads to the storage read request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.galleryButton).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerRequested(activity, PackageManager.PERMISSION_GRANTED);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Clearing the list leaves only activities started from the chooser results below.
        shadowOf(activity).clearNextStartedActivities();

        // A cancelled pick starts nothing, and an OK result without a data URI only shows the
        // toast.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals("Cannot retrieve selected video", ShadowToast.getTextOfLatestToast());

        // Item 9 resolves through the provider to /storage/DCIM/9.mp4, which the trimmer receives
        // as its PATH extra.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("9").build()));
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParadiseTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals("/storage/DCIM/9.mp4", trimmer.getStringExtra("PATH"));
    }

    @Test
    public void cameraAsksAgainOnlyWhileItMayThenRecords() {
        ParadiseVideoActivity activity = Robolectric.buildActivity(ParadiseVideoActivity.class).setup().get();
        answerRequested(activity, PackageManager.PERMISSION_GRANTED);
        activity.findViewById(R.id.galleryButton).performClick();
        // An interrupted request: no results.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // A denial with no rationale due ends the flow, and no further request starts. Once a
        // rationale is due, a denial is followed by a new request, and granting that one starts
        // video capture.
        activity.findViewById(R.id.cameraButton).performClick();
        answerRequested(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.cameraButton).performClick();
        answerRequested(activity, PackageManager.PERMISSION_DENIED);
        answerRequested(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}

/*
 * Stands in for the media provider when tests register it under the "media" authority. Insert
 * allocates the next id and maps it to a file under external storage, openFile opens that file in
 * the requested mode, and query returns its absolute path in the DATA column. Update only records
 * the values it receives, and delete and getType are fixed answers.
 */
package com.quavirex.screenrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's media store, for tests: each inserted row is a file under external storage at its
 * RELATIVE_PATH and DISPLAY_NAME.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Ids start at 1 and rise with each insert; no method removes an entry, so ids never repeat.
     */
    public final Map<Long, File> files = new HashMap<>();
    /**
     * Keeps only the latest values per id; a second update to the same id replaces the first.
     */
    public final Map<Long, ContentValues> updates = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // RELATIVE_PATH is taken as a folder under external storage; mkdirs is a no-op when it
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        long id = files.size() + 1;
        // ".mp4" is appended to DISPLAY_NAME, so a name of "Recording_5" maps to
        // "Recording_5.mp4".
        files.put(id, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".mp4"));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file comes into being only when opened in a mode that creates it.
        return ParcelFileDescriptor.open(files.get(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the DATA column is returned, whatever projection or selection is asked for; the id
        // is read from the Uri itself.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        File file = files.get(ContentUris.parseId(uri));
        // An unknown id gives an empty cursor, so a caller's moveToFirst finds no row.
        if (file != null) {
            cursor.addRow(new Object[]{file.getAbsolutePath()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        updates.put(ContentUris.parseId(uri), values);
        // Always reports one changed row.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted; zero rows are reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }
}

/*
 * Scans the app's own folder under the public Movies directory on a background ScanTask and shows
 * the videos found as a one-column list, or a "not found" text when there are none. The scan
 * builds a new list off the main thread and then swaps it into the volatile field in one
 * assignment. onPostExecute reads that field back through the static getVideoList and
 * getRecyclerView helpers. onCreate and onResume each start a scan, so coming back to this screen
 * reloads the list. A banner ad is attached in onCreate and destroyed in onDestroy, and Back
 * returns to ParadiseMainActivity.
 */
package com.quavirex.screenrecorder.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.adapters.ParadiseVideoAdapter;
import com.quavirex.screenrecorder.data.AllVideoesModal;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ParadiseHomeActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Static slot for the screen-capture consent Intent, written by ParadiseMainActivity when
     * capture is granted; nothing in this class reads it.
     */
    public static Intent finaldata;
    private RecyclerView recyclerView;
    /**
     * Stays null until a scan finds the folder; after that each scan replaces it whole, so readers
     * see either the previous list or the complete new one, never a partly filled list.
     */
    private volatile ArrayList<AllVideoesModal> allVideoesModalArrayList;

    /**
     * Runs allfiles on the caller's thread; ScanTask calls it from doInBackground, so the file
     * listing and sorting happen off the main thread.
     */
    public static void scanFiles(ParadiseHomeActivity currentActivity) {
        currentActivity.allfiles();
    }

    /**
     * doInBackground runs the scan on a worker thread; onPostExecute then runs on the main thread,
     * which is why all view updates are made there.
     */
    public class ScanTask extends AsyncTask<String, Void, String> {


        private ScanTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            ParadiseHomeActivity.scanFiles(ParadiseHomeActivity.this);
            return "Executed";
        }

        @Override
        public void onPostExecute(String str) {
            TextView tv_files_not_found = findViewById(R.id.text);
            // A null list means no scan has yet found the folder. That case shows the same empty
            // text as a folder with no files.
            if (ParadiseHomeActivity.getVideoList(ParadiseHomeActivity.this) != null) {
                if (ParadiseHomeActivity.getVideoList(ParadiseHomeActivity.this).size() == 0) {
                    tv_files_not_found.setVisibility(View.VISIBLE);
                } else {
                    tv_files_not_found.setVisibility(View.GONE);
                    // A new adapter and layout manager are built on every completed scan,
                    // replacing whatever the RecyclerView showed before; a span count of 1 gives a
                    // single column.
                    ParadiseVideoAdapter adapter = new ParadiseVideoAdapter(ParadiseHomeActivity.this, ParadiseHomeActivity.getVideoList(ParadiseHomeActivity.this));
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(ParadiseHomeActivity.this, 1);
                    ParadiseHomeActivity.getRecyclerView(ParadiseHomeActivity.this).setLayoutManager(gridLayoutManager);
                    ParadiseHomeActivity.getRecyclerView(ParadiseHomeActivity.this).setItemAnimator(new DefaultItemAnimator());
                    ParadiseHomeActivity.getRecyclerView(ParadiseHomeActivity.this).setAdapter(adapter);
                }
            } else {
                tv_files_not_found.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    private void allfiles() {
        // Same folder ParadiseMainActivity creates and records into before Android Q: <public
        // Movies dir>/<app_name>.
        String path = new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES))
                .append("/")
                .append(getString(R.string.app_name)).
                toString();
        File directory = new File(path);
        // When the folder is missing, the field keeps its previous value, which is null on a first
        // run.
        if (directory.exists()){
            // listFiles returns null on an I/O error or when the path is not a directory. The check
            // below guards against that.
            File[] files = directory.listFiles();
            // Filled here off the main thread and handed to the field only when complete, so the
            // main thread never reads a list that is still being filled.
            ArrayList<AllVideoesModal> allVideoesModalArrayList = new ArrayList<>();
            allVideoesModalArrayList.clear();
            if (files != null && files.length > 0) {
                // newest first
                Arrays.sort(files, (file, t1) -> {
                    if (file.lastModified() > t1.lastModified()) {
                        return -1;
                    } else if (file.lastModified() < t1.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                });
                for (int p = 0; p < files.length; p++) {
                    File file = files[p];
                    String videopath = file.getAbsolutePath();
                    String videoname = file.getName();
                    // Converts bytes to megabytes with a fractional part: 1,572,864 bytes / 1024 /
                    // 1024 = 1.5, where integer division would give 1.
                    double file_size = (double) file.length() / 1024 / 1024;
                    Date lastModDate = new Date(file.lastModified());
                    // Locale.US keeps the digits ASCII on any device locale; the pattern gives
                    // zero-padded day, month and four-digit year joined by hyphens.
                    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    String date_time = formatter.format(lastModDate);
                    AllVideoesModal allVideoesModal = new AllVideoesModal(videopath, videoname, file_size, date_time);
                    allVideoesModalArrayList.add(allVideoesModal);
                }
            }
            this.allVideoesModalArrayList = allVideoesModalArrayList;
        }
    }
    public static ArrayList getVideoList(ParadiseHomeActivity currentActivity) {
        return currentActivity.allVideoesModalArrayList;
    }

    public static RecyclerView getRecyclerView(ParadiseHomeActivity currentActivity) {
        return currentActivity.recyclerView;
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen so Back does not return here after the main screen opens.
        startActivity(new Intent(ParadiseHomeActivity.this, ParadiseMainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paradise_activity_home);
        recyclerView = findViewById(R.id.recycle);
        // onResume follows onCreate, so a first launch queues two scans; AsyncTask.execute runs
        // them one after the other on its serial executor.
        new ScanTask().execute();
        // The placement ID is read from a static field on ParadiseSplashActivity.
        adView = new AdView(this, ParadiseSplashActivity.Facebook_Banner_ID, AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        new ScanTask().execute();
    }
}

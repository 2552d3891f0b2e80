/*
 * Lists every entry of K4LVideoTrimmer's trimmed folder as an AllVideoesModal holding its path,
 * name, size in MB and day. The list is sorted newest first and handed to
 * ParadisetrimmedvideoAdapter. The "no videos" text is shown only when the list is empty, and Back
 * opens ParadiseVideoActivity.
 */
package com.quavirex.screenrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.adapters.ParadisetrimmedvideoAdapter;
import com.quavirex.screenrecorder.data.AllVideoesModal;
import com.quavirex.videotrimmer.K4LVideoTrimmer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the trimmed videos, newest first, or a "no videos" text when there are none.
 */
public class ParadiseTrimmedVideos extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paradise_activity_home);
        ArrayList<AllVideoesModal> videos = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be read, which is handled as
        // an empty list; entries are not filtered by type.
        File[] files = K4LVideoTrimmer.getTrimmedFolder().listFiles();
        if (files != null) {
            // The comparator's arguments are swapped, so the latest modified file comes first.
            Arrays.sort(files, (file, other) -> Long.compare(other.lastModified(), file.lastModified()));
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            for (File file : files) {
                // The size is in MiB, so 5,242,880 bytes becomes 5.0; the date is day-month-year.
                videos.add(new AllVideoesModal(file.getAbsolutePath(), file.getName(),
                        file.length() / 1024d / 1024d, formatter.format(new Date(file.lastModified()))));
            }
        }
        findViewById(R.id.text).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ParadisetrimmedvideoAdapter(this, videos));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ParadiseVideoActivity.class));
        finish();
    }
}

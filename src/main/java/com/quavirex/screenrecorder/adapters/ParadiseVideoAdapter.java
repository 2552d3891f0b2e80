/*
 * RecyclerView adapter that lists AllVideoesModal entries as rows from all_video_item, showing
 * thumbnail, name, size and date. Tapping a row rebuilds a playlist from every entry's file, opens
 * ParadiseExoPlayerActivity at the tapped position and finishes the host activity. Each row's menu
 * offers share or delete. Delete first shows a custom confirmation dialog held in progressDialog.
 * Confirming deletes the file, asks the media scanner to rescan the path and recreates the host
 * activity. The path field carries values between these steps.
 */
package com.quavirex.screenrecorder.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.activity.ParadiseExoPlayerActivity;
import com.quavirex.screenrecorder.data.AllVideoesModal;
import com.quavirex.screenrecorder.data.LifeConstant;
import com.quavirex.screenrecorder.data.VideoModle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ParadiseVideoAdapter extends RecyclerView.Adapter<ParadiseVideoAdapter.MyViewHolder> {

    /**
     * Filled from videos in openVideoPlayer and never cleared.
     */
    private final ArrayList<AllVideoesModal> AllVideoesModalArrayList = new ArrayList<>();
    /**
     * path is overwritten by both the delete flow and the playlist loop in openVideoPlayer. After
     * that loop it holds the last entry's path.
     */
    private String path, name, deletePath;
    /**
     * Appended to on every openVideoPlayer call and never cleared.
     */
    private final ArrayList<VideoModle> playerList = new ArrayList<>();
    /**
     * progressDialog holds the delete confirmation dialog that showDeleteDialog builds and the
     * cancel and yes buttons dismiss.
     */
    private ProgressDialog progressDialog, progressDialog2;
    private int pos;
    private final Activity context;
    private final ArrayList<AllVideoesModal> videos;
    private File dirPath, parentDir, Video_Hide;

    public ParadiseVideoAdapter(Activity activity, ArrayList<AllVideoesModal> videoList) {
        context = activity;
        videos = videoList;

    }
    private void shareVideo(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Needed so the chooser can start even if this context acted outside an activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        context.startActivity(Intent.createChooser(intent, "Share it via"));
    }

    private void dismissProgress(View view) {
        progressDialog.dismiss();
    }

    /**
     * Rescans the deleted file so the media store reflects the deletion. The callback only logs.
     */
    private void callBroadcast(String deletedPath) {
        // Rescans the deleted file so the media store reflects the deletion. The callback only
        // logs.
        MediaScannerConnection.scanFile(context, new String[]{deletedPath}, null, (path, uri) -> {
            Log.e("ExternalStorage", "Scanned " + path + ":");
            Log.e("ExternalStorage", "-> uri=" + uri);
        });
    }

    private void onDeleteConfirmed(String filePath, View view) {
        // The confirmation dialog closes before the file is removed, because delete may recreate
        // the activity.
        progressDialog.dismiss();
        delete(filePath);
    }

    private void showDeleteDialog(String filePath) {
        try {
            // Any dialog still showing is dismissed, so only one confirmation dialog exists at a
            // time.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The stock progress dialog serves only as a window: its content is replaced by the
            // delete layout just below.
            progressDialog = ProgressDialog.show(context, "", "", true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can dismiss the dialog, but a tap outside it cannot.
            progressDialog.setCancelable(true);
            // The transparent background leaves only the delete layout visible. A dialog without a
            // window throws here and is caught below.
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.delete);
            TextView cancel = progressDialog.findViewById(R.id.cancel);
            TextView yes = progressDialog.findViewById(R.id.yes);
            cancel.setOnClickListener(this::dismissProgress);
            yes.setOnClickListener(view -> onDeleteConfirmed(filePath, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delete(String filePath) {
        final File file = new File(filePath);
        Log.d("jghjfhkjh", "delete: " + file);

        // A missing file shows "Failed". An existing file that cannot be deleted shows no message
        // and triggers no rescan.
        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                callBroadcast(filePath);
                // Recreates the host activity instead of removing the row from this adapter.
                context.recreate();
            }

        } else {
            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();

        }


    }

    private boolean onPopupItemSelected(int position, PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            // Share parses the stored string as a URI, while delete treats the same string as a
            // file path.
            case R.id.item_share:

                shareVideo(Uri.parse(videos.get(position).getUri()));
                return true;
            case R.id.item_delete:


                final String uri = videos.get(position).getUri();
                final File file = new File(uri);
                path = file.getAbsolutePath();

                Log.d("pathth", "onBindViewHolder: " + path);

                showDeleteDialog(path);

                return true;

        }
        // Reached only for menu ids other than share and delete; the click still counts as
        // handled.
        popupMenu.dismiss();
        return true;
    }

    private void openVideoPlayer(int position, View view) {


        // Every entry is turned into a playlist item, not only the tapped one. For example, a
        // 5,242,880-byte file gives a size of 5,242,880 / 1024 / 1024 = 5.0.
        for (int i = 0; i < videos.size(); i++) {
            String uri = videos.get(i).getUri();
            File f = new File(uri);
            path = f.getAbsolutePath();
            name = f.getName();
            double size = (double) f.length() / 1024.0 / 1024.0;
            Date lastModDate = new Date(f.lastModified());

            // The date pattern uses the US locale so digits and separators do not depend on the
            // device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String date = dateFormat.format(lastModDate);
            AllVideoesModal allVideoesModal = new AllVideoesModal(path, name, size, date);
            AllVideoesModalArrayList.add(allVideoesModal);
            VideoModle videoModle2 = new VideoModle(path, name);
            playerList.add(videoModle2);

        }

        Log.d("lgkhljgjhfg", "onBindViewHolder: " + videos);

        Intent intent = new Intent(context, ParadiseExoPlayerActivity.class);
        // The player gets the tapped index, the playlist, and under video_URL the path left by the
        // loop, which is the last entry's path.
        intent.putExtra("video_countre", position);
        intent.putExtra(LifeConstant.video_URL, path);
        intent.putExtra("main", "main");
        intent.putExtra("video_title", videos.get(position).getUri());
        intent.putExtra("arraylist_video", playerList);
        context.startActivity(intent);
        // The host activity is finished, so Back from the player does not return to this list.
        context.finish();


    }

    private void showPopupMenu(final MyViewHolder holder, final int position, View view) {
        // The popup is anchored to the row's menu button, not the whole row.
        final PopupMenu popupMenu = new PopupMenu(view.getContext(), holder.menuButton);
        final MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.item_popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> onPopupItemSelected(position, popupMenu, item));
        popupMenu.show();
    }


    @Override
    public int getItemCount() {

        return videos.size();

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The app icon shows as a placeholder thumbnail until the video frame loads.
        Glide.with(context)
                .load(videos.get(position).getUri())
                .thumbnail(Glide.with(context).load(R.drawable.appicon))
                .into(holder.thumbnail);

        holder.nameText.setText(videos.get(position).getName());
        // The format appends "mb" to the size's string form, for example 5.0 becomes "5.0mb".
        holder.sizeText.setText(String.format("%smb", videos.get(position).getSize()));

        holder.dateText.setText(videos.get(position).getDate());

        // Both listeners capture the position at bind time. They are replaced on each rebind, so
        // they stay current for the row that is shown.
        holder.itemView.setOnClickListener(view -> openVideoPlayer(position, view));

        holder.menuButton.setOnClickListener(v -> showPopupMenu(holder, position, v));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_video_item, parent, false);
        return new MyViewHolder(root);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText, sizeText, dateText;
        public final ImageView thumbnail;
        public final ImageView menuButton;


        public MyViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.allVideoTV);
            menuButton = itemView.findViewById(R.id.itemMenu);
            nameText = itemView.findViewById(R.id.AllnameTV);
            sizeText = itemView.findViewById(R.id.tvSize);
            dateText = itemView.findViewById(R.id.tvDate);

        }
    }
}

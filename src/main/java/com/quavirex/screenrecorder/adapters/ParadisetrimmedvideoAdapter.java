/*
 * Shows a list of video files in a RecyclerView, where each row gets a Glide thumbnail, name, size
 * and date from the caller's list. Tapping a row rebuilds a playlist from every entry's file,
 * starts ParadiseExoPlayerActivity with it and then finishes the current activity. The row menu
 * either opens a confirmation dialog whose yes button deletes the file, asks the media scanner to
 * rescan the path and recreates the activity, or sends the file to a share chooser through
 * FileProvider. The path, name and progressDialog fields are shared scratch state between these
 * handlers.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.activity.ParadiseExoPlayerActivity;
import com.quavirex.screenrecorder.data.AllVideoesModal;
import com.quavirex.screenrecorder.data.LifeConstant;
import com.quavirex.screenrecorder.data.VideoModle;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Lists the trimmed videos. Tapping a row opens the player, and each row's menu offers
 * delete or share.
 */
public class ParadisetrimmedvideoAdapter extends RecyclerView.Adapter<ParadisetrimmedvideoAdapter.MyViewHolder> {
    /**
     * Filled alongside playerList in openPlayer; rows are drawn from videos, not from this list.
     */
    private final ArrayList<AllVideoesModal> AllVideoesModalArrayList = new ArrayList<>();
    /**
     * Playlist of path and name pairs, passed to the player as the arraylist_video extra.
     */
    private final ArrayList<VideoModle> playerList = new ArrayList<>();
    private int pos;
    private final Activity context;
    private final ArrayList<AllVideoesModal> videos;
    /**
     * The dialog built by showDeleteDialog; the cancel and confirm handlers act on whichever
     * dialog is stored here.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialog2;
    private File dirPath;
    private String path;
    private String name;
    private String deletePath;
    private File Video_Hide;

    /**
     * Keeps the caller's list itself, so count and rows follow it; a delete refreshes the screen
     * by recreating the activity, not by editing this list.
     */
    public ParadisetrimmedvideoAdapter(Activity context, ArrayList<AllVideoesModal> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * The Uri is turned back into a string and used as a file path, so it must hold a plain path;
     * FileProvider.getUriForFile throws IllegalArgumentException for a file outside the provider's
     * configured paths.
     */
    private void shareVideo(Uri path) {
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);


        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");


        intentShareFile.setType("video/*");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.quavirex.screenrecorder" + ".provider", new File(String.valueOf(path))));

        context.startActivity(Intent.createChooser(intentShareFile, "Share it via"));
    }

    /**
     * Public wrapper the view holder uses to list mount points of removable storage.
     */
    public static List getExternalMountPaths() {
        return getExternalMounts();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_video_item, parent, false);

        return new MyViewHolder(itemView);

    }

    private void dismissProgress(View view) {
        this.progressDialog.dismiss();
    }

    private void callBroadcast(String deletedPath) {
        // Rescans the deleted file after a delete. The callback only logs the result.
        MediaScannerConnection.scanFile(context, new String[]{deletedPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.e("ExternalStorage", "Scanned " + path + ":");
                Log.e("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    /**
     * ProgressDialog.show supplies a ready dialog whose content is then swapped for the delete
     * layout; cancel just closes it, while yes closes it and deletes filePath. An earlier dialog
     * still showing is closed first, so progressDialog refers to only one dialog.
     */
    private void showDeleteDialog(String filePath) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = ProgressDialog.show(this.context, "", "", true);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(true);
            Window window = this.progressDialog.getWindow();
            Objects.requireNonNull(window);
            // A transparent window, so only the delete layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.progressDialog.setContentView(R.layout.delete);
            TextView cancel = this.progressDialog.findViewById(R.id.cancel);
            TextView yes = this.progressDialog.findViewById(R.id.yes);
            cancel.setOnClickListener(view -> dismissProgress(view));
            yes.setOnClickListener(view -> deleteConfirmed( filePath,view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only on an existing file; on success the activity is recreated, which rebuilds its
     * views.
     */
    private void delete(String path_value) {
        File del = new File(path_value);
        Log.d("jghjfhkjh", "delete: " + del);
        if (del.exists()) {
            if (del.delete()) {
                Toast.makeText(this.context, "Deleted", Toast.LENGTH_SHORT).show();
                this.callBroadcast(path_value);
                context.recreate();
            }
        } else {
            Toast.makeText(this.context, "Failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteConfirmed(String path_value, View view) {
        this.progressDialog.dismiss();
        this.delete(path_value);
    }

    /**
     * pos is the position captured when the row was bound. Every branch reports the click as
     * handled.
     */
    private boolean onPopupItemClick(int pos, PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_delete:
                String filePath = videos.get(pos).getUri();

                File file = new File(filePath);
                this.path = file.getAbsolutePath();
                Log.d("pathth", "onBindViewHolder: " + path);
                this.showDeleteDialog(this.path);
                return true;
            case R.id.item_share:
                shareVideo(Uri.parse(videos.get(pos).getUri()));
                return true;
            default:
                popupMenu.dismiss();
        }
        return true;
    }

    /**
     * Runs the mount command and keeps mount points of read-write vold-managed FAT, NTFS, exFAT or
     * ext volumes. For example the line /dev/block/vold/179:1 /mnt/media_rw/ABCD vfat rw,dirsync
     * matches the regex, and of its space-separated words only /mnt/media_rw/ABCD starts with a
     * slash and lacks vold, so it is added.
     */
    private static List<String> getExternalMounts() {
        List<String> out = new ArrayList<>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        StringBuilder s = new StringBuilder();
        try {
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            // Output is read only after the process exits; if starting or reading fails, the trace
            // is printed and whatever was read, possibly nothing, is still parsed.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                s.append(new String(buffer, 0, read));
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // parse output
        final String[] lines = s.toString().split("\n");
        for (String line : lines) {
            // Lines mentioning asec are skipped whatever else they contain.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Rebuilds each video's details from its file: size is bytes divided twice by 1024, so
     * 5,242,880 bytes gives 5.0, and the date is the last-modified day as dd-MM-yyyy.
     */
    private void openPlayer(int position, View v) {
        for (int i = 0; i < videos.size(); i++) {
            String filePath = videos.get(i).getUri();
            File file = new File(filePath);
            this.path = file.getAbsolutePath();
            this.name = file.getName();
            double size = file.length() / 1024d / 1024d;
            Date lastModDate = new Date(file.lastModified());
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(lastModDate);
            AllVideoesModal allVideoesModal = new AllVideoesModal(path, name, size, date);
            AllVideoesModalArrayList.add(allVideoesModal);
            VideoModle videoModle = new VideoModle(path, name);
            playerList.add(videoModle);
        }
        Log.d("lgkhljgjhfg", "onBindViewHolder: " + videos);

        Intent intent = new Intent(this.context, ParadiseExoPlayerActivity.class);

        // The player gets the tapped position, the playlist and the tapped entry's uri as title;
        // finish then closes this screen.
        intent.putExtra("video_countre", position);
        intent.putExtra(LifeConstant.video_URL, path);
        intent.putExtra("video_title", (videos.get(position).getUri()));
        intent.putExtra("arraylist_video", playerList);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * The menu is anchored to the row's menu icon, and the clicked item is handled with the
     * position bound to this row.
     */
    private void showPopupMenu(MyViewHolder holder, int position, View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), holder.itemMenu);
        popup.getMenuInflater().inflate(R.menu.item_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onPopupItemClick(position, popup, item));
        popup.show();
    }

    @Override
    public int getItemCount() {
       return videos.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The video's uri is loaded into the thumbnail view, with the app icon as a thumbnail
        // request shown until the video frame is ready.
        Glide.with(context)
                .load(videos.get(position).getUri())
                .thumbnail(
                        Glide.with(context)
                                .load(R.drawable.appicon)
                )
                .into(holder.thumbnail);


        holder.nameText.setText(videos.get(position).getName());

        // Size is printed as the raw double, so 5.0 shows as 5.0mb.
        holder.sizeText.setText(videos.get(position).getSize() + "mb");
        holder.dateText.setText(videos.get(position).getDate());

        // Both listeners capture position at bind time.
        holder.itemView.setOnClickListener(v -> openPlayer(position, v));

        holder.itemMenu.setOnClickListener(view -> showPopupMenu(holder, position, view));

    }

    /**
     * Looks up the row views inflated from all_video_item.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final ImageView itemMenu;
        public final TextView nameText;
        public final TextView sizeText;
        public final TextView dateText;

        public MyViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.allVideoTV);
            itemMenu = view.findViewById(R.id.itemMenu);
            nameText = view.findViewById(R.id.AllnameTV);
            sizeText = view.findViewById(R.id.tvSize);
            dateText = view.findViewById(R.id.tvDate);
            // Each holder runs the mount command; for a first mount point /mnt/media_rw/ABCD, the
            // last slash-separated segment gives /storage/ABCD.
            List<String> filePath = getExternalMountPaths();
            if (filePath.size() > 0) {
                String externalPath = filePath.get(0);
                String[] externalPathSplits = externalPath.split("/");
                int pos = externalPathSplits != null && externalPathSplits.length > 0 ? externalPathSplits.length - 1 : 0;
                File dirPath = new File("/storage/" + externalPathSplits[pos]);
            }

        }

    }
}

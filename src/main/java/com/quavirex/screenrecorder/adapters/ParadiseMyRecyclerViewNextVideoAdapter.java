/*
 * RecyclerView adapter that shows VideoModle items as rows from video_song, each with a name and a
 * Glide thumbnail loaded from the item's URI. The list is kept as passed in, not copied, so the
 * caller's later changes appear after a notify call. Row clicks reach the ItemClickListener
 * registered through setClickListener as an adapter position. The host activity is also used for
 * Glide requests and for two helpers that check installed packages and network state.
 */
package com.quavirex.screenrecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavirex.screenrecorder.R;
import com.quavirex.screenrecorder.data.VideoModle;

import java.util.ArrayList;
import java.util.Objects;

public class ParadiseMyRecyclerViewNextVideoAdapter
        extends RecyclerView.Adapter<ParadiseMyRecyclerViewNextVideoAdapter.ViewHolder> {

    /**
     * The caller's list, stored by reference; getItemCount treats null as an empty list.
     */
    private final ArrayList<VideoModle> moviesList;
    private ItemClickListener mClickListener;
    private final Activity activity;


    public ParadiseMyRecyclerViewNextVideoAdapter(Activity activity, ArrayList<VideoModle> list) {
        moviesList = list;
        this.activity = activity;
        Log.d("fklfkg", "onInitializationSuccess: " + list.size());
    }

    /**
     * The result is false only when the package manager reports the package unknown.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        boolean app_installed;
        try {
            // Only the exception matters here; the returned package info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isConnectingToInternet() {
        // requireNonNull turns a missing connectivity service into an immediate
        // NullPointerException.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Objects.requireNonNull(connectivity);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network, or a network that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return moviesList != null ? moviesList.size() : 0;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoModle movie = moviesList.get(position);

        holder.nameText.setText(movie.getName());

        RequestOptions requestOptions = new RequestOptions();
        // The full request and its thumbnail request both load the same item URI.
        Glide.with(activity).load(movie.getUri())
                .apply(requestOptions)
                .thumbnail(Glide.with(activity)
                        .load(moviesList.get(position).getUri()))
                .into(holder.thumbnail);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_song, parent, false);
        return new ViewHolder(itemView);
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Receives the row's adapter position at the moment of the click.
         */
        void onItemClick(int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameText;
        public final ImageView thumbnail;


        public ViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.song_name);
            thumbnail = itemView.findViewById(R.id.album_art_image_view);
            // The holder itself handles clicks, so one listener object serves the row view across
            // every rebind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks before setClickListener are dropped. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) when the row is being removed, and that value is
            // passed through.
            if (mClickListener != null) {
                mClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}

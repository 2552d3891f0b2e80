package com.quavirex.screenrecorder.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable entry of the player's list: the file path and the display name.
 */
public class VideoModle implements Parcelable {

    public static final Creator<VideoModle> CREATOR = new Creator<VideoModle>() {
        @Override
        public VideoModle createFromParcel(Parcel in) {
            return new VideoModle(in);
        }

        @Override
        public VideoModle[] newArray(int size) {
            return new VideoModle[size];
        }
    };
    private final String uri;
    private final String name;

    public VideoModle(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /**
     * Reads uri, then name, the order writeToParcel writes them in.
     */
    public VideoModle(Parcel in) {
        uri = in.readString();
        name = in.readString();
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uri);
        parcel.writeString(name);
    }
}

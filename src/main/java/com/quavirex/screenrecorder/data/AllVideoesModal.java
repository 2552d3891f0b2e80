/*
 * Immutable record of one video's uri, name, size and date that can be passed between components
 * as a Parcelable.
 */
package com.quavirex.screenrecorder.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AllVideoesModal implements Parcelable {


    /**
     * Rebuilds instances through the Parcel constructor and makes typed arrays when a Parcel is
     * unpacked.
     */
    public static final Creator<AllVideoesModal> CREATOR = new Creator<AllVideoesModal>() {
        @Override
        public AllVideoesModal createFromParcel(Parcel in) {
            return new AllVideoesModal(in);
        }

        @Override
        public AllVideoesModal[] newArray(int size) {
            return new AllVideoesModal[size];
        }
    };
    private final String uri;
    private final String name;
    /**
     * openPlayer fills this with megabytes derived from the file length.
     */
    private final double size;
    private final String date;

    public AllVideoesModal(String uri, String name, double size, String date) {
        this.uri = uri;
        this.name = name;
        this.size = size;
        this.date = date;
    }

    /**
     * Reads uri, name, size, then date, the order writeToParcel writes them in.
     */
    public AllVideoesModal(Parcel in) {
        uri = in.readString();
        name = in.readString();
        size = in.readDouble();
        date = in.readString();
    }


    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public double getSize() {
        return size;
    }

    public String getUri() {
        return uri;
    }


    /**
     * Zero, as no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        //this method is using for put values
        parcel.writeString(uri);
        parcel.writeString(name);
        parcel.writeDouble(size);
        parcel.writeString(date);
    }
}

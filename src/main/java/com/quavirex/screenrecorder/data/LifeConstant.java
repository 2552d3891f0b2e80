/*
 * String keys shared across screens, such as the player's video_URL intent extra.
 */
package com.quavirex.screenrecorder.data;

public class LifeConstant {

    public final static String video = "Video";

    public final static String video_URL = "video_URL";
}

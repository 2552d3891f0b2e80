package com.quavirex.videotrimmer.interfaces;

/**
 * Told when the trimmer's video is ready to play.
 */
public interface OnK4LVideoListener {
    void onVideoPrepared();
}

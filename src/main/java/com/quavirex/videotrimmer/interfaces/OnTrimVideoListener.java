package com.quavirex.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Told how a trim goes: started, its result file, cancelled, or failed.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}

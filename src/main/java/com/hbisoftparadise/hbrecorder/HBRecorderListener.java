package com.hbisoftparadise.hbrecorder;

/**
 * Told when a screen recording starts, completes or fails.
 */
public interface HBRecorderListener {
    void HBRecorderOnStart();

    void HBRecorderOnComplete();

    void HBRecorderOnError(int errorCode, String reason);
}

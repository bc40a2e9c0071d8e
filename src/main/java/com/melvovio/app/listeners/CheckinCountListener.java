package com.melvovio.app.listeners;

/**
 * Told when a check-in count refresh, a registrant search or a check-in sync starts, ends well or
 * fails with a message.
 */
public interface CheckinCountListener {
    void onCountStart();

    void onCountSuccess();

    void onCountError(String message);
}

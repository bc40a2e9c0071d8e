package com.melvovio.app.utils;

/**
 * An in-app message to show the user.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

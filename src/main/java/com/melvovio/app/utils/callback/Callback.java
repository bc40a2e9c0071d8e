package com.melvovio.app.utils.callback;

/**
 * Hears that a piece of work is done.
 */
public abstract class Callback {
    public abstract void onComplete();
}

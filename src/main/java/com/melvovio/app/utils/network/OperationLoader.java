package com.melvovio.app.utils.network;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the result of one operation: the handler runs it in the background and the loader hands
 * what it returns to the loader callbacks.
 */
public class OperationLoader<T> extends AsyncTaskLoader<T> {
    private final OperationHandler handler;
    private final AsyncInputOperations operation;

    public OperationLoader(Context context, OperationHandler handler, AsyncInputOperations operation) {
        super(context);
        this.handler = handler;
        this.operation = operation;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T loadInBackground() {
        return (T) handler.execute(operation);
    }
}

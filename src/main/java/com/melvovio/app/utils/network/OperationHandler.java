package com.melvovio.app.utils.network;

/**
 * Runs one operation off the main thread for an {@link OperationLoader} and gives its result.
 */
public interface OperationHandler {
    Object execute(AsyncInputOperations operation);
}

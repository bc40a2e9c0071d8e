package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an {@link AsyncInputOperations} from a Parcel, in the order writeToParcel wrote it.
 */
final class AsyncInputOperationsCreator implements Parcelable.Creator<AsyncInputOperations> {
    @Override
    public AsyncInputOperations createFromParcel(Parcel source) {
        return new AsyncInputOperations(source);
    }

    @Override
    public AsyncInputOperations[] newArray(int size) {
        return new AsyncInputOperations[size];
    }
}

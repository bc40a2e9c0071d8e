/*
 * Parcelable holder for an integer type, a payload object and an optional name. Fields are written
 * and read in the same order: type, then payload, then name.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

public class AsyncInputOperations implements Parcelable {
    private int type;
    private volatile Object payload;
    private String name;

    public AsyncInputOperations(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public Object getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // The payload must be a Parcelable or null, since any other object makes this cast throw
        // ClassCastException while writing.
        dest.writeParcelable((Parcelable) this.payload, flags);
        dest.writeString(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    protected AsyncInputOperations(Parcel in) {
        this.type = in.readInt();
        // The payload is restored with this class's class loader, so the payload's class must be
        // loadable from it.
        this.payload = in.readParcelable(AsyncInputOperations.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Creator<AsyncInputOperations> CREATOR = new AsyncInputOperationsCreator();
}

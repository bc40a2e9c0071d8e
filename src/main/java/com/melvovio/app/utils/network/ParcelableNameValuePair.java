package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.message.BasicNameValuePair;

/**
 * A request parameter that can travel in a Bundle, for example inside an
 * {@link AsyncInputOperations} handed to a loader.
 */
public class ParcelableNameValuePair extends BasicNameValuePair implements Parcelable {

    public ParcelableNameValuePair(String name, String value) {
        super(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getValue());
    }

    public static final Creator<ParcelableNameValuePair> CREATOR = new Creator<ParcelableNameValuePair>() {
        @Override
        public ParcelableNameValuePair createFromParcel(Parcel source) {
            return new ParcelableNameValuePair(source.readString(), source.readString());
        }

        @Override
        public ParcelableNameValuePair[] newArray(int size) {
            return new ParcelableNameValuePair[size];
        }
    };
}

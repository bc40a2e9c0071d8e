package com.melvovio.app.modules.agenda;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvovio.app.utils.network.ParcelableNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload of an agenda loader request: either the parameters of a server call or the SQL of
 * a local query, plus the id of a session to add once a removal has finished.
 */
public class AgendaRequestObject implements Parcelable {
    private List<ParcelableNameValuePair> params = new ArrayList<>();
    private boolean cacheable;
    private String query;
    private String sessionIdToAdd;

    public AgendaRequestObject(List<ParcelableNameValuePair> params, boolean cacheable) {
        this.params = params;
        this.cacheable = cacheable;
    }

    public AgendaRequestObject(String query) {
        this.query = query;
    }

    protected AgendaRequestObject(Parcel in) {
        in.readList(params, ParcelableNameValuePair.class.getClassLoader());
        cacheable = in.readByte() != 0;
        query = in.readString();
        sessionIdToAdd = in.readString();
    }

    public List<ParcelableNameValuePair> getParams() {
        return params;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public String getQuery() {
        return query;
    }

    public String getSessionIdToAdd() {
        return sessionIdToAdd;
    }

    public void setSessionIdToAdd(String sessionIdToAdd) {
        this.sessionIdToAdd = sessionIdToAdd;
    }

    public void setSessionId(String sessionId) {
        setSessionIdToAdd(sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(params);
        dest.writeByte((byte) (cacheable ? 1 : 0));
        dest.writeString(query);
        dest.writeString(sessionIdToAdd);
    }

    public static final Creator<AgendaRequestObject> CREATOR = new AgendaRequestObjectCreator();
}

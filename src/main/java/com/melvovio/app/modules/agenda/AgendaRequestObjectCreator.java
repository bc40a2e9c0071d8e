/*
 * Rebuilds AgendaRequestObject instances from a Parcel by handing the parcel to the object's
 * Parcel constructor, and allocates typed arrays for Android's Parcelable machinery.
 */
package com.melvovio.app.modules.agenda;

import android.os.Parcel;
import android.os.Parcelable;

final class AgendaRequestObjectCreator implements Parcelable.Creator<AgendaRequestObject> {
    @Override
    public AgendaRequestObject createFromParcel(Parcel source) {
        return new AgendaRequestObject(source);
    }

    @Override
    public AgendaRequestObject[] newArray(int size) {
        return new AgendaRequestObject[size];
    }
}

package com.melvovio.app.utils;

import android.content.Context;

/** The places map's name for the cluster icon provider; hands on to MapIconProvider. */
public class MapLocationSource extends MapIconProvider {
    public MapLocationSource(Context context) { super(context); }
}

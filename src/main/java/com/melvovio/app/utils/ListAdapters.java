package com.melvovio.app.utils;

import android.content.Context;


import java.util.List;

/**
 * A row of a simple list: its id, title and a number shown beside it (a count or a distance such
 * as "1.2 km"; null when it has none).
 */
public class ListAdapters {

    protected String id;
    protected String title;
    protected String number;

    public ListAdapters(String id, String title, String number) {
        this.id = id;
        this.title = title;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The list adapter under the name the pickers use: see Attendee.TCListObjectAdapter.
     */
    public static class TCListObjectAdapter extends Attendee.TCListObjectAdapter {
        public TCListObjectAdapter(Context context, List objects) { super(context, objects); }
    }
}

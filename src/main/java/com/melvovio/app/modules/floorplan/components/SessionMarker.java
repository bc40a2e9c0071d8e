package com.melvovio.app.modules.floorplan.components;

import android.content.Intent;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;

/** Where a session takes place (sessions.xpos, ypos); tapped, it opens the session. */
public class SessionMarker extends Marker {

    public SessionMarker(FloorplanFragment fragment, DataRecord session, String xColumn, String yColumn, float scale) {
        super(fragment, session, xColumn, yColumn, "name", scale);
    }

    @Override
    protected void open() {
        Intent intent = new Intent();
        intent.putExtra("id", record.getText("id"));
        Navigator.open(fragment.getActivity(), intent, Navigator.SESSION_DETAIL, record.getText("name"));
    }
}

package com.melvovio.app.modules.floorplan.components;

import android.content.Intent;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

/** The booth of an exhibitor (exhibitors.x1, y1); tapped, it opens the exhibitor. */
public class ExhibitorMarker extends Marker {

    public ExhibitorMarker(FloorplanFragment fragment, DataRecord exhibitor, String xColumn, String yColumn, float scale) {
        super(fragment, exhibitor, xColumn, yColumn, "name", scale);
    }

    @Override
    protected void open() {
        Intent intent = new Intent();
        intent.putExtra("id", record.getText("id"));
        Navigator.open(fragment.getActivity(), intent, Navigator.EXHIBITOR, Localization.translateDeprecated(fragment.getActivity(), "exhibitor_title_detail"));
    }
}

package com.melvovio.app.modules.floorplan;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.AlertDialog2;

/**
 * Confirms going to the map the route starts on (neither end is on the shown map): that map
 * opens and draws the route.
 */
class NavigateConfirmListener implements AlertDialog2.IPositiveButtonClickListener {

    final FloorplanFragment fragment;

    NavigateConfirmListener(FloorplanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("mapid", fragment.startVertex.mapId);
        intent.putExtra("eventid", fragment.eventId);
        intent.putExtra("startId", fragment.startId);
        intent.putExtra("endId", fragment.endId);
        Navigator.open(fragment.getActivity(), intent, Navigator.FLOORPLAN_MAP, "");
    }
}

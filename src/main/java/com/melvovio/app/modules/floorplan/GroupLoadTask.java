package com.melvovio.app.modules.floorplan;

/** Shows the exhibitors of one chosen category group (id as stored, quoted) on the map. */
class GroupLoadTask implements Runnable {

    final FloorplanFragment fragment;
    final String id;

    GroupLoadTask(FloorplanFragment fragment, String id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void run() {
        fragment.loadGroupMarkers(id.replaceAll("'", ""));
    }
}

package com.melvovio.app.modules.floorplan.components;

/** One image of the map (mapv2) and the zoom from which it is shown; the map's own image is 1. */
public class ZoomLevel {

    public final float scale;
    public final String imageUrl;

    public ZoomLevel(float scale, String imageUrl) {
        this.scale = scale;
        this.imageUrl = imageUrl;
    }
}

package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK: moves and zooms the map. */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Levels 3 to 19; each level halves the span. */
    public void setZoom(int zoom) {
        mapView.setSpan(360000000 >> Math.max(3, Math.min(19, zoom)), 360000000 >> Math.max(3, Math.min(19, zoom)));
    }

    public void enableClick(boolean enable) {
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point);
    }

    public void zoomToSpan(int latSpanE6, int lngSpanE6) {
        mapView.setSpan(latSpanE6, lngSpanE6);
    }
}

package com.baidu.mapapi.map;

import android.graphics.Canvas;

/** Stand-in for the Baidu map SDK: something drawn over the map. */
public abstract class Overlay {
    /** Draws itself; point(lat, lng) gives the view position of a place. */
    abstract void draw(Canvas canvas, MapView mapView);
}

package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK: the device's position, drawn as a blue dot. */
public class MyLocationOverlay extends Overlay {
    private LocationData data;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    /**
     * Empty here: no compass shows, unlike the real overlay.
     */
    public void enableCompass() {
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        if (data != null) {
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            Point p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }
}

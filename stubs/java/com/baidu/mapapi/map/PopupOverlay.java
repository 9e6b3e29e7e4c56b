package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK: a picture shown above a place; a tap on it is told as index 0. */
public class PopupOverlay extends Overlay {
    private final MapView mapView;
    private final PopupClickListener listener;
    private Bitmap bitmap;
    private GeoPoint point;
    private int offset;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
        mapView.getOverlays().add(this);
    }

    public void showPopup(Bitmap bitmap, GeoPoint point, int offset) {
        this.bitmap = bitmap;
        this.point = point;
        this.offset = offset;
        mapView.refresh();
    }

    /** The user taps the popup. */
    public void performClick() {
        if (listener != null && bitmap != null) {
            listener.onClickedPopup(0);
        }
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        if (bitmap != null) {
            Point p = mapView.toPixels(point);
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - offset - bitmap.getHeight(), null);
        }
    }
}

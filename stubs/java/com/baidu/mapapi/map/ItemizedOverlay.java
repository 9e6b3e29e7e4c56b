package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK: marks drawn at their places, each tap told by index. */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
    private final List<T> items = new ArrayList<T>();
    private final Drawable defaultMarker;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeAll() {
        items.clear();
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * This stub's overlay calls neither onTap itself, unlike the real one, which calls them when
     * the user taps.
     */
    public boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        for (T item : items) {
            Point p = mapView.toPixels(item.getPoint());
            Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
            if (marker != null) {
                marker.setBounds(p.x - 12, p.y - 24, p.x + 12, p.y);
                marker.draw(canvas);
            } else {
                canvas.drawCircle(p.x, p.y, 8, paint);
            }
        }
    }
}

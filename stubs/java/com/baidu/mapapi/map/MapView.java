package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map view (a map renderer, not rebuilt): a plain area with its overlays
 * drawn as marks at their places. It tells its listener when it has loaded and after each move.
 */
public class MapView extends View {
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    private int latSpan = 360000000 >> 12;
    private int lngSpan = 360000000 >> 12;
    private MKMapViewListener listener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A flat colour stands where the real view draws map tiles.
        setBackgroundColor(Color.rgb(0xdd, 0xee, 0xdd));
    }

    public MapController getController() {
        return controller;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
    }

    public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoadFinish();
            }
        });
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getLatitudeSpan() {
        return latSpan;
    }

    public int getLongitudeSpan() {
        return lngSpan;
    }

    void setSpan(int latSpanE6, int lngSpanE6) {
        latSpan = Math.max(1, latSpanE6);
        lngSpan = Math.max(1, lngSpanE6);
        invalidate();
    }

    /**
     * Jumps at once and reports the animation and the move as finished in the same call, where the
     * real map animates first.
     */
    void moveTo(GeoPoint point) {
        center = point;
        invalidate();
        if (listener != null) {
            listener.onMapAnimationFinish();
            listener.onMapMoveFinish();
        }
    }

    /** Where a place is on the view. */
    Point toPixels(GeoPoint point) {
        int x = (int) (getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * (double) getWidth() / lngSpan);
        int y = (int) (getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * (double) getHeight() / latSpan);
        return new Point(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
        listener = null;
    }
}

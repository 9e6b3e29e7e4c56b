/*
 * Wraps the map SDK for one screen: a process-wide engine manager, a map view found in the hosting
 * Activity, periodic location fixes, markers, a popup and reverse-geocode search. The expected
 * order is initEngineManager, then initMapView, initLocation and initLocationOverlay, then
 * initSearch, since each later step uses objects the earlier ones create. Each location fix is
 * copied into the shared locData, which the location overlay displays, and is then passed on to
 * ILocationResult. Marker taps and popup clicks leave through IMapHandlerListener, and address
 * results through ISearchResult.
 */
package com.talvevio.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torrero.printer.R;
import com.talvevio.utils.AndroidUtils;

import java.util.ArrayList;

public class MyMapHelper {
    public boolean m_bKeyRight = true;
    /**
     * Static, so every helper in the process shares one manager; destory nulls it for all of them.
     */
    static BMapManager mBMapManager = null;
    MapView mMapView = null;
    LocationData locData = null;
    LocationClient mLocClient = null;
    MapController mMapController = null;
    MyLocationOverlay myLocationOverlay = null;
    Context context;
    /**
     * Created lazily by whichever of addMarker or addMarkerList runs first, and reused by both
     * after that.
     */
    ItemizedOverlay<OverlayItem> itemOverlay = null;
    PopupOverlay pop;
    IMapHandlerListener mapHandlerListener;

    public MyMapHelper(Context context) {
        this.context = context;
    }

    /**
     * The manager is built with the application context only once, but init(null) runs on every
     * call and registers no general listener.
     */
    public void initEngineManager() {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context.getApplicationContext());
        }
        mBMapManager.init(null);
    }

    /**
     * Does work only when the context is an Activity. Otherwise mMapView stays null and the
     * null-guarded methods below do nothing.
     */
    public void initMapView(int mapViewId) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mMapView = (MapView) activity.findViewById(mapViewId);
            mMapController = mMapView.getController();
            mMapController.setZoom(14);
            mMapView.getController().enableClick(true);
            mMapView.setBuiltInZoomControls(true);
        }
    }

    /**
     * Creates the client and the shared locData, then starts periodic fixes. The listener below
     * runs once for each fix.
     */
    public void initLocation() {
        mLocClient = new LocationClient(context);
        locData = new LocationData();
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Writes into the same locData object the location overlay was given, so the
                // overlay shows the new position after refresh.
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                if (myLocationOverlay != null) {
                    myLocationOverlay.setData(locData);
                }
                if (mMapView != null) {
                    mMapView.refresh();
                }
                if (ilocatonResult != null) {
                    ilocatonResult.onReceiveLocation(location);
                }
                // Only the first fix after start, or after setFirst(true), centres the map.
                // isFirst is cleared before the call, so if the overlay or map view is not ready
                // then, that fix and all later ones leave the map where it is.
                if (isFirst) {
                    isFirst = false;
                    animateMapViewLocation(location);
                }
            }

            @Override
            public void onReceivePoi(BDLocation poiLocation) {
            }

        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 5000 ms.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    /**
     * The fix arrives later through the registered listener, not from this call. Nothing happens
     * before initLocation.
     */
    public void requireLocation() {
        if (mLocClient != null) {
            mLocClient.requestLocation();
            Toast.makeText(context, "正在定位...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs initMapView and initLocation first, because it adds itself to mMapView and shows
     * locData.
     */
    public void initLocationOverlay() {
        myLocationOverlay = new MyLocationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        mMapView.refresh();
    }

    public void animateMapViewLocation(BDLocation location) {
        // Returns without doing anything if any of the four is missing, so it is safe to call
        // before setup is finished.
        if (location == null || locData == null || myLocationOverlay == null || mMapView == null) return;
        locData.latitude = location.getLatitude();
        locData.longitude = location.getLongitude();
        locData.accuracy = location.getRadius();
        locData.direction = location.getDerect();
        myLocationOverlay.setData(locData);
        mMapView.refresh();
        // GeoPoint takes microdegrees, for example latitude 31.2304 becomes 31230400; the cast
        // drops any finer fraction.
        mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
    }

    /**
     * Builds a plain ItemizedOverlay, so taps on its markers reach no listener. If addMarkerList
     * ran first, its MyOverlay is reused instead and taps are forwarded.
     */
    public void addMarker(GeoPoint pt) {
        if (mMapView != null) {
            if (itemOverlay == null) {
                itemOverlay = new ItemizedOverlay<OverlayItem>(null, mMapView);
                mMapView.getOverlays().add(itemOverlay);
            }
            OverlayItem item = getOverlayItem(pt);
            itemOverlay.addItem(item);
            mMapView.refresh();
        }
    }

    /**
     * Loads a new drawable for each item. Setting the bounds to the intrinsic size draws the
     * marker at its natural pixel size. The title is empty.
     */
    public OverlayItem getOverlayItem(GeoPoint pt) {
        Drawable marker = context.getResources().getDrawable(R.drawable.icon_marka);
        OverlayItem item = new OverlayItem(pt, "", null);
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        item.setMarker(marker);
        return item;
    }

    /**
     * Unlike addMarker, this does not check mMapView. An empty list adds nothing but still
     * refreshes the map.
     */
    public void addMarkerList(ArrayList<GeoPoint> listPoints) {
        if (itemOverlay == null) {
            itemOverlay = new MyOverlay(null, mMapView);
            mMapView.getOverlays().add(itemOverlay);
        }
        for (GeoPoint geoPoint : listPoints) {
            itemOverlay.addItem(getOverlayItem(geoPoint));
        }
        mMapView.refresh();
    }

    /**
     * removeAll keeps the overlay attached, so later markers go into the same overlay.
     */
    public void clearMarkers() {
        if (itemOverlay != null) {
            itemOverlay.removeAll();
        }
        mMapView.refresh();
    }

    /**
     * Inflates a new layout on every call but creates the PopupOverlay only once. Its click
     * listener reads mapHandlerListener at click time, so a listener set later is still used.
     */
    public void showPopUp(GeoPoint pt, String title) {
        View popView = AndroidUtils.getViewByLayoutId(context, R.layout.layout_map_pop);
        TextView tvTitle = (TextView) popView.findViewById(R.id.tvTitle);
        if (pop == null) {
            pop = new PopupOverlay(mMapView, new PopupClickListener() {
                @Override
                public void onClickedPopup(int index) {
                    if (mapHandlerListener != null) {
                        mapHandlerListener.onClickedPopup(index);
                    }
                }
            });
        }
        tvTitle.setText(title);
        pop.showPopup(getBitmapFromView(popView), pt, 50);
    }

    /**
     * Creates the search object only if the engine manager exists, so initEngineManager must run
     * first. Of all the callbacks, only the address result does any work.
     */
    public void initSearch() {
        // initMKSearch
        if (mBMapManager != null) {
            mSearch = new MKSearch();
            mSearch.init(mBMapManager, new MKSearchListener() {

                @Override
                public void onGetPoiResult(MKPoiResult res, int type, int error) {
                }

                @Override
                public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                                                    int error) {
                }

                @Override
                public void onGetTransitRouteResult(MKTransitRouteResult res,
                                                    int error) {
                }

                @Override
                public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                                                    int error) {
                }

                @Override
                public void onGetAddrResult(MKAddrInfo res, int error) {
                    // On a non-zero error code it shows the code and returns without moving the
                    // map or telling iserchResult.
                    if (error != 0) {
                        String str = String
                                .format("错误号：%d", error);
                        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mMapView != null) {
                        mMapView.getController().animateTo(res.geoPt);
                    }
                    // Type 0 shows coordinates converted from microdegrees, for example 39915000 /
                    // 1e6 = 39.915000.
                    if (res.type == 0) {
                        // 地理编码：通过地址检索坐标点
                        String strInfo = String.format("纬度：%f 经度：%f",
                                res.geoPt.getLatitudeE6() / 1e6,
                                res.geoPt.getLongitudeE6() / 1e6);
                        Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();
                    }
                    if (res.type == 1) {
                        // 反地理编码：通过坐标点检索详细地址及周边poi
                        String strInfo = res.strAddr;
                    }
                    // Called for every successful result, whether forward or reverse geocoding.
                    if (iserchResult != null) {
                        iserchResult.onGetAddrResult(res, error);
                    }
                }

                @Override
                public void onGetBusDetailResult(MKBusLineResult result,
                                                 int iError) {
                }

                @Override
                public void onGetSuggestionResult(MKSuggestionResult res,
                                                  int arg1) {
                }

                @Override
                public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

                }

                @Override
                public void onGetPoiDetailSearchResult(int type, int error) {
                }
            });
        }

    }

    /**
     * Converts degrees to microdegrees, for example lng 116.404 gives 116404000. The int cast
     * truncates toward zero.
     */
    public GeoPoint getBPoint(double lat, double lng) {
        GeoPoint pt = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
        return pt;
    }

    /**
     * The address arrives later through onGetAddrResult. Before initSearch this does nothing.
     */
    public void reverseGeocode(GeoPoint pt) {
        if (mSearch != null) {
            mSearch.reverseGeocode(pt);
        }
    }

    /**
     * Read and cleared by the location listener to centre the map only once.
     */
    private boolean isFirst = true;
    MKSearch mSearch = null;
    private ISearchResult iserchResult = null;
    private ILocationResult ilocatonResult = null;

    public ISearchResult getIserchResult() {
        return iserchResult;
    }

    public void setIserchResult(ISearchResult iserchResult) {
        this.iserchResult = iserchResult;
    }

    public ILocationResult getIlocatonResult() {
        return ilocatonResult;
    }

    public void setIlocatonResult(ILocationResult ilocatonResult) {
        this.ilocatonResult = ilocatonResult;
    }

    /**
     * mMapView must already be set by initMapView.
     */
    public void setMapViewListener(MKMapViewListener mapViewListener) {
        mMapView.regMapViewListener(mBMapManager, mapViewListener);
    }

    public void setIMapHandlerListener(IMapHandlerListener mapHandlerListener) {
        this.mapHandlerListener = mapHandlerListener;
    }

    /**
     * Maps network error codes 2 and 3 to different toasts. A permission code of 0 reports
     * success, and any other code is shown with its value.
     */
    class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            if (iError == 2) {
                Toast.makeText(context, "您的网络出错啦！", Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(context, "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError != 0) {
                Toast.makeText(context, "请在 DemoApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "key认证成功", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns {west lng, north lat, east lng, south lat} in microdegrees, or four zeros if there
     * is no map view. For example, centre lat 39900000 with span 20000 gives north 39910000 and
     * south 39890000.
     */
    public int[] getLeftTopRightButtomPoint() {
        int[] data = new int[4];
        if (mMapView != null) {
            GeoPoint pt = mMapView.getMapCenter();
            int lng = pt.getLongitudeE6();
            int lat = pt.getLatitudeE6();
            int latSpan = mMapView.getLatitudeSpan();
            int lngSpan = mMapView.getLongitudeSpan();
            data[0] = lng - lngSpan / 2;
            data[1] = lat + latSpan / 2;
            data[2] = lng + lngSpan / 2;
            data[3] = lat - latSpan / 2;
        }
        return data;
    }

    /**
     * 根据所有点的集合进行动态定位移动
     */
    public void zoomToContainerPoints(ArrayList<GeoPoint> listPoints) {
        if (mMapController == null || mMapView == null) {
            return;
        }

        // Sentinels that the first point always replaces. With an empty list, Integer.MIN_VALUE -
        // Integer.MAX_VALUE wraps to 1, so the span test below fails and the map does not move.
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int minLng = Integer.MAX_VALUE;
        int maxLng = Integer.MIN_VALUE;

        for (GeoPoint pt : listPoints) {
            if (pt.getLatitudeE6() < minLat)
                minLat = pt.getLatitudeE6();
            if (pt.getLatitudeE6() > maxLat)
                maxLat = pt.getLatitudeE6();
            if (pt.getLongitudeE6() < minLng)
                minLng = pt.getLongitudeE6();
            if (pt.getLongitudeE6() > maxLng)
                maxLng = pt.getLongitudeE6();
        }
        int latSpan = maxLat - minLat;
        int lngSpan = maxLng - minLng;
        // Both spans must be over 100 microdegrees (0.0001 degrees). A single point, or points on
        // one line, gives a span of 0 and leaves the map as it is.
        if (latSpan > 100 && lngSpan > 100) {
            mMapController.zoomToSpan(maxLat - minLat, maxLng - minLng);
            // Halves each bound divided by 100 instead of summing raw ints, which keeps the sum
            // from overflowing. For example, max 39920000 and min 39900000 give (399200 + 399000)
            // / 2 * 100 = 39910000.
            mMapController.animateTo(new GeoPoint((int) ((maxLat / 100.0 + minLat / 100.0) / 2 * 100), (int) ((maxLng / 100.0 + minLng / 100.0) / 2 * 100)));
        }
    }

    /**
     * Destroys any old cache so a stale image is not returned, measures with UNSPECIFIED so the
     * view takes its wanted size, then lays it out at that size before capturing it. The bitmap is
     * the view's drawing cache.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * pause and resume pass the host's lifecycle on to the map view.
     */
    public void pause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void resume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Also destroys the shared static manager, so other helpers lose it too. Location updates are
     * not stopped here; stopLocation does that.
     */
    public void destory() {
        if (mMapView != null) {
            mMapView.destroy();
            mMapView = null;
        }
        if (mBMapManager != null) {
            mBMapManager.destroy();
            mBMapManager = null;
        }
    }

    public void stopLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    public interface ISearchResult {
        void onGetAddrResult(MKAddrInfo res, int error);
    }


    public interface ILocationResult {
        void onReceiveLocation(BDLocation location);

        void onReceivePoi(BDLocation poiLocation);
    }

    /**
     * onTap(index) passes the tapped item to mapHandlerListener and returns true to consume the
     * tap. The GeoPoint overload returns false, so taps away from markers are not consumed.
     */
    public class MyOverlay extends ItemizedOverlay<OverlayItem> {

        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(int index) {
            OverlayItem item = getItem(index);
            if (mapHandlerListener != null) {
                mapHandlerListener.onMarkerClick(index, item);
            }
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            return false;
        }

    }

    /**
     * Receives marker taps from MyOverlay and popup clicks from showPopUp.
     */
    public interface IMapHandlerListener {
        void onMarkerClick(int index, OverlayItem item);

        void onClickedPopup(int index);
    }


}

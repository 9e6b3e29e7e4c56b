/*
 * Shows merchants inside the visible map area as markers. After the map finishes loading and after
 * each move, loadData reads the viewport corners, posts them as degrees, and replaces both
 * listMerchant and the markers with the response. Marker index i corresponds to listMerchant item
 * i. A marker tap shows a popup with the merchant's name and records the index. A popup tap opens
 * the detail screen with the device coordinates that the location callback keeps updating.
 */
package com.torrero.printer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torrero.printer.R;
import com.torrero.printer.bean.MerchantBean;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.helper.MyMapHelper;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class MerchantListMapActivity  extends BaseFragmentActivity {

    private String title = "";
    private double latitude = 0;
    private double longitude = 0;
    private ArrayList<MerchantBean> listMerchant = new ArrayList<MerchantBean>();
    /**
     * Set by a marker tap and read by a popup tap. A reload in between can shrink listMerchant, so
     * both reads check the index against the list size.
     */
    private int curPopMerchantIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_map);
        this.initActivityHeader(this, R.string.merchant_map_title, R.drawable.bg_back, 0);

        mapHelper.setIlocatonResult(new MyMapHelper.ILocationResult() {
            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MerchantListMapActivity.this.latitude = bdLocation.getLatitude();
                MerchantListMapActivity.this.longitude = bdLocation.getLongitude();
            }
        });
        mapHelper.initMapView(R.id.bmapView);
        mapHelper.initLocation();
        mapHelper.initLocationOverlay();
        mapHelper.setMapViewListener(new MKMapViewListener() {
            @Override
            public void onMapMoveFinish() {
                loadData();
            }
            @Override
            public void onClickMapPoi(MapPoi mapPoi) {}
            @Override
            public void onGetCurrentMap(Bitmap bitmap) {}
            @Override
            public void onMapAnimationFinish() {
            }
            @Override
            public void onMapLoadFinish() {
                loadData();
            }

        });
        mapHelper.setIMapHandlerListener(new MyMapHelper.IMapHandlerListener() {
            @Override
            public void onMarkerClick(int index, OverlayItem overlayItem) {
                curPopMerchantIndex = index;
                // Skips the popup if the index is past the current list.
                if (index < listMerchant.size()) {
                    MerchantBean m = listMerchant.get(index);
                    mapHelper.showPopUp(overlayItem.getPoint(), m.name);
                }
            }

            @Override
            public void onClickedPopup(int i) {
                if (curPopMerchantIndex < listMerchant.size()) {
                    MerchantBean b = listMerchant.get(curPopMerchantIndex);
                    Intent it = new Intent(MerchantListMapActivity.this, MerchantDetailActivity.class);
                    it.putExtra("id", b.id);
                    it.putExtra("name", b.name);
                    it.putExtra("lat", latitude);
                    it.putExtra("lng", longitude);
                    MerchantListMapActivity.this.startActivity(it);
                }
            }
        });
    }

    private void loadData() {
        // The corners arrive as integer microdegrees and are divided by 1E6: 116397000 becomes
        // "116.397000". Locale.US keeps the decimal separator a dot whatever the device locale.
        // Indices 0 and 2 are sent as longitudes and 1 and 3 as latitudes.
        int[] datas = mapHelper.getLeftTopRightButtomPoint();
        new Ajax(MerchantListMapActivity.this, "data/getMerchantRangeList") {
            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                // The list and the markers are both rebuilt from the same loop in the same order,
                // so marker indices keep matching listMerchant. No failure handler is overridden,
                // so a failed request leaves the previous markers in place.
                listMerchant.clear();
                ArrayList<GeoPoint> listPoints = new ArrayList<GeoPoint>();
                mapHelper.clearMarkers();

                int len = jsonData.items.length();
                for(int i = 0; i < len; i++) {
                    MerchantBean m = MerchantBean.getBean(jsonData.items.getJSONObject(i));
                    listMerchant.add(m);
                    listPoints.add(mapHelper.getBPoint(m.latitude, m.longitude));
                }
                mapHelper.addMarkerList(listPoints);
            }
        }.addParam("longitude_top", String.format(Locale.US, "%f", datas[0] / 1E6))
         .addParam("longitude_bottom", String.format(Locale.US, "%f", datas[2] / 1E6))
         .addParam("latitude_top", String.format(Locale.US, "%f", datas[1] / 1E6))
         .addParam("latitude_bottom", String.format(Locale.US, "%f", datas[3] / 1E6))
         .post();
    }
}

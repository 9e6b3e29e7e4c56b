/*
 * Shows one merchant on the map, using the title, lat and lng extras, with a marker and a popup
 * carrying the title. The first location fix then zooms the map so that both the device and the
 * merchant are in view. Missing coordinate extras default to 0.
 */
package com.torrero.printer.ui;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torrero.printer.R;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.helper.MyMapHelper;

import java.util.ArrayList;

public class MerchantMapActivity extends BaseFragmentActivity {
    private String title = "";
    private double latitude = 0;
    private double longitude = 0;
    private double merchantLat = 0;
    private double merchantLng = 0;
    /**
     * Limits the zoom to the first fix; later fixes only update latitude and longitude.
     */
    private boolean isFirstLoc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_map);
        this.initActivityHeader(this, R.string.merchant_map_title, R.drawable.bg_back, 0);
        title = this.getIntent().getStringExtra("title");
        merchantLng = this.getIntent().getDoubleExtra("lng", 0);
        merchantLat = this.getIntent().getDoubleExtra("lat", 0);

        mapHelper.setIlocatonResult(new MyMapHelper.ILocationResult() {
            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MerchantMapActivity.this.latitude = bdLocation.getLatitude();
                MerchantMapActivity.this.longitude = bdLocation.getLongitude();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    ArrayList<GeoPoint> listPoints = new ArrayList<GeoPoint>();
                    listPoints.add(mapHelper.getBPoint(latitude, longitude));
                    listPoints.add(mapHelper.getBPoint(merchantLat, merchantLng));
                    mapHelper.zoomToContainerPoints(listPoints);

                }
            }
        });
        mapHelper.initMapView(R.id.bmapView);
        mapHelper.setFirst(false);
        mapHelper.initLocation();
        mapHelper.initLocationOverlay();

        // The merchant marker is placed at once from the extras, without waiting for any location
        // fix.
        GeoPoint pt = mapHelper.getBPoint(merchantLat, merchantLng);
        mapHelper.addMarker(pt);
        mapHelper.showPopUp(pt, title);

    }


}

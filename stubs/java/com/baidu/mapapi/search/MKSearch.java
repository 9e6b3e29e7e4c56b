package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import standin.StandIns;

/**
 * Stand-in for the Baidu map search (a map service, not rebuilt): a reverse geocode answers, on
 * the main thread, the address of the stand-in setting standin.address for the point.
 */
public class MKSearch {
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int reverseGeocode(final GeoPoint point) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] parts = StandIns.address();
                MKAddrInfo info = new MKAddrInfo();
                info.type = 1;
                info.geoPt = point;
                info.addressComponents = new MKGeocoderAddressComponent();
                info.addressComponents.province = parts[0];
                info.addressComponents.city = parts[1];
                info.addressComponents.district = parts[2];
                info.addressComponents.street = parts[3];
                info.strAddr = String.join("", parts);
                listener.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }
}

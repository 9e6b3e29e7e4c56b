package com.baidu.mapapi.search;

/** Stand-in for the Baidu map SDK: the answers of MKSearch. */
public interface MKSearchListener {
    void onGetPoiResult(MKPoiResult res, int type, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

    void onGetTransitRouteResult(MKTransitRouteResult res, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

    void onGetAddrResult(MKAddrInfo res, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);

    void onGetSuggestionResult(MKSuggestionResult res, int error);

    void onGetShareUrlResult(MKShareUrlResult result, int type, int error);

    void onGetPoiDetailSearchResult(int type, int error);
}

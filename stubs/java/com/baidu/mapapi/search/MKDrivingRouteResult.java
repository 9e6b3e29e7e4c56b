package com.baidu.mapapi.search;

/** Stand-in for the Baidu map SDK: a search result that the app does not read. */
public class MKDrivingRouteResult {
}

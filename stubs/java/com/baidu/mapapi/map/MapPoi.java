package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: a place of the map itself that was tapped. */
public class MapPoi {
}

package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK. */
public interface PopupClickListener {
    void onClickedPopup(int index);
}

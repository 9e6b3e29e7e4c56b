/*
 * Plain holder for one app entry: a display text, an icon Drawable and a package name string, each
 * with a getter and setter and no checks or defaults.
 */
package com.lenovo.cloudPrint;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String mText; 
    private Drawable mView;
    private String mPackageText;
    public String getmText() {
        return mText;
    }
    public void setmText(String mText) {
        this.mText = mText;
    }
    public Drawable getmView() {
        return mView;
    }
    public void setmView(Drawable mView) {
        this.mView = mView;
    }
    public String getmPackageText() {
        return mPackageText;
    }
    public void setmPackageText(String mPackageText) {
        this.mPackageText = mPackageText;
    }
    
}

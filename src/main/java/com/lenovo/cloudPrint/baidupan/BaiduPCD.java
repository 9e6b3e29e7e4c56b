/*
 * Declares an Activity subclass that adds no members or behavior.
 */
package com.lenovo.cloudPrint.baidupan;

import android.app.Activity;

public class BaiduPCD extends Activity {
}

package com.andlisoft.sdk.zxing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the QR-code scanner SDK's screen (a camera scanner, not rebuilt): it scans
 * nothing and returns cancelled. A scan's result ("edit", the decoded text) comes from the host,
 * as the platform's scanner app would give it.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

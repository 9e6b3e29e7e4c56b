/*
 * Holds permission name strings as constants so code can refer to them without repeating the
 * literals.
 */
package com.lenovo.cloudPrint;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE = "com.lenovo.cloudPrint.permission.JPUSH_MESSAGE";
    }
}

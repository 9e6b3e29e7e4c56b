package com.baidu.pcs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu PCS SDK: the answers of its calls (errorCode 0 is success). */
public class BaiduPCSActionInfo {

    public static class PCSSimplefiedResponse {
        public int errorCode;
        public String message;

        PCSSimplefiedResponse(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    public static class PCSCommonFileInfo {
        public String path;
        public boolean isDir;
        public long size;
    }

    public static class PCSFileInfoResponse {
        public PCSSimplefiedResponse status;
        public PCSCommonFileInfo commonFileInfo;
    }

    public static class PCSListInfoResponse {
        public PCSSimplefiedResponse status;
        public List<PCSCommonFileInfo> list = new ArrayList<PCSCommonFileInfo>();
    }

    public static class PCSThumbnailResponse {
        public PCSSimplefiedResponse status;
        public Bitmap bitmap;
    }
}

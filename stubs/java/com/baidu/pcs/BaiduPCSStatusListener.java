package com.baidu.pcs;

/** Stand-in for the Baidu PCS SDK: told how a transfer goes. */
public interface BaiduPCSStatusListener {
    long progressInterval();

    void onProgress(long bytes, long total);
}

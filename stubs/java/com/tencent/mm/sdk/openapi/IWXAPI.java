package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK's API (sharing to WeChat, an outside service). */
public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}

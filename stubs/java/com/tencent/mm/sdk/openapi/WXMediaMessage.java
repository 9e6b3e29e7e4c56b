package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK: the message that carries a shared object. */
public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }
}

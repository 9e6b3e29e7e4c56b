package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * Stand-in for the old WeChat SDK (sharing to WeChat, an outside service, not rebuilt). The API
 * level it reports is the stand-in setting standin.wechat.api (0: WeChat not installed); the
 * requests it is sent are kept in SENT, where a test reads them.
 */
public class WXAPIFactory {
    public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return StandIns.wechatApi();
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (getWXAppSupportAPI() == 0) {
                    return false;
                }
                SENT.add(req);
                return true;
            }
        };
    }
}

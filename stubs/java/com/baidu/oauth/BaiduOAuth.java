package com.baidu.oauth;

import android.app.Activity;

/**
 * Stand-in for the Baidu OAuth SDK (a sign-in service, not rebuilt): the sign-in completes at
 * once with a token made from the API key and the scopes asked for.
 */
public class BaiduOAuth {

    public interface OAuthListener {
        void onException(String msg);

        void onComplete(BaiduOAuthResponse response);

        void onCancel();
    }

    public static class BaiduOAuthResponse {
        private final String accessToken;

        BaiduOAuthResponse(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    public void startOAuth(Activity activity, String apiKey, String[] scopes, OAuthListener listener) {
        listener.onComplete(new BaiduOAuthResponse("standin-" + apiKey + "-" + String.join("+", scopes)));
    }
}

package cn.sharesdk.onekeyshare;

/** Stand-in for the ShareSDK kit: how a share ended. */
public interface ShareResultCallback {
    void onSuccess();

    void onFailure();

    void onCancel();
}

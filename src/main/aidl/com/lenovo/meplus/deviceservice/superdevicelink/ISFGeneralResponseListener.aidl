package com.lenovo.meplus.deviceservice.superdevicelink;

import com.lenovo.meplus.deviceservice.TaskInfoSendTo;

/** Gets the progress and the end of the file transfers that a client started. */
interface ISFGeneralResponseListener {
    void onProgress(String appId, in TaskInfoSendTo taskInfo, String fileFinished, String fileTotal, String status, String fileUrl);
    void onOperateFinished(in TaskInfoSendTo taskInfo, String status);
}

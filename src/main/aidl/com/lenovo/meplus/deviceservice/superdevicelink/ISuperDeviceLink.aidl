package com.lenovo.meplus.deviceservice.superdevicelink;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.ISF3GCtrlListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFDeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralRequestListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFGeneralResponseListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFMessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.ISFXmppListener;

/** The device-link service that SuperDeviceLinkService runs and the apps bind to. */
interface ISuperDeviceLink {
    int registerService(String name, String type, String id, boolean isExport, ISFGeneralRequestListener listener);
    int registerServiceWithPort(String name, String type, String id, boolean isExport, ISFGeneralRequestListener listener, int dataport, int commandport);
    int unregisterService(String name);
    int registerClient(String name, ISFGeneralResponseListener listener);
    int registerCupClient(String name, ISFGeneralResponseListener listener);
    int unregisterCupClient(String name);

    void registerDeviceListener(ISFDeviceListener listener);
    void unregisterDeviceListener(ISFDeviceListener listener);
    void registerMessageListener(ISFMessageListener listener);
    void unregisterMessageListener(ISFMessageListener listener);
    void registerXmppListener(ISFXmppListener listener);
    void unregisterXmppListener(ISFXmppListener listener);
    void register3GCtrlListener(ISF3GCtrlListener listener);
    void unregister3GCtrlListener(ISF3GCtrlListener listener);

    int request(String fromDeviceId, String toDeviceId, String appId, String type, String serviceName, String body);
    int response(String fromDeviceId, String toDeviceId, String id, String type, String serviceName, String body);
    int push(String fromDeviceId, String toDeviceId, String id, String type, String serviceName, String body);
    int sendWakeupMessage(String appid, String serviceid, String deviceid, String lenovoId, String payload);
    String syncRequest(String from, String to, String appid, String hashcode, String serviceName, String body, int timeout);
    int broadcastMessage(String appId, String message, int channel);
    int broadcastMessageEx(String appId, String target, String message, int channel);
    int sendMessage(String toDeviceId, String appId, String message, int channel);
    int sendMessageEx(String toDeviceId, String appId, String target, String message, int channel);

    String getSelfDeviceId();
    List<String> GetDeviceIdList();
    List<String> GetDeviceAliasList();
    List<String> GetDeviceIdListByService(String serviceName);
    List<String> GetDeviceAliasListByService(String serviceName);
    String GetDeviceIpById(String fullJid);
    String GetDevicePortById(String fullJid);
    SFDeviceInfo GetDeviceInfoById(String id);
    List<SFDeviceInfo> GetDeviceInfoList();
    List<SFDeviceInfo> GetInitialDeviceInfoList();

    int disable3GNetDiscover();
    int enable3GNetDiscover();
    int get3GNetDiscoverStatus();
    void setAppsLimitation(String appid, int limit);
    void changeAppsLimitation(String appid, int limit, boolean addOn);
    void clrAppsLimitation(String appid, int limit);

    String getAccessToken(String refreshToken, String userId);
    String getAccount();
    String getVerifyCode(String appid);
    String authorizePcAccess(String permitDeviceId, int remember);
    String queryAuthorizedPc();
    String cancelAuthorizedPc(String pcDeviceId);
    String refusePcAccess(String pcDeviceId);
    void login(String lenovoId, String token);
}

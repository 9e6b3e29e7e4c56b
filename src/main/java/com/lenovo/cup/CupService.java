/*
 * Declares the Java side of a native file-transfer client: every method is native and runs in the
 * "cup" library, which the static initializer loads together with "curl". The String that the two
 * login methods return is not interpreted here. Every method other than cupInit, cupSetProxy and
 * the two logins takes a session_id string. Callbacks come through a CupCallback, passed per call
 * or registered for a session. The Url and PublicLink transfer methods return a
 * FileTransferResult, and that same object is what cancel, pause and resume take as taskId.
 */
package com.lenovo.cup;

public class CupService {
    /**
     * Name passed to System.loadLibrary, which maps it to the platform file name, lib<name>.so on
     * Android.
     */
    private static final String libSoName = "cup";
    static {
    	// Runs once at class initialization, loading curl before cup; if either library is
    	// missing, System.loadLibrary throws UnsatisfiedLinkError and no native method here can be
    	// called.
    	System.loadLibrary("curl");
        System.loadLibrary(libSoName);
    }
    public native void cupInit(String cup_cfg_path);

    public native void cupSetProxy(String    proxy);

    public native String cupLoginLenovoST(String    auth_addr,
                                          int       auth_port,
                                          String    app_cliend_id,
                                          String    app_token,
                                          String    user_id,
                                          String    user_token,
                                          String    device_id,
                                          String    lang,
                                          String    custom_info,
                                          String    remote_addr);

    public native String cupLoginUser(String    auth_addr,
                                      int       auth_port,
                                      String    app_cliend_id,
                                      String    app_token,
                                      String    user_id,
                                      String    user_pass,
                                      String    device_id,
                                      String    lang,
                                      String    remote_addr);

    public native void cupCreateDir(String    session_id,
                                    String    dirName,
                                    int permission);

    public native void cupRegisterCallBack(String    session_id,
                                           final CupCallback callback);

    public native void cupUploadFile(String              session_id,
                                     String              localpath,
                                     String              remotepath,
                                     int                 uploadMode,
                                     int                 localfileCanBeDeleted,
                                     final CupCallback   callback);

    public native void cupDownloadFile(String              session_id,
                                       String              remotepath,
                                       String              localpath,
                                       int                 downloadMode,
                                       final CupCallback   callback);
    /**
     * Takes a byte offset and returns a FileTransferResult holding a url and an int handle; keep
     * that object to pass later as taskId.
     */
    public native FileTransferResult cupDownloadFileUrl(String              session_id,
			String              remotepath,
			String              localpath,
			long				offset,
			final CupCallback   callback);
    public native FileTransferResult cupDownloadFilePublicLink(String              session_id,
			String              url_string,
			String              localpath,
			long				offset,
			final CupCallback   callback);
    public native FileTransferResult cupUploadFileUrl(String              session_id,
							String              remotepath,
							long				offset,
							final CupCallback   callback);
    public native void cupDeleteDir(String     session_id,
			        				String     remotedir,
			        				int        enforce);
    public native void cupDeleteFile(String     session_id,
                                     String     remotepath);
    public native void cupDeleteFileUrl(String     session_id,
    									String url_string);
 
    public native void cupMetaSyncAll(String     session_id);
    /**
     * Cancel, pause and resume identify the transfer by the FileTransferResult object returned
     * from a Url or PublicLink transfer method.
     */
    public native void cupFileTransferCancel(String     session_id,
											FileTransferResult     taskId);
    public native void cupFileTransferPause(String     session_id,
			FileTransferResult     taskId);
    public native void cupFileTransferResume(String     session_id,
			FileTransferResult     taskId);
	}

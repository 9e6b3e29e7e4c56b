/*
 * Lets the user pick a file from a fixed folder on a Baidu PCS cloud drive, download it to local
 * storage and return its local path to the calling activity. onCreate either runs OAuth or reuses
 * a static access token. Each network call (make folder, list, download, thumbnail) runs on its
 * own worker thread and reports back through mbUiThreadHandler, whose message codes chain login,
 * then folder creation, then listing, then filling the grid. Tapping a grid item starts a
 * download; on success the local path goes under "WebFileKey" in the result intent and the
 * activity finishes. Image files get thumbnails fetched lazily, cropped to a square and cached by
 * remote path in ImageCache.
 */
package com.lenovo.cloudPrint.baidupan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NetWorkFileActivity extends Activity implements View.OnClickListener{
    /**
     * Codes for mbUiThreadHandler. Each worker reports its outcome by sending one of these, and
     * the default branch ignores any other value.
     */
    private static final int DOWNLOAD_FILE_ERROR = 6;
    private static final int DOWNLOAD_FILE_SUCCESS = 5;
    private static final int GET_LIST_SUCCESS = 3;
    private static final int MKDIR_SUCCESS = 1;
    private static final int LOGIN_SUCCESS = 0;
    private GridView mFileGrid;
    /**
     * Being static, the token outlives this instance for the rest of the process. Null means no
     * token yet, so onCreate goes through login() instead of straight to the folder step.
     */
    private static String mbOauth = null;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Workers post or send to it to touch views and dialogs.
     */
    private Handler mbUiThreadHandler = new Handler() {
     @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOGIN_SUCCESS:
                dialog.show();
                break;
            case MKDIR_SUCCESS:
                test_list();
                break;
            case GET_LIST_SUCCESS:
                // msg.obj is the list of non-directory entries built in test_list, and the cast is
                // unchecked.
                setFileGridAdapter((List<NetWorkFileActivity.NetWorkBean>) msg.obj);
                dialog.dismiss();
                break;
            case DOWNLOAD_FILE_SUCCESS:
                // Reuses the launching intent as the result, so the caller gets its own extras
                // back plus the local path of the downloaded file.
                Intent intent = getIntent(); 
                Bundle bundle = new Bundle(); 
                bundle.putString("WebFileKey", (String)msg.obj); 
                intent.putExtras(bundle); 
                setResult(RESULT_OK,intent);
                downloadDialog.dismiss();
                finish();
                break;
            case DOWNLOAD_FILE_ERROR:
                downloadDialog.dismiss();
                Toast.makeText(getApplicationContext(), res.getString(R.string.download_failer), Toast.LENGTH_LONG).show();;
                break;
            default:
                break;
            }
        }
    };
    /**
     * Rebuilt on each GET_LIST_SUCCESS and null until the first listing arrives. The click
     * listener and the thumbnail code read it.
     */
    private FileListAdapter mFileListAdapter;
    private ImageCache cache;
    private ImageView mBack;
    /**
     * Spinner covering login and listing.
     */
    private ProgressDialog dialog;
    private Resources res;
    /**
     * Spinner covering a single file download.
     */
    private ProgressDialog downloadDialog;

    /**
     * Inflates the layout, wires grid taps to downloads and the back arrow to onClick, and builds
     * both dialogs. res must already be set, because the dialog builders read strings from it.
     */
    private void setupViews() {
        setContentView(R.layout.activity_baidu_pcd);
        mFileGrid = (GridView) findViewById(R.id.file_grid);
        mFileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The download thread starts before the dialog is shown. Both outcome branches in
                // the handler dismiss it.
                downloadFile(mFileListAdapter.getItem(position).path);
                downloadDialog.show();
            }
        });
        initDialog();
        initDownloadDialog();
        mBack = (ImageView)findViewById(R.id.back);
        mBack.setOnClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_pcd);
        // Must come before setupViews, whose dialog initialisers use res.
        res = this.getResources();
        setupViews();
        // A static token left by an earlier instance skips OAuth and goes straight to creating the
        // folder, with the spinner up until the list arrives.
        if (mbOauth == null) {
            // A saved non-empty token is loaded into mbOauth before login() starts.
            if (!TextUtils.isEmpty(Utils.getBaiduPCDOauth(this))) {
                mbOauth = Utils.getBaiduPCDOauth(this);
            }
            login();
        } else {
            test_mkdir();
            dialog.show();
        }

        // No adapter exists until the handler delivers a listing after onCreate, so no thumbnail
        // lookup can use cache before it is set here.
        cache = ImageCache.getInstance();
    }

    /**
     * Starts OAuth for the basic and netdisk scopes. On success the token is kept in the static
     * field and saved through Utils, then the folder step starts; a null response does nothing. An
     * exception only shows a toast, while cancel shows a toast and then closes the activity.
     */
    private void login() {
        BaiduOAuth oauthClient = new BaiduOAuth();
        oauthClient.startOAuth(this, "YOUR_BAIDU_API_KEY",
                new String[] {
                    "basic", "netdisk"
                }, new BaiduOAuth.OAuthListener() {
                    @Override
                    public void onException(String msg) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network_messge) + msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(BaiduOAuth.BaiduOAuthResponse response) {
                        if (null != response) {
                            mbOauth = response.getAccessToken();
                            Utils.saveBaiduPCDOauth(mbOauth, NetWorkFileActivity.this);
                            test_mkdir();
                            mbUiThreadHandler.sendEmptyMessage(LOGIN_SUCCESS);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.baidu_pcd_regist_cancel), Toast.LENGTH_SHORT).show();
                        // Runs for 1000 ms with 500 ms ticks that do nothing, so finish() happens
                        // about a second later, after the toast has appeared.
                        new CountDownTimer(1000, 500) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                finish();
                            }
                        }.start();
                    }
                });
    }


    /**
     * Makes sure the app folder exists, then asks for the listing through MKDIR_SUCCESS. It does
     * nothing without a token, and any result code other than the two accepted ones requests no
     * listing.
     */
    private void test_mkdir() {
        if (mbOauth != null) {
            Thread workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BaiduPCSClient api = new BaiduPCSClient();
                    api.setAccessToken(mbOauth);

                    final String path = "/apps/打印工场";
                    final BaiduPCSActionInfo.PCSFileInfoResponse ret = api.makeDir(path);
                    // The result code is checked on the UI thread, not on the worker.
                    mbUiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // besides success, error 31061 also lets the listing go on
                            if (ret.status.errorCode == 31061 || ret.status.errorCode == 0) {
                                mbUiThreadHandler.sendEmptyMessage(MKDIR_SUCCESS);
                            }
                        }
                    });
                }
            });
            workThread.start();
        }
    }

    /**
     * Lists the app folder sorted by name, ascending. On errorCode 0 it sends only the
     * non-directory entries as NetWorkBeans with GET_LIST_SUCCESS; for example, a.pdf, a directory
     * sub and b.jpg yield a two-item list.
     */
    private void test_list() {
        if (mbOauth != null) {
            Thread workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BaiduPCSClient api = new BaiduPCSClient();
                    api.setAccessToken(mbOauth);
                    String path = "/apps/打印工场";
                    final BaiduPCSActionInfo.PCSListInfoResponse ret = api.list(path, "name", "asc");
                    mbUiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (ret.status.errorCode == 0) {
                                Message msg = mbUiThreadHandler.obtainMessage();
                                msg.what = GET_LIST_SUCCESS;
                                List<NetWorkBean> list = new ArrayList<NetWorkBean>();
                                for (int i = 0; i < ret.list.size(); i++) {
                                    Log.d("---", "List:  " + ret.status.errorCode + "    " + ret.list.get(i).path + "  " + ret.list.toString());
                                    if (!ret.list.get(i).isDir) {
                                        NetWorkBean bean = new NetWorkBean();
                                        bean.path = ret.list.get(i).path;
                                        list.add(bean);
                                    }
                                }
                                msg.obj = list;
                                mbUiThreadHandler.sendMessage(msg);

                            }
                             // Logs the status and every entry whatever the status code.
                             Log.d("---","List:  " + ret.status.errorCode + "    " + ret.status.message + "  " + ret.list.toString());
                            for (int i = 0; i < ret.list.size(); i++) {
                                Log.d("---", "List:  " + ret.status.errorCode + "    " + ret.list.get(i).path + "  " + ret.list.toString());
                            }

                        }
                    });
                }
            });
            workThread.start();
        }
    }

    /**
     * Maps the text from the last dot onward to a FileType, ignoring case, so "/apps/x/Report.PDF"
     * gives PDF and "scan.tif" gives TIF. It receives the full remote path, so "/a.b/c" yields
     * ".b/c" and NOTSUPPORTED, as does a name with no dot.
     */
    public FileType getFileType(String infoName) {
        String tempName = getFileExtension(infoName);
        if (tempName.equalsIgnoreCase(".pdf")) {
            return FileType.PDF;
        } else if (tempName.equalsIgnoreCase(".docx") || tempName.equalsIgnoreCase(".doc")) {
            return FileType.WORD;
        } else if (tempName.equalsIgnoreCase(".txt")) {
            return FileType.TXT;
        } else if (tempName.equalsIgnoreCase(".xls") || tempName.equalsIgnoreCase(".xlsx")) {
            return FileType.EXCEL;
        } else if (tempName.equalsIgnoreCase(".png")) {
            return FileType.PNG;
        } else if (tempName.equalsIgnoreCase(".bmp")) {
            return FileType.BMP;
        } else if (tempName.equalsIgnoreCase(".jpg")) {
            return FileType.JPG;
        } else if (tempName.equalsIgnoreCase(".ppt") || tempName.equalsIgnoreCase(".pptx")) {
            return FileType.PPT;
        }else if (tempName.equalsIgnoreCase(".TIF")) {
            return FileType.TIF;
        }else if (tempName.equalsIgnoreCase(".RTF")) {
            return FileType.RTF;
        } 
        return FileType.NOTSUPPORTED;

    }

    /**
     * Returns the substring from the last dot inclusive, e.g. "x.tar.gz" gives ".gz", or an empty
     * string when there is no dot.
     */
    private String getFileExtension(String infoName) {
        int dotIndex = infoName.lastIndexOf(".");
        if (dotIndex < 0) {
            return "";
        }
        return infoName.substring(dotIndex, infoName.length());
    }

    enum FileType {
        PDF, WORD, TXT, EXCEL, PNG, JPG, BMP, PPT,TIF,RTF, NOTSUPPORTED
    }

    /**
     * Keeps its own list and passes no data to the superclass, so getItem and getCount must read
     * this list for the grid to show anything.
     */
    public class FileListAdapter extends ArrayAdapter<NetWorkFileActivity.NetWorkBean> {

        public FileListAdapter(Context context, int resource, List<NetWorkBean> list) {
            super(context, resource);
            this.list = list;
        }

        private List<NetWorkFileActivity.NetWorkBean> list;

        @Override
        public NetWorkFileActivity.NetWorkBean getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view;
            // New rows are inflated and their child views stored in a ViewHolder tag. Recycled
            // rows reuse the holder from that tag.
            if (convertView == null) {
                view = LayoutInflater.from(NetWorkFileActivity.this).inflate(R.layout.file_list_item, parent, false);
                vh = new ViewHolder();
                vh.mImageView = (ImageView) view.findViewById(R.id.item_thumbnails);
                vh.mTextView = (TextView) view.findViewById(R.id.item_name);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }

            // Recording the position lets a late thumbnail download tell whether this recycled
            // view still shows the same item.
            vh.position = position;
            vh.mTextView.setText(getInfoName(list.get(position).path));
            // Clears any image left from the recycled row before the type icon is chosen.
            vh.mImageView.setImageDrawable(null);
            FileType fileType = getFileType(list.get(position).path);
            setFileThumbnail(vh, fileType, position);
            return view;
        }

        /**
         * Non-image types get a fixed icon and NOTSUPPORTED leaves the view empty. Image types
         * first get a placeholder, then either a cached bitmap keyed by remote path or a
         * DownLoadThumbnail thread that replaces the placeholder later.
         */
        private void setFileThumbnail(ViewHolder vh, FileType fileType, int position) {
            switch (fileType) {
            case PDF:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.pdf_new));
                break;
            case WORD:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.word_new));
                break;
            case TXT:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.txt_new));
                break;
            case EXCEL:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.excle_new));
                break;
            case PNG:
            case JPG:
            case BMP:
            case TIF:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.image_new));
                // The cache holds bitmaps as received from the thumbnail call, and a hit is shown
                // as stored without ImageCrop.
                Bitmap bm = cache.get(mFileListAdapter.getItem(position).path);
                if (bm != null) {
                    vh.mImageView.setImageBitmap(bm);
                    Log.d("cache", "Bitmap from ImageCache");
                } else {
                    new Thread(new DownLoadThumbnail(vh, position, mFileListAdapter.getItem(position).path)).start();


                }
                break;
            case PPT:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ppt_new));
                break;
            case RTF:
                vh.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.trf_icon));
                break;
            default:
                break;
            }
        }

    }

    /**
     * Returns the part after the last slash, so "/apps/x/a.pdf" gives "a.pdf". With no slash,
     * lastIndexOf gives -1, the start becomes 0 and the whole string is returned.
     */
    public String getInfoName(String infoName) {
        CharSequence tempName;
        tempName = infoName.subSequence(infoName.lastIndexOf("/") + 1, infoName.length());
        return tempName.toString();
    }

    /**
     * Per-row view cache kept as the row view's tag. position is the row it was last bound to.
     */
    static class ViewHolder {
        public ImageView mImageView;
        public TextView mTextView;
        public int position;

    }

    /**
     * One listed remote file. path is its full remote path and serves as label source, type
     * source, cache key and download source.
     */
    class NetWorkBean {

        public String path;

    }
   
    /**
     * Called on the UI thread for GET_LIST_SUCCESS. Each new listing replaces the previous
     * adapter.
     */
    void setFileGridAdapter(List<NetWorkBean> result) {
        mFileListAdapter = new FileListAdapter(NetWorkFileActivity.this, R.layout.file_list_item, result);
        mFileGrid.setAdapter(mFileListAdapter);
    }

    

    /**
     * Downloads on a worker thread into /sdcard/Download under the name after the last slash, so
     * "/apps/x/a.pdf" becomes "/sdcard/Download/a.pdf". The result is checked on the UI thread and
     * becomes DOWNLOAD_FILE_SUCCESS carrying that local path, or DOWNLOAD_FILE_ERROR.
     */
    private void downloadFile(final String path) {
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaiduPCSClient api = new BaiduPCSClient();
                api.setAccessToken(mbOauth);
                final String target = String.format("/sdcard/Download/%s",getInfoName(path));
                final BaiduPCSActionInfo.PCSSimplefiedResponse ret = api.downloadFileFromStream(path, target, new BaiduPCSStatusListener() {

                    @Override
                    public long progressInterval() {
                        return 1000;
                    }

                    @Override
                    public void onProgress(final long bytes, final long total) {
                        mbUiThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                    }

                });


                mbUiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        
                        Log.e("test", "ret_errorCode=="+ret.errorCode);
                        if (ret.errorCode==0) {
                            Message msg =mbUiThreadHandler.obtainMessage();
                            msg.what = DOWNLOAD_FILE_SUCCESS;
                            msg.obj = target;
                            mbUiThreadHandler.sendMessage(msg);
                        }else{
                            mbUiThreadHandler.sendEmptyMessage(DOWNLOAD_FILE_ERROR);
                        }
                    }
                    
                });
            }
        });
        workThread.start();
    }
    /**
     * Cuts the largest centred square out of the bitmap. For 400x300 the side is 300, x is
     * (400-300)/2 = 50 and y is 0; for 200x300 the side is 200, x is 0 and y is 50.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {

        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

        int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
        int retY = w > h ? 0 : (h - w) / 2;

        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);

    }
    /**
     * Fetches one thumbnail off the UI thread and applies it through the handler. The result is
     * dropped when the response is null, the status code is non-zero, there is no bitmap, or the
     * holder has since been rebound to another position.
     */
    private class DownLoadThumbnail implements Runnable {

        private final int position;

        private ViewHolder vh;

        private String path;

        public DownLoadThumbnail(ViewHolder vh, int position, String path) {
            this.position = position;
            this.vh = vh;
            this.path = path;
        }

        @Override
        public void run() {
            BaiduPCSClient api = new BaiduPCSClient();
            api.setAccessToken(mbOauth);
            // Asks for a 180 by 180 thumbnail of the remote path.
            final BaiduPCSActionInfo.PCSThumbnailResponse ret = api.thumbnail(path, 200, 180, 180);
            mbUiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mbUiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (ret != null) {
                                if (ret.status.errorCode == 0) {
                                    // only apply if the holder still shows the same position
                                    if (ret.bitmap != null && position == vh.position) {
                                        vh.mImageView.setImageBitmap(ImageCrop(ret.bitmap));
                                        // Stored uncropped and keyed by remote path, so a later
                                        // binding of this file skips the network.
                                        cache.put(path, ret.bitmap);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

    }
    /**
     * Built once in setupViews. It is shown in onCreate or on LOGIN_SUCCESS and dismissed on
     * GET_LIST_SUCCESS.
     */
    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(res.getString(R.string.download_data));
        dialog.setTitle(res.getString(R.string.message));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
    /**
     * Explicitly cancelable. Cancelling only hides the dialog, and the download thread keeps
     * running to the handler.
     */
    private void initDownloadDialog() {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(res.getString(R.string.download_data));
        downloadDialog.setTitle(res.getString(R.string.message));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setCancelable(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;

        default:
            break;
        }
        
    }
}

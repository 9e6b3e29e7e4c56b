/*
 * Prints a local PDF or image file to a network printer: the file is copied to a temp file,
 * converted by a native filter and streamed over a TCP socket. startPrintFile drives the flow,
 * calling prepareConfig, then preparePrintFile, then processPrintJob, which unpacks fonts and
 * scripts and starts a worker thread that opens the socket and runs printDocument. printDocument
 * merges per-model config options, fixed paper options and resource paths into one map for the
 * native convertPdf or convertImage call. Fields set on the calling thread are read later by the
 * worker thread, and filter callbacks are forwarded to a FilePrintProcessListener.
 */
package com.lenovo.print;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.meplus.FilePrintProcessListener;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.ralritix.print.cfg.ConfigSection;
import com.ralritix.print.cfg.ModelLookup;
import com.ralritix.print.cfg.ServerInfo;
import com.ralritix.print.filter.DataInputSource;
import com.ralritix.print.filter.DataOutputSink;
import com.ralritix.print.filter.InputSource;
import com.ralritix.print.filter.JniInterface;
import com.ralritix.print.filter.JniPrintFileFilter;
import com.ralritix.print.filter.PrintFileFilter;
import com.ralritix.print.hw.Printer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Registered with the native filter as its listener, so convertPdf and convertImage report errors
 * and progress back through onPrintFileError and onPrintFileProgress.
 */
public class RalritixPrintFile implements JniInterface.PrintFileListener {

    /**
     * Set in processPrintJob to read the temp copy, and closed in printDocument's finally block.
     */
    private InputSource mDataSrc;
    private Uri mUri;
    private String mScheme;
    private String mMimeType;
    /**
     * Temp copy of the input, made by saveUrlToTemp and deleted at the end of printDocument.
     */
    private File mTmpFile;
    /**
     * Page bounds sent as StartPage and EndPage for PDFs; a Range option is added only when both
     * are non-zero.
     */
    private int mFirstPage, mLastPage, mPageCount;
    private JobOptions mJobOptions;
    private PrintFileFilter mJNIFilter;
    private ModelLookup mModelInfo;
    /**
     * Built from the same config.txt as mModelInfo in prepareConfig.
     */
    public ServerInfo mServerInfo;
    private Context mContext;
    private FilePrintProcessListener mPrintListener;
    /**
     * Printer target and PDL, stored only after the file passed preparation; the worker thread
     * reads them.
     */
    private String mAddress, mPrinterName, mPdl;
    private int mPort;
    private static final String TAG = "RalritixPrintFile";
    public static final String SCRIPTDIR = "scripts";
    public static final String DATACFGFILE = "config.txt";

    /**
     * Holds job settings and writes them into an option map under fixed capitalized keys, with the
     * numbers turned into decimal strings.
     */
    class JobOptions {

        public int mCopies, mScale, mCollation;
        public String mFitting, mOrientation;

        public void appendPrintOptions(Map<String, String> outOptions) {
            outOptions.put("Copies", Integer.toString(mCopies));
            outOptions.put("Orientation", mOrientation);
            outOptions.put("Fitting", mFitting);
            outOptions.put("Scaling", Integer.toString(mScale));
            outOptions.put("Collation", Integer.toString(mCollation));
        }
    }


    /**
     * The context is used for the external files dir, raw resources, the package manager and the
     * power service.
     */
    public RalritixPrintFile(Context context) {
        mContext = context;
        mJobOptions = new JobOptions();
    }

    /**
     * Font and script unpacking runs on the caller's thread inside processPrintJob; only the
     * socket transfer and conversion run on the worker thread. The native library is loaded before
     * the filter object is built.
     */
    public void startPrintFile(String filePath , String printerName ,String ip, int port, String pdl) {
        // The config must be in place before the file is checked. If ModelLookup cannot be built,
        // the error is logged and no job is started.
        prepareConfig();
        // The short-circuit skips preparePrintFile when the config could not be read, so no temp
        // file is made.
        boolean bRet = mModelInfo != null && preparePrintFile(filePath) ;

        if(bRet){
            mAddress = ip;
            mPort = port;
            mPrinterName = printerName;
            mPdl = pdl;
            JniPrintFileFilter.loadLibrary(mContext);
            mJNIFilter = new JniPrintFileFilter(mContext);
            processPrintJob() ;
        }
    }

    /**
     * The image test runs on the path returned by Utils.getImagaePath while the PDF test uses the
     * raw path, and an image match wins. Unsupported types report code 65537 to the listener if
     * one is set. Returns true only when the temp copy was written without an IOException.
     */
    private boolean preparePrintFile(String filePath) {
        boolean result = false;
        if(PrintLUtils.isImage( Utils.getImagaePath(filePath)) ){
            mMimeType = new String("image/jpeg");
        }else if( PrintLUtils.isPdf( filePath )){
            mMimeType = new String("application/pdf");
        }else{
            Log.e(TAG, "Couldn't determine input mime type, "
                    + "It means that the file type is not support ... ");
            if(mPrintListener != null){
                mPrintListener.onPrintError(65537, "print unsupport this file format .");
            }
            return result;
        }

        try {
            mUri = saveUrlToTemp(filePath);
            // Fixed to "file", which picks the file branches in processPrintJob.
            mScheme = "file";
            result = true;
        }catch (IOException e){
            Log.e(TAG, " save tmp file occurred error : " + e.getLocalizedMessage() );
            e.printStackTrace();
        }

        return result;
    }

    public void setFilePrintListener(FilePrintProcessListener listener){
        mPrintListener = listener;
    }

    /**
     * Skipped on devices reporting the "com.google.android.tv" feature. Each folder is only
     * checked for existence, so files already extracted are never refreshed from newer bundled
     * archives.
     */
    private void preparePrint() throws IOException {

        if (!mContext.getPackageManager().hasSystemFeature("com.google.android.tv")) {

            // copy font files and scripts to a place where the subsystem can read them
            Log.d(TAG, " Copying font files ");
            File resFolder = mContext.getExternalFilesDir(null);
            File fontsDir = new File(resFolder, "fonts");
            if (!fontsDir.exists())
                unzipTo(R.raw.fonts, resFolder.getCanonicalPath() + '/');
            File scriptFolder = new File(resFolder, SCRIPTDIR);
            if (!scriptFolder.exists()) {
                // The scripts folder is created first because unzipTo writes entries directly
                // under the path it is given.
                scriptFolder.mkdir();
                unzipTo(R.raw.scripts, scriptFolder.getCanonicalPath() + '/');
            }
            Log.d(TAG, " ====preparePrint==== " );
        }
    }

    /**
     * checkConfigFile installs a default config.txt if none exists, then both lookups parse that
     * file. On IOException the fields keep their prior values, which are null on a fresh instance,
     * and startPrintFile then starts no job.
     */
    private void prepareConfig(){
        checkConfigFile(mContext);
        File folder = mContext.getExternalFilesDir(null);
        try {
            Log.d(TAG,"preparePrint : config file = " + folder.getCanonicalPath() + '/' + DATACFGFILE);
            mModelInfo = new ModelLookup(folder.getCanonicalPath() + "/" + DATACFGFILE);
            mServerInfo = new ServerInfo(folder.getCanonicalPath() + "/" + DATACFGFILE);
        } catch (IOException ioe) {
            Log.d(TAG,"preparePrint : Couldn't create ModelLookup ");
        }
    }

    private boolean isPdf() {
        return mMimeType.equals("application/pdf");
    }

    /**
     * Copies the file into a new temp file whose suffix follows mMimeType and returns a "file" Uri
     * built on the temp path. Returns null if the type is neither PDF nor JPEG. The input stream
     * is closed in finally even if the copy throws.
     */
    private Uri saveUrlToTemp(String filePath) throws IOException {
        InputStream in = new BufferedInputStream( new FileInputStream(filePath));
        Uri local = null;
        try {

            mTmpFile = null;
            if(mMimeType.equals("application/pdf")) {
                mTmpFile = File.createTempFile("mPrint", ".pdf");
            }
            else if( mMimeType.equals("image/jpeg") ) {
                mTmpFile = File.createTempFile("mPrint", ".jpg");
            }
            if(mTmpFile != null) {
                Log.d(TAG, "Saving to " + mTmpFile.getAbsolutePath());
                OutputStream os = new FileOutputStream(mTmpFile);
                PrintLUtils.copyStream(in, os);
                Uri.Builder bld = new Uri.Builder();
                bld.scheme("file");
                bld.appendPath(mTmpFile.getPath());
                local = bld.build();
            }
        } finally {
            in.close();
        }
        return local;
    }


    /**
     * An IOException from preparePrint is only logged, so printing goes on without freshly
     * unpacked fonts or scripts. An empty temp file ends the job with no listener callback.
     */
    private void processPrintJob() {
        try {
            preparePrint();
        } catch (IOException ex) {
            Log.e(TAG, "IO error: " + ex.getMessage());
        }

        Log.i("sz", "mIsMArvell==22222===");
        String path = mUri.getPath();
        Log.d(TAG, " ====processPrintJob==== "+ path);
        if(mScheme.equals("file")) {
            File fInput = new File(path);
            if (fInput.length() == 0) {
                Log.d(TAG, " ====fInput.length====0 ");
                return;
            }
        }

        Log.d(TAG, " ====processPrintJob===111 ");

        if (isPdf()) {
            mDataSrc = new DataInputSource( mUri.getPath() );
            try {
                // The page count comes from the native filter; a failure is printed and the job
                // still starts.
                mPageCount = mJNIFilter.getPdfPageCount(mDataSrc);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            startPrintThread();
        } else if (mScheme.equals("file")) {
            mDataSrc = new DataInputSource(mUri.getPath());
            startPrintThread();
        } else if(!isPdf()) {
            startPrintThread();
        }
    }

    /**
     * The worker returns silently when no address is set. Socket and host errors are only printed,
     * and the listener is not told.
     */
    private void startPrintThread() {

        new Thread(new Runnable() {
            public void run() {
                Log.i("sz", "mIsMArvell==4444===");
                Log.i("TAG", " start print .. ");
                if ( mAddress == null || mAddress.equals("")) return ;

                Log.d(TAG, "send job to " + mAddress + ":" + mPort);
                try {
                    Socket socket = new Socket(InetAddress.getByName(mAddress), mPort);
                    try {
                    // Linger of 10 seconds makes close block for up to that long so bytes still
                    // queued are delivered before the socket is torn down.
                    socket.setSoLinger(true, 10);
                    printDocument(socket);
                    } finally {
                        socket.close();
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void printDocument(Socket socket) throws IOException {
        Log.d(TAG, "printDocument: " + mUri.toString());
        // A screen-dim wake lock keeps the device awake during conversion and sending; the finally
        // block releases it.
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "printing");
        wl.acquire();
        try {

        Log.d(TAG, "   Make and Model=" + mPrinterName);
        // Options come back as key/value string pairs, so the array is twice the option count. For
        // example, 3 options give a 6-slot array, and a returned count of 6 yields the pairs at 0
        // and 1, 2 and 3, and 4 and 5.
        int cntModelOptions = 2 * mModelInfo.getOptionCount(mPrinterName);
        String[] jobOptions = new String[cntModelOptions];
        int count = mModelInfo.copyOptions(mPrinterName, jobOptions, jobOptions.length);
        Log.d(TAG, "   Using " + count + " config values");
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i < count; i += 2) options.put(jobOptions[i], jobOptions[i + 1]);
        // Runs after the config options, so its orientation-requested and media values replace any
        // config entries with those keys.
        appendPrintOptions(options);
        // DataType from the config wins; only when it is absent is it derived from the printer
        // name and PDL.
        if (options.get("DataType") == null) {
            Log.d(TAG, "   No DataType found in config. Infer from PDL=" + mPdl);
            options.put("DataType", Printer.getDataFormat(mPrinterName, mPdl, mModelInfo));
        }
        Log.d(TAG, "  DataType=" + options.get("DataType"));
        addXsbugInfo(options);

        // set script and font locations, don't forget a trailing /
        File resFolder = mContext.getExternalFilesDir(null);
        options.put("ScriptDir", new File(resFolder, SCRIPTDIR).getCanonicalPath());
        String fontDir = new File(resFolder, "fonts").getCanonicalPath();
        // The native side needs a trailing slash on FontDir. For example,
        // "/sdcard/app/files/fonts" becomes "/sdcard/app/files/fonts/"; ScriptDir is passed
        // without one.
        if (fontDir.charAt(fontDir.length() - 1) != '/')
            fontDir += '/';
        options.put("FontDir", fontDir);

        if (isPdf()) {
            options.put("StartPage", Integer.toString(mFirstPage));
            options.put("EndPage", Integer.toString(mLastPage));
            if (mFirstPage != 0 && mLastPage != 0)
                options.put("Range", String.format("%d-%d", mFirstPage, mLastPage));

            DataOutputSink outData;
            if(socket == null)
                outData = new DataOutputSink(mContext.getExternalFilesDir(null).getAbsolutePath() + "/pdf.prn");
            else
                outData = new DataOutputSink(socket);

            try {
                // Exceptions from PDF conversion are swallowed here, so the finally block still
                // closes the input, deletes the temp file and releases the wake lock.
                mJNIFilter.convertPdf(mDataSrc, outData, options, this);
            } catch (Exception ex) { }
        } else {
            printImageFile(socket, mMimeType, options);
        }

        Log.d(TAG, "Done printing document\n");
        } finally {
        mDataSrc.close();
        if (mTmpFile != null) {
            mTmpFile.delete();
            Log.d(TAG, "Tmp file deleted\n");
        }
        wl.release();
        }
    }


    /**
     * Writes to the socket, or to image.prn in the external files dir when socket is null. Native
     * exceptions are wrapped as IOException, which reaches printDocument's finally and is then
     * printed by the worker thread.
     */
    private void printImageFile(Socket socket, String mimeType,Map<String, String> options) throws IOException {
        String scheme = mUri.getScheme();
        DataOutputSink outData;
        if( socket == null )
            outData = new DataOutputSink(mContext.getExternalFilesDir(null).getAbsolutePath() + "/image.prn");
        else
            outData = new DataOutputSink(socket);

        if (scheme.equals("file")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the dimensions without allocating pixels; on a decode
            // failure BitmapFactory sets outWidth and outHeight to -1.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mDataSrc.getPath(), opts);
            Log.d(TAG, "printImageFile wxh=" + opts.outWidth + "x" + opts.outHeight + " mimeType=" + mimeType);
            options.put("width", String.valueOf(opts.outWidth));
            options.put("height", String.valueOf(opts.outHeight));
            options.put("mimeType", mimeType);
        } else {
            options.put("width", String.valueOf((int) 0));
            options.put("height", String.valueOf((int) 0));
            options.put("mimeType", "text/url");
        }
        File resFolder = mContext.getExternalFilesDir(null);
        // Overwrites the canonical ScriptDir set in printDocument with the absolute path.
        options.put("ScriptDir", new File(resFolder, SCRIPTDIR).getAbsolutePath());

        if (options.get("DataType") == null) {
            Log.d(TAG, "   No DataType found in config. Infer from PDL=" + mPdl);
            options.put("DataType", Printer.getDataFormat(mPrinterName, mPdl, mModelInfo));
        }
        Log.d(TAG, "  DataType=" + options.get("DataType"));
        addXsbugInfo(options);
        try {
            mJNIFilter.convertImage(mDataSrc, outData, options, this);
        } catch (Exception ex) { throw new IOException(ex); }
    }

    /**
     * Does nothing until startPrintFile has built the filter; otherwise it asks the native filter
     * to cancel the running job.
     */
    public void CancelFilePrint(){
        if(mJNIFilter != null){
            Log.i("info", "marvell_cancel==2222===" );
            mJNIFilter.cancelJob();
        }
    }

    /**
     * Both locals are fixed, so every job gets orientation-requested "3" (the IPP code for
     * portrait, 4 being landscape) and media "iso-a4-white"; the other branches show the mapping
     * for the other values.
     */
    private void appendPrintOptions(Map<String,String> options) {

        String orien = "Portrait", paperSize = "A4";

        if(orien.equals("Portrait")){
            orien = "3";
        }else{
            orien = "4";
        }
        options.put("orientation-requested",orien);

        if (paperSize.equals("Legal")) {
            paperSize = "na-legal-white";
        } else if (paperSize.equals("A4")) {
            paperSize = "iso-a4-white";
        } else if (paperSize.equals("A5")) {
            paperSize = "iso-a5-white";
        } else {
            paperSize = "na-letter-white";
        }
        options.put("media", paperSize);
    }

    /**
     * Re-reads the Xsbug section of config.txt on each call and adds only non-empty values;
     * RemotePath is passed under the key XsRemotePath.
     */
    private void addXsbugInfo(Map<String, String> options) throws IOException {
        // xsbug configuration information may be in config file.  Pass on
        // if it's there
        File folder = mContext.getExternalFilesDir(null);

        ConfigSection config =
                new ConfigSection(folder.getCanonicalPath() + "/" + DATACFGFILE,
                        "Xsbug");

        String xsHost = config.getParameter("XsbugHost");
        if (xsHost != null && !xsHost.isEmpty())
            options.put("XsbugHost", xsHost);
        String remotepath = config.getParameter("RemotePath");
        if (remotepath != null && !remotepath.isEmpty())
            options.put("XsRemotePath", remotepath);
    }

    // Called to make sure a config file is in place;  copy from our resources
    // if the file doesn't exist.

    public static void checkConfigFile(Context c) {
        // Only existence is checked, so an edited or older config.txt stays in place.
        File folder = c.getExternalFilesDir(null);
        File file = new File(folder, DATACFGFILE);
        Log.i(TAG, " ,,,, external file dir :: " + folder.getAbsolutePath());
        if (!file.exists())
            copyRawResourceToFile(c, R.raw.config, folder, DATACFGFILE);
    }

    /**
     * DstPath must end with '/' because entry names are appended to it directly. Directory entries
     * are created with mkdirs; file entries are written through a 1024-byte buffer.
     */
    void unzipTo(int ResID, String DstPath) throws IOException {
        Log.d(TAG, "unzipTO : " + DstPath);
        InputStream istream = mContext.getResources().openRawResource(ResID);
        ZipInputStream zis = new ZipInputStream(istream);
        try {
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            String filename = entry.getName();

            /* create directories, nothing to copy */
            if (filename.endsWith("/")) {
                File file = new File(DstPath + filename);
                file.mkdirs();
                continue;
            }

            // The parent folder must already exist, from a directory entry earlier in the archive
            // or from the caller.
            FileOutputStream fout = new FileOutputStream(DstPath + filename);
            try {

            // reading and writing
            while ((count = zis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
                byte[] bytes = baos.toByteArray();
                fout.write(bytes);
                baos.reset();
            }
            } finally {
            fout.close();
            }
        }

        zis.closeEntry();
        } finally {
            zis.close();
        }
    }

    // copy a raw resource into a file in the given folder

    private static void copyRawResourceToFile(Context c,int resourceId,File parentFolder,String filename) {

        // On FileNotFoundException the failure is only logged; on another IOException the partial
        // file is deleted. Both streams are closed in finally, and close errors are ignored.
        InputStream ins = c.getResources().openRawResource(resourceId);
        File outFile = new File(parentFolder, filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outFile);
            byte[] buf = new byte[4096];
            int count;
            while ((count = ins.read(buf)) >= 1) {
                fos.write(buf, 0, count);
            }
        } catch (FileNotFoundException fnfe) {
            Log.d(TAG, "Can't open file " + outFile.getAbsolutePath());
        } catch (IOException ioe) {
            outFile.delete();
        } finally {
            try {
                if (fos != null) fos.close();
                ins.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onPrintFileError(int errorCode, String msg) {

        Log.i("TAG", " Marvill print file occurred error , errorCode : " + errorCode +
                ",   Msg : " + msg);
        if(mPrintListener != null)
            mPrintListener.onPrintError(errorCode , msg);
    }

    @Override
    public void onPrintFileProgress(int percent, int allPages, int finished) {
        if(mPrintListener != null) {
            mPrintListener.onPrintProgress(percent);

            if(percent == 100){
                Log.i("info","==onPrintFileProgress===");
                Log.i("TAG", "  Ralritix Print Process Percent :" + percent + "%");
                if(System.currentTimeMillis() - SharePerUtils.getRalritix_T(mContext) >= 200) {
                    mPrintListener.onPrintComplement(3, this);
                    SharePerUtils.saveRalritix_T(mContext, System.currentTimeMillis());
                }
            }
        }
    }
}

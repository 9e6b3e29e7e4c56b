/*
 * Copies an email attachment behind a content URI into a file on external storage so that it can
 * be opened by path. checkEmailAttachment recognizes such URIs by their provider name.
 * getEmailAttachmentPath asks the resolver for the MIME type and looks up a file extension in
 * ExtensionMap. It then streams the content into LePrint/attachment plus that extension.
 */
package com.lenovo.cloudPrint;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.print.PrintLUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class EmailAttachmentHelper {

    /**
     * This is a plain substring test on the whole URI text, so the provider name appearing
     * anywhere in it counts.
     */
    public static boolean checkEmailAttachment(Uri uri) {
        String uriString = uri.toString();
        if (uriString.contains("com.android.email.attachmentprovider")) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the MIME type is missing, has no known extension, or the copy fails. Every
     * call with the same type reuses one file name. An "image/jpeg" attachment always lands in
     * LePrint/attachment.jpg under external storage, replacing whatever was there.
     */
    public static String getEmailAttachmentPath(Context context, Uri uri) {
        String path = null;
        String mimeType = context.getContentResolver().getType(uri);
        String extension = null;
        if (mimeType != null) {
            extension = getExtensionByMimeType(mimeType);
            if (extension != null) {
                File basePath = new File(Environment.getExternalStorageDirectory() + "/LePrint/");
                // The result of mkdir is ignored; if the folder cannot be made, createNewFile
                // below throws and the method returns null.
                basePath.mkdir();
                File downloadFile = new File(basePath.getAbsolutePath(), "attachment" + extension);
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    downloadFile.createNewFile();
                    in = context.getContentResolver().openInputStream(uri);
                    out = new FileOutputStream(downloadFile);
                    PrintLUtils.copyStream(in, out);
                    out.flush();
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(out);
                    closeQuietly(in);
                    return path;
                }
                path = downloadFile.getAbsolutePath();
            }
        }
        return path;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Built on the first lookup and reused for later calls.
     */
    private static ExtensionMap mExtensionMap;

    public static String getExtensionByMimeType(String mimeType) {
        if (mExtensionMap == null) {
            mExtensionMap = new ExtensionMap();
        }
        return mExtensionMap.getExtensionByType(mimeType);
    }

    /**
     * A fixed table from MIME type to extension, in which several types share one extension: both
     * "image/bmp" and "image/x-ms-bmp" give ".bmp". Lookups use exact keys, so a type with
     * parameters, such as "text/plain; charset=utf-8", finds nothing.
     */
    private static class ExtensionMap {
        private HashMap<String, String> mExtensionMap = new HashMap<String, String>();

        {
            mExtensionMap.put("image/bmp", ".bmp");
            mExtensionMap.put("image/x-ms-bmp", ".bmp");
            mExtensionMap.put("image/jpeg", ".jpg");
            mExtensionMap.put("image/gif", ".gif");
            mExtensionMap.put("image/png", ".png");
            mExtensionMap.put("text/plain", ".txt");
            mExtensionMap.put("application/pdf", ".pdf");
            mExtensionMap.put("application/msword", ".doc");
            mExtensionMap.put("application/vnd.ms-word", ".doc");
            mExtensionMap.put(
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    ".docx");
            mExtensionMap.put("application/vnd.ms-excel", ".xls");
            mExtensionMap.put(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    ".xlsx");
            mExtensionMap.put("application/vnd.ms-powerpoint", ".ppt");
            mExtensionMap.put(
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    ".pptx");
        }

        public String getExtensionByType(String mimeType) {
            return mExtensionMap.get(mimeType);
        }
    }
}

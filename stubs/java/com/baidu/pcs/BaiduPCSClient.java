/*
 * Performs each call on a local folder rather than on the cloud storage service, so nothing goes
 * over the network. The access token is only checked for being set, whereas the service itself
 * would reject a token that is not valid.
 */
package com.baidu.pcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import standin.StandIns;

/**
 * Stand-in for the Baidu PCS SDK (a cloud storage service): it does the operations on a local
 * folder that plays the user's netdisk (stand-in setting standin.baidu.dir). Error codes: 31061
 * the folder exists, 31066 no such file, 31023 bad request, 110 no access token.
 */
public class BaiduPCSClient {
    private String accessToken;

    public void setAccessToken(String token) {
        accessToken = token;
    }

    private File local(String path) {
        return new File(StandIns.baiduDisk(), path);
    }

    private BaiduPCSActionInfo.PCSSimplefiedResponse check(File file, boolean mustExist) {
        if (accessToken == null) {
            return new BaiduPCSActionInfo.PCSSimplefiedResponse(110, "access token invalid");
        }
        if (mustExist && !file.exists()) {
            return new BaiduPCSActionInfo.PCSSimplefiedResponse(31066, "file does not exist");
        }
        return new BaiduPCSActionInfo.PCSSimplefiedResponse(0, "ok");
    }

    public BaiduPCSActionInfo.PCSFileInfoResponse makeDir(String path) {
        BaiduPCSActionInfo.PCSFileInfoResponse response = new BaiduPCSActionInfo.PCSFileInfoResponse();
        File dir = local(path);
        response.status = check(dir, false);
        if (response.status.errorCode == 0) {
            if (dir.isDirectory()) {
                response.status = new BaiduPCSActionInfo.PCSSimplefiedResponse(31061, "file already exists");
            } else if (!dir.mkdirs()) {
                response.status = new BaiduPCSActionInfo.PCSSimplefiedResponse(31023, "cannot make " + path);
            }
        }
        return response;
    }

    /** The folder's entries, ordered by "name" or "time", "asc" or "desc". */
    public BaiduPCSActionInfo.PCSListInfoResponse list(String path, String by, String order) {
        BaiduPCSActionInfo.PCSListInfoResponse response = new BaiduPCSActionInfo.PCSListInfoResponse();
        File dir = local(path);
        response.status = check(dir, true);
        File[] files = dir.listFiles();
        if (response.status.errorCode != 0 || files == null) {
            return response;
        }
        Comparator<File> comparator = "time".equals(by) ? Comparator.comparingLong(File::lastModified)
                : Comparator.comparing(File::getName);
        Arrays.sort(files, "desc".equals(order) ? comparator.reversed() : comparator);
        for (File file : files) {
            BaiduPCSActionInfo.PCSCommonFileInfo info = new BaiduPCSActionInfo.PCSCommonFileInfo();
            info.path = path + "/" + file.getName();
            info.isDir = file.isDirectory();
            info.size = file.length();
            response.list.add(info);
        }
        return response;
    }

    public BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileFromStream(String source, String target,
            BaiduPCSStatusListener listener) {
        File from = local(source);
        BaiduPCSActionInfo.PCSSimplefiedResponse status = check(from, true);
        if (status.errorCode != 0) {
            return status;
        }
        File to = new File(target);
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, from.length());
                }
            }
            return status;
        } catch (IOException e) {
            return new BaiduPCSActionInfo.PCSSimplefiedResponse(31023, e.getMessage());
        }
    }

    /** A thumbnail of a picture, at most width by height. */
    public BaiduPCSActionInfo.PCSThumbnailResponse thumbnail(String path, int quality, int width, int height) {
        BaiduPCSActionInfo.PCSThumbnailResponse response = new BaiduPCSActionInfo.PCSThumbnailResponse();
        File file = local(path);
        response.status = check(file, true);
        if (response.status.errorCode == 0) {
            Bitmap picture = BitmapFactory.decodeFile(file.getPath());
            if (picture == null) {
                response.status = new BaiduPCSActionInfo.PCSSimplefiedResponse(31023, "not a picture");
            } else {
                // The quality argument is ignored, and the picture is scaled down on the device,
                // whereas the service makes the thumbnail itself from the requested quality and
                // size.
                float scale = Math.min(1f, Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight()));
                response.bitmap = Bitmap.createScaledBitmap(picture, Math.max(1, (int) (picture.getWidth() * scale)),
                        Math.max(1, (int) (picture.getHeight() * scale)), true);
            }
        }
        return response;
    }
}

package com.eg.android.prtdrv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the printer vendor's driver (a renderer, not rebuilt). It writes plain,
 * recognisable printer data: a header file naming the emulator, colour mode, copies and model;
 * for each output page "PAGE w h copies n" and the page's images drawn on a page-sized PNG; and
 * a tail file "END pages". It makes no licence decision.
 */
public class PrtDrv {

    public static class PageSize {
        public final int width;
        public final int height;

        PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Page sizes by index (0 A4, 2 A6, 5 A5, 8 4x6), in pixels at 150 dpi. */
    public PageSize[] DefaultPagePixelSize = sizes(1240, 1754, 874, 1240, 620, 874, 1063, 1502, 1275, 1650, 874, 1240, 1050, 1500, 1500, 2100, 600, 900);
    /** The same sizes in tenths of a millimetre. */
    public PageSize[] DefaultPhysicalSize = sizes(2100, 2970, 1480, 2100, 1050, 1480, 1820, 2570, 2159, 2794, 1480, 2100, 1778, 2540, 2540, 3556, 1016, 1524);

    private int nUp = 1;
    private int pages;

    private static PageSize[] sizes(int... wh) {
        PageSize[] sizes = new PageSize[wh.length / 2];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = new PageSize(wh[2 * i], wh[2 * i + 1]);
        }
        return sizes;
    }

    private static boolean write(String file, byte[]... parts) {
        try (OutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) {
                out.write(part);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean DrvOpenPrintDevice(byte colorMode, byte emulator, byte quality, byte mirror, int collateCount,
            byte duplexMode, String headerFile, String watermarkPNGFile, int watermarkFactor, String backgroundPNGFile,
            byte isFitto, int backGroundAlphaFactor, String tempDir, int printPageCount, byte picAutoFit,
            String makeModel, byte nupOrientation, byte alignmentMode, byte inputSrcMode, byte tonerSave) {
        pages = 0;
        String header = "JOB emulator=" + emulator + " color=" + colorMode + " copies=" + collateCount + " duplex="
                + duplexMode + " model=" + makeModel + "\n";
        return write(headerFile, header.getBytes(StandardCharsets.US_ASCII));
    }

    public void DrvSetNupParameters(byte nUp, byte order, byte border, byte orientation) {
        this.nUp = Math.max(1, nUp);
    }

    /** Draws the images side by side on one page of pageSize and writes it to outFile; 0 when done. */
    public int DrvOutputPage(String[] images, int count, int copy, String outFile, byte pageSize, byte firstPageFlag,
            byte ssFlag) {
        PageSize size = DefaultPagePixelSize[pageSize];
        Bitmap page = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        int cell = size.width / Math.max(1, Math.min(count, nUp));
        for (int i = 0; i < count; i++) {
            Bitmap image = BitmapFactory.decodeFile(images[i]);
            if (image == null) {
                return 1;
            }
            canvas.drawBitmap(image, null, new Rect(i * cell, 0, (i + 1) * cell, size.height), null);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        pages++;
        String head = "PAGE " + size.width + " " + size.height + " copies=" + copy + " n=" + pages + "\n";
        return write(outFile, head.getBytes(StandardCharsets.US_ASCII), png.toByteArray()) ? 0 : 1;
    }

    public void DrvClosePrintDevice(String tailFile) {
        write(tailFile, ("END pages=" + pages + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** The emulator that the 1284 device ID names in its CMD field: PCL 1, else 0 (unknown). */
    public int DrvGetPrinterEmulator(String deviceId, String model) {
        return field(deviceId, "CMD", "COMMAND SET").toUpperCase().contains("PCL") ? 1 : 0;
    }

    public String DrvGetPrinterModelName(String deviceId) {
        return (field(deviceId, "MFG", "MANUFACTURER") + " " + field(deviceId, "MDL", "MODEL")).trim();
    }

    public int DrvSupportPDFDirect(String deviceId) {
        return field(deviceId, "CMD", "COMMAND SET").toUpperCase().contains("PDF") ? 1 : 0;
    }

    /** A field of an IEEE 1284 device ID ("MFG:Acme;MDL:P1;CMD:PCL,PJL;"), "" when absent. */
    private static String field(String deviceId, String key, String longKey) {
        for (String part : deviceId.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                String name = part.substring(0, colon).trim();
                if (name.equalsIgnoreCase(key) || name.equalsIgnoreCase(longKey)) {
                    return part.substring(colon + 1).trim();
                }
            }
        }
        return "";
    }
}

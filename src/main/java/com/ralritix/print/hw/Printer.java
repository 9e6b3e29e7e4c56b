/*
 * Picks the print data format name for a printer by trying, in order, the model lookup's
 * configured data type, then the advertised PDL MIME string, then substring rules on the printer
 * name, and finally the "pclxl" default. Format names come from one array indexed by integer
 * constants, so the constants and the array order must stay aligned. Each later stage runs only
 * while no format has been found, and all matching is case-sensitive substring containment.
 */
package com.ralritix.print.hw;

import android.util.Log;

import com.ralritix.print.cfg.ModelLookup;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private final static String TAG = Printer.class.getSimpleName();

    /**
     * Each constant is an index into PRN_FMT. For example, PRN_FMT_PCLXL = 5 selects "pclxl", the
     * sixth entry.
     */
    private static final int PRN_FMT_JBIG        = 0;
    private static final int PRN_FMT_ZX          = 1;
    private static final int PRN_FMT_CUPS        = 2;
    private static final int PRN_FMT_PCL3        = 3;
    private static final int PRN_FMT_PCL5        = 4;
    private static final int PRN_FMT_PCLXL       = 5;
    private static final int PRN_FMT_PCLM        = 6;
    private static final int PRN_FMT_PCLMCOLOR   = 7;
    private static final int PRN_FMT_URF         = 8;

    private static final String [] PRN_FMT = {
        "jbig",
        "zx",
        "cups",
        "pcl3",
        "pcl5",
        "pclxl",
        "pclm",
        "pclmcolor",
        "urf"
    };
    /**
     * Model fragments matched by substring against names that contain "HP" and "LaserJet" but not
     * "Pro 100". A match selects "jbig" instead of "pclxl".
     */
    private static final List<String> HP_LASERJET_JBIG;
    static {
        HP_LASERJET_JBIG = new ArrayList<>();
        HP_LASERJET_JBIG.add("CP1025");
        HP_LASERJET_JBIG.add("CP1021");
        HP_LASERJET_JBIG.add("CP1022");
        HP_LASERJET_JBIG.add("CP1023");
        HP_LASERJET_JBIG.add("CP1026");
        HP_LASERJET_JBIG.add("CP1028");
        HP_LASERJET_JBIG.add("CP1025nw");
        HP_LASERJET_JBIG.add("CP1022nw");
        HP_LASERJET_JBIG.add("CP1026nw");
        HP_LASERJET_JBIG.add("CP1027nw");
        HP_LASERJET_JBIG.add("CP1028nw");
        HP_LASERJET_JBIG.add("1102");
        HP_LASERJET_JBIG.add("1566");
        HP_LASERJET_JBIG.add("1606dn");
        HP_LASERJET_JBIG.add("1132");
        HP_LASERJET_JBIG.add("1212");
        HP_LASERJET_JBIG.add("1213");
        HP_LASERJET_JBIG.add("1216");
        HP_LASERJET_JBIG.add("1217");
    }

    /**
     * Returns a non-null name. The model must be non-null whenever the printer is non-null,
     * because it is dereferenced in that case.
     */
    public static String getDataFormat(String printer, String pdl, ModelLookup model) {
        String format = null;

        if (printer != null) {
            format = model.getDataType(printer);
            Log.d(TAG, "getDataFormat : from configfile, format=" + format);
        }

        // Example: printer "HP LaserJet Pro" with no config entry and pdl "application/vnd.hp-PCL"
        // gets "pcl3" here, so the model rules are skipped.
        if (pdl != null && format == null) {
            format = getDataFormatFromPdl(printer, pdl);
        }

        if (format == null && printer != null) {
            format = getDataFormatFromModel(printer);
        }

        // Reached when the printer is null and the pdl matched nothing, or when no stage matched.
        if (format == null) {
            Log.d(TAG, "getDataFormat: Unknown device format, guessing PCLxl");
            format=PRN_FMT[PRN_FMT_PCLXL];
        }

        return format;
    }

    private static String getDataFormatFromPdl(String printer, String pdl) {
        String format = null;
        if (pdl != null) {
            // ZJS streams give "zx" only for names containing "Memjet". A null or any other
            // printer name gets "jbig".
            if (pdl.contains("application/vnd.zeno-zjs")) {
                if (printer != null && printer.contains("Memjet")) {
                    format = PRN_FMT[PRN_FMT_ZX];
                }
                else {
                    format = PRN_FMT[PRN_FMT_JBIG];
                }
            }
            // PCLXL is checked first since its MIME type also contains the PCL one
            else if (pdl.contains("application/vnd.hp-PCLXL")) {
                format = PRN_FMT[PRN_FMT_PCLXL];
            }
            else if (pdl.contains("application/vnd.hp-PCL")) {
                format = PRN_FMT[PRN_FMT_PCL3];
            }
            // The format stays null when none of the three MIME fragments match, which lets the
            // caller fall through to the model rules.
            Log.d(TAG, "getDataFormatFromPdl: pdl='" + pdl + "' format=" + format);
        }
        return format;
    }

    private static String getDataFormatFromModel(String printer) {
        String format = null;

        if (printer != null) {
            // "HP Color LaserJet" contains "LaserJet", so it takes this branch rather than the
            // "Color" one. "HP LaserJet Professional P1102" contains "1102" and gives "jbig".
            if (printer.contains("HP")) {
                if (printer.contains("LaserJet")) {
                    if (printer.contains("Pro 100")) {
                        format = PRN_FMT[PRN_FMT_CUPS];
                    } else {
                        int fmt_schema = PRN_FMT_PCLXL;
                        for (String str : HP_LASERJET_JBIG) {
                            if (printer.contains(str)) {
                                fmt_schema = PRN_FMT_JBIG;
                                break;
                            }
                        }
                        format = PRN_FMT[fmt_schema];
                    }
                }
                else if (printer.contains("Color")) {
                    format = PRN_FMT[PRN_FMT_PCL3];
                }
            }
            else if (printer.contains("Photosmart Prem")) {
                format = PRN_FMT[PRN_FMT_PCL3];
            }
            else if (printer.contains("Ralritix")) {
                format = PRN_FMT[PRN_FMT_PCLM];
            }
            Log.d(TAG, "getDataFormatFromModel: printer='" + printer + "' format=" + format);
        }
        return format;
    }
}

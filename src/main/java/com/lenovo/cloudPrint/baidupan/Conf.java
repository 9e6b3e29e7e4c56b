/*
 * Constants for a cloud-storage folder path, a local download path, a key string and file
 * extension suffixes.
 */
package com.lenovo.cloudPrint.baidupan;

public class Conf {
    public static final String AK = "YOUR_API_KEY";

    public static final String PERSON_STORAGE_DIR_NAME = "/apps/打印工场";
    /**
     * Format pattern: String.format with "a.pdf" yields the storage directory followed by
     * "/a.pdf".
     */
    public static final String PERSON_STRONG_FILE_NAME_MODE = PERSON_STORAGE_DIR_NAME + "/%s";
    /**
     * Same pattern for the device path; for example, "a.pdf" gives "/sdcard/Download/a.pdf".
     */
    public static final String LOCAL_FILE_NAME = "/sdcard/Download/%s";

    public static final String WEB_FILE_KEY = "WebFileKey";

    public static final String JPG = ".jpg";
    public static final String PNG = ".png";
    public static final String BMP = ".bmp";
    public static final String PDF = ".pdf";
    public static final String WORDS = ".doc";
    public static final String WORD = ".docx";
    /**
     * RTF here and TIF below are upper case, so case-sensitive matching finds only upper-case
     * suffixes.
     */
    public static final String RTF = ".RTF";
    public static final String EXCEL = ".xls";
    public static final String EXCEL_WK = ".xlsx";
    public static final String PPT = ".ppt";
    public static final String PPT_PRESENTATION = ".pptx";
    public static final String TXT = ".txt";
    public static final String TIF = ".TIF";
}

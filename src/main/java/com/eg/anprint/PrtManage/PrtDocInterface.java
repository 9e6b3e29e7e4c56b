/*
 * Declares the operations a document print implementation offers: initialise with a Context,
 * Handler, printer address, temp storage and print settings; open; request a page as a PNG file;
 * and exit. It also defines the integer codes shared with callers. Handler what-codes, negative
 * error codes and document format IDs are separate sets, so equal numbers such as 1 do not clash.
 */
package com.eg.anprint.PrtManage;

import android.content.Context;
import android.os.Handler;

public interface PrtDocInterface
{
	/**
	 * Negative error codes travel in a message's arg1, for example ERROR_RENDERPAGE with
	 * PRT_DOC_MSG_PAGE_RENDED.
	 */
	public final static int ERROR_INIT = -21;

	public final static int ERROR_RENDERPAGE = -22;

	public final static int ERROR_ILLEGAL_PAGE = -23;

	public final static int PRT_FORMAT_UNKNOWN = 99;

	public final static int PRT_DOC_MSG_INIT = 1;

	public final static int PRT_DOC_MSG_PAGE_RENDED = 2;

	public final static int PRT_DOC_MSG_CLOSED = 3;

	public final static int PRT_DOC_MSG_HTML_TIMEOUT = 4;

	public final static int PRT_DOC_MSG_FIND_ALL_PRINTERS = 5;

	public final static int PRT_DOC_MSG_FIND_SPECIFIC_PRINTER = 6;

	public final static int PRO_1 = 7;

	public final static int PRO_2 = 8;

	public final static int PRO_3 = 9;

	/**
	 * Posted when printing stops early; arg1 of 1 marks a socket write failure.
	 */
	public final static int CANCEL_THREAD = 10;

	public final static int LIMIT_VERSION = 11;

	/**
	 * arg1 holds a whole percent, at least 1.
	 */
	public final static int UPDATE_PROGRESS = 12;

	public final static int MANUAL_DUPLEX_OK = 13;

	public final static int PRINT_DATA_WRITE_FAILURE = 23;

	public final static int USB_PRINTER_CONN_STATE = 21;

	public final static int USB_MAY_DISCONNECT = 22;

	public final static int SOCKET_DISCONNECT = 20;

	public final static int PRT_FORMAT_PDF = 1;

	public final static int PRT_FORMAT_EPUB = 2;

	public final static int PRT_FORMAT_PPT = 3;

	public final static int PRT_FORMAT_TXT = 4;

	public final static int PRT_FORMAT_DOC = 5;

	public final static int PRT_FORMAT_JPEG = 6;

	public final static int PRT_FORMAT_TIFF = 7;

	public final static int PRT_FORMAT_PNG = 8;

	public final static int PRT_FORMAT_BMP = 9;

	public final static int PRT_FORMAT_GIF = 10;

	public final static int PRT_FORMAT_HTML = 11;

	public void PrtDocInit(Context c, Handler h, String address, String tempStorage, int printerEmulator,
			int printMode, int copy, int pageSize, double scaleFactor, int nUp, int duplex, boolean collate);

	public void PrtDocOpen();

	public void PrtDocRequestPagePngFile(int pageNumber);

	public void PrtDocExit();

}

package com.eg.anprint.PrtManage;

/**
 * What a print job asks of the document it prints: its page count for a paper size and
 * orientation, and each page as an image file.
 */
public interface DocRequireInterface {
	int RequireDocTotalPageNumberCallback(int[] paperSize, int orientation);

	/** The path of the page's image, or null when it cannot be made. */
	String RequirePrintDataCallback(int[] paperSize, int orientation, int pageID, int[] paperMargin, int colourMode);
}

package com.lenovo.cloudPrint.meplus;

/** How a print to a PC goes: devType 1 is a PC on the LAN, 2 a PC over the internet. */
public interface FilePrintProcessListener {
	void onPrintProgress(int percent);

	void onPrintError(int devType, String error);

	void onPrintComplement(int devType, Object response);
}

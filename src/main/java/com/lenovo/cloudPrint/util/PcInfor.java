package com.lenovo.cloudPrint.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A PC found on the LAN and its printers; broadcast as an Intent extra. */
public class PcInfor implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pcName;
	private String pcIp;
	private List<Map<String, String>> printName;

	public void setPcName(String pcName) {
		this.pcName = pcName;
	}

	public void setPcIp(String pcIp) {
		this.pcIp = pcIp;
	}

	public void setPrintName(List<Map<String, String>> printName) {
		this.printName = printName;
	}
}

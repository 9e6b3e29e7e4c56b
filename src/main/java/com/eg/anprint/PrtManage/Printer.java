/*
 * Discovers network printers through an SNMP helper and fills the public item array, with
 * totalCount entries. Each entry describes a printer's identity, status, emulator, color and
 * duplex support, port 9100 details and PDF-direct support. SearchSpecificPrinter queries one
 * given IP, while SearchAllPrinter runs a network search and reads each found printer by index.
 * Each search replaces the previous results. The emulator is chosen from the device ID first, then
 * the make and model string, then, for printers reporting PCL, their marker technology.
 */
package com.eg.anprint.PrtManage;

import android.util.Log;

import com.eg.android.NetSearch.SNMP;

public class Printer
{

	/**
	 * Emulator codes stored in PrinterInfo.emulator. The same numbers are compared with the marker
	 * technology value, and LASERJET_PCL_SUPPORTED also serves as a bit mask on the isPCLSupported
	 * result.
	 */
	public static final int UNKNOWN = 0;

	public static final int LASERJET_PCL_SUPPORTED = 1;

	public static final int INKJET_PCL_SUPPORTED = 2;

	public static final int ESCAPE_PR_SUPPORTED = 3;

	public static final int FXGDI_PR_SUPPORTED = 4;

	public static final int PCL5E_SUPPORTED = 5;

	public static final int SAMSUNG_SPL_SUPPORTED = 6;

	public static final int BJRASTER_SUPPORTED = 7;

	public static final int ESCAPE_P2_SUPPORTED = 8;

	public static final int HPGDI_SUPPORTED = 9;

	public static final int BROTHERGDI_SUPPORTED = 10;

	public static final int HPACL_SUPPORTED = 11;

	public static final int SAMSUNG_SPL3_SUPPORTED = 12;

	public static final int LENOVO_GDI_SUPPORTED = 13;

	public static final int BROTHERM9_GDI_SUPPORTED = 14;

	/**
	 * Result record for one printer; as a non-static inner class it needs an enclosing Printer to
	 * be created.
	 */
	public class PrinterInfo
	{
		public SNMP.EGPRINTERINFO m_printerInfo;
		public SNMP.EGPRINTERSTS m_printersts;
		public SNMP.EGPort9100Info m_portinfo;
		public String ip;
		public String sysName;
		public String sysDescrition;
		public String makeModel;
		public int emulator;
		public boolean isColorSupported;
		public int duplexSupported;
		public boolean isPDFDirect;
	};

	private SNMP sn;
	/**
	 * Results of the latest search; null when no printer was found or the IP was empty.
	 */
	public PrinterInfo[] item;
	public int totalCount = 0;

	public Printer()
	{
		sn = new SNMP();
		item = null;
		totalCount = 0;
	}

	public void SearchSpecificPrinter(String ip)
	{
		// A null or empty IP clears the results; otherwise one entry is built from direct SNMP
		// queries to that address.
		if (null != ip && !"".equals(ip)) {
			String s_sysName;
			String s_Description;
			String s_model;
			String s_deviceId;
			String s_deviceLocation;

			totalCount = 1;
			item = new PrinterInfo[totalCount];
			item[0] = new PrinterInfo();
			item[0].ip = ip;
			s_sysName = sn.GetSystemName(ip);
			s_Description = sn.GetSystemDescription(ip);
			item[0].sysName = s_sysName;
			item[0].sysDescrition = s_Description;
			s_model = sn.GetMakeModel(ip);
			item[0].makeModel = s_model;
			s_deviceId = sn.GetDeviceID(ip);
			s_deviceLocation = sn.GetDeviceLocation(ip);
			item[0].m_printerInfo = sn.new EGPRINTERINFO(ip, s_sysName,
					s_Description, s_model, s_deviceId, s_deviceLocation);
			item[0].isPDFDirect = isPDFDirect(item[0].m_printerInfo.deviceId);
			if (item[0].m_printerInfo != null) {

				item[0].m_printersts = sn.GetPrinterStatus(ip);

				int supportedEmulator = sn.isPCLSupported(ip);
				int supportedEmulator1 = sn.GetMarkerTechSupported(ip);

				// Only printers reporting the PCL bit get the marker-technology fallback; without
				// it, an unmatched printer stays UNKNOWN.
				if ((supportedEmulator & LASERJET_PCL_SUPPORTED) != 0) {
					int emulator = ParseDeviceID(item[0].m_printerInfo.deviceId,
							item[0].m_printerInfo.MakeModel, supportedEmulator1);
					if (emulator == UNKNOWN) {
						emulator = ParseMakeModel(item[0].m_printerInfo.MakeModel);
					}

					// fall back to the marker technology
					if (emulator == UNKNOWN) {

						// Marker technologies 3, 4 and 5 map to LASERJET_PCL_SUPPORTED, and 12, 13
						// and 14 map to INKJET_PCL_SUPPORTED. For example, a printer with no
						// usable device ID, no Photosmart model and marker 13 gets emulator 2; any
						// other marker value leaves UNKNOWN.
						if (supportedEmulator1 == ESCAPE_PR_SUPPORTED
								|| supportedEmulator1 == FXGDI_PR_SUPPORTED
								|| supportedEmulator1 == PCL5E_SUPPORTED) {

							emulator = LASERJET_PCL_SUPPORTED;
						} else if (supportedEmulator1 == SAMSUNG_SPL3_SUPPORTED
								|| supportedEmulator1 == LENOVO_GDI_SUPPORTED
								|| supportedEmulator1 == BROTHERM9_GDI_SUPPORTED) {
							emulator = INKJET_PCL_SUPPORTED;
						}
					}

					item[0].emulator = emulator;
				} else {
					int emulator = ParseDeviceID(item[0].m_printerInfo.deviceId,
							item[0].m_printerInfo.MakeModel, supportedEmulator1);
					if (emulator == UNKNOWN) {
						emulator = ParseMakeModel(item[0].m_printerInfo.MakeModel);
					}
					item[0].emulator = emulator;
				}

				int colorSupported = sn.isColorSupported(ip);
				// Only a reply of exactly 1 counts as color; any other value gives false.
				if (colorSupported == 1) {
					item[0].isColorSupported = true;
				} else {
					item[0].isColorSupported = false;
				}

				// Duplex support is kept as the raw integer returned by SNMP.
				item[0].duplexSupported = sn.isDuplexSupported(ip);
				item[0].m_portinfo = sn.get9100PortInfo(ip);
			}
		} else {
			item = null;
			totalCount = 0;
		}

	}

	public void SearchAllPrinter()
	{
		// The search returns the printer count; when it is 0 or less, item becomes null while
		// totalCount keeps the returned value.
		totalCount = sn.FindNetPrinter();
		if (totalCount > 0) {
			item = new PrinterInfo[totalCount];
			for (int index = 0; index < totalCount; ++index) {
				item[index] = new PrinterInfo();
				item[index].m_printerInfo = sn.GetPrinterInfo(index);
				item[index].ip = item[index].m_printerInfo.ip;
				item[index].makeModel = item[index].m_printerInfo.MakeModel;
				item[index].sysName = item[index].m_printerInfo.sysName;
				item[index].sysDescrition = item[index].m_printerInfo.sysDescrition;
				if (item[index].m_printerInfo != null) {
					String ip = item[index].m_printerInfo.ip;

					item[index].m_printersts = sn.GetPrinterStatus(ip);

					int supportedEmulator = sn.isPCLSupported(ip);
					int supportedEmulator1 = sn.GetMarkerTechSupported(ip);

					if ((supportedEmulator & LASERJET_PCL_SUPPORTED) != 0) {
						int emulator = ParseDeviceID(item[index].m_printerInfo.deviceId,
								item[index].m_printerInfo.MakeModel, supportedEmulator1);
						if (emulator == UNKNOWN) {
							emulator = ParseMakeModel(item[index].m_printerInfo.MakeModel);
						}

						// fall back to the marker technology
						if (emulator == UNKNOWN) {

							if (supportedEmulator1 == ESCAPE_PR_SUPPORTED
									|| supportedEmulator1 == FXGDI_PR_SUPPORTED
									|| supportedEmulator1 == PCL5E_SUPPORTED) {

								emulator = LASERJET_PCL_SUPPORTED;
							} else if (supportedEmulator1 == SAMSUNG_SPL3_SUPPORTED
									|| supportedEmulator1 == LENOVO_GDI_SUPPORTED
									|| supportedEmulator1 == BROTHERM9_GDI_SUPPORTED) {
								emulator = INKJET_PCL_SUPPORTED;
							}
						}
						item[index].emulator = emulator;
					} else {
						int emulator = ParseDeviceID(item[index].m_printerInfo.deviceId,
								item[index].m_printerInfo.MakeModel, supportedEmulator1);
						if (emulator == UNKNOWN) {
							emulator = ParseMakeModel(item[index].m_printerInfo.MakeModel);
						}
						item[index].emulator = emulator;
					}

					int colorSupported = sn.isColorSupported(ip);
					if (colorSupported == 1) {
						item[index].isColorSupported = true;
					} else {
						item[index].isColorSupported = false;
					}

					item[index].duplexSupported = sn.isDuplexSupported(ip);
					item[index].m_portinfo = sn.get9100PortInfo(ip);
					item[index].isPDFDirect = isPDFDirect(item[index].m_printerInfo.deviceId);
				}

			}
		} else {
			item = null;
		}
	}

	/**
	 * Forwards cancellation to the SNMP helper used by both searches.
	 */
	public void SearchCancel()
	{
		if (sn != null) {
			sn.SearchCancel();
		}

	}

	/**
	 * Device IDs shorter than 2 characters are treated as absent and give UNKNOWN without an SNMP
	 * query.
	 */
	private int ParseDeviceID(String deviceID, String modelName, int imageSupport)
	{
		Log.d("WiFi Printer", "deviceID[ " + deviceID + " ]");
		if (deviceID == null || deviceID.length() < 2) {
			return UNKNOWN;
		}
		return sn.GetPrinterEmulator(deviceID, modelName);
	}

	/**
	 * Any nonzero SupportPDFDirect result counts as PDF-direct; a missing or too-short device ID
	 * gives false.
	 */
	private boolean isPDFDirect(String deviceID)
	{
		if (deviceID == null || deviceID.length() < 2) {
			return false;
		}

		int ret = sn.SupportPDFDirect(deviceID);
		if (ret != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Last text-based check: a model containing Photosmart, matched case-sensitively, is treated
	 * as inkjet PCL.
	 */
	private int ParseMakeModel(String makeModel)
	{
		if (makeModel != null && makeModel.contains("Photosmart")) {
			return INKJET_PCL_SUPPORTED;
		}

		return UNKNOWN;
	}
}

/*
 * Callbacks for device discovery: boolean checks on a name or address, plus notices when a
 * LeDevInfo appears or disappears.
 */
package com.lenovo.cloudPrint;

public interface DeviceDiscoveryListener {

    public boolean onComparePrinterName(String address);

    public boolean onCompareDeviceName(String name);

    public void onDeviceDiscovery(LeDevInfo device);

    public void onDeviceDisappear(LeDevInfo device);

    public boolean checkDeviceExist(String address);

}

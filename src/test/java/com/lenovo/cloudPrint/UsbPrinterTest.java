/*
 * Runs the app's picture print flow against a USB printer made from Robolectric's USB manager
 * shadow and PrinterPort, a shadow of UsbDeviceConnection that is installed through @Config. setUp
 * sets the printer's device ID and empties its received buffer; each test then plugs the device
 * in, runs the printer search, grants the permission once the app registers its receiver, and
 * chooses the printer. Tapping print triggers a second permission request, which is answered the
 * same way. PrinterPort answers device ID reads and collects every bulk write, so the tests check
 * the bytes the printer got or the print button's text. Its static fields are shared between the
 * test thread and the threads that perform the transfer.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.TextView;


import com.lenovo.cloudPrint.util.PrintConfigUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.Loopback;
import standin.Wait;
import standin.Ui;

/** Printing to a USB printer: the test plugs in the printer (Robolectric's USB shadows) and answers the permission request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterTest.PrinterPort.class)
public class UsbPrinterTest {

    /** The printer's end of the cable: its IEEE 1284 device ID (none: the read fails) and the bytes it receives. */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterPort extends ShadowUsbDeviceConnection {
        /**
         * Volatile because the test thread sets it, even in the middle of a test, while the
         * transfer code reads it.
         */
        static volatile String deviceId;
        /**
         * Static and shared by every test, so setUp resets it. ByteArrayOutputStream's own methods
         * are synchronized, so the test may read it while writes land.
         */
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            // Only request 0 is answered with the device ID; every other control request falls
            // through to the stock shadow.
            if (request != 0) {
                return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
            }
            if (deviceId == null) {
                // -1 is a failed transfer in UsbDeviceConnection's terms, which is what the failed
                // device ID test relies on.
                return -1;
            }
            byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
            // The two-byte big-endian length counts itself: the 35-byte ID set in setUp gives a
            // total of 37, so buffer[0] is 0 and buffer[1] is 37. The caller's buffer must hold at
            // least total bytes.
            int total = id.length + 2;
            buffer[0] = (byte) (total >> 8);
            buffer[1] = (byte) total;
            System.arraycopy(id, 0, buffer, 2, id.length);
            return total;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            synchronized (received) {
                // Records exactly length bytes from offset 0 and reports them all as sent, so the
                // app never sees a partial write.
                received.write(buffer, 0, length);
            }
            return length;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by chooseUsbPrinter before allow() puts it into the permission broadcast.
     */
    private UsbDevice printer;

    @Before
    public void setUp() {
        Loopback.wifi();
        // Reset on every test because PrinterPort's fields are static and outlive each test.
        PrinterPort.deviceId = "MFG:Acme;MDL:Laser 100;CMD:PCL,PJL;";
        PrinterPort.received.reset();
    }

    /** A printer-class interface (7/1) with a bulk OUT endpoint. */
    private UsbDevice plugIn() {
        // The arguments are id, alternate setting, name, class, subclass and protocol: the printer
        // class with subclass 1.
        UsbInterface port = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Address 0x01 has the direction bit clear, so this is OUT endpoint 1, a bulk endpoint
        // with 512-byte packets.
        port.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[] {port});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Acme", "Laser 100", "1.0",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        // The true flag gives the shadow permission for the device; the app's own permission
        // broadcast is still answered by allow().
        shadowOf((UsbManager) app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The user allows the app to use the printer once it asks. */
    private void allow() throws InterruptedException {
        // Broadcasting before the app has registered its receiver would reach no one, so this
        // waits for a receiver with the permission action.
        Wait.until(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getIntentFilter().hasAction("com.eg.android.USB_PERMISSION")));
        // Carries the same extras that the system's reply does: the device and the granted flag.
        app.sendBroadcast(new Intent("com.eg.android.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, printer)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Runs the app's receiver, which is delivered on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** The printer search lists the USB printer once the user allows it; choosing it opens the print settings. */
    private ImagePrintParamActivity chooseUsbPrinter() throws Exception {
        printer = plugIn();
        ChoosePrinterActivity chooser = NetworkPrinterTest.searchWithAPicture();
        allow();
        // The USB printer is listed under the R.string.kkb label.
        return NetworkPrinterTest.choosePrinter(chooser, chooser.getString(R.string.kkb));
    }

    @Test
    public void aPictureGoesOutOverTheBulkEndpointAsTheDriversData() throws Exception {
        ImagePrintParamActivity settings = chooseUsbPrinter();
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        // Printing asks for permission again, so a second grant is needed before any data flows.
        allow();
        // ISO_8859_1 maps each byte to one char, so binary page data cannot break the match on the
        // text trailer.
        Wait.until(() -> new String(PrinterPort.received.toByteArray(), StandardCharsets.ISO_8859_1).endsWith("END pages=1\n"));
        String data = new String(PrinterPort.received.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(data.startsWith("JOB emulator=1"));
        assertTrue(data.contains("PAGE "));
    }

    @Test
    public void aFailedDeviceIdReadGivesThePrintButtonBack() throws Exception {
        ImagePrintParamActivity settings = chooseUsbPrinter();
        // Cleared only after the search has found the printer, so the search succeeds and only the
        // print's device ID read fails.
        PrinterPort.deviceId = null;
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        TextView button = (TextView) settings.findViewById(R.id.file_confirm_tv);
        // The button reads printing_later while the job runs, returns to imm_print once the job
        // ends, and no byte reaches the printer.
        assertEquals(settings.getString(R.string.printing_later), button.getText().toString());
        allow();
        Wait.until(() -> settings.getString(R.string.imm_print).equals(button.getText().toString()));
        assertEquals(0, PrinterPort.received.size());
    }

    @Test
    public void aMissingPageImageEndsThePrint() throws Exception {
        ImagePrintParamActivity settings = chooseUsbPrinter();
        // the page image that the screen hands to the print job is the picture itself
        new File(PrintConfigUtils.getPrintFilePath(settings)).delete();
        // With the picture file gone, the job has no page image, so the button comes back and no
        // PAGE record is sent.
        Ui.tap(settings.findViewById(R.id.file_confirm_rl));
        allow();
        TextView button = (TextView) settings.findViewById(R.id.file_confirm_tv);
        Wait.until(() -> settings.getString(R.string.imm_print).equals(button.getText().toString()));
        assertFalse(new String(PrinterPort.received.toByteArray(), StandardCharsets.ISO_8859_1).contains("PAGE "));
    }
}

package com.eg.android.NetSearch;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.eg.android.prtdrv.PrtDrv;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for the printer vendor's SNMP printer search (not served): it asks printers with
 * real SNMP v1 GETs through snmp4j. FindNetPrinter sends one GET of sysName to the Wi-Fi
 * network's broadcast address (from the DhcpInfo) and collects who answers; the other calls
 * read the printer MIB values of one address.
 */
public class SNMP {
    private static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";
    private static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
    private static final String SYS_LOCATION = "1.3.6.1.2.1.1.6.0";
    private static final String HR_DEVICE_DESCR = "1.3.6.1.2.1.25.3.2.1.3.1";
    private static final String HR_PRINTER_STATUS = "1.3.6.1.2.1.25.3.5.1.1.1";
    private static final String HR_PRINTER_ERROR = "1.3.6.1.2.1.25.3.5.1.2.1";
    private static final String MARKER_TECH = "1.3.6.1.2.1.43.10.2.1.2.1.1";
    private static final String MARKER_COLORANTS = "1.3.6.1.2.1.43.10.2.1.6.1.1";
    private static final String IEEE1284_ID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";

    public class EGPRINTERINFO {
        public String ip;
        public String sysName;
        public String sysDescrition;
        public String MakeModel;
        public String deviceId;
        public String location;

        public EGPRINTERINFO(String ip, String sysName, String description, String model, String deviceId,
                String location) {
            this.ip = ip;
            this.sysName = sysName;
            this.sysDescrition = description;
            this.MakeModel = model;
            this.deviceId = deviceId;
            this.location = location;
        }
    }

    public class EGPRINTERSTS {
        public int prnStatus;
        public int prnDetectedErrorState;
    }

    public class EGPort9100Info {
        public String ip;
        public int port = 9100;
        public boolean isOpen;
    }

    private final List<EGPRINTERINFO> found = new ArrayList<EGPRINTERINFO>();
    private volatile boolean cancelled;

    private static CommunityTarget<Address> target(String ip, long timeout) {
        CommunityTarget<Address> target = new CommunityTarget<Address>();
        target.setCommunity(new OctetString("public"));
        target.setAddress(new UdpAddress(ip + "/161"));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(timeout);
        target.setRetries(0);
        return target;
    }

    private static PDU get(String oid) {
        PDU pdu = new PDU();
        pdu.setType(PDU.GET);
        pdu.add(new VariableBinding(new OID(oid)));
        return pdu;
    }

    /** The value of one OID at the address, or null when nothing answers. */
    private static Variable value(String ip, String oid) {
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            ResponseEvent<Address> event = snmp.send(get(oid), target(ip, 1500));
            PDU response = event.getResponse();
            if (response == null || response.getErrorStatus() != 0 || response.size() == 0) {
                return null;
            }
            Variable v = response.get(0).getVariable();
            return v.isException() ? null : v;
        } catch (IOException e) {
            return null;
        }
    }

    private static String text(String ip, String oid) {
        Variable v = value(ip, oid);
        return v == null ? null : v.toString();
    }

    private static int number(String ip, String oid, int absent) {
        Variable v = value(ip, oid);
        if (v == null) {
            return absent;
        }
        if (v instanceof OctetString) {
            byte[] bytes = ((OctetString) v).getValue();
            return bytes.length == 0 ? 0 : bytes[0] & 0xff;
        }
        return v.toInt();
    }

    /** The address that reaches every host of the Wi-Fi network. */
    private static String broadcastAddress() {
        Application app = ActivityThread.currentApplication();
        DhcpInfo dhcp = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return (broadcast & 0xff) + "." + ((broadcast >> 8) & 0xff) + "." + ((broadcast >> 16) & 0xff) + "."
                + ((broadcast >> 24) & 0xff);
    }

    /** Searches the network for printers; the number found. */
    public int FindNetPrinter() {
        cancelled = false;
        found.clear();
        final List<String> answered = new ArrayList<String>();
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            snmp.send(get(SYS_NAME), target(broadcastAddress(), 3000), null, new ResponseListener() {
                @Override
                public <A extends Address> void onResponse(ResponseEvent<A> event) {
                    if (event.getResponse() != null && event.getPeerAddress() instanceof UdpAddress) {
                        String ip = ((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
                        synchronized (answered) {
                            if (!answered.contains(ip)) {
                                answered.add(ip);
                            }
                        }
                    }
                }
            });
            for (int i = 0; i < 30 && !cancelled; i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            return 0;
        }
        synchronized (answered) {
            for (String ip : answered) {
                if (cancelled) {
                    break;
                }
                found.add(new EGPRINTERINFO(ip, GetSystemName(ip), GetSystemDescription(ip), GetMakeModel(ip),
                        GetDeviceID(ip), GetDeviceLocation(ip)));
            }
        }
        return found.size();
    }

    public EGPRINTERINFO GetPrinterInfo(int index) {
        return found.get(index);
    }

    public void SearchCancel() {
        cancelled = true;
    }

    public String GetSystemName(String ip) {
        return text(ip, SYS_NAME);
    }

    public String GetSystemDescription(String ip) {
        return text(ip, SYS_DESCR);
    }

    public String GetMakeModel(String ip) {
        return text(ip, HR_DEVICE_DESCR);
    }

    public String GetDeviceID(String ip) {
        return text(ip, IEEE1284_ID);
    }

    public String GetDeviceLocation(String ip) {
        return text(ip, SYS_LOCATION);
    }

    public EGPRINTERSTS GetPrinterStatus(String ip) {
        int status = number(ip, HR_PRINTER_STATUS, -1);
        if (status < 0) {
            return null;
        }
        EGPRINTERSTS sts = new EGPRINTERSTS();
        sts.prnStatus = status;
        sts.prnDetectedErrorState = number(ip, HR_PRINTER_ERROR, 0);
        return sts;
    }

    /** Bit 1 when the printer's command sets name PCL. */
    public int isPCLSupported(String ip) {
        String id = GetDeviceID(ip);
        return id != null && new PrtDrv().DrvGetPrinterEmulator(id, null) == 1 ? 1 : 0;
    }

    /** The printer MIB's marker technology (3 to 5 laser, 12 to 14 inkjet). */
    public int GetMarkerTechSupported(String ip) {
        return number(ip, MARKER_TECH, 2);
    }

    /** 1 when the marker has more than one process colorant. */
    public int isColorSupported(String ip) {
        return number(ip, MARKER_COLORANTS, 1) > 1 ? 1 : 0;
    }

    /** The printer MIB gives no duplex unit that every printer reports: none is assumed. */
    public int isDuplexSupported(String ip) {
        return 0;
    }

    public EGPort9100Info get9100PortInfo(String ip) {
        EGPort9100Info info = new EGPort9100Info();
        info.ip = ip;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, info.port), 2000);
            info.isOpen = true;
        } catch (IOException e) {
            info.isOpen = false;
        }
        return info;
    }

    public int GetPrinterEmulator(String deviceId, String model) {
        return new PrtDrv().DrvGetPrinterEmulator(deviceId, model);
    }

    public int SupportPDFDirect(String deviceId) {
        return new PrtDrv().DrvSupportPDFDirect(deviceId);
    }
}

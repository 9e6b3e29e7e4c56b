/*
 * Answers SNMP v1 on UDP 161 of the given address and takes raw jobs on TCP 9100 there. Each
 * connection's bytes, read to end of stream, become one entry in jobs. Stop closes both sockets,
 * which ends the accept loop without printing the error.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a network printer (a device): an SNMP v1 agent that answers the printer MIB
 * values the app asks for (name, description, model, IEEE 1284 device ID, status, marker) and a
 * raw TCP 9100 port that keeps each job's bytes for a test to read.
 */
public class NetworkPrinter {
    public final List<byte[]> jobs = new CopyOnWriteArrayList<>();
    private final String address;
    private final Map<String, Variable> mib = new HashMap<>();
    private Snmp snmp;
    private ServerSocket raw;

    public NetworkPrinter(String address, String model, String deviceId) {
        this.address = address;
        mib.put("1.3.6.1.2.1.1.1.0", new OctetString(model + " network printer"));
        mib.put("1.3.6.1.2.1.1.5.0", new OctetString(model));
        mib.put("1.3.6.1.2.1.1.6.0", new OctetString("office"));
        mib.put("1.3.6.1.2.1.25.3.2.1.3.1", new OctetString(model));
        mib.put("1.3.6.1.2.1.25.3.5.1.1.1", new Integer32(3)); // idle
        mib.put("1.3.6.1.2.1.25.3.5.1.2.1", new OctetString(new byte[] {0}));
        mib.put("1.3.6.1.2.1.43.10.2.1.2.1.1", new Integer32(4)); // electrophotographic laser
        mib.put("1.3.6.1.2.1.43.10.2.1.6.1.1", new Integer32(1));
        mib.put("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1", new OctetString(deviceId));
    }

    public static void main(String[] args) throws IOException {
        new NetworkPrinter("127.0.0.1", "Acme Laser 100", "MFG:Acme;MDL:Laser 100;CMD:PCL,PJL;").start();
    }

    public NetworkPrinter start() throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address + "/161"), true));
        snmp.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                PDU request = event.getPDU();
                // Only GET gets a reply here, and the MIB values stay as set in the constructor; a
                // printer's agent also answers GETNEXT, so a client walking the MIB times out.
                if (request == null || request.getType() != PDU.GET) {
                    return;
                }
                PDU response = new PDU();
                response.setType(PDU.RESPONSE);
                response.setRequestID(request.getRequestID());
                for (int i = 0; i < request.size(); i++) {
                    OID oid = request.get(i).getOid();
                    Variable value = mib.get(oid.toDottedString());
                    if (value == null) {
                        response.setErrorStatus(PDU.noSuchName);
                        response.setErrorIndex(i + 1);
                        value = new OctetString();
                    }
                    response.add(new VariableBinding(oid, value));
                }
                try {
                    event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                            event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                            event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                event.setProcessed(true);
            }
        });
        snmp.listen();
        raw = new ServerSocket(9100, 10, InetAddress.getByName(address));
        Thread sink = new Thread(() -> {
            while (!raw.isClosed()) {
                try (Socket socket = raw.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream job = new ByteArrayOutputStream();
                    in.transferTo(job);
                    if (job.size() > 0) { // a connection that sends nothing only checked the port
                        jobs.add(job.toByteArray());
                    }
                } catch (IOException e) {
                    if (!raw.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        });
        sink.setDaemon(true);
        sink.start();
        return this;
    }

    public void stop() throws IOException {
        snmp.close();
        raw.close();
    }
}

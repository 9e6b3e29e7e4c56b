/*
 * Start binds UDP 6667 on every local address with reuse on, so several agents can share it, and
 * binds TCP 6666 and 6668 on the agent's own address. It runs one daemon thread per socket, and
 * each thread handles one connection fully before accepting the next. Stop closes all three
 * sockets, which ends the loops without printing the error. awaitJob polls every 50 ms and returns
 * the first job received, or null once the wait runs out.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the PC print agent, another program on the user's PC. On its own loopback
 * address it answers the app's UDP announcement ("ip:port" to 6667) by connecting back and
 * sending its name (255 bytes, GB2312) and {"PrinterList":[...]}; it takes print jobs on TCP
 * 6666 (six 512-byte header fields, then the file, which it decrypts with the app's AES key)
 * and web-page messages (1024 bytes, GBK) on TCP 6668. Tests read jobs and messages.
 */
public class PcAgent {
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final Charset GBK = Charset.forName("GBK");
    private static final byte[] APP_KEY = "AES_KEY_16_BYTES".getBytes();

    /** One print job as the agent received it. */
    public static class Job {
        public String fileName;
        public String printer;
        public String orientation;
        public String scale;
        public String copies;
        public byte[] data;
    }

    public final List<Job> jobs = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final InetAddress address;
    private final String name;
    private final List<String> printers;
    private DatagramSocket announcements;
    private ServerSocket printPort;
    private ServerSocket webPort;

    public PcAgent(String address, String name, List<String> printers) throws IOException {
        this.address = InetAddress.getByName(address);
        this.name = name;
        this.printers = printers;
    }

    public static void main(String[] args) throws IOException {
        new PcAgent("127.0.0.3", "PC-1", List.of("Printer-1", "Printer-2")).start();
    }

    public PcAgent start() throws IOException {
        announcements = new DatagramSocket(null);
        announcements.setReuseAddress(true);
        announcements.bind(new InetSocketAddress(6667));
        printPort = new ServerSocket(6666, 10, address);
        webPort = new ServerSocket(6668, 10, address);
        daemon(this::answerAnnouncements);
        daemon(() -> accept(printPort, this::receiveJob));
        daemon(() -> accept(webPort, this::receiveMessage));
        return this;
    }

    public void stop() throws IOException {
        announcements.close();
        printPort.close();
        webPort.close();
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }

    private interface Handler {
        void handle(Socket socket) throws Exception;
    }

    private static void accept(ServerSocket server, Handler handler) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                handler.handle(socket);
            } catch (Exception e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void answerAnnouncements() {
        byte[] buffer = new byte[64];
        while (!announcements.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                announcements.receive(packet);
                String[] app = new String(packet.getData(), 0, packet.getLength()).trim().split(":");
                try (Socket socket = new Socket()) {
                    socket.bind(new InetSocketAddress(address, 0));
                    socket.connect(new InetSocketAddress(app[0], Integer.parseInt(app[1])), 5000);
                    StringBuilder json = new StringBuilder("{\"PrinterList\":[");
                    for (int i = 0; i < printers.size(); i++) {
                        json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"PrinterName\":\"")
                                .append(printers.get(i)).append("\"}");
                    }
                    json.append("]}");
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] nameField = new byte[255];
                    byte[] nameBytes = name.getBytes(GB2312);
                    System.arraycopy(nameBytes, 0, nameField, 0, nameBytes.length);
                    out.write(nameField);
                    out.write(json.toString().getBytes(GB2312));
                    socket.getOutputStream().write(out.toByteArray());
                }
            } catch (Exception e) {
                if (!announcements.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String field(DataInputStream in, int size, Charset charset) throws IOException {
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        int end = 0;
        while (end < size && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, charset);
    }

    private void receiveJob(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Job job = new Job();
        job.fileName = field(in, 512, GBK);
        long length = Long.parseLong(field(in, 512, GBK));
        job.printer = field(in, 512, GB2312);
        job.orientation = field(in, 512, GBK);
        job.scale = field(in, 512, GBK);
        job.copies = field(in, 512, GBK);
        byte[] encrypted = new byte[(int) length];
        in.readFully(encrypted);
        job.data = decrypt(encrypted);
        jobs.add(job);
    }

    /** A file as the app sends it to a PC (AES with the app's key) made plain again. */
    static byte[] decrypt(byte[] encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY, "AES"));
        return cipher.doFinal(encrypted);
    }

    private void receiveMessage(Socket socket) throws IOException {
        messages.add(field(new DataInputStream(socket.getInputStream()), 1024, GBK));
    }

    /** Waits up to the given milliseconds for a job. */
    public Job awaitJob(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; jobs.isEmpty() && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        return jobs.isEmpty() ? null : jobs.get(0);
    }
}

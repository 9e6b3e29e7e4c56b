/*
 * Probes the loopback client port 5222 and, only when nothing answers, launches prosody with
 * output logged under target/prosody, then polls that port.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the device link's XMPP server (Debian's prosody with stubs/xmpp/prosody.cfg.lua) for this JVM unless one already runs. */
public final class XmppServer {
    private XmppServer() {
    }

    /**
     * Synchronized so concurrent callers cannot both start a server; after 100 polls of 100 ms it
     * returns without throwing even if prosody never listens.
     */
    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        new File("target/prosody").mkdirs();
        Process server = new ProcessBuilder("prosody", "--config", "stubs/xmpp/prosody.cfg.lua").redirectErrorStream(true)
                .redirectOutput(new File("target/prosody/console.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

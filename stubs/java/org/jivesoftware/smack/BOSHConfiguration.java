package org.jivesoftware.smack;

import org.jivesoftware.smack.proxy.ProxyInfo;

/**
 * Stand-in for the Android port of Smack's BOSH settings (no registry serves that port). It keeps
 * the BOSH address (host, port, path) and, for BOSHConnection, the same server's plain XMPP port.
 */
public class BOSHConfiguration extends ConnectionConfiguration {
    /** The XMPP client port that BOSHConnection uses on the BOSH host. */
    static final int XMPP_PORT = 5222;
    private final boolean https;
    private final int boshPort;
    private final String file;

    public BOSHConfiguration(boolean https, String host, int port, String file, String xmppDomain) {
        super(host, XMPP_PORT, xmppDomain);
        this.https = https;
        this.boshPort = port;
        this.file = file;
    }

    public BOSHConfiguration(boolean https, String host, int port, String file, ProxyInfo proxy, String xmppDomain) {
        super(host, XMPP_PORT, xmppDomain, proxy);
        this.https = https;
        this.boshPort = port;
        this.file = file;
    }

    /** The BOSH address, for example http://127.0.0.1:5280/http-bind/. */
    public String getBoshUri() {
        return (https ? "https://" : "http://") + getHost() + ":" + boshPort + file;
    }
}

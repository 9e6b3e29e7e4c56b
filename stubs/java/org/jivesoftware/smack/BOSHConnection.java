package org.jivesoftware.smack;

/**
 * Stand-in for the Android port of Smack's BOSH connection (no registry serves that port): it
 * reaches the same XMPP server through the served Smack's XMPPConnection on the server's client
 * port, so a sign-in over "BOSH" gives the same session as a direct one.
 */
public class BOSHConnection extends XMPPConnection {

    public BOSHConnection(BOSHConfiguration config) {
        super(config);
    }
}

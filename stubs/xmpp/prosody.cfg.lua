-- The device link's XMPP server for runs and tests: Debian's prosody on loopback only.
-- Start: prosody --config stubs/xmpp/prosody.cfg.lua (from the project folder; data under target/prosody).
-- Accounts are created in-band by the first device of a user, with the account ticket as password.
daemonize = false
-- CI machines run the tests as root; prosody otherwise shuts itself down there
run_as_root = true
-- pidfile is relative to data_path
pidfile = "prosody.pid"
data_path = "target/prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }
s2s_ports = { }
log = { info = "target/prosody/prosody.log" }
modules_enabled = { "roster", "saslauth", "legacyauth", "register", "disco", "ping", "presence", "message", "iq", "bosh" }
modules_disabled = { "s2s", "tls", "offline", "c2s_limit" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_plain"
VirtualHost "localhost"

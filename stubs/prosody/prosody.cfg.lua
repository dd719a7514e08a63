-- Prosody (Debian's package) as the XMPP server of the app's androidpn push, for runs and tests
-- on this machine: `prosody --config stubs/prosody/prosody.cfg.lua -D`. Only 127.0.0.1, port 15222,
-- in-band registration open, plain SASL without TLS (Smack 3.1 on the client side). Accounts and
-- logs stay under /tmp/ycwb-prosody. stubs/prosody/notify sends the notification IQ to an account.
run_as_root = true
pidfile = "/tmp/ycwb-prosody/prosody.pid"
data_path = "/tmp/ycwb-prosody"
certificates = "/tmp/ycwb-prosody"
admin_socket = "/tmp/ycwb-prosody/admin.sock"
log = { info = "/tmp/ycwb-prosody/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_direct_tls_ports = {}
s2s_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "admin_shell" }
modules_disabled = { "s2s", "tls" }
allow_registration = true
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "127.0.0.1"

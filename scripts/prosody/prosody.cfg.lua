-- Local chat server for tries and tests (started by scripts/prosody.sh): listens on
-- 127.0.0.1:5222 only, for the chat host the MIDlet names; plain authentication without TLS,
-- in-band registration on. Data, pid file and log go under $PROSODY_DIR (default /tmp/prosody-chat).
local dir = ENV_PROSODY_DIR or "/tmp/prosody-chat"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster", "saslauth", "disco", "register", "private", "ping", "offline",
	"posix" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true

VirtualHost "chat.facebook.com"

package unnamed;

/**
 * The client's stream (Dispatcher's): it signs in through SaslMechanismAuth, then binds the
 * resource of its jid, opens the session and posts LOGGED_IN with the bound jid.
 */
public final class XmppClient extends XmppConnection implements StanzaHandler {
	private static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";

	public XmppClient() {
		addFeature(new SaslMechanismAuth(), -1);
	}

	protected final void onFeaturesDone() {
		if (!authenticated) {
			SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot find suitable mechanism for authentication");
			return;
		}
		IqStanza iq = new IqStanza(null, "set");
		iq.addChild(BIND_NS, "bind").addTextChild(null, "resource", Contact.getResource(account));
		request(iq);
	}

	private void request(IqStanza iq) {
		track(new StanzaPattern("iq", new String[] { "id" }, new String[] { iq.getAttribute("id") }), this);
		send(iq, -1);
	}

	/**
	 * The answer to the bind or the session request.
	 */
	public final void handleStanza(XmlNode iq) {
		if (!"result".equals(iq.getAttribute("type"))) {
			SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot open the session");
			return;
		}
		XmlNode bound = iq.getChild(BIND_NS, "bind");
		if (bound != null) {
			jid = bound.getChild(null, "jid").getText();
			if (features.containsKey(SESSION_NS)) {
				IqStanza session = new IqStanza(null, "set");
				session.addChild(SESSION_NS, "session");
				request(session);
				return;
			}
		}
		SessionEvents.post(SessionEvents.LOGGED_IN, jid);
	}
}

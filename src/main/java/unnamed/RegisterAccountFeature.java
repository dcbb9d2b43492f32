/*
 * Sends an in-band registration request with the connection's username and password, and reacts to
 * the reply. bind stores the connection and builds a set iq holding a jabber:iq:register query. It
 * then tracks a pattern on that request's id, so the reply is passed to handleStanza, and only
 * then sends the request. A result reply signals REGISTERED and lets the connection proceed; any
 * other type signals NOT_REGISTERED with an error text.
 */
package unnamed;

/**
 * Creates a new account through in-band registration.
 */
public final class RegisterAccountFeature extends StreamFeature implements StanzaHandler {
	
	public RegisterAccountFeature() {
		super("http://jabber.org/features/iq-register", false);
	}
	
	public final void bind(XmppConnection target) {
		this.target = target;
		IqStanza request = new IqStanza(null, "set");
		XmlNode query = request.addChild("jabber:iq:register", "query");
		query.addChild("jabber:iq:register", "username").setText(Contact.getUsername(this.target.jid));
		query.addChild("jabber:iq:register", "password").setText(this.target.password);

		// The pattern matches only an iq carrying this request's own id. It is tracked before the
		// send, so it is in place when the reply arrives.
		StanzaPattern iqReq = new StanzaPattern("iq", new String[] {"id"}, new String[] {request.getAttribute("id")});
		XmppConnection.track(iqReq, this);
		this.target.send(request, -1);
	}

	public final void handleStanza(XmlNode stanza) {
		String type = stanza.getAttribute("type");
		if (type.equals("result")) {
			SessionEvents.notify(SessionEvents.REGISTERED, null);
			target.proceed();
		} else {
			String errorMsg = "Error creating account";
			XmlNode error = stanza.getChild(null, "error");
			if (error != null) {
				XmlNode[] children = error.getChildren();
				// Each child overwrites errorMsg, so the text of the last child of the error
				// element wins. With no error element or no children, the default message stays.
				for (int i = 0; i < children.length; i++) {
					XmlNode child = children[i];
					errorMsg = child.text;
				}
			}
			SessionEvents.notify(SessionEvents.NOT_REGISTERED, errorMsg);
		}
	}
}

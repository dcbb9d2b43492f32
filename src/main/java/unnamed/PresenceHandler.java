/*
 * Updates contacts from presence stanzas and records the time of each one on the dispatcher. A
 * presence with no type or "unavailable" goes to the sender's contact and the UI listener hears of
 * it with mode 2. A "subscribe" request is answered or approved by handleSubscribe, an "error"
 * goes to the listener's onPresenceError, and any other type is ignored.
 */
package unnamed;

import java.util.Enumeration;

public final class PresenceHandler implements StanzaHandler {
	private final Dispatcher dispatcher;

	public PresenceHandler(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(XmlNode item) {
		this.dispatcher.lastPresenceTime = System.currentTimeMillis();

		String type = item.getAttribute("type");
		PresenceStanza msg;
		String jid;
		Contact result;
		if (type == null || "unavailable".equals(type)) {
			msg = new PresenceStanza(item);
			jid = item.getAttribute("from");
			result = this.dispatcher.roster.getContact(jid);
			// An unavailable presence from an unknown sender is dropped; an available one adds a
			// contact with subscription "unknown" and no name or groups.
			if (result == null) {
				if (type != null && type.compareTo("unavailable") == 0) {
					return;
				}
				
				result = new Contact(Contact.getBareJid(jid), null, "unknown", null);
				result.updatePresence(new PresenceStanza(item));
				this.dispatcher.roster.contacts.put(result.jid, result);
			} else {
				result.updatePresence(msg);
			}

			if (this.dispatcher.uiListener != null) {
				this.dispatcher.uiListener.onContactUpdated(result, 2);
			}
		} else if ("subscribe".equals(type)) {
			msg = new PresenceStanza(item);
			this.handleSubscribe(msg);
		} else if ("error".equals(type)) {
			if (this.dispatcher.uiListener != null) {
				PresenceStanza errMsg = new PresenceStanza(item);
				this.dispatcher.uiListener.onPresenceError(errMsg);
			}
		}

	}

	private void handleSubscribe(PresenceStanza msg) {
		String jid = Contact.getBareJid(msg.getAttribute("from"));
		Contact contact = dispatcher.roster.getContact(jid);
		if (contact == null) {
			contact = new Contact(jid, null, null, null);
		}

		// A sender we already subscribe to ("both" or "to"), or the one fixed address, is answered
		// "subscribed" at once. Any other is approved only if a whitelist entry matches, and
		// otherwise gets no answer here. A contact made above for an unknown sender is not put
		// into the roster.
		if (!"both".equals(contact.subscription) && !"to".equals(contact.subscription) && !"fim@jabber.vendor.example".equals(Contact.getBareJid(jid))) {
			XmlNode nick = msg.getChild(Dispatcher.NICK_NS, "nick");
			if (nick != null) {
				String name = nick.getText();
				// The nickname sent with the request is kept only when the contact has none yet.
				if (name != null && name.length() > 0 && (contact.nickname == null || contact.nickname.length() == 0)) {
					contact.nickname = name;
				}
			}

			Enumeration enumer = dispatcher.subscriptionWhitelist.elements();

			while (enumer.hasMoreElements()) {
				String subscr = (String) enumer.nextElement();
				if (matchesWhitelistEntry(contact.jid, subscr)) {
					dispatcher.roster.approve(contact, true);
					return;
				}
			}

		} else {
			XmlNode subscriptionRequest = new PresenceStanza();
			subscriptionRequest.setAttribute("to", contact.jid);
			subscriptionRequest.setAttribute("type", "subscribed");
			dispatcher.send(subscriptionRequest);
		}
	}

	private static boolean matchesWhitelistEntry(String jid, String entry) {
		if (jid == null || entry == null || entry.length() == 0) {
			return false;
		}
		if (jid.equals(entry)) {
			return true;
		}
		if (!jid.endsWith(entry)) {
			return false;
		}
		char first = entry.charAt(0);
		if (first == '@' || first == '.') {
			return true;
		}
		char before = jid.charAt(jid.length() - entry.length() - 1);
		return before == '@' || before == '.';
	}
}

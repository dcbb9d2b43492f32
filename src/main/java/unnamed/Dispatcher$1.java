/*
 * Handles incoming presence stanzas. Each stanza first stamps the dispatcher's last presence time,
 * which the timer task in Dispatcher$6 reads. Available and unavailable presences update or create
 * roster contacts and notify the UI. Subscription requests are answered or approved, and presence
 * errors go to the UI listener. Dispatcher.onProperty registers it once login completes.
 */
package unnamed;

import java.util.Enumeration;

public final class Dispatcher$1 implements StanzaHandler {
	private final Dispatcher dispatcher;

	private Dispatcher$1(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(Attributes item) {
		new StringBuffer().append("PresenceHandler: received packet: ").append(new String(item.serialize())).toString();
		// This runs before any type check, so errors and subscribe requests also count as presence
		// activity for the timer.
		Dispatcher.setLastPresenceTime(this.dispatcher, System.currentTimeMillis());

		String type = item.getAttribute("type");
		MessageItem msg;
		String jid;
		Contact2 result;
		// A stanza with no type attribute is an available presence; both it and "unavailable" take
		// this branch.
		if (type == null || "unavailable".equals(type)) {
			msg = new MessageItem(item);
			jid = item.getAttribute("from");
			result = this.dispatcher.roster.getContact(jid);
			String presenceType = item.getAttribute("type");
			if (result == null) {
				// An unavailable presence from a sender not in the roster is dropped, so no entry
				// is made for someone already offline.
				if (presenceType != null && presenceType.compareTo("unavailable") == 0) {
					return;
				}
				
				// New entries are keyed by the Contact2.getBareJid form of the sender, with
				// subscription "unknown" and no name or groups.
				result = new Contact2(Contact2.getBareJid(jid), null, "unknown", null);
				result.updatePresence(new MessageItem(item));
				this.dispatcher.roster.contacts.put(result.jid, result);
			} else {
				result.updatePresence(msg);
			}

			// Passes 2 for a presence change, while the message handler Dispatcher$9 passes 0 for
			// the same callback.
			if (Dispatcher.getUiListener(this.dispatcher) != null) {
				Dispatcher.getUiListener(this.dispatcher).onContactUpdated(result, 2);
			}
		} else if ("subscribe".equals(type)) {
			msg = new MessageItem(item);
			this.handleSubscribe(msg);
		} else if ("error".equals(type)) {
			if (Dispatcher.getUiListener(this.dispatcher) != null) {
				MessageItem errMsg = new MessageItem(item);
				Dispatcher.getUiListener(this.dispatcher).onPresenceError(errMsg);
			}
		}

	}

	/**
	 * If the contact already has a "both" or "to" subscription, or is the fixed service account,
	 * the request is answered at once with "subscribed". Otherwise the stanza's nick fills an
	 * empty nickname, and the request is approved through the roster only when the JID matches a
	 * whitelist entry; with no match nothing is sent. A contact created here is not added to
	 * roster.contacts.
	 */
	private void handleSubscribe(MessageItem msg) {
		String jid = Contact2.getBareJid(msg.getAttribute("from"));
		Contact2 contact = dispatcher.roster.getContact(jid);
		if (contact == null) {
			contact = new Contact2(jid, null, null, null);
		}

		// A newly created contact has a null subscription, so it always goes to the whitelist
		// branch unless it is the service account.
		if (!"both".equals(contact.subscription) && !"to".equals(contact.subscription) && !"fim@jabber.vendor.example".equals(Contact2.getBareJid(jid))) {
			Attributes nick = msg.getChild(Dispatcher.NICK_NS, "nick");
			if (nick != null) {
				String name = nick.getText();
				// An existing non-empty nickname is kept; the nick only fills a missing or empty
				// one.
				if (name != null && name.length() > 0 && (contact.nickname == null || contact.nickname.length() == 0)) {
					contact.nickname = name;
				}
			}

			Enumeration enumer = dispatcher.subscriptionWhitelist.elements();

			while (enumer.hasMoreElements()) {
				String subscr = (String) enumer.nextElement();
				if (matchesWhitelistEntry(contact.jid, subscr)) {
					dispatcher.roster.approve(contact, true);
					// Returns on the first match, so approve runs at most once per request.
					return;
				}
			}

		} else {
			Attributes subscriptionRequest = new MessageItem();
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
		// endsWith passed and equals failed, so the JID is longer than the entry and this index is
		// at least 0.
		char before = jid.charAt(jid.length() - entry.length() - 1);
		return before == '@' || before == '.';
	}

	/**
	 * Delegates to the private constructor; the Dispatcher$4 argument is unused and the login code
	 * passes null.
	 */
	public Dispatcher$1(Dispatcher dispatcher, Dispatcher$4 marker) {
		this(dispatcher);
	}
}

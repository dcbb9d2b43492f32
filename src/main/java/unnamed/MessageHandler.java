/*
 * Turns an incoming message stanza into a stored chat message. Error messages pass only when
 * acceptErrors is set, and invitations and stanzas without a sender are dropped. The message is
 * added to the sender's contact, the UI listener hears of it with mode 0, and the dispatcher
 * refreshes the UI.
 */
package unnamed;

public final class MessageHandler implements StanzaHandler {
	private boolean acceptErrors;
	private final Dispatcher dispatcher;

	public MessageHandler(Dispatcher dispatcher, boolean acceptErrors) {
		this.dispatcher = dispatcher;
		this.acceptErrors = acceptErrors;
	}

	public final void handleStanza(XmlNode stanza) {
		// With no type the message counts as "normal", so only a type of exactly "error" is
		// filtered below.
		String type = stanza.getAttribute("type");
		if (type == null) {
			type = "normal";
		}

		if (this.acceptErrors || !type.equals("error")) {
			// group chat invitations are not handled here
			XmlNode mucUser = stanza.getChild(Dispatcher.MUC_USER_NS, "x");
			if (mucUser != null) {
				XmlNode invite = mucUser.getChild((String) null, "invite");
				if (invite != null) {
					return;
				}
			}
			MessageStanza message = new MessageStanza(stanza);
			String from = message.getAttribute("from");
			if (from == null) {
				return;
			}

			Contact contact = this.dispatcher.roster.getContact(from);
			// An unknown sender becomes a roster contact built from the stanza's own group
			// children, subscription and name attributes, stored under the bare jid so later
			// messages from any resource find it.
			if (contact == null) {
				XmlNode[] groups = stanza.getChildren((String) null, "group");
				String[] groupNames = new String[groups.length];

				for (int j = 0; j < groupNames.length; ++j) {
					groupNames[j] = groups[j].getText();
				}

				String subscription = stanza.getAttribute(Dispatcher.SUBSCRIPTION);
				String name = stanza.getAttribute("name");
				contact = new Contact(Contact.getBareJid(from), name, subscription, groupNames);
				this.dispatcher.roster.contacts.put(Contact.getBareJid(contact.jid), contact);
			}

			contact.addMessage(from, message);
			if (this.dispatcher.uiListener != null) {
				this.dispatcher.uiListener.onContactUpdated(contact, 0);
			}

			this.dispatcher.refreshUi();
		}
	}
}

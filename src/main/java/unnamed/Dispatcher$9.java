package unnamed;

public final class Dispatcher$9 implements StanzaHandler {
	private boolean acceptErrors;
	private final Dispatcher dispatcher;

	public Dispatcher$9(Dispatcher dispatcher, boolean acceptErrors) {
		this.dispatcher = dispatcher;
		this.acceptErrors = false;
		this.acceptErrors = acceptErrors;
	}

	public final void handleStanza(Attributes stanza) {
		String type = stanza.getAttribute("type");
		if (type == null) {
			type = "normal";
		}

		if (this.acceptErrors || !type.equals("error")) {
			// group chat invitations are not handled here
			Attributes mucUser = stanza.getChild(Dispatcher.MUC_USER_NS, "x");
			if (mucUser != null) {
				Attributes invite = mucUser.getChild((String) null, "invite");
				if (invite != null) {
					return;
				}
			}
			MessageStanza message = new MessageStanza(stanza);
			String from = message.getAttribute("from");
			if (from == null) {
				return;
			}

			Contact2 contact = this.dispatcher.roster.getContact(from);
			if (contact == null) {
				Attributes[] groups = stanza.getChildren((String) null, "group");
				String[] groupNames = new String[groups.length];

				for (int j = 0; j < groupNames.length; ++j) {
					groupNames[j] = groups[j].getText();
					new StringBuffer().append("groups[j] ").append(groupNames[j]).toString();
				}

				String subscription = stanza.getAttribute(Dispatcher.SUBSCRIPTION);
				String name = stanza.getAttribute("name");
				contact = new Contact2(Contact2.getBareJid(from), name, subscription, groupNames);
				this.dispatcher.roster.contacts.put(Contact2.getBareJid(contact.jid), contact);
			}

			contact.addMessage(from, message);
			if (Dispatcher.getUiListener(this.dispatcher) != null) {
				Dispatcher.getUiListener(this.dispatcher).onContactUpdated(contact, 0);
			}

			this.dispatcher.refreshUi();
		}
	}
}

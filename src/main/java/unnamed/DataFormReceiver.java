/*
 * Turns each incoming stanza into a DataFormHandler, passes it to the dispatcher and then to the
 * UI listener if one is set, and refreshes the UI last.
 */
package unnamed;

public final class DataFormReceiver implements StanzaHandler {
	private final Dispatcher dispatcher;

	public DataFormReceiver(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(XmlNode stanza) {
		DataFormHandler form = new DataFormHandler(stanza);
		this.dispatcher.handleDataForm(form);
		if (this.dispatcher.uiListener != null) {
			this.dispatcher.uiListener.onDataForm(form);
		}

		this.dispatcher.refreshUi();
	}
}

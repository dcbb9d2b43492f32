package unnamed;

public final class DataFormReceiver implements StanzaHandler {
	private final Dispatcher dispatcher;

	private DataFormReceiver(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(XmlNode stanza) {
		DataFormHandler form = new DataFormHandler(stanza);
		this.dispatcher.handleDataForm(form);
		if (Dispatcher.getUiListener(this.dispatcher) != null) {
			Dispatcher.getUiListener(this.dispatcher).onDataForm(form);
		}

		this.dispatcher.refreshUi();
	}

	public DataFormReceiver(Dispatcher dispatcher, VersionHandler marker) {
		this(dispatcher);
	}
}

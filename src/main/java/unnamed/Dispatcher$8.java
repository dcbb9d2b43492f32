/*
 * Handles data forms that arrive in messages or iqs. It wraps the stanza and lets
 * Dispatcher.handleDataForm attach it to its contact and set its active and silent flags. It then
 * passes the form to the UI and refreshes the UI. handleDataForm runs first, so the UI sees the
 * flags already set.
 */
package unnamed;

public final class Dispatcher$8 implements StanzaHandler {
	private final Dispatcher dispatcher;

	private Dispatcher$8(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(Attributes stanza) {
		DataFormHandler form = new DataFormHandler(stanza);
		this.dispatcher.handleDataForm(form);
		if (Dispatcher.getUiListener(this.dispatcher) != null) {
			Dispatcher.getUiListener(this.dispatcher).onDataForm(form);
		}

		this.dispatcher.refreshUi();
	}

	public Dispatcher$8(Dispatcher dispatcher, Dispatcher$4 marker) {
		this(dispatcher);
	}
}

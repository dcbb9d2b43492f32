/*
 * Answers a uuid get request with a result holding the stored uuid setting, or "-1" when none is
 * saved. The value goes in an element named UUID_ATTR in UUID_NS.
 */
package unnamed;

public final class Dispatcher$7 implements StanzaHandler {
	private final Dispatcher dispatcher;

	private Dispatcher$7(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(Attributes request) {
		PropertyAccessor result = TextUtils.buildResult(request);
		result.addChild(Dispatcher.UUID_NS, Dispatcher.UUID_ATTR).setText(Dispatcher.getSettings(this.dispatcher).getOrDefault(AppSettings.UUID, "-1"));
		this.dispatcher.send(result);
	}

	public Dispatcher$7(Dispatcher dispatcher, Dispatcher$4 marker) {
		this(dispatcher);
	}
}

/*
 * Answers an iq request with a result holding the stored uuid in a UUID_NS element, "-1" when none
 * is stored.
 */
package unnamed;

public final class UuidHandler implements StanzaHandler {
	private final Dispatcher dispatcher;

	public UuidHandler(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(XmlNode request) {
		IqStanza result = TextUtils.buildResult(request);
		result.addChild(Dispatcher.UUID_NS, Dispatcher.UUID_ATTR).setText(this.dispatcher.settings.getOrDefault(AppSettings.UUID, "-1"));
		this.dispatcher.send(result);
	}
}

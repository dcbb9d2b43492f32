package unnamed;

import javax.microedition.lcdui.AlertType;

public final class DisconnectListener implements PropertyListener {
	private final Dispatcher dispatcher;

	public DisconnectListener(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void onProperty(String id, Object value) {
		if (Dispatcher.getRetryTask(this.dispatcher) != null) {
			Dispatcher.getRetryTask(this.dispatcher).cancel();
		}

		this.dispatcher.disconnect();
		if (Dispatcher.getUiListener(this.dispatcher) != null) {
			Dispatcher.getUiListener(this.dispatcher).onDisconnected();
		}

		this.dispatcher.showAlert(AlertType.ERROR, 3, 3, null);
		SessionEvents.unsubscribe(Dispatcher.getSessionListener(this.dispatcher));
	}
}

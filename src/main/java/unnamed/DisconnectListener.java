/*
 * On any property event, whatever its id and value, cancels a pending retry, disconnects, tells
 * the UI listener if set, shows an error alert and stops listening to session events.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public final class DisconnectListener implements PropertyListener {
	private final Dispatcher dispatcher;

	public DisconnectListener(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void onProperty(String id, Object value) {
		if (this.dispatcher.retryTask != null) {
			this.dispatcher.retryTask.cancel();
		}

		this.dispatcher.disconnect();
		if (this.dispatcher.uiListener != null) {
			this.dispatcher.uiListener.onDisconnected();
		}

		this.dispatcher.showAlert(AlertType.ERROR, 3, 3, null);
		SessionEvents.unsubscribe(this.dispatcher.sessionListener);
	}
}

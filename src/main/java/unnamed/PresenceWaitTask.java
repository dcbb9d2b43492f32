/*
 * Timer task that, once no presence has come for retryDelay milliseconds, marks the roster
 * unloaded, which refreshes the UI.
 */
package unnamed;

import java.util.TimerTask;

public final class PresenceWaitTask extends TimerTask {
	private final Dispatcher dispatcher;

	public PresenceWaitTask(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void run() {
		if (this.dispatcher.lastPresenceTime + this.dispatcher.retryDelay < System.currentTimeMillis()) {
			this.dispatcher.roster.setLoaded(false);
			// Cancelling stops any later runs of this task.
			this.cancel();
		}

	}
}

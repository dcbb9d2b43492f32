/*
 * Repeating timer task scheduled by startSession. Once no presence stanza has arrived for longer
 * than retryDelay, it marks the roster as not loaded and cancels itself.
 */
package unnamed;

import java.util.TimerTask;

public final class Dispatcher$6 extends TimerTask {
	private final Dispatcher dispatcher;

	public Dispatcher$6(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void run() {
		// With retryDelay 5000, a presence at time t keeps the task running until a run after t +
		// 5000 ms.
		if (Dispatcher.getLastPresenceTime(this.dispatcher) + Dispatcher.getRetryDelay(this.dispatcher) < System.currentTimeMillis()) {
			this.dispatcher.roster.setLoaded(false);
			this.cancel();
		}

	}
}

package unnamed;

import java.util.TimerTask;

public final class PresenceWaitTask extends TimerTask {
	private final Dispatcher dispatcher;

	public PresenceWaitTask(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void run() {
		if (Dispatcher.getLastPresenceTime(this.dispatcher) + Dispatcher.getRetryDelay(this.dispatcher) < System.currentTimeMillis()) {
			this.dispatcher.roster.setLoaded(false);
			this.cancel();
		}

	}
}

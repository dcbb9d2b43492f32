/*
 * Timer task whose each run pings the owner screen's session connection.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Connection Maintenance
 *
 */
public final class KeepAliveTask extends TimerTask {

    private final MainScreen owner;

	public KeepAliveTask(MainScreen owner) {
		this.owner = owner;
	}

	public final void run() {
        this.owner.session.connection.ping();
    }
}

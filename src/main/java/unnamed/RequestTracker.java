package unnamed;

import java.util.Hashtable;
import java.util.TimerTask;

/**
 * The iq requests that wait for an answer, by id: the result or error stanza with that id goes to
 * the request's ResultHandler. A request with a timeout left unanswered that long gets an error
 * stanza (code 408, request timeout) in its place, so its handler's error path runs.
 */
public final class RequestTracker {
	private static RequestTracker instance;
	private static Hashtable pending = new Hashtable();

	public static RequestTracker getInstance() {
		if (instance == null) {
			instance = new RequestTracker();
		}
		return instance;
	}

	public final void register(final IqStanza iq, ResultHandler handler, int timeout) {
		handler.timeoutMs = timeout;
		pending.put(iq.getAttribute("id"), handler);
		if (timeout > 0) {
			TextUtils.timer.schedule(new TimerTask() {
				public void run() {
					IqStanza error = new IqStanza(null, "error");
					error.setAttribute("from", iq.getAttribute("to"));
					error.setAttribute("id", iq.getAttribute("id"));
					error.addChild(null, "error").setAttribute(Dispatcher.CODE, "408");
					try {
						deliver(error);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, timeout);
		}
	}

	/**
	 * Hands a result or error stanza to the handler waiting for its id; false when none waits.
	 */
	public static boolean deliver(XmlNode stanza) {
		String id = stanza.getAttribute("id");
		ResultHandler handler = (id == null) ? null : (ResultHandler) pending.remove(id);
		if (handler == null) {
			return false;
		}
		handler.handleStanza(stanza);
		return true;
	}

	/**
	 * Forgets the requests of an earlier session.
	 */
	public static void clearPending() {
		pending.clear();
	}
}

package unnamed;

import java.util.TimerTask;
import java.util.Vector;

/**
 * The session's event bus: listeners subscribe to an event by name (a pattern named "*" takes
 * every event) and receive its name and value through PropertyListener.onProperty.
 */
public final class SessionEvents {
	/** The stream is bound and the session open; the value is the own full jid. */
	public static final String LOGGED_IN = "logged-in";
	/** The server offers in-band registration and the connection waits for it to be run. */
	public static final String REGISTRATION = "registration";
	/** The connection is lost or closed. */
	public static final String DISCONNECTED = "disconnected";
	public static final String AUTHENTICATED = "authenticated";
	/** The value of these is the text to show. */
	public static final String AUTH_ERROR = "auth-error";
	public static final String NOT_AUTHORIZED = "not-authorized";
	public static final String REGISTRATION_FAILED = "registration-failed";
	/** The account was created (REGISTERED) or refused, with the server's text (NOT_REGISTERED). */
	public static final String REGISTERED = "registered";
	public static final String NOT_REGISTERED = "not-registered";

	private static Vector requests = new Vector();

	/**
	 * A listener is subscribed once to an event: subscribing it again returns the first request.
	 */
	public static Request subscribe(StanzaPattern event, PropertyListener listener) {
		synchronized (requests) {
			for (int i = 0; i < requests.size(); i++) {
				Request r = (Request) requests.elementAt(i);
				if (r.listener == listener && r.pattern.name.equals(event.name)) {
					return r;
				}
			}
			return new Request(event, listener, false, requests);
		}
	}

	public static void unsubscribe(Request request) {
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * Subscribes the listener to every event; with once, only to the next one.
	 */
	public static Request push(PropertyListener listener, boolean once) {
		return new Request(new StanzaPattern("*", null, null), listener, once, requests);
	}

	/**
	 * Delivers the event at once, on the calling thread.
	 */
	public static void notify(String name, Object value) {
		Request[] found = Request.take(requests, new XmlNode(null, name));
		for (int i = 0; i < found.length; i++) {
			((PropertyListener) found[i].listener).onProperty(name, value);
		}
	}

	/**
	 * Delivers the event later, on the shared timer thread; a listener that fails there is
	 * reported and does not stop the timer.
	 */
	public static void post(final String name, final Object value) {
		TextUtils.timer.schedule(new TimerTask() {
			public void run() {
				try {
					SessionEvents.notify(name, value);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, 0);
	}
}

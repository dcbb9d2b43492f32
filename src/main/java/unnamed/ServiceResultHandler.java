/*
 * Handles the answer to an iq request in one of two modes. In mode 0 it reads a uuid from a form
 * field nested in a command, stores it in the settings ("-1" when the field is absent or the
 * request failed), then starts the session if a connection was asked for. In mode 1 it reads the
 * gateways table from a pubsub config item into the dispatcher, and errors are ignored.
 */
package unnamed;

import java.util.Hashtable;

public final class ServiceResultHandler extends ResultHandler {
	public int mode;
	private final Dispatcher dispatcher;

	public ServiceResultHandler(Dispatcher dispatcher, int mode) {
		this.dispatcher = dispatcher;

		this.mode = mode;
	}

	public final void onError(XmlNode item) {
		switch (this.mode) {
		case 0:
			this.saveUuid(null);
			break;
		default:
			break;
		}

	}

	private void readGateways(XmlNode item) {
		XmlNode pubsub = item.getChild(Dispatcher.PUBSUB_NS, Dispatcher.PUBSUB);
		if (pubsub != null) {
			XmlNode[] items = pubsub.findChildren(Dispatcher.PUBSUB_NS, Dispatcher.ITEMS, new String[]{Dispatcher.NODE}, new String[]{Dispatcher.FIM_CONFIG});
			if (items.length > 0) {
				// Only the item with id "gateways" under the FIM_CONFIG items node is read.
				XmlNode[] itemItems = items[0].findChildren(null, Dispatcher.ITEM, new String[]{"id"}, new String[]{"gateways"});
				if (itemItems.length > 0) {
					dispatcher.gateways = ResponseParser.parseParams(itemItems[0]);
					if (dispatcher.gateways != null) {
						// The parsed table is replaced by its own "gateways" entry, which is null
						// when that key is missing.
						dispatcher.gateways = (Hashtable) dispatcher.gateways.get("gateways");
					}
				}
			}
		}
	}

	private void saveUuid(String uuid) {
		if (uuid == null) {
			uuid = "-1";
		}

		dispatcher.settings.put(AppSettings.UUID, uuid);
		// The uuid is stored before startSession runs, so the setting is already present then.
		if (dispatcher.connectRequested) {
			dispatcher.startSession();
		}
	}

	public final void onResult(XmlNode item) {
		switch (this.mode) {
		case 0:
			this.readUuid(item);
			break;
		case 1:
			this.readGateways(item);
			return;
		default:
			break;
		}

	}

	private void readUuid(XmlNode item) {
		// Path lookup: the COMMAND child first, then its "x" child, in any namespace.
		XmlNode form = item.findChild(new String[]{null, null}, new String[]{Dispatcher.COMMAND, "x"});
		String uuidVal = null;
		if (form != null) {
			XmlNode[] fields = form.findChildren(null, "field", new String[]{"var"}, new String[]{Dispatcher.UUID_ATTR});
			if (fields.length > 0) {
				XmlNode value = fields[0].getChild(null, "value");
				uuidVal = value.getText();
			}
		}

		this.saveUuid(uuidVal);
	}
}

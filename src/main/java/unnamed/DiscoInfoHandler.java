/*
 * Answers a service discovery info query with a result iq sent back to the sender under the
 * request's id.
 */
package unnamed;

public final class DiscoInfoHandler implements StanzaHandler {
	private final Dispatcher dispatcher;

	public DiscoInfoHandler(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(XmlNode item) {
		XmlNode query = item.getChild(Dispatcher.DISCO_INFO_NS, "query");
		IqStanza iq = new IqStanza(item.getAttribute("from"), "result");
		iq.setAttribute("id", item.getAttribute("id"));
		String queryNode = query.getAttribute("node");
		query = iq.addChild(Dispatcher.DISCO_INFO_NS, "query");
		String node = Dispatcher.CLIENT_CAPS_NS + "#" + dispatcher.computeCapsHash();
		// Identity and features are listed when no node is asked for or the node equals the caps
		// namespace joined by '#' to the current hash; another node gets an empty query.
		if (queryNode == null || queryNode.compareTo(node) == 0) {
			XmlNode identity = query.addChild(Dispatcher.DISCO_INFO_NS, "identity");
			String name = AboutInfo.APP_NAME + " " + dispatcher.settings.get(AppSettings.VERSION) + " " + Dispatcher.platformName;
			identity.setAttributes(new String[]{"category", "type", "name"}, new String[]{"client", "phone", name});
			identity.setAttributeNS(Dispatcher.XML_NS, "lang", AppSettings.language);

			for (int i = 0; i < dispatcher.features.length; ++i) {
				XmlNode feature = query.addChild(Dispatcher.DISCO_INFO_NS, Dispatcher.FEATURE);
				feature.setAttribute("var", dispatcher.features[i]);
			}
		}

		// The node attribute is echoed only when the request named that caps node.
		if (queryNode != null && queryNode.compareTo(node) == 0) {
			query.setAttribute("node", node);
		}

		dispatcher.send(iq);
	}
}

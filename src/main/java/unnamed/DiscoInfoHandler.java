package unnamed;

public final class DiscoInfoHandler implements StanzaHandler {
	private final Dispatcher dispatcher;

	private DiscoInfoHandler(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void handleStanza(XmlNode item) {
		XmlNode query = item.getChild(Dispatcher.DISCO_INFO_NS, "query");
		IqStanza iq = new IqStanza(item.getAttribute("from"), "result");
		iq.setAttribute("id", item.getAttribute("id"));
		String queryNode = query.getAttribute("node");
		query = iq.addChild(Dispatcher.DISCO_INFO_NS, "query");
		String node = new StringBuffer().append(Dispatcher.CLIENT_CAPS_NS).append("#").append(Dispatcher.getCapsHash(dispatcher)).toString();
		if (queryNode == null || queryNode.compareTo(node) == 0) {
			XmlNode identity = query.addChild(Dispatcher.DISCO_INFO_NS, "identity");
			String name = new StringBuffer().append(AboutInfo.APP_NAME).append(" ").append(Dispatcher.getSettings(dispatcher).get(AppSettings.VERSION)).append(" ").append(Dispatcher.platformName).toString();
			identity.setAttributes(new String[]{"category", "type", "name"}, new String[]{"client", "phone", name});
			identity.setAttributeNS(Dispatcher.XML_NS, "lang", AppSettings.language);

			for (int i = 0; i < Dispatcher.getFeatures(dispatcher).length; ++i) {
				XmlNode feature = query.addChild(Dispatcher.DISCO_INFO_NS, Dispatcher.FEATURE);
				feature.setAttribute("var", Dispatcher.getFeatures(dispatcher)[i]);
			}
		}

		if (queryNode != null && queryNode.compareTo(node) == 0) {
			query.setAttribute("node", node);
		}

		dispatcher.send(iq);
	}

	public DiscoInfoHandler(Dispatcher dispatcher, VersionHandler marker) {
		this(dispatcher);
	}
}

package unnamed;

public final class VersionHandler implements StanzaHandler {
   private final Dispatcher dispatcher;

   public VersionHandler(Dispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   public final void handleStanza(XmlNode request) {
      IqStanza result = TextUtils.buildResult(request);
      XmlNode query = result.addChild(Dispatcher.VERSION_NS, "query");
      query.addTextChild(null, "name", AboutInfo.APP_NAME);
      query.addTextChild(null, "version", Dispatcher.getSettings(this.dispatcher).get(AppSettings.VERSION));
      query.addTextChild(null, "os", new StringBuffer().append("J2ME/").append(System.getProperty("microedition.platform")).toString());
      this.dispatcher.send(result);
   }
}

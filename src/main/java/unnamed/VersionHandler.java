/*
 * Answers a version request with a result built from the request, holding a VERSION_NS query with
 * the app name, the version from the settings and the platform name.
 */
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
      query.addTextChild(null, "version", this.dispatcher.settings.get(AppSettings.VERSION));
      query.addTextChild(null, "os", Dispatcher.platformName);
      this.dispatcher.send(result);
   }
}

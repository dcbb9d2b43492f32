/*
 * Answers jabber:iq:version get requests with a result built from the request. The result holds
 * the app name, the stored version setting and an os string of "J2ME/" plus the
 * microedition.platform system property.
 */
package unnamed;

public final class Dispatcher$4 implements StanzaHandler {
   private final Dispatcher dispatcher;

   public Dispatcher$4(Dispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   public final void handleStanza(Attributes request) {
      PropertyAccessor result = TextUtils.buildResult(request);
      Attributes query = result.addChild(Dispatcher.VERSION_NS, "query");
      query.addTextChild(null, "name", AboutInfo.APP_NAME);
      query.addTextChild(null, "version", Dispatcher.getSettings(this.dispatcher).get(AppSettings.VERSION));
      query.addTextChild(null, "os", new StringBuffer().append("J2ME/").append(System.getProperty("microedition.platform")).toString());
      this.dispatcher.send(result);
   }
}

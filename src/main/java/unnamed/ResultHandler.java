/*
 * Routes a reply stanza to onResult when its type attribute equals "result", and to onError for
 * any other or missing type; timeoutMs starts at -1.
 */
package unnamed;

// Обработчик результатов 
public abstract class ResultHandler implements StanzaHandler {

	public long timeoutMs;

	public ResultHandler() {
		timeoutMs = -1;
	}

	public void handleStanza(XmlNode paramAttributes) {
		if ("result".equals(paramAttributes.getAttribute("type"))) {
			onResult(paramAttributes);
			return;
		}
		onError(paramAttributes);
	}

	public abstract void onResult(XmlNode paramAttributes);

	public abstract void onError(XmlNode paramAttributes);
}

/*
 * Performs SASL authentication on an XMPP connection. bind looks up the server's offered
 * mechanisms in the connection's features and picks the first entry of supportedMechanisms that
 * the server also lists and that has a branch here. It builds an auth element for that mechanism,
 * registers a handler for the server's reply and sends the element. PLAIN and googleTokenMechanism
 * finish on a single success reply, while facebookMechanism continues through respondToChallenge,
 * which answers each challenge with a signed query string until success or failure. Outcomes are
 * reported through SessionEvents.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class SaslMechanismAuth extends StreamFeature {
	
	private static String plainMechanism = "PLAIN";
	private static String digestMd5Mechanism = "DIGEST-MD5";
	private static String googleTokenMechanism = "X-GOOGLE-TOKEN";
	private static String facebookMechanism = "X-FACEBOOK-PLATFORM";
	/**
	 * The outer loop in bind walks this array, so its order, not the server's, decides which
	 * mechanism wins when several match.
	 */
	private String[] supportedMechanisms = {digestMd5Mechanism,plainMechanism,
			googleTokenMechanism, facebookMechanism};
	
	public SaslMechanismAuth(){
		super("urn:ietf:params:xml:ns:xmpp-sasl", false);
	}
	
	/**
	 * Sets target, which the reply handlers and respondToChallenge read later.
	 */
	public final void bind(XmppConnection connection) {
		/** set destination **/
		this.target = connection;
		/** server mechanisms and the auth request **/
		XmlNode saslNode = (XmlNode) target.features.get(this.key);
		// The auth element shares the feature's namespace key; whichever branch matches fills in
		// its mechanism attribute and text.
		XmlNode authNode = new XmlNode(this.key, "auth");
		
		/** iterate each authentication mechanism that the client supports **/
		for (int clientMechanisms = 0; clientMechanisms < supportedMechanisms.length; clientMechanisms++) {
			/** look for a corresponding mechanism in the server stanza**/
			XmlNode[] serverMechanismNodes = saslNode.getChildren();
			/** if found use it - **/
			for (int serverMechanisms = 0; serverMechanisms < serverMechanismNodes.length;
					serverMechanisms++)	{
				XmlNode serverMechNode = serverMechanismNodes[serverMechanisms];
				/** find appropriate **/
				if (supportedMechanisms[clientMechanisms].equals(serverMechNode.getText())) {
					// A matching mechanism with no branch here falls through, and the search goes
					// on with the remaining server entries and client mechanisms.
					if (supportedMechanisms[clientMechanisms].equals(plainMechanism)) {
						/** config auth mechanism **/
						authNode.setAttribute("mechanism", plainMechanism);
						/** add encoded credentials **/
						try {
							final ByteArrayOutputStream bytesOutStream = new ByteArrayOutputStream();
							/** write auth identity **/
							bytesOutStream.write(TextUtils.encodeUtf8(Contact.getBareJid(target.account)));
							// PLAIN message layout: bare JID, NUL, username, NUL, password, all
							// UTF-8, then Base64-encoded as the element text.
							bytesOutStream.write(0);
							/** write auth identifier **/
							bytesOutStream.write(TextUtils.encodeUtf8(Contact.getUsername(target.account)));
							bytesOutStream.write(0);
							/** write password **/
							bytesOutStream.write(TextUtils.encodeUtf8(target.password));
							authNode.setText(new String(Base64.encode(
									bytesOutStream.toByteArray())));
						} catch (final UnsupportedEncodingException e) {
						} catch (IOException e) {
						}
						/** setup callbacks **/
						final StanzaPattern iqReq = new StanzaPattern("*", null, null);
						// Only a reply element named success counts as authenticated; any other
						// stanza it receives posts AUTH_ERROR.
						final StanzaHandler callback = new StanzaHandler() {
							public final void handleStanza(final XmlNode baseNode) {
								if ("success".equals(baseNode.name)) {
									target.onAuthenticated();
									SessionEvents.post(SessionEvents.AUTHENTICATED, null);
									return;
								}
								SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot authenticate");
							};
						};
						XmppConnection.addHandler(iqReq, callback);
						/** send and return **/
						target.send(authNode, -1);
						// Returning right after the first send means only one auth request goes
						// out.
						return;
					} else if (supportedMechanisms[clientMechanisms].equals(facebookMechanism)) {
						/** config auth mechanism **/
						authNode.setAttribute("mechanism", facebookMechanism);
						authNode.setAttribute("xmlns:ga", "http://www.google.com/talk/protocol/auth");
						authNode.setAttribute("ga:client-uses-full-bind-result", "true");
						/** setup callbacks **/
						final StanzaPattern iqReq = new StanzaPattern("*", null, null);
						// A challenge is passed to respondToChallenge, which registers its own
						// handler for the next reply; anything else posts AUTH_ERROR.
						final StanzaHandler iqtracker = new StanzaHandler() {
							public final void handleStanza(final XmlNode baseNode) {
								if ("challenge".equals(baseNode.name)) {
									/** respond to challenge **/
									respondToChallenge(baseNode);
									return;
								}
								SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot authenticate");
							};
						};
						XmppConnection.track(iqReq, iqtracker);
						/** send and return **/
						target.send(authNode, -1);
						return;
					} else if (supportedMechanisms[clientMechanisms].equals(googleTokenMechanism)) {
						/** config auth mechanism **/
						authNode.setAttribute("mechanism", googleTokenMechanism);
						/** add encoded credentials **/
						String accessToken = DigestUtil.getAuthToken(Contact.getUsername
								(target.account), target.password);
						try {
							byte[] userIdentity = TextUtils.encodeUtf8(Contact.getBareJid(target.account));
							byte[] authToken = TextUtils.encodeUtf8(accessToken);
							
							// Layout is NUL, bare JID, NUL, token. With a 3-byte JID and a 4-byte
							// token the array is 1+3+1+4 = 9 bytes, the second NUL sits at index 4
							// and the token is copied from index 5.
							byte[] concat = new byte[1 + userIdentity.length + 1 + authToken.length];
							concat[0] = 0;
							System.arraycopy(userIdentity, 0, concat, 1, 
									userIdentity.length);
							concat[userIdentity.length + 1] = 0;
							System.arraycopy(authToken, 0, concat, 
									userIdentity.length + 2, authToken.length);
							
							authNode.setText(new String(Base64.encode(concat)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						/** setup callbacks **/
						final StanzaPattern iqReq = new StanzaPattern("*", null, null);
						// Same reply handling as the PLAIN branch: success marks the connection
						// authenticated, and anything else posts AUTH_ERROR.
						final StanzaHandler callback = new StanzaHandler() {
							public final void handleStanza(final XmlNode baseNode) {
								if ("success".equals(baseNode.name)) {
									target.onAuthenticated();
									SessionEvents.post(SessionEvents.AUTHENTICATED, null);
									return;
								}
								SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot authenticate");
							};
						};
						XmppConnection.addHandler(iqReq, callback);
						/** send and return **/
						target.send(authNode, -1);
						return;
					}
				}
			}
		}
		/** no auth plan could be found **/
		SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot find suitable mechanism for " +
				"authentication");
	}
	
	/**
	 * Decodes the Base64 challenge with the platform default charset and takes nonce and method
	 * from it. It builds two strings from the same parameters in alphabetical order: the response
	 * joins name=value pairs with &, while the signed text concatenates them without separators
	 * and appends AppSettings.secret. The MD5 hex digest of the signed text becomes the final sig
	 * parameter.
	 */
	private void respondToChallenge(XmlNode baseNode) {
		try {
			String challengeMessage = new String(Base64.decode(
					baseNode.getText()));
			Hashtable cash = parseChallenge(challengeMessage);
			String smKey = AppSettings.sessionKey;
			
			String nonce = (String) cash.get("nonce");
			String method  = (String) cash.get("method");
			
			/** the first buffer is the response, the second is signed **/
			StringBuffer signaturiBuf = new StringBuffer();
			StringBuffer signatur1Buf1 = new StringBuffer();
			
			signaturiBuf.append("api_key="+AppSettings.apiKey+"&");
			signatur1Buf1.append("api_key="+AppSettings.apiKey);
			
			// call_id is the current time in whole seconds, so each response carries a fresh
			// value.
			String time = System.currentTimeMillis() / 1000L + "";
			signaturiBuf.append("call_id="+time+"&");
			signatur1Buf1.append("call_id="+time);
			signaturiBuf.append("method="+method+"&");
			signatur1Buf1.append("method="+method);
			signaturiBuf.append("nonce="+nonce+"&");
			signatur1Buf1.append("nonce="+nonce);
			signaturiBuf.append("session_key="+smKey+"&");
			signatur1Buf1.append("session_key="+smKey);
			signaturiBuf.append("v="+AppSettings.version+"&");
			signatur1Buf1.append("v="+AppSettings.version);
			signatur1Buf1.append(AppSettings.secret);
			
			String signatur1Buf2 = TextUtils.digestHex(signatur1Buf1.toString(), "md5");
			// With api_key A, time T, method M, nonce N, session key S and version V, the response
			// reads api_key=A&call_id=T&method=M&nonce=N&session_key=S&v=V&sig=H, where H is the
			// digest of api_key=Acall_id=Tmethod=Mnonce=Nsession_key=Sv=V followed by the secret.
			signaturiBuf.append("sig="+signatur1Buf2);
			
			String signatur1 = signaturiBuf.toString();
			
			final XmlNode saslResp = new XmlNode(
					this.key, "response");
			String signatur = new String(Base64.encode(TextUtils.encodeUtf8
					(signatur1)));
			
			saslResp.setText(signatur);
			
			/** setup callbacks **/
			final StanzaPattern iqReq = new StanzaPattern("*", null, null);
			// On success the current AppSettings.sessionKey is stored in Settings and saved before
			// the connection is marked authenticated; a further challenge recurses into
			// respondToChallenge.
			final StanzaHandler callback = new StanzaHandler() {
				public final void handleStanza(final XmlNode baseNode) {
					if ("success".equals(baseNode.name)) {
						Settings settings = Settings.getInstance();
						settings.sessionKey = AppSettings.sessionKey;
						settings.saveSessionKey();
						target.onAuthenticated();
						SessionEvents.post(SessionEvents.AUTHENTICATED, null);
	                    return;
					} else if ("challenge".equals(baseNode.name)) {
						respondToChallenge(baseNode);
						return;
					} else if ("failure".equals(baseNode.name)) {
						/** could not register or authenticate the user **/
						final XmlNode failureNode = baseNode.getChild(
								null, "not-authorized");
						// A failure without a not-authorized child is reported as
						// REGISTRATION_FAILED, and one with it as NOT_AUTHORIZED.
						if (failureNode == null) {
							SessionEvents.post(SessionEvents.REGISTRATION_FAILED,
									"Cannot registrate");
							return;
						} else {
							SessionEvents.post(SessionEvents.NOT_AUTHORIZED,
									"Cannot authenticate");
						}
					} else {
						SessionEvents.post(SessionEvents.AUTH_ERROR, "Cannot authenticate");
					}
				};
			};
			XmppConnection.track(iqReq, callback);
			/** send and return **/
			target.send(saslResp, -1);
		} catch (Exception e) {
			// Any exception, including a malformed challenge that parseChallenge cannot split, is
			// reported as AUTH_ERROR.
			SessionEvents.post(SessionEvents.AUTH_ERROR, "Not enough memory for completing the authentication");
		}
	}
	
	/**
	 * Splits a key=value&key=value string into a table. A value starting with a quote runs to the
	 * next quote, so it may contain &, and unquoted values are trimmed. Example: a=1&b="x&y" gives
	 * a=1, then b's quoted value x&y; no & follows the closing quote, so the loop ends. Later
	 * duplicate keys overwrite earlier ones.
	 */
	private static Hashtable parseChallenge(String challangeMessage) {
		Hashtable realCash = new Hashtable();
		boolean isStillWorkToDo = true;
		int start= 0;
		while (isStillWorkToDo) {
			int keyRawEnd = challangeMessage.indexOf("=", start);
			// A segment without = makes indexOf return -1 and substring throw, which ends parsing
			// with an exception.
			String key = challangeMessage.substring(start, keyRawEnd);
			int valueRawStart = keyRawEnd + 1;
			char c = challangeMessage.charAt(valueRawStart);
			String value;
			if (c == '"') {
				int valueStart = valueRawStart + 1;
				int valueEnd = challangeMessage.indexOf('"', valueStart);
				value = challangeMessage.substring(valueStart, valueEnd);
				start = challangeMessage.indexOf("&", valueEnd) + 1;
				// indexOf returned -1 here, meaning no & follows the closing quote.
				if (start == 0)
					isStillWorkToDo = false;
				realCash.put(key, value);
			} else {
				int nextComma = challangeMessage.indexOf('&', valueRawStart);
				if (nextComma == -1) {
					value = challangeMessage.substring(valueRawStart).trim();
					isStillWorkToDo = false;
					realCash.put(key, value);
				} else {
					value = challangeMessage.substring(valueRawStart, nextComma).trim();
					realCash.put(key, value);
				}
				// When no & was found, start becomes 0, but the loop has already been told to
				// stop.
				start = nextComma + 1;
			}
		}
		return realCash;
    }
}

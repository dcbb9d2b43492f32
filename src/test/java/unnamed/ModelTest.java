/*
 * Exercises the client's model classes directly, with no server or screen. The tests cover
 * BinaryXmlCodec round trips, SaslMechanismAuth's choice of mechanism on a stub XmppConnection,
 * and Contact's presence order, unread flag and group membership. The stream helper builds the
 * connection that the sign-in test drives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.Vector;

import org.junit.Test;

/** Pure logic: the stored-tree codec, the sign-in's choice of mechanism and the roster model. */
public class ModelTest {
	@Test
	public void anAttributeOfAnotherNamespaceLeavesTheElementAndItsChildrenTheirOwn() {
		XmlNode item = new XmlNode("jabber:iq:roster", "item");
		item.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", "en");
		item.addChild(null, "group").setText("Work");
		// The xml:lang attribute is in another namespace, yet the element keeps jabber:iq:roster
		// after the round trip, and the group child, added with a null namespace, is found under
		// the parent's namespace.
		XmlNode back = BinaryXmlCodec.fromBytes(BinaryXmlCodec.toBytes(item));
		assertEquals("jabber:iq:roster", back.namespace);
		assertEquals("Work", back.getChild("jabber:iq:roster", "group").getText());
	}

	@Test
	public void theSignInAsksForAnOfferedMechanismAndIsNotAuthenticatedByAChallenge() throws Exception {
		final Vector events = new Vector();
		SessionEvents.push((name, value) -> events.addElement(name), false);
		// the last mechanism the client knows answers the server's challenges
		String[] known = (String[]) Emulator.field(new SaslMechanismAuth(), "supportedMechanisms");
		// Offering only known[3] makes that mechanism the one chosen, so the challenge below goes
		// to it.
		XmppConnection stream = stream(known[3]);
		XmlNode challenge = new XmlNode("urn:ietf:params:xml:ns:xmpp-sasl", "challenge");
		challenge.setText(Base64.getEncoder().encodeToString("method=m&nonce=n".getBytes()));
		stream.onElement(challenge);
		// Events are recorded in the order posted, so a list holding only done shows that the
		// challenge posted no event of its own.
		SessionEvents.post("done", null);
		for (int i = 0; i < 50 && !events.contains("done"); i++)
			Thread.sleep(100);
		assertEquals("[done]", events.toString());

		// With DIGEST-MD5 and PLAIN offered, the first write queued on the stub transport must
		// name PLAIN.
		String sent = new String((byte[]) stream("DIGEST-MD5", "PLAIN").transport.queue.elementAt(0));
		assertTrue(sent, sent.indexOf("mechanism=\"PLAIN\"") > 0);
	}

	/** A stream to a server that offers these mechanisms, once the client has asked for one. */
	static XmppConnection stream(String... mechanisms) {
		XmppConnection stream = new XmppConnection() {
			// Overridden to do nothing, so no later stream step runs in the test.
			protected void onFeaturesDone() {
			}
		};
		// A transport that never has data and opens or closes nothing, so what the stream writes
		// stays in its queue for the test to read.
		stream.transport = new StreamConnection() {
			public boolean hasData() {
				return false;
			}

			public void disconnect() {
			}

			public void connect() {
			}
		};
		stream.setCredentials("ann@host/r", "pw");
		XmlNode offered = new XmlNode("urn:ietf:params:xml:ns:xmpp-sasl", "mechanisms");
		for (int i = 0; i < mechanisms.length; i++)
			offered.addChild(null, "mechanism").setText(mechanisms[i]);
		stream.features.put(offered.namespace, offered);
		// Binding the auth to a stream whose features already hold the offer makes it pick a
		// mechanism and queue its request.
		new SaslMechanismAuth().bind(stream);
		return stream;
	}

	@Test
	public void resourcesSortByRankAndAClearedLogLeavesTheOthersUnread() {
		Contact contact = new Contact("ann@host", null, null, null);
		String[] shows = { "away", "dnd", null, "chat" };
		for (int i = 0; i < shows.length; i++) {
			PresenceStanza presence = new PresenceStanza();
			presence.setAttribute("from", "ann@host/" + i);
			presence.setShow(shows[i]);
			contact.updatePresence(presence);
		}
		// The four updates arrive as away, dnd, available and chat and end up reversed:
		// presences[0] is chat, then available, dnd and away.
		for (int i = 0; i < 4; i++)
			assertEquals(shows[3 - i], contact.presences[i].getShow());

		MessageStanza message = new MessageStanza(null, "chat");
		message.setBody("hi");
		contact.addMessage("ann@host/0", message);
		contact.addMessage("ann@host/1", message);
		// Clearing resource 1's log leaves resource 0's message unread, so hasUnread stays true.
		contact.clearMessages("ann@host/1");
		assertTrue(contact.hasUnread);
	}

	@Test
	public void aContactLeavesTheDefaultGroupWithItsFirstGroupAndComesBackWithoutAny() throws Exception {
		java.lang.reflect.Field names = NameRegistry.class.getDeclaredField("names");
		names.setAccessible(true);
		Vector members = (Vector) names.get(NameRegistry.getInstance(Roster.DEFAULT_GROUP));
		Contact contact = new Contact("bo@host", null, null, null);
		// A first group takes the contact out of the default group, and an empty group list puts
		// it back.
		contact.setGroups(new String[] { "Work" });
		assertFalse(members.contains("bo@host"));
		contact.setGroups(new String[0]);
		assertTrue(members.contains("bo@host"));
	}
}

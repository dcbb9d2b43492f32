package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session of an account created from the login screen: the answers it gives other clients,
 * the vendor requests' errors, the keep-alive ping, the byte counts and a session the server ends.
 */
public class SessionTest {
	/** a new name each run, as the server keeps its accounts */
	static final String USER = "st" + Long.toString(System.currentTimeMillis(), 36);
	static PeerClient peer;

	/** The login screen creates the account in-band and logs it in (checked further below). */
	@BeforeClass
	public static void createTheAccountFromTheLoginScreen() throws Exception {
		peer = PeerClient.registered("st8p", "pw");
		Emulator.login(USER, "pw", true);
		assertTrue(Emulator.waitUntil(() -> MainScreen.isOnline()));
	}

	/** A session a test has ended is opened again. */
	@Before
	public void online() throws Exception {
		if (!MainScreen.isOnline())
			Emulator.login(USER, "pw", false);
		assertTrue(Emulator.waitUntil(() -> MainScreen.isOnline()));
	}

	@Test
	public void theNewAccountIsRegisteredInBandAndTheRosterScreenOpens() throws Exception {
		assertTrue(Device.getInstance().getCurrent() == MainScreen.getInstance());
		assertEquals(USER + "@" + PeerClient.HOST, Contact.getBareJid(Dispatcher.getInstance().jid));
		new PeerClient(USER, "pw").close();
	}

	/** The uuid_gen error saves no uuid and starts the session: the presence goes out. */
	@Test
	public void theVendorRequestsFailAndTheLoginGoesOnToThePresence() throws Exception {
		assertEquals("-1", AppSettings.getInstance().get(AppSettings.UUID));
		PeerClient twin = new PeerClient(USER, "pw", "twin");
		twin.send("<presence/>");
		String got = twin.waitFor(Dispatcher.CLIENT_CAPS_NS);
		assertTrue(got, got.indexOf("from='" + Dispatcher.getInstance().jid) > 0);
		twin.close();
	}

	@Test
	public void otherClientsAreAnsweredTheCapsNodeTheVersionAndTheUuid() throws Exception {
		String to = Dispatcher.getInstance().jid;
		String node = Dispatcher.CLIENT_CAPS_NS + "#" + Dispatcher.getInstance().computeCapsHash();
		peer.clear();
		peer.send("<iq type='get' id='q1' to='" + to + "'><query xmlns='" + Dispatcher.DISCO_INFO_NS + "' node='" + node + "'/></iq>"
				+ "<iq type='get' id='q2' to='" + to + "'><query xmlns='" + Dispatcher.DISCO_INFO_NS + "' node='other'/></iq>"
				+ "<iq type='get' id='q3' to='" + to + "'><query xmlns='jabber:iq:version'/></iq>"
				+ "<iq type='get' id='q4' to='" + to + "'><uuid xmlns='" + Dispatcher.UUID_NS + "'/></iq>");
		String got = peer.waitFor("id='q4'").replace('"', '\'');
		// the caps node has the identity and the features, another node an empty answer
		assertTrue(got, got.indexOf("node='" + node + "'") > 0 && got.indexOf("<feature var='jabber:iq:version'/>") > 0);
		assertTrue(got, got.indexOf("category='client'") == got.lastIndexOf("category='client'")
				&& got.indexOf("<query xmlns='" + Dispatcher.DISCO_INFO_NS + "'/>") > 0);
		assertTrue(got, got.indexOf("<name>" + AboutInfo.APP_NAME + "</name><version>" + AppSettings.getInstance().get(AppSettings.VERSION)) > 0);
		assertTrue(got, got.indexOf("<uuid xmlns='" + Dispatcher.UUID_NS + "'>-1</uuid>") > 0 && got.indexOf("type='error'") < 0);
	}

	@Test
	public void theKeepAlivePingIsAnsweredByTheServer() throws Exception {
		final XmlNode[] answer = new XmlNode[1];
		XmppConnection.track(new StanzaPattern("iq", new String[] { "type", "from" }, new String[] { "result", PeerClient.HOST }),
				stanza -> answer[0] = stanza);
		((KeepAliveTask) Emulator.field(MainScreen.getInstance(), "keepAlive")).run();
		assertTrue(Emulator.waitUntil(() -> answer[0] != null));
	}

	@Test
	public void theBytesReadAndWrittenGrowWithTraffic() throws Exception {
		int[] before = Dispatcher.getStats();
		peer.clear();
		peer.send("<iq type='get' id='v1' to='" + Dispatcher.getInstance().jid + "'><query xmlns='jabber:iq:version'/></iq>");
		peer.waitFor("v1");
		// the written count grows once the write has returned, which can be after the peer has the answer
		assertTrue(Emulator.waitUntil(() -> Dispatcher.getStats()[0] > before[0] && Dispatcher.getStats()[1] > before[1]));
	}

	/** A login with the same full jid makes the server end this session. */
	@Test
	public void aSessionTheServerEndsIsToldOnTheRosterScreenWithAnAlert() throws Exception {
		String jid = Dispatcher.getInstance().jid;
		PeerClient same = new PeerClient(USER, "pw", Contact.getResource(jid));
		assertTrue(Emulator.waitUntil(() -> !MainScreen.isOnline()));
		assertEquals(Dispatcher.getErrorText("510"), Emulator.alertText());
		same.close();
	}
}

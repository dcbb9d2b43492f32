/*
 * Runs a file-transfer session with one remote contact as a small state machine, where state
 * selects how each reply is handled. onResult, onError and handleStanza all branch on state; a
 * result in state 0 registers a handler for the peer's session-accept, and handleStanza then
 * starts sending data from the beginning. In state 2 each acknowledged chunk triggers the next
 * through onResult, until the data runs out and a session-terminate with reason success is sent
 * and the state returns to 0. Chunks are Base64 text carrying the peer's session id and a 16-bit
 * sequence number that wraps to 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Object of this class manages a single session with a single client on the roster
 */
final public class JingleSession extends ResultHandler implements StanzaHandler {
    public static String ACCEPT_ACTION = "session-accept";
    public static String TERMINATE_ACTION = "session-terminate";
    public static String JINGLE_NS = "jingle";
    public static String DECLINE_ACTION = "decline";

    public static String SID_ATTR = "sid";
    public static String SEQ_ATTR = "seq";
    
    public String sessionId;
    private Dispatcher connection = Dispatcher.getInstance();

    /**
     * Bytes being transferred; offset is the start of the next chunk to send.
     */
    private byte []data;
    private int offset;
    /**
     * Sequence number written into each chunk, kept in the range 0 to 0xFFFF.
     */
    private int sequence;
    private int chunkSize;

    private String remoteJid;
    private String localSid;
    private String peerSid;

    /**
     * Starts at 0; values 0 to 4 select the branch taken in onResult, onError and handleStanza.
     */
    private int state;
    private MainScreen listener = MainScreen.getInstance();

    /**
     * Returns true only when the disco features list every one of the four required features; null
     * features give false.
     */
    public static boolean isJingleSupported(XmlNode features) {
        if (features == null) return false;
        // Collects the "var" attribute of each feature child so membership can be tested with
        // Vector.contains.
        XmlNode []arr = features.getChildren(null, Dispatcher.FEATURE_TAG);
        Vector vect = new Vector(arr.length);
        for(int i=0; i < arr.length; i++) vect.addElement(arr[i].getAttribute("var"));

        if (vect.contains(Dispatcher.FEATURE_SESSION) &&
            vect.contains(Dispatcher.JINGLE_XMLNS) &&
            vect.contains(Dispatcher.FEATURE_TRANSPORT) &&
            vect.contains(Dispatcher.FEATURE_FILE_TRANSFER)) return true;
        return false;
    }

    /**
     * Registers this object as the handler for an incoming set iq carrying a jingle element with
     * session-accept and the local session id. That stanza then arrives at handleStanza.
     */
    private void sendSessionInitiate() {
        StanzaPattern iq = new StanzaPattern("iq",
                new String[] {"type"}, new String[] {"set"});
        iq.child = new StanzaPattern(JINGLE_NS,
                new String[] {"xmlns", Dispatcher.ACTION_ATTR, SID_ATTR},
                new String[] {Dispatcher.JINGLE_XMLNS, ACCEPT_ACTION, localSid});

        XmppConnection.addHandler(iq, this);
    }            

    private void resetChunks() {
        offset = 0;
        // Restarting always resends from the first byte.
        sendChunk();
    }

    private void sendChunk() {
        IqStanza iq = new IqStanza(remoteJid, "set");
        XmlNode chunkNode = iq.addChild(Dispatcher.CHUNK_NS, Dispatcher.CHUNK_TAG);

        chunkNode.setAttribute(SID_ATTR, peerSid);
        chunkNode.setAttribute(SEQ_ATTR, sequence + "");

        // Wraps the counter after 65535 so it fits 16 bits.
        sequence++;
        if (sequence == 0x10000) sequence = 0;

        // The last chunk may be short. For 10 bytes with chunkSize 4 and offset 8, only bytes 8
        // and 9 are encoded.
        int chunkEnd = Math.min(offset + chunkSize, data.length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Base64.encode(data, offset, chunkEnd - offset, bos);
        } catch (IOException iex) {
        }
        String encodedText = new String(bos.toByteArray());
        // offset can pass data.length (12 in the example), which onResult reads as the end of the
        // data.
        offset += chunkSize;

        chunkNode.setText(encodedText);
        // Passing this as the handler routes the acknowledgement to onResult, which sends the next
        // chunk.
        connection.sendIq(iq, this);
    }

    /**
     * Returns false when the response carries a decline, true otherwise.
     */
    private boolean checkDecline(XmlNode response) {
        XmlNode decline = response.findChild(new String[]{Dispatcher.JINGLE_XMLNS, null}, new String[]{JINGLE_NS, DECLINE_ACTION});
        if (decline != null) {
            Dispatcher.getInstance().roster.getContact(response.getAttribute("from"));
            return false;
        }
        return true;
    }

    public final void onError(XmlNode response) {
        switch (state) {
        // A failure before any exchange is reported through onSessionAccept with the error
        // response. Every branch returns the session to state 0.
        case 0:
            listener.onSessionAccept(Dispatcher.getInstance().roster.getContact(response.getAttribute("from")), sessionId, response);
            state = 0;
            break;

        case 1:
            Dispatcher.getInstance().roster.getContact(response.getAttribute("from"));
            state = 0;
            break;

        case 2:
            state = 0;
            break;

        case 3:
            state = 0;
            Dispatcher.getInstance().roster.getContact(response.getAttribute("from"));
            break;
        }
    }

    public final void onResult(XmlNode response) {
        switch (state) {
        // Registers the accept handler unless the peer declined; either way the state becomes 1.
        case 0:
            if (checkDecline(response)) {
                sendSessionInitiate();
            }
            state = 1;
            break;
            
        case 2:
            state = 2;
            // A remaining byte range means another chunk; otherwise the session is closed with a
            // terminate sent to the responder.
            if (offset < data.length) {
                sendChunk();
            } else {
                IqStanza iq = new IqStanza(response.getAttribute("from"), "set");
                XmlNode terminate = iq.addChild(Dispatcher.JINGLE_XMLNS, JINGLE_NS);
                terminate.setAttribute(Dispatcher.ACTION_ATTR, TERMINATE_ACTION);
                terminate.setAttribute(SID_ATTR, localSid);
                terminate.addChild(null, "reason").addChild(null, "success");
                connection.sendIq(iq);

                Dispatcher.getInstance().roster.getContact(response.getAttribute("from"));
                state = 0;
            }
            break;

        case 3:
            Dispatcher.getInstance().roster.getContact(response.getAttribute("from"));
            state = 4;
            break;
        }
    }        

    public final void handleStanza(XmlNode stanza) {
        // Every incoming stanza is acknowledged with a result built from it.
        IqStanza reply = TextUtils.buildResult(stanza);

        switch (state) {
        // An accept in any of the first three states starts sending the data from the start.
        case 0:
        case 1:
        case 2:
            Dispatcher.getInstance().roster.getContact(stanza.getAttribute("from"));
            connection.sendIq(reply);
            resetChunks();
            state = 2;
            break;
            
        case 3:
            connection.sendIq(reply);
            state = 0;
            break;

        case 4:
            connection.sendIq(reply);
            state = 0;
            break;
        }
    }
}

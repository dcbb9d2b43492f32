package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pull parser over the XMPP stream (kxml2, namespaces processed), read one character at a time
 * from a Reader such as Utf8Reader. Events are XmlPullParser's: 2 start tag, 3 end tag, 4 text.
 */
public final class XmlStreamParser {
	private final KXmlParser parser = new KXmlParser();

	public XmlStreamParser(final Reader reader) throws PositionedException {
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			// Utf8Reader reads only with read(), so each request is served one character at a time.
			parser.setInput(new Reader() {
				public int read(char[] buf, int off, int len) throws IOException {
					int c = reader.read();
					if (c < 0) {
						return -1;
					}
					buf[off] = (char) c;
					return 1;
				}

				public void close() throws IOException {
					reader.close();
				}
			});
		} catch (XmlPullParserException e) {
			throw new PositionedException("parser setup", null, e);
		}
	}

	public int nextEvent() throws PositionedException, IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw new PositionedException("bad XML", this, e);
		}
	}

	/**
	 * Reads on to the next start tag: the stream header, then each stanza. The end of the
	 * document throws IOException.
	 */
	public void nextStartTag() throws PositionedException, IOException {
		int event;
		while ((event = nextEvent()) != XmlPullParser.START_TAG) {
			if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("end of stream");
			}
		}
	}

	public int getPosition() {
		return parser.getColumnNumber();
	}

	public String getTagName() {
		return parser.getName();
	}

	public String getNamespace() {
		return parser.getNamespace();
	}

	public String getText() {
		return parser.getText();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeNamespace(int i) {
		return parser.getAttributeNamespace(i);
	}

	public String getAttributeName(int i) {
		return parser.getAttributeName(i);
	}

	public String getAttributeValue(int i) {
		return parser.getAttributeValue(i);
	}
}

package unnamed;

/**
 * Reads JSON text one token at a time for JsonArray and JsonObject. peek() takes the next
 * character that is not white space, next() steps back over the last one taken.
 */
public final class JsonTokener {
	private String text;
	private int pos;

	public JsonTokener(String text) {
		this.text = text;
		this.pos = 0;
	}

	/** The next character, or 0 past the end; the position moves on in both cases. */
	private char read() {
		char c = pos < text.length() ? text.charAt(pos) : 0;
		pos++;
		return c;
	}

	/** Takes the next character that is not white space, 0 at the end. */
	public final char peek() {
		char c;
		do {
			c = read();
		} while (c != 0 && c <= ' ');
		return c;
	}

	/** Steps back one character, so the last one taken is read again. */
	public final void next() {
		if (pos > 0) {
			pos--;
		}
	}

	/**
	 * Reads a string, object, array, true, false, null or number. Unquoted text that is no
	 * number is returned as a String.
	 */
	public final Object nextValue() throws AppException {
		char c = peek();
		if (c == '"' || c == '\'') {
			return nextString(c);
		}
		if (c == '{') {
			next();
			return new JsonObject(this);
		}
		if (c == '[') {
			next();
			return new JsonArray(this);
		}
		StringBuffer sb = new StringBuffer();
		while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
			sb.append(c);
			c = read();
		}
		next();
		String s = sb.toString().trim();
		if (s.equals("")) {
			throw syntaxError("Missing value");
		}
		if (s.equals("true")) {
			return Boolean.TRUE;
		}
		if (s.equals("false")) {
			return Boolean.FALSE;
		}
		if (s.equals("null")) {
			return null;
		}
		try {
			if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
				return Double.valueOf(s);
			}
			long l = Long.parseLong(s);
			if (l == (int) l) {
				return new Integer((int) l);
			}
			return new Long(l);
		} catch (NumberFormatException e) {
			return s;
		}
	}

	/** Reads up to the closing quote, turning escapes into their characters. */
	private String nextString(char quote) throws AppException {
		StringBuffer sb = new StringBuffer();
		while (true) {
			char c = read();
			if (c == 0 || c == '\n' || c == '\r') {
				throw syntaxError("Unterminated string");
			}
			if (c == quote) {
				return sb.toString();
			}
			if (c == '\\') {
				c = read();
				switch (c) {
				case 'b':
					c = '\b';
					break;
				case 't':
					c = '\t';
					break;
				case 'n':
					c = '\n';
					break;
				case 'f':
					c = '\f';
					break;
				case 'r':
					c = '\r';
					break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw syntaxError("Unterminated string");
					}
					try {
						c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
					} catch (NumberFormatException e) {
						throw syntaxError("Illegal escape");
					}
					pos += 4;
					break;
				case '"':
				case '\'':
				case '\\':
				case '/':
					break;
				default:
					throw syntaxError("Illegal escape");
				}
			}
			sb.append(c);
		}
	}

	public final AppException syntaxError(String message) {
		return new AppException(message + " at character " + pos);
	}
}

package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A JSON object: names mapped to String, Boolean, Integer, Long, Double, JsonObject or JsonArray
 * values. A null value is not stored, so get returns null for it as for a missing name.
 */
public final class JsonObject {
	private Hashtable map = new Hashtable();

	public JsonObject(JsonTokener x) throws AppException {
		if (x.peek() != '{') {
			throw x.syntaxError("A JSONObject text must begin with '{'");
		}
		while (true) {
			char c = x.peek();
			if (c == 0) {
				throw x.syntaxError("A JSONObject text must end with '}'");
			}
			if (c == '}') {
				return;
			}
			x.next();
			String key = String.valueOf(x.nextValue());
			if (x.peek() != ':') {
				throw x.syntaxError("Expected a ':' after a key");
			}
			Object value = x.nextValue();
			if (value != null) {
				map.put(key, value);
			}
			switch (x.peek()) {
			case ',':
			case ';':
				if (x.peek() == '}') {
					return;
				}
				x.next();
				break;
			case '}':
				return;
			default:
				throw x.syntaxError("Expected a ',' or '}'");
			}
		}
	}

	public JsonObject(String text) throws AppException {
		this(new JsonTokener(text));
	}

	public final Object get(String key) {
		return map.get(key);
	}

	/** JSON text of a value: strings quoted and escaped, null as null, others by toString. */
	public static String encode(Object value) {
		if (value == null) {
			return "null";
		}
		if (!(value instanceof String)) {
			return value.toString();
		}
		String s = (String) value;
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < ' ') {
				String hex = Integer.toHexString(c);
				sb.append("\\u0000".substring(0, 6 - hex.length())).append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer("{");
		Enumeration keys = map.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(encode(key)).append(':').append(encode(map.get(key)));
		}
		return sb.append('}').toString();
	}
}

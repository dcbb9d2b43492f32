/*
 * Holds JSON array elements in order in a Vector, filled by walking a JsonTokener value by value.
 * It writes them back as comma-joined JsonObject.encode output inside brackets.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray {
	private Vector items;

	public JsonArray() {
		this.items = new Vector();
	}

	/**
	 * Expects the tokener at '['. Both ',' and ';' separate values, and a comma with no value
	 * before it stores null. Any character other than a separator or ']' after a value raises a
	 * syntax error.
	 */
	public JsonArray(JsonTokener paramJsonTokenizer) throws AppException {
		this();
		if (paramJsonTokenizer.peek() != '[') {
			throw paramJsonTokenizer
					.syntaxError("A JSONArray text must start with '['");
		}

		if (paramJsonTokenizer.peek() == ']') {
			return;
		}

		paramJsonTokenizer.next();
		while (true) {
			if (paramJsonTokenizer.peek() == ',') {
				paramJsonTokenizer.next();
				this.items.addElement(null);
			} else {
				paramJsonTokenizer.next();
				this.items.addElement(paramJsonTokenizer.nextValue());
			}
			switch (paramJsonTokenizer.peek()) {
			case ',':
			case ';':
				if (paramJsonTokenizer.peek() == ']') {
					return;
				}
				paramJsonTokenizer.next();
				continue;
			case ']':
				return;
			default:
				throw paramJsonTokenizer.syntaxError("Expected a ',' or ']'");
			}
		}
	}

	public JsonArray(String paramString) throws AppException {
		this(new JsonTokener(paramString));
	}

	private String join(String paramString) throws AppException {
		int i = length();
		StringBuffer localStringBuffer = new StringBuffer();
		for (int j = 0; j < i; j++) {
			if (j > 0) {
				localStringBuffer.append(paramString);
			}
			localStringBuffer.append(JsonObject.encode(this.items
					.elementAt(j)));
		}

		return localStringBuffer.toString();
	}

	private int length() {
		return this.items.size();
	}

	/**
	 * Indices outside 0 to size - 1 return null, the same as a stored null element.
	 */
	public final Object get(int paramInt) {

		Object o = null;

		if ((paramInt >= 0) && (paramInt < length())) {
			o = this.items.elementAt(paramInt);

			return o;
		}

		return null;
	}

	/**
	 * Any exception while encoding makes toString return null instead of text.
	 */
	public final String toString() {
		try {
			return '[' + join(",") + ']';
		} catch (Exception localException) {
		}
		return null;
	}
}

package unnamed;

public final class PropertyAccessor extends MethodAccessor {

	/**
	 * Only "set" and "get" carry an Attributes payload; other methods pass null.
	 */
	public PropertyAccessor(String url, String method) {

		super("iq", url, method, ((method
				.equals("set")) || (method.equals("get"))) ? Attributes
				.create() : null);
	}
}

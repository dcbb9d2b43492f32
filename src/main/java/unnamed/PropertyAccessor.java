package unnamed;

public final class PropertyAccessor extends MethodAccessor {

	/**
	 * Only "set" and "get" get a new id (Attributes.create()); a result takes the request's id.
	 */
	public PropertyAccessor(String url, String method) {

		super("iq", url, method, ((method
				.equals("set")) || (method.equals("get"))) ? Attributes
				.create() : null);
	}
}

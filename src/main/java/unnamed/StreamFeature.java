/*
 * Runs one stream feature: XmppConnection.proceed calls bind only when isInTable finds key among
 * the namespaces of the features the server offers.
 */
package unnamed;

import java.util.Hashtable;

public abstract class StreamFeature {
	public XmppConnection target;
	public String key;
	public StreamFeature(String key, boolean virtual) {
		this.key = key;
	}
	public abstract void bind( XmppConnection connection);
	public final boolean isInTable( Hashtable table) {
		return table.containsKey( this.key);
	}
}

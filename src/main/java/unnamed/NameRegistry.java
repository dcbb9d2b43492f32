/*
 * Keeps one registry per name in a shared static table, created on first request, each holding a
 * list of names without duplicates.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NameRegistry 
{


    private Vector names=new Vector(); 

    private static Hashtable instances = new Hashtable();

    private NameRegistry(final String name) {
	
    }

    public static NameRegistry getInstance(final String name) {
	// A missing key creates and stores a registry, so later calls with the same name return that
	// same object.
	if (!instances.containsKey(name)) {
	    instances.put(name, new NameRegistry(name));
	}
	return (NameRegistry)instances.get(name);
    }

    public final void remove(final String name) {
	// Removes only the first equal entry; add keeps entries unique, so at most one exists.
	names.removeElement(name);
    }

    public final void add(final String name) {
	if (!names.contains(name)) {
	    names.addElement(name);
	}
    }


}

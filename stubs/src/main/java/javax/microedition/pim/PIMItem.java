package javax.microedition.pim;

import java.util.Hashtable;

/**
 * Plain stand-in for one entry of the device phone book (see PIM): each field holds at most one
 * value, a String or, for the name, a String array.
 */
public class PIMItem {
	Hashtable values = new Hashtable();

	public int countValues(int field) {
		return values.containsKey(new Integer(field)) ? 1 : 0;
	}

	private Object value(int field, int index) {
		Object v = values.get(new Integer(field));
		if (v == null || index != 0) {
			throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
		}
		return v;
	}

	public String getString(int field, int index) {
		return (String) value(field, index);
	}

	public String[] getStringArray(int field, int index) {
		return (String[]) value(field, index);
	}
}

package javax.microedition.pim;

/**
 * Plain stand-in for a device phone book contact (see PIM), made from one line of the phone
 * book file: given name, family name, phone number, e-mail address. Field numbers are JSR 75's.
 */
public class Contact extends PIMItem {
	public static final int EMAIL = 103;
	public static final int NAME = 106;
	public static final int TEL = 115;
	public static final int NAME_FAMILY = 0;
	public static final int NAME_GIVEN = 1;

	Contact(String[] columns) {
		String given = columns[0].trim(), family = columns[1].trim();
		if (given.length() > 0 || family.length() > 0) {
			String[] name = new String[5];
			name[NAME_GIVEN] = given.length() > 0 ? given : null;
			name[NAME_FAMILY] = family.length() > 0 ? family : null;
			values.put(new Integer(NAME), name);
		}
		if (columns[2].trim().length() > 0) {
			values.put(new Integer(TEL), columns[2].trim());
		}
		if (columns[3].trim().length() > 0) {
			values.put(new Integer(EMAIL), columns[3].trim());
		}
	}
}

package javax.microedition.pim;

/**
 * Plain stand-in for the device phone book (JSR 75 PIM), which no served package provides. It
 * offers only what the MIDlet calls: one read-only contact list, read from the text file that
 * the system property "pim.contacts.file" names. The file is UTF-8, one contact a line:
 *
 *   given name<TAB>family name<TAB>phone number<TAB>e-mail address
 *
 * An empty column is a field without a value; blank lines and lines starting with '#' are
 * skipped. Example: "Ann<TAB>Lee<TAB>+441234567<TAB>ann@example.org".
 */
public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static PIM instance;

	public static PIM getInstance() {
		if (instance == null) {
			instance = new PIM();
		}
		return instance;
	}

	/** Reads the phone book file anew; fails when the property is unset or the file unreadable. */
	public PIMList openPIMList(int type, int mode) throws PIMException {
		String path = System.getProperty("pim.contacts.file");
		if (type != CONTACT_LIST || path == null) {
			throw new PIMException("No contact list: set pim.contacts.file");
		}
		return new PIMList(path);
	}
}

/*
 * Reads the device contact list once into a shared Vector of PhoneContact entries. getInstance
 * creates the single instance lazily. The constructor registers itself as instance, then loads
 * contacts only if the PIM package reports version 1.0. It swallows any load failure, so the list
 * may stay empty or partial. Each kept contact is reduced to a display name, its first telephone
 * number and its first email.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;


public final class PimContacts
{
	private boolean pimAvailable;
	public Vector contacts;
	private static PimContacts instance;
	public PIMList pimList;
	
	public static PimContacts getInstance() {
		if (instance == null) {
			// The constructor stores itself into instance, so the result of new need not be kept.
			new PimContacts();
		}
		return instance;
	}
	
	
	private PimContacts()
	{
		pimAvailable = false;
		// Set before loading so getInstance returns this object even when loading throws.
		instance = this;
		contacts = new Vector();
		try {
			checkVersion();
			pimAvailable = true;
		}
		catch(Exception e) {
			pimAvailable = false;
		}

		if( pimAvailable) {
		  try {
			loadContacts();
		  } 
		  catch( Exception e) {
		  }
		}		
	}
	/**
	 * Throws when the property is absent or not exactly "1.0"; the constructor treats any
	 * exception as PIM being unavailable.
	 */
	private static void checkVersion() throws IOException {
		String pim_version;
		String expected_version = "1.0";
		if (((pim_version = System.getProperty("microedition.pim.version")) != null)) {
			if (!pim_version.equals(expected_version)) {
				throw new IOException(
						"Package is not version " + expected_version + ".");
			}
		} else {
			throw new IOException("PIM optional package is not available.");
		}
	}

	private void loadContacts() {
		PIM pim = PIM.getInstance();
		PIMItem contact;
		Enumeration enumeration=null;
		String str_fname, str_lname, str_name_org;
		try {
			pimList = pim
					.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
		} catch (PIMException ce) {
			ce.printStackTrace();
		}
		try {
			enumeration = pimList.items();
		} catch (PIMException ce) {
			ce.printStackTrace();
		}
		// If opening or listing failed, pimList or enumeration is null and the
		// NullPointerException ends loading in the constructor's catch.
		while (enumeration.hasMoreElements()) {
			str_fname = null;
			str_lname = null;
			str_name_org = null;
			// Kept as is when the contact has no NAME value, so both name parts stay null.
			String[] s = new String[] { "", "" };
			contact = (Contact) enumeration.nextElement();
			if (pimList.isSupportedField(Contact.NAME)) {
				if (contact.countValues(Contact.NAME) > 0) {
					s = contact.getStringArray(Contact.NAME, 0);
				}
				if (s[Contact.NAME_GIVEN] != null) {
					str_fname = s[Contact.NAME_GIVEN];
				}
				if (s[Contact.NAME_FAMILY] != null) {
					str_lname = s[Contact.NAME_FAMILY];
				}
			}
			String str_email=null;
			if (pimList.isSupportedField(Contact.EMAIL)
					&& (0 < contact.countValues(Contact.EMAIL))) {
				str_email = contact.getString(Contact.EMAIL, 0);
			}
			if (pimList.isSupportedField(2)
					&& 0 < contact.countValues(2)) {
				contact.getString(2, 0);
			}
			if (pimList.isSupportedField(5)
					&& 0 < contact.countValues(5)) {
				contact.getString(5, 0);
			}
			String str_tel=null;
			if (pimList.isSupportedField(Contact.TEL)
					&& 0 < contact.countValues(Contact.TEL))
				str_tel = contact.getString(Contact.TEL, 0);
			if (str_fname == null) {
				str_fname = "";
			}
			if (str_lname == null) {
				str_lname = "";
			}
			if (str_tel == null) {
				str_tel = "";
			}
			if (str_email == null) {
				str_email = "";
			}
			// Example: given name "Ann" with no family name gives "Ann " trimmed to "Ann"; with no
			// name at all, the telephone and then the email become the display name.
			str_name_org = str_fname + " " + str_lname;
			str_name_org = str_name_org.trim();
			if (str_name_org.equals("")) {
				str_name_org = str_tel.trim();
			}
			if (str_name_org.equals("")) {
				str_name_org = str_email.trim();
			}
			// Contacts with neither a telephone nor an email, or with no usable display name, are
			// skipped.
			if (str_name_org.equals("") || (str_email.equals("") && str_tel.equals(""))) {
				continue;
			}
			contacts.addElement( new PhoneContact( str_name_org, str_tel, str_email));
		}
	}
}

package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Plain stand-in for the device phone book's contact list (see PIM for the file it reads). It
 * holds the name, e-mail and phone fields only.
 */
public class PIMList {
	private Vector contacts = new Vector();

	PIMList(String path) throws PIMException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					contacts.addElement(new Contact((line + "\t\t\t").split("\t", -1)));
				}
			}
			in.close();
		} catch (IOException e) {
			throw new PIMException(path + ": " + e.getMessage());
		}
	}

	public Enumeration items() throws PIMException {
		return contacts.elements();
	}

	public boolean isSupportedField(int field) {
		return field == Contact.NAME || field == Contact.EMAIL || field == Contact.TEL;
	}
}

package javax.microedition.pim;

/** Plain stand-in for the device phone book's error (see PIM). */
public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}

/*
 * Checked exception built from a message, or from only the message of a wrapped throwable.
 */
package unnamed;

public final class AppException extends Exception {
	public AppException( String message){
		super( message);
	}
	public AppException( Throwable inner) {
		super( inner.getMessage());
	}
}

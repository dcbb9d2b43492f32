/*
 * Exception whose message joins an optional description, the parser position and the cause's text.
 * When a cause exists, printStackTrace prints the cause's trace instead of this exception's own
 * trace.
 */
package unnamed;

final public class PositionedException extends Exception {

  public Throwable cause;

  public PositionedException(String description, XmlStreamParser location, Throwable cause) {
    super(
            (description == null ? "" : description + " ")
            + (location == null ? "" : "(position:" + location.getPosition() + ") ")
            + (cause == null ? "" : "caused by: " + cause));
    this.cause = cause;
  }

  public
  void printStackTrace() {
    if (cause == null) {
      super.printStackTrace();
    } else {
      synchronized (System.err) {
        cause.printStackTrace();
      }
    }
  }
}

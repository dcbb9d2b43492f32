package unnamed;

/**
 * The value is typed as Object, so implementations must check its type before casting.
 */
public interface PropertyListener {
  /**
   * Receives a named property value
   * @param name the name of the property
   * @param value its value
   */
  public void onProperty(String name, Object value);

} // PropertyListener

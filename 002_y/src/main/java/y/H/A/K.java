package y.H.A;

/**
 * Events of the sectioned attribute format read by {@link j}: sections, which nest, and the
 * attributes inside them.
 */
public final class K {
  /**
   * This class only holds the event interface, so it is never instantiated.
   */
  private K() {
  }

  /**
   * Receives the sections and attributes read, in document order.
   */
  public interface A_2 {
    /** A section with the given name starts. */
    void ā(String name);

    /** The section with the given name ends. */
    void Ă(String name);

    /** A text attribute of the current section. */
    void ā(String key, String value);

    /** A number attribute of the current section (an Integer or a Double). */
    void ā(String key, Number value);
  }
}

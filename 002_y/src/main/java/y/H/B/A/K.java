package y.H.B.A;

/**
 * Writes XML. Each method returns the writer, so calls can be chained: an element is opened,
 * attributes are added to it, and it is closed again.
 */
public interface K {
  /** Opens an element with the given local name in the given namespace. */
  K ă(String localName, String namespace);

  /** Closes the element opened last. */
  K ă();

  /** Adds an attribute with a text value to the open element. */
  K Ă(String name, String value);

  /** Adds an attribute with a text value in the given namespace to the open element. */
  K ā(String namespace, String name, String value);

  /** Adds an attribute with a number value to the open element. */
  K ā(String name, double value);

  /** Adds an attribute with a number value to the open element. */
  K ā(String name, float value);

  /** Adds an attribute with a number value to the open element. */
  K ā(String name, int value);

  /** Adds an attribute with a number value to the open element. */
  K ā(String name, long value);

  /** Adds an attribute with a boolean value to the open element. */
  K ā(String name, boolean value);

  /** Writes text content into the open element. */
  K ā(String text);
}

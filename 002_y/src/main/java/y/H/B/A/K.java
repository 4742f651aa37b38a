package y.H.B.A;

/**
 * Writes XML. Each method returns the writer, so calls can be chained: an element is opened,
 * attributes are added to it, and it is closed again.
 */
public interface K {
  /** Starts the document: writes the XML declaration. */
  K ā();

  /** Ends the document: closes the elements still open and flushes the output. */
  K Ą();

  /** Declares the prefix for the namespace on the next element opened. */
  K Ć(String prefix, String namespace);

  /** Writes a comment. */
  K ą(String comment);

  /** Opens an element with the given local name in the given namespace. */
  K ă(String localName, String namespace);

  /**
   * Opens an element with the given local name in the given namespace, written with the given
   * prefix (null for the prefix declared for the namespace).
   */
  K ā(String prefix, String localName, String namespace);

  /** Closes the element opened last. */
  K ă();

  /** Adds an attribute with a text value to the open element. */
  K Ă(String name, String value);

  /** Adds an attribute with a text value in the given namespace to the open element. */
  K Ă(String namespace, String name, String value);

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

  /** Writes text content into the open element as a CDATA section, kept as it is. */
  K ă(String text);

  /** Writes an XML fragment (its nodes, deep) into the open element. */
  K ā(org.w3c.dom.Node fragment);
}

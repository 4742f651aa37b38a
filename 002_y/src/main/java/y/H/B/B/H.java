package y.H.B.B;

/**
 * The data handed to a deserializer for one XML node: the node, the type of value asked for and
 * the parse context. A deserializer that can build the value stores it as the result.
 */
public interface H {
  /** Returns the XML node to read. */
  org.w3c.dom.Node ā();

  /** Returns the type of value asked for. */
  Class Ą();

  /** Returns the parse context. */
  C_2 ą();

  /** Stores the value read, which marks the request as handled. */
  void ā(Object result);
}

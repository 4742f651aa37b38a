package y.H.B.A;

/**
 * What a writer of graph data can see while it writes: the current graph and item, the XML
 * writer, the nesting of graphs being written, and the services registered for the output.
 */
public interface E {
  /** Returns the service of the given type registered for the output, or null. */
  Object ā(Class type);

  /** Returns the item (node, edge, graph) being written. */
  Object Ĉ();

  /** Returns the XML writer. */
  K ć();

  /** Returns the graph being written. */
  y.A.E ĉ();

  /** Returns the nesting of containers being written, outermost first. */
  java.util.List Ċ();

  /** Writes the given value with the serializer registered for its type. */
  void Ą(Object value);
}

package y.H.B.B;

/**
 * What a reader of graph data can see while it reads: the current graph and item, the services
 * registered for the input, and the means to read nested values.
 */
public interface C_2 {
  /** Returns the service of the given type registered for the input, or null. */
  Object ā(Class type);

  /** Returns the item (node, edge, graph) being read. */
  Object Ă();

  /** Returns the graph being read. */
  y.A.E ă();

  /**
   * Returns the items (nodes, edges, graphs) whose elements enclose the element being read, the
   * innermost first: the current item, then the item that holds it, and so on.
   */
  java.util.Collection Ą();

  /** Reads a value of the given type from the XML node, using the deserializers of the context. */
  Object ā(C_2 context, org.w3c.dom.Node node, Class type) throws b;

  /** Reads the value the XML node stands for, of whatever type, using the deserializers of the context. */
  Object ā(org.w3c.dom.Node node) throws b;
}

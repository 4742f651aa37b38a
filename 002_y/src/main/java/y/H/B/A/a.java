package y.H.B.A;

/**
 * Listens to a write of GraphML. It is told each time the element of a node, an edge or a graph
 * has been opened, so it can add attributes of its own to that element.
 */
public interface a {
  /** The element of the current item of the event's context has been opened. */
  void ć(W event) throws B_2;
}

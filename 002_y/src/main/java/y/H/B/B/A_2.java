package y.H.B.B;

/**
 * Listens to a read of GraphML. It is told of each node element before its node is created, so it
 * can read attributes of the element into the creation properties of the node ({@link O}).
 */
public interface A_2 {
  /** The element of a node has been reached; its node is not created yet. */
  void č(D_2 event) throws b;
}

package y.G.I.A;

/**
 * A force of the force directed layout: computes the force that acts upon a node.
 */
public interface Z {
  /**
   * Computes the force on the given node and returns it, usually in the given vector.
   *
   * @param node the node
   * @param context the running controller
   * @param result a vector the force may use for its result
   */
  G ā(H node, IA context, __ result);
}

package y.G.C.A;

/**
 * The split and label information of one routed edge: the values of its descriptor
 * ({@link BA}) together with what the router records about the edge (see {@link y.G.C.b}).
 */
class VA extends ItemWrapper {
  /**
   * Creates the information of an edge with the given descriptor; <code>movable</code> tells
   * whether the router may change the route of the edge.
   */
  VA(BA descriptor, boolean movable) {
    // All state lives in ItemWrapper. This type only fixes the descriptor as BA.
    super(descriptor, movable);
  }
}

package y.G.G.A.A;

import y.A.V;

/**
 * The item of a node of the graph in its cluster tree ({@link O}).
 */
public class F extends B_2 {
  private final V node;

  F(final B_2 parent, final V node) {
    // The super call adds this item to the parent's children before the node field is set.
    super(parent);
    this.node = node;
  }

  /** Returns the node of the item. */
  public V ċ() {
    return node;
  }
}

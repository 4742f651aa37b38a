package y.G.G.A.A;

/**
 * Helpers for the items of a cluster tree ({@link O}).
 */
public final class N {
  private N() {
  }

  /**
   * Returns the node item that stands for the given item: the item itself if it is a plain node,
   * otherwise the first plain node below it.
   */
  public static B_2 Ă(final B_2 item) {
    B_2 current = item;
    // A non-plain item has at least one child, so get(0) always finds one. The walk ends at a
    // plain item because the tree is finite.
    while (!current.Ą()) {
      current = (B_2) current.children().get(0);
    }
    return current;
  }
}

package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Free space around a node that layouts keep clear of other elements, given per side.
 */
public final class NodeHalo {

  /**
   * The {@link NodeHalo} of each node; nodes without a value have no halo.
   */
  public static final NodeDpKey<NodeHalo> NODE_HALO_DPKEY =
      new NodeDpKey<NodeHalo>(NodeHalo.class, NodeHalo.class, "NodeHaloDpKey");

  /**
   * A halo of size 0 on all sides.
   */
  public static final NodeHalo ZERO_HALO = new NodeHalo(0, 0, 0, 0);

  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  /**
   * Private so every halo goes through create and its checks.
   */
  private NodeHalo(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Creates a halo with the given sizes.
   *
   * @throws IllegalArgumentException if a size is negative or not a number
   */
  public static NodeHalo create(double top, double left, double bottom, double right) {
    // Written as !(x >= 0) so that NaN, which fails every comparison, is rejected along with
    // negative sizes.
    if (!(top >= 0) || !(left >= 0) || !(bottom >= 0) || !(right >= 0)) {
      throw new IllegalArgumentException("Negative halo: " + top + ", " + left + ", " + bottom + ", " + right);
    }
    return new NodeHalo(top, left, bottom, right);
  }

  /**
   * Creates a halo with the same size on all sides.
   */
  public static NodeHalo create(double size) {
    return create(size, size, size, size);
  }

  /**
   * Whether the graph registers halos at all.
   */
  public static boolean hasHalos(LayoutGraph graph) {
    // True as soon as a provider is registered, even if it holds no halo for any node.
    return graph.getDataProvider(NODE_HALO_DPKEY) != null;
  }

  /**
   * Returns the halo of the node; {@link #ZERO_HALO} if it has none.
   */
  public static NodeHalo getHalo(LayoutGraph graph, Node node) {
    IDataProvider dp = graph.getDataProvider(NODE_HALO_DPKEY);
    if (dp != null) {
      Object halo = dp.get(node);
      if (halo instanceof NodeHalo) {
        return (NodeHalo) halo;
      }
    }
    // Nodes with a null value or a value of another type get the shared zero halo.
    return ZERO_HALO;
  }

  /**
   * Returns the bounds of the node enlarged by its halo.
   */
  public static YRectangle getHaloBox(LayoutGraph graph, Node node) {
    NodeHalo halo = getHalo(graph, node);
    INodeLayout nl = graph.getLayout(node);
    // Example: a 30x20 node at (10,10) with top 5, left 2, bottom 1 and right 3 gives a box at
    // (8,5) of size 35x26.
    return new YRectangle(nl.getX() - halo.left, nl.getY() - halo.top,
        nl.getWidth() + halo.left + halo.right, nl.getHeight() + halo.top + halo.bottom);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof NodeHalo)) {
      return false;
    }
    NodeHalo other = (NodeHalo) o;
    return other.top == top && other.left == left && other.bottom == bottom && other.right == right;
  }

  @Override
  public int hashCode() {
    // Mixes the bit patterns of all four sides, then folds the 64-bit result into an int.
    long bits = Double.doubleToLongBits(top);
    bits = bits * 31 + Double.doubleToLongBits(left);
    bits = bits * 31 + Double.doubleToLongBits(bottom);
    bits = bits * 31 + Double.doubleToLongBits(right);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "NodeHalo[top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + "]";
  }
}

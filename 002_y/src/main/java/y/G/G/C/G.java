package y.G.G.C;

import y.A.V;

/**
 * A segment that an orthogonal shape must keep between two nodes: it runs from one node to the other
 * in a direction and must be at least a minimum length long; its weight tells how much a longer
 * segment costs.
 */
public class G {
  private final V source;
  private final V target;
  private final int length;
  private final int weight;
  private final A_2 direction;

  /**
   * Creates the segment from <code>source</code> to <code>target</code> of at least
   * <code>length</code> grid units in the given direction.
   */
  public G(V source, V target, int length, int weight, A_2 direction) {
    // Nothing is checked: null ends or a null direction are kept as given, and M passes over such
    // segments.
    this.source = source;
    this.target = target;
    // The length is used as the distance as is, not raised to 1 as edge lengths are.
    this.length = length;
    this.weight = weight;
    this.direction = direction;
  }

  /** Returns the node at which the segment starts. */
  public V source() {
    return source;
  }

  /** Returns the node at which the segment ends. */
  public V target() {
    return target;
  }

  /** Returns the minimum length in grid units. */
  public int length() {
    return length;
  }

  /** Returns the weight of the length. */
  public int weight() {
    return weight;
  }

  /** Returns the direction from the start to the end. */
  public A_2 direction() {
    return direction;
  }
}

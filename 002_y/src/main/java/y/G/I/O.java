package y.G.I;

import y.A.V;
import y.G.mA;

/**
 * Removes the overlaps of the nodes of a drawing by moving them apart in rounds: two nodes whose
 * boxes, each grown by half the gap, overlap are pushed apart along the axis on which the overlap
 * is smaller, each by half of it. Nodes with the same center are pushed apart in a random direction
 * of the given random source. The rounds stop when no overlap is left, or after a bounded number of
 * rounds.
 */
public class O implements y.G.y_2 {
  /**
   * Caps the work: each round checks all n(n-1)/2 pairs, so the drawing may still hold overlaps
   * after the last round.
   */
  private static final int MAX_ROUNDS = 100;

  private final y.E.N random;
  private final double gap;

  /**
   * Creates the stage.
   *
   * @param random the random source for nodes with the same center
   * @param gap the distance the boxes of two nodes should keep
   */
  public O(y.E.N random, double gap) {
    this.random = random;
    this.gap = gap;
  }

  public boolean ā(mA graph) {
    // Any non-null graph is accepted.
    return graph != null;
  }

  public void Ă(mA graph) {
    final V[] nodes = graph.ğ();
    for (int round = 0; round < MAX_ROUNDS; round++) {
      // Reset every round; a round that moves nothing ends the stage early.
      boolean moved = false;
      for (int i = 0; i < nodes.length; i++) {
        for (int j = i + 1; j < nodes.length; j++) {
          moved |= separate(graph, nodes[i], nodes[j]);
        }
      }
      if (!moved) {
        return;
      }
    }
  }

  /** Pushes the two nodes apart if their grown boxes overlap; returns whether they moved. */
  private boolean separate(mA graph, V a, V b) {
    final double dx = graph.Ĕ(b) - graph.Ĕ(a);
    final double dy = graph.Đ(b) - graph.Đ(a);
    // A positive value is the depth of the overlap of the grown boxes. Example: widths 10 and 20,
    // gap 5 and dx 12 give 15 + 5 - 12 = 8, so each node moves 4.
    final double overlapX = (graph.Ē(a) + graph.Ē(b)) * 0.5 + gap - Math.abs(dx);
    final double overlapY = (graph.ę(a) + graph.ę(b)) * 0.5 + gap - Math.abs(dy);
    if (overlapX <= 0 || overlapY <= 0) {
      return false;
    }
    // With identical centers signum is 0 and gives no direction, so a random one is drawn.
    if (dx == 0 && dy == 0) {
      final double angle = random.nextDouble() * 2.0 * Math.PI;
      final double shift = Math.min(overlapX, overlapY) * 0.5;
      graph.ă(a, -Math.cos(angle) * shift, -Math.sin(angle) * shift);
      graph.ă(b, Math.cos(angle) * shift, Math.sin(angle) * shift);
    } else if (overlapX < overlapY && dx != 0 || dy == 0) {
      final double shift = Math.signum(dx) * overlapX * 0.5;
      graph.ă(a, -shift, 0);
      graph.ă(b, shift, 0);
    } else {
      final double shift = Math.signum(dy) * overlapY * 0.5;
      graph.ă(a, 0, -shift);
      graph.ă(b, 0, shift);
    }
    return true;
  }
}

package y.G.I.B;

import java.awt.geom.Rectangle2D;

import y.G.ZA;
import y.G.mA;

/**
 * A separated star: only the leaves are replaced by the proxy node, while the center stays in the
 * graph and keeps its edges, now to the proxy. The leaves are packed on a grid that keeps the node
 * distance, and the proxy takes their bounding box.
 */
class R extends ProxyNodeLayout {
  /** The distance between neighbouring leaves. */
  private final double spacing;

  /**
   * Creates the star of the given nodes: its leaves followed by its center.
   */
  R(final y.A.W star, final mA context, final y.G.I.E config) {
    super(leaves(star), context);
    this.spacing = f.ā(config);
  }

  /** Returns the nodes of the given star without its center, the last node. */
  private static y.A.W leaves(final y.A.W star) {
    final y.A.W leaves = new y.A.W(star);
    if (!leaves.isEmpty()) {
      leaves.remove(leaves.size() - 1);
    }
    return leaves;
  }

  i createStage() {
    final S stage = new S();
    stage.setSpacing(spacing);
    return stage;
  }

  protected y.I.M computeBounds() {
    final Rectangle2D bounds = ZA.ā(context, graph.Ƙ());
    return new y.I.M(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  protected boolean usesCenter() {
    return false;
  }
}

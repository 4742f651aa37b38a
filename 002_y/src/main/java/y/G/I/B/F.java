package y.G.I.B;

import java.awt.geom.Rectangle2D;

import y.G.ZA;
import y.G.mA;

/**
 * A group substructure: a group node, the first node, together with its children. The children
 * are packed on a grid that keeps the node distance, and the group node is fitted around them with
 * the node distance as inset. The proxy takes the bounding box of the group.
 */
class F extends ProxyNodeLayout {
  /** The distance between neighbouring children and the inset of the group node. */
  private final double spacing;

  F(final y.A.W part, final mA context, final y.G.I.E config, final boolean mirrored) {
    super(part, context);
    // One value serves as both the gap between children and the inset of the group node.
    this.spacing = f.ā(config);
    this.mirrored = mirrored;
  }

  i createStage() {
    return new GroupStage();
  }

  protected y.I.M computeBounds() {
    // Covers every node of the part, the group node included.
    final Rectangle2D bounds = ZA.ā(context, graph.Ƙ());
    return new y.I.M(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  protected boolean usesCenter() {
    return false;
  }

  /**
   * Packs the children of the copied group on a grid and fits the copied group node around them.
   */
  private class GroupStage extends i {
    /** The size found for the group node, or null before the stage ran. */
    private y.I.K groupSize;

    /**
     * Runs the stage and gives the group node of the substructure the size found in the copy.
     */
    void ā(final ProxyNodeLayout layout) {
      // Cleared so that a size found in an earlier run is not applied when this run returns early.
      groupSize = null;
      super.ā(layout);
      if (groupSize != null) {
        final y.A.V group = graph.Ɨ();
        // The center is read before the resize and set again after it, so the group node keeps its
        // center whatever the resize does to its position.
        final y.I.O center = context.đ(group);
        context.ā(group, groupSize);
        context.Ă(group, center);
      }
    }

    protected void ā(final mA layoutDP) {
      // The copy of the group node, which may be null; see the check below.
      final y.A.V group = ā(graph.Ɨ());
      final y.A.W children = new y.A.W();
      for (y.A.F nit = layoutDP.Ď(); nit.ă(); nit.Ă()) {
        if (nit.ĉ() != group) {
          children.add(nit.ĉ());
        }
      }
      // With no children or no copy of the group the stage leaves groupSize null, so the group
      // node keeps its size.
      if (children.isEmpty() || group == null) {
        return;
      }
      final y.A.V[] nodes = children.ƚ();
      // About as many columns as rows, e.g. 5 children give 3 columns and 2 rows.
      final int columns = (int) Math.ceil(Math.sqrt(nodes.length));
      double x = 0.0D;
      double y = 0.0D;
      double rowHeight = 0.0D;
      for (int k = 0; k < nodes.length; k++) {
        // A new row starts below the tallest node of the row before, plus the spacing.
        if (k > 0 && k % columns == 0) {
          x = 0.0D;
          y += rowHeight + spacing;
          rowHeight = 0.0D;
        }
        final double w = layoutDP.Ē(nodes[k]);
        final double h = layoutDP.ę(nodes[k]);
        layoutDP.Ą(nodes[k], x + w * 0.5D, y + h * 0.5D);
        x += w + spacing;
        rowHeight = Math.max(rowHeight, h);
      }
      final Rectangle2D bounds = ZA.ā(layoutDP, children.Ƙ());
      // The inset is added on both sides, hence twice the spacing.
      groupSize = new y.I.K(bounds.getWidth() + 2.0D * spacing, bounds.getHeight() + 2.0D * spacing);
      layoutDP.ā(group, groupSize);
      // The group node is centered on the children, so the inset is equal on all sides.
      layoutDP.Ą(group, bounds.getCenterX(), bounds.getCenterY());
    }
  }
}

package y.G.I.B;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import y.G.mA;

/**
 * A tree substructure laid out in layers below its root: every depth of the tree forms one row,
 * the rows lie the edge length apart, and each subtree takes a stretch of its row in proportion to
 * its number of leaves, with the parent centered above its children.
 */
class __ extends V {
  __(final y.A.W nodes, final mA context, final double nodeDistance, final double edgeLength,
     final boolean mirrored) {
    super(nodes, context, nodeDistance, edgeLength, mirrored);
  }

  i Ć() {
    return new OrientedStage();
  }

  private class OrientedStage extends i {
    protected void ā(final mA layoutDP) {
      final y.A.V root = __.this.ā(layoutDP, this);
      if (root == null) {
        return;
      }
      // This holds every node already taken, root first. An edge back to the parent, or a second
      // path to a node, is skipped, so each node is placed once.
      final HashSet seen = new HashSet();
      seen.add(root);
      place(layoutDP, root, 0.0D, 0.0D, seen);
    }

    /**
     * Places the subtree of the given node with its left border at <code>left</code> and the node
     * at depth <code>y</code>; returns the width taken.
     */
    private double place(final mA graph, final y.A.V node, final double left, final double y,
                         final HashSet seen) {
      final List children = new ArrayList();
      for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
        final y.A.V other = eit.ċ().opposite(node);
        if (seen.add(other)) {
          children.add(other);
        }
      }
      final double own = f.ā(graph, node);
      // Children sit half the node's diagonal plus Ě and ę below it. A node with diagonal 30 at y
      // 0 puts its children at 15 + Ě + ę.
      final double childY = y + own * 0.5D + Ě + ę;
      double width = 0.0D;
      for (int k = 0; k < children.size(); k++) {
        if (k > 0) {
          width += Ě;
        }
        width += place(graph, (y.A.V) children.get(k), left + width, childY, seen);
      }
      // A leaf, or a node wider than its children's row, takes its own diagonal as its width.
      width = Math.max(width, own);
      graph.Ą(node, left + width * 0.5D, y);
      return width;
    }
  }
}

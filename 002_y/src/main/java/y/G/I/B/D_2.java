package y.G.I.B;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import y.G.mA;

/**
 * A tree substructure laid out as balloons: the children of every node lie on a circle around it,
 * and every child subtree takes a wedge of that circle as wide as the subtree itself needs.
 */
class D_2 extends V {
  D_2(final y.A.W nodes, final mA context, final double nodeDistance, final double edgeLength,
      final boolean mirrored) {
    super(nodes, context, nodeDistance, edgeLength, mirrored);
  }

  i Ć() {
    return new BalloonStage();
  }

  private class BalloonStage extends i {
    protected void ā(final mA layoutDP) {
      final y.A.V root = D_2.this.ā(layoutDP, this);
      if (root == null) {
        return;
      }
      // The root is marked as seen first so that no other node can claim it as a child.
      final HashSet seen = new HashSet();
      seen.add(root);
      final List order = new ArrayList();
      final java.util.HashMap children = new java.util.HashMap();
      // The order is breadth first, so every parent comes before its children; both loops below
      // depend on this.
      collect(root, seen, order, children);
      // radius of every subtree, from the leaves up
      final java.util.HashMap radii = new java.util.HashMap();
      // Runs backwards through that order, so the radii of all children exist before their
      // parent's radius is computed.
      for (int k = order.size() - 1; k >= 0; k--) {
        final y.A.V node = (y.A.V) order.get(k);
        radii.put(node, Double.valueOf(radius(layoutDP, node, (List) children.get(node), radii)));
      }
      // The root sits at the origin, and since parents come first in the order, every node is
      // placed before its children are placed around it.
      layoutDP.Ą(root, 0.0D, 0.0D);
      for (int k = 0; k < order.size(); k++) {
        final y.A.V node = (y.A.V) order.get(k);
        final List kids = (List) children.get(node);
        if (kids.isEmpty()) {
          continue;
        }
        final double ring = ring(layoutDP, node, kids, radii);
        double sum = 0.0D;
        for (int c = 0; c < kids.size(); c++) {
          // Each child takes its diameter plus the node distance; the sum of these shares stands
          // for the full circle.
          sum += 2.0D * ((Double) radii.get(kids.get(c))).doubleValue() + Ě;
        }
        double at = 0.0D;
        for (int c = 0; c < kids.size(); c++) {
          final double share = 2.0D * ((Double) radii.get(kids.get(c))).doubleValue() + Ě;
          // The child sits in the middle of its share, e.g. shares 10, 20 and 30 (sum 60) put the
          // first child at 2π·5/60 = π/6.
          final double angle = 2.0D * Math.PI * (at + share * 0.5D) / sum;
          layoutDP.Ą((y.A.V) kids.get(c), layoutDP.Ĕ(node) + ring * Math.cos(angle),
              layoutDP.Đ(node) + ring * Math.sin(angle));
          at += share;
        }
      }
    }

    /** Collects the nodes of the tree in breadth first order together with their children. */
    private void collect(final y.A.V root, final HashSet seen, final List order,
                         final java.util.HashMap children) {
      order.add(root);
      for (int k = 0; k < order.size(); k++) {
        final y.A.V node = (y.A.V) order.get(k);
        final List kids = new ArrayList();
        for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
          final y.A.V other = eit.ċ().opposite(node);
          // A node reached a second time, e.g. through a cycle, a repeated edge or the edge back
          // to the parent, is not added again, so every node has one parent only.
          if (seen.add(other)) {
            kids.add(other);
            order.add(other);
          }
        }
        children.put(node, kids);
      }
    }

    /**
     * Returns the radius of the circle on which the centers of the child balloons lie: at least
     * the edge length beyond the node, and long enough for all child balloons side by side.
     */
    private double ring(final mA graph, final y.A.V node, final List kids,
                        final java.util.HashMap radii) {
      double sum = 0.0D;
      double largest = 0.0D;
      for (int c = 0; c < kids.size(); c++) {
        final double r = ((Double) radii.get(kids.get(c))).doubleValue();
        sum += 2.0D * r + Ě;
        largest = Math.max(largest, r);
      }
      // The first term keeps the largest child balloon the edge length clear of the node; the
      // second makes the circle long enough for all shares, e.g. shares summing 100 need a radius
      // of at least 100 / 2π ≈ 15.9.
      return Math.max(f.ā(graph, node) * 0.5D + ę + largest, sum / (2.0D * Math.PI));
    }

    /** Returns the radius of the balloon of the given node and its children. */
    private double radius(final mA graph, final y.A.V node, final List kids,
                          final java.util.HashMap radii) {
      final double own = f.ā(graph, node) * 0.5D;
      if (kids.isEmpty()) {
        return own;
      }
      double largest = 0.0D;
      for (int c = 0; c < kids.size(); c++) {
        largest = Math.max(largest, ((Double) radii.get(kids.get(c))).doubleValue());
      }
      // The balloon reaches the outer rim of its largest child balloon, unless the node itself is
      // bigger.
      return Math.max(own, ring(graph, node, kids, radii) + largest);
    }
  }
}

/*
 * Sorts the outgoing edges of one node by the direction of their targets, so a sorted list goes
 * round the node from a fixed start. setRoot decides which node ignores its incoming edge and
 * starts from north.
 */
package y.G.O;

import java.util.Comparator;

import y.G.mA;

/**
 * Orders the outgoing edges of a node like the current drawing, all around the node: by the angle
 * of their targets around the node, measured clockwise from the direction to the node's parent
 * (the source of its first incoming edge). For the root, which has no parent in the tree, the angle
 * is measured from the north.
 */
public class j implements Comparator {
   private y.A.V root;

   /** Sets the root of the tree whose edges are ordered. */
   public void setRoot(y.A.V root) {
      this.root = root;
   }

   public int compare(Object first, Object second) {
      final y.A.J e1 = (y.A.J) first;
      final y.A.J e2 = (y.A.J) second;
      final mA graph = (mA) e1.getGraph();
      final y.A.V node = e1.source();
      double refX = 0.0;
      double refY = -1.0;
      // Only e1's source is read, so both edges must leave the same node. The reference direction
      // is worked out again on every comparison.
      if (node != this.root && node.firstInEdge() != null) {
         final y.A.V parent = node.firstInEdge().source();
         refX = graph.Ĕ(parent) - graph.Ĕ(node);
         refY = graph.Đ(parent) - graph.Đ(node);
      }
      // Without a parent the vector (0, -1) gives a reference of atan2(-1, 0) = -π/2.
      final double reference = Math.atan2(refY, refX);
      return Double.compare(angle(graph, node, e1.target(), reference), angle(graph, node, e2.target(), reference));
   }

   // the clockwise angle in [0, 2 pi) of the target around the node, starting at the reference
   private static double angle(mA graph, y.A.V node, y.A.V target, double reference) {
      final double a = Math.atan2(graph.Đ(target) - graph.Đ(node), graph.Ĕ(target) - graph.Ĕ(node)) - reference;
      final double full = 2.0 * Math.PI;
      // Java's % keeps the sign of the dividend, so a full turn is added to bring negatives into
      // range: a = -π/2 becomes 3π/2.
      return ((a % full) + full) % full;
   }
}

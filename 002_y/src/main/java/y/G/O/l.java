package y.G.O;

import java.util.Comparator;
import java.util.List;

import y.G.mA;

/**
 * The balloon layout ({@link H}) of a tree around a given root: the node marked by the data
 * provider {@link #ฒ} becomes the root of its tree, and the children of each node are placed
 * around it in the order of the edges to them given by a comparator.
 */
public class l extends H {
   /** Data provider key that marks the node to use as root. */
   public static final Object ฒ = "y.G.O.l.ROOT";

   /** Sets the smallest distance between the balloons of sibling subtrees. */
   public void ŕ(double nodeDistance) {
      // Rounded up so that a fractional distance never shrinks: 12.1 becomes 13.
      ĵ((int) Math.ceil(nodeDistance));
   }

   /** Sets the smallest length of an edge. */
   public void ŗ(double edgeLength) {
      // Rounded up like the node distance, so an edge is never shorter than asked.
      Ķ((int) Math.ceil(edgeLength));
   }

   /** Sets the order of the edges to the children of a node; null keeps the order of the graph. */
   public void ĉ(Comparator edgeOrder) {
      this.edgeOrder = edgeOrder;
   }

   /** The marked root comes first, then the other start nodes of the balloon layout. */
   protected List startNodes(mA graph, y.A.V[] nodes) {
      List starts = super.startNodes(graph, nodes);
      y.A.L marks = graph.Ă(ฒ);
      if (marks != null) {
         for (int i = 0; i < nodes.length; i++) {
            if (marks.Ă(nodes[i])) {
               // Only the first marked node is moved to the front, and any later marks are
               // ignored.
               starts.add(0, nodes[i]);
               break;
            }
         }
      }
      return starts;
   }
}

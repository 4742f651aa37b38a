/*
 * Runs a radial tree layouter on a graph with the component stage off and automatic radius on.
 * When a root is set and ā maps it to a node, that node is passed to Ą with 0, 0 and bracketed by
 * Ć and ć around the run. A value derived from node extents and the radius is passed to Ƴ. When an
 * order is set, a sequencer replays the node list as it was before the run, and ZA.Ć is applied
 * after the layouter finishes.
 */
package y.G.I.B;

import y.G.ZA;
import y.G.mA;

class RadialTreeLayout extends i {
   private final y.G.U.H layouter = new y.G.U.H();
   private double radius;
   private y.A.V root;

   RadialTreeLayout() {
      this.layouter.setComponentStageEnabled(false);
      this.layouter.setAutomaticRadius(true);
   }

   public double getRadius() {
      return this.radius;
   }

   public void setRadius(double radius) {
      this.radius = radius;
   }

   public y.A.V getRoot() {
      return this.root;
   }

   public void setRoot(y.A.V root) {
      this.root = root;
   }

   private static double halfExtent(mA graph, y.A.V node) {
      return f.ā(graph, node) * 0.5D;
   }

   protected void ā(mA graph) {
      y.A.V realRoot = this.root == null ? null : this.ā(this.root);
      if (realRoot != null) {
         graph.Ą(realRoot, 0.0D, 0.0D);
         graph.Ć(realRoot);
         double min_r = 0.0D;

         for(y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
            min_r = Math.max(min_r, halfExtent(graph, nodes.ĉ()));
         }

         // Example: a widest half extent of 20, a root half extent of 15 and a radius of 50 give
         // 85.
         this.layouter.Ƴ(min_r + halfExtent(graph, realRoot) + this.radius);
      }

      if (this.getOrder() != null) {
         // The node list is captured once, before the layout, and the sequencer returns a cursor
         // over that same list on every call.
         y.A.W nodes = new y.A.W(graph.Ď());
         this.layouter.setSequencer(new y.F.m() {
            public y.A.F ā(y.A.E pg) {
               return nodes.Ƙ();
            }
         });
      }

      // The radius is truncated to an int here, so 12.7 becomes 12.
      this.layouter.ř((int)this.radius);
      this.layouter.Ă(graph);
      if (realRoot != null) {
         graph.ć(realRoot);
      }

      ZA.Ć(graph);
   }
}

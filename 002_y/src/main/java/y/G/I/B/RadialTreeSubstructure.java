/*
 * Provides a substructure whose layout runs an l built from the outer instance's Ě and ę. The root
 * comes from the outer ā and is offered to l as a matcher stored on the graph under the key
 * "RadialTreeSubstructure.TREE_ROOT", which is removed again after the run.
 */
package y.G.I.B;

import y.G.mA;

class RadialTreeSubstructure extends V {
   RadialTreeSubstructure(y.A.W nodeIDs, mA levelView, double translateX, double translateY, boolean finalLayout) {
      super(nodeIDs, levelView, translateX, translateY, finalLayout);
   }

   i Ć() {
      return new RootedTreeLayout();
   }

   class RootedTreeLayout extends i {
      protected void ā(mA graph) {
         y.A.V root = RadialTreeSubstructure.this.ā(graph, this);
         graph.ā("RadialTreeSubstructure.TREE_ROOT", new RootMatcher(root));
         (new l(RadialTreeSubstructure.this.Ě, RadialTreeSubstructure.this.ę)).Ă(graph);
         graph.ą("RadialTreeSubstructure.TREE_ROOT");
      }
   }

   private static final class RootMatcher extends y.E.D_2 {
      private final y.A.V root;

      RootMatcher(y.A.V root) {
         this.root = root;
      }

      public boolean Ă(Object object) {
         // Matches by equals against the chosen root, so only that node returns true; a null
         // object throws.
         return object.equals(this.root);
      }
   }
}

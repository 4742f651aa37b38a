package y.G.O;

/**
 * Finds the root node selected for a tree layout.
 */
final class r {
   private r() {
   }

   /**
    * Returns the first node that the data provider registered under the key marks with true, or
    * null if there is no provider or no marked node.
    */
   static y.A.V ā(y.A.E graph, Object key) {
      y.A.L selected = graph.Ă(key);
      if (selected == null) {
         return null;
      }
      for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         if (selected.Ă(nodes.ĉ())) {
            return nodes.ĉ();
         }
      }
      return null;
   }
}

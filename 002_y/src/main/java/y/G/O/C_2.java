package y.G.O;

import y.G.mA;

/**
 * Finds where the members of a group of nodes that share their parents are placed.
 */
final class C_2 {
   private C_2() {
   }

   /**
    * Returns the placement of the given member of the group below <code>root</code>: the point the
    * provider holds for it if there is one, otherwise the current location (upper left corner) of
    * the node in the graph.
    */
   static y.I.O ā(y.A.V node, y.A.V root, mA graph, Y.B_2 shape, y.A.L provider, SubtreeHelper helper) {
      // Without a provider, or when its value is not a point, the location in the graph is used.
      Object placement = provider != null ? provider.Ą(node) : null;
      if (placement instanceof y.I.O) {
         return (y.I.O) placement;
      }
      return graph.ē(node);
   }
}

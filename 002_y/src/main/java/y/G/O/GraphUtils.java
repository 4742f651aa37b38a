/*
 * Two static graph helpers: one collects the nodes reached from a root by following out-edges, the
 * other finds the first node for which a keyed graph map's boolean lookup is true.
 */
package y.G.O;

class GraphUtils {
   private GraphUtils() {
   }

   static y.A.W collectDescendants(y.A.V root) {
      y.A.W pending = new y.A.W(root);
      y.A.W result = new y.A.W();

      while(!pending.isEmpty()) {
         y.A.V node = pending.ƙ();
         result.đ(node);
         y.A.X edges = node.outEdges();

         while(edges.ă()) {
            y.A.J edge = edges.ċ();
            pending.đ(edge.target());
            edges.Ă();
            if (c.Ħ != 0) {
               break;
            }

            if (c.Ħ != 0) {
               break;
            }
         }

         if (c.Ħ != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Returns null both when the graph has no map under the key and when no node matches, so a
    * caller cannot tell the two cases apart.
    */
   static y.A.V findNode(y.A.E graph, Object key) {
      y.A.L map = graph.Ă(key);
      if (map != null) {
         y.A.F nodes = graph.Ď();

         do {
            if (!nodes.ă()) {
               return null;
            }

            y.A.V node = nodes.ĉ();
            if (map.Ă(node)) {
               return node;
            }

            nodes.Ă();
         } while (c.Ħ == 0);
      }

      return null;
   }
}

package y.G.Q.A;

import y.A.A_2;
import y.A.F;
import y.A.K;
import y.A.X;
import y.G.mA;

/**
 * Runs a layerer that numbers the layers of the nodes ({@link y.G.Q.I}) as a step that fills a
 * sequence of layers ({@link t}). The edges the layerer reverses are turned back afterwards, so
 * the graph keeps its edge directions.
 */
public class BA implements wA {
   private final y.G.Q.I layerer;

   public BA(y.G.Q.I layerer) {
      this.layerer = layerer;
   }

   /**
    * Appends the layers found by the layerer behind the existing layers and puts every node into
    * its layer.
    */
   public void ā(mA graph, t layers, l data) {
      K layerMap = graph.ē();
      A_2 reversedEdges = new A_2();
      try {
         int count = layerer.ā(graph, layerMap, reversedEdges);
         // The reversed edges are turned back before any node is placed, so the graph leaves this
         // step with its original edge directions.
         for (X edges = reversedEdges.ƕ(); edges.ă(); edges.Ă()) {
            graph.Ą(edges.ċ());
         }
         // New layers go behind the existing ones: with 3 layers already there and a count of 2,
         // the layerer's layers 0 and 1 become layers 3 and 4.
         int first = layers.Ă();
         for (int i = 0; i < count; i++) {
            layers.ā((byte) 0, first + i);
         }
         for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
            int layer = layerMap.ā(nodes.ĉ());
            layers.Ă(first + layer).ā(nodes.ĉ());
         }
      } finally {
         // The node map taken from the graph at the start is handed back to it even when the
         // layerer throws.
         graph.ā(layerMap);
      }
   }
}

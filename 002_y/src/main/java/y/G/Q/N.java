/*
 * Layers a graph in up to three passes over one node map. The longest-path pass gives each node
 * one more than the highest rank among its in-neighbors. The edges returned by U.ā are then
 * appended to the reversed-edge list. Depending on the policy, nodes are then pushed down towards
 * their successors, and for TIGHT_TREE the ranks are finally recomputed by y.F.O.ā with self-loops
 * hidden. ā returns the number of layers. rankingPolicy is the only state kept between calls.
 */
package y.G.Q;

import y.A.A_2;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.V;
import y.A.W;
import y.G.mA;

/**
 * Assigns the layers of the nodes by their longest path from a source: every node lies one layer
 * below the lowest of its predecessors. Edges that still point upwards afterwards are reversed.
 * The layering is then improved by the re-ranking policy.
 */
public class N implements I {
   /** Re-ranking policy: the longest path layers are kept. */
   public static final byte NO_RERANKING = 0;
   /** Re-ranking policy: nodes with room below them move down towards their successors. */
   public static final byte DOWN_SHIFT = 1;
   /** Re-ranking policy: down shift, then the total length of the edges is minimized. */
   public static final byte TIGHT_TREE = 2;

   private byte rankingPolicy = NO_RERANKING;

   public N() {
   }

   /** Sets the re-ranking policy, {@link #NO_RERANKING}, {@link #DOWN_SHIFT} or {@link #TIGHT_TREE}. */
   public void đ(byte policy) {
      // Only the three constants are accepted. Any other byte throws and leaves the policy as it
      // was.
      if (policy != NO_RERANKING && policy != DOWN_SHIFT && policy != TIGHT_TREE) {
         throw new IllegalArgumentException("Unknown ranking policy: " + policy);
      }
      this.rankingPolicy = policy;
   }

   public int ā(mA graph, K layerMap, A_2 reversedEdges) {
      // When graph.Ę() holds, the map and the list are left untouched and 0 layers are reported.
      if (graph.Ę()) {
         return 0;
      }
      int count = assignLongestPathLayers(graph, layerMap);
      // Entries already in reversedEdges stay, and the new ones are added after them.
      reversedEdges.addAll(U.ā(graph, layerMap));
      if (rankingPolicy == DOWN_SHIFT || rankingPolicy == TIGHT_TREE) {
         // count is the layer count here, so balanceLayers gets one more than the highest rank as
         // its bound.
         balanceLayers(graph, layerMap, count);
      }
      if (rankingPolicy == TIGHT_TREE) {
         count = assignSimplexLayers(graph, layerMap);
      }
      return count;
   }

   // Returns the number of layers used; nodes come in reverse DFS completion order, so on an
   // acyclic graph every predecessor is ranked before its successors.
   private int assignLongestPathLayers(mA graph, K layerMap) {
      W sorted = y.F.TopologicalSort.dfsSortedNodes(graph);
      for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         // -1 marks a node as unranked. An in-neighbor still at -1 when its target is reached does
         // not raise the target's rank.
         layerMap.ā(nodes.ĉ(), -1);
      }
      int headRank = 0;
      V[] order = sorted.ƚ();
      for (int i = order.length - 1; i >= 0; i--) {
         V node = order[i];
         // Example: in-neighbors at ranks 0 and 2 give rank 3, and a node with no in-edges gets 0.
         int maxSourceRank = -1;
         for (J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
            maxSourceRank = Math.max(maxSourceRank, layerMap.ā(e.source()));
         }
         layerMap.ā(node, maxSourceRank + 1);
         headRank = Math.max(headRank, maxSourceRank + 1);
      }
      // The highest rank plus one, so ranks 0 to 3 give 4 layers.
      return headRank + 1;
   }

   // Moves nodes with room below them towards their nearest successor, lowest layers first; only
   // nodes with at least as many outgoing as incoming edges move.
   private void balanceLayers(mA graph, K layerMap, int headRank) {
      // One list more than needed, because every rank is at most headRank - 1 when headRank is the
      // layer count.
      W[] layers = new W[headRank + 1];
      for (int r = 0; r <= headRank; r++) {
         layers[r] = new W();
      }
      for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         layers[layerMap.ā(nodes.ĉ())].add(nodes.ĉ());
      }
      // Higher ranks come first, so a node's successors are settled before the node itself is
      // considered. The lists reflect the ranks from before any move.
      for (int r = headRank - 1; r >= 0; r--) {
         for (F nodes = layers[r].Ƙ(); nodes.ă(); nodes.Ă()) {
            V node = nodes.ĉ();
            // Sinks and nodes with more in-edges than out-edges stay where they are.
            if (node.outDegree() == 0 || node.outDegree() < node.inDegree()) {
               continue;
            }
            int maxRank = headRank;
            for (J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
               maxRank = Math.min(maxRank, layerMap.ā(e.target()));
            }
            // A node moves to one rank above its nearest successor, and only downwards. For
            // example, rank 1 with the nearest successor at rank 4 becomes rank 3.
            if (maxRank > layerMap.ā(node) + 1) {
               layerMap.ā(node, maxRank - 1);
            }
         }
      }
   }

   // Minimizes the total length of the edges, keeping every edge at least one layer long;
   // self-loops take no part. Returns the number of layers.
   private int assignSimplexLayers(mA graph, K layerMap) {
      y.E.a hider = new y.E.a(graph);
      try {
         J[] edges = graph.Đ();
         for (int i = 0; i < edges.length; i++) {
            if (edges[i].isSelfLoop()) {
               // Self-loops go to hider.ă before y.F.O.ā runs, and hider.Ċ in the finally block
               // runs even when that call throws.
               hider.ă(edges[i]);
            }
         }
         return y.F.O.ā(graph, layerMap, null, null);
      } finally {
         hider.Ċ();
      }
   }
}

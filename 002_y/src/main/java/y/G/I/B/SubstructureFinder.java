/*
 * Splits a graph into node sets that qualify as substructures and wraps each set in a substructure
 * chosen by the parallel style: 1 gives D_2, 2 gives __, and any other value gives
 * RadialTreeSubstructure. splitIntoParts narrows the graph through the unhider and records node
 * degrees. Then, for each layer key, it moves negative-weight edges aside, either takes the whole
 * graph as one part or decomposes it with RA or extractChains, and restores those edges. Stars and
 * simple chains are dropped from the collected parts, and the degree map, adapter and unhider are
 * handed back before the array is returned.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import y.E.v;
import y.F.RA;
import y.G.mA;

class SubstructureFinder extends m {
   SubstructureFinder(y.G.I.E adapter, y.A.K callback) {
      super(adapter, callback);
      // Ď is the minimum part size and also bounds the early exit in splitIntoParts.
      this.Ď = adapter.getParallelMinimumSize();
   }

   List Ă(mA graph) {
      y.A.W[] components = this.splitIntoParts(graph);
      List substructures = new ArrayList();

      for(int i = 0; i < components.length; ++i) {
         // Both offsets come from f, the second per component, and every substructure is created
         // with its final-layout flag set.
         double xDiff = f.ā(this.ċ);
         double yDiff = f.ā(this.ċ, graph, components[i], true);
         V substructure;
         if (this.ċ.getParallelStyle() == 1) {
            substructure = new D_2(components[i], graph, xDiff, yDiff, true);
         } else if (this.ċ.getParallelStyle() == 2) {
            substructure = new __(components[i], graph, xDiff, yDiff, true);
         } else {
            substructure = new RadialTreeSubstructure(components[i], graph, xDiff, yDiff, true);
         }

         substructures.add(substructure);
      }

      return substructures;
   }

   private y.A.W[] splitIntoParts(mA graph) {
      y.A.b result = new y.A.b();
      // When Ć is below Ď or Ċ is below Ď - 1, an empty array is returned; for example, Ď = 4
      // needs Ć of at least 4 and Ċ of at least 3.
      if (graph.Ć() >= this.Ď && graph.Ċ() >= this.Ď - 1) {
         y.G.S.N simpleAdapter = new y.G.S.N(graph);
         y.E.a unhider = new y.E.a(graph);
         y.A.W nodes = new y.A.W();

         y.A.F nodeCursor;
         for(nodeCursor = graph.Ď(); nodeCursor.ă(); nodeCursor.Ă()) {
            y.A.V node = nodeCursor.ĉ();
            if (simpleAdapter.Ă(node)) {
               nodes.add(node);
            }
         }

         unhider.ā(nodes);

         for(y.A.X edgeCursor = graph.ą(); edgeCursor.ă(); edgeCursor.Ă()) {
            y.A.J edge = edgeCursor.ċ();
            // An edge goes to the unhider when its two ends differ in the adapter's ă value, or
            // when this finder's ā rejects the pair.
            if (simpleAdapter.ă(edge.source()) != simpleAdapter.ă(edge.target()) || !this.ā(edge.source(), edge.target())) {
               unhider.ă(edge);
            }
         }

         y.A.K degrees = graph.ē();
         // Degrees are recorded before the node pass below and the per-layer steps, so a later
         // difference between a node's degree and its stored value shows that its edges changed
         // after this point.
         this.storeDegrees(graph, degrees);

         for(nodeCursor = graph.Ď(); nodeCursor.ă(); nodeCursor.Ă()) {
            y.A.V node = nodeCursor.ĉ();
            if (!this.Ă(node)) {
               unhider.Ă(node);
            }
         }

         // Edge weights come from the graph under the adapter key व and may be null, in which case
         // every layer counts as all-zero.
         y.A.L edgeWeights = graph.Ă(y.G.I.E.व);
         List layers = this.groupByKey(graph);
         v removeddgeHiders = null;
         if (layers.size() > 1) {
            removeddgeHiders = new v(graph, this.ć);
         }

         for(Object layerNr : layers) {
            if (removeddgeHiders != null) {
               // The key is handed to v's ā before the graph is examined, so the rest of the
               // iteration sees the graph as that call leaves it.
               removeddgeHiders.ā(layerNr);
            }

            y.A.A_2 negativeEdges = new y.A.A_2();
            boolean[] edgeInfo = this.prepareEdges(graph, edgeWeights, negativeEdges);
            boolean zeroEdgesOnly = edgeInfo[0];
            boolean mixedEdges = edgeInfo[1];
            int nodeNr = 0;
            int degree = 0;
            boolean singlePart = false;
            // The whole graph becomes one part only when no degree has changed since storeDegrees
            // and RA accepts the graph for this weight case; nodeNr then holds the node count and
            // degree holds Ď, so the part is kept only if the graph has at least Ď nodes.
            if (allDegreesMatch(graph.Ď(), degrees) && shouldCheck(graph, edgeInfo)) {
               nodeNr = graph.Ć();
               degree = this.Ď;
               singlePart = true;
            }

            if (!singlePart) {
               // nodes that lost edges while hiding get linked to two auxiliary nodes during decomposition
               y.A.W addednodes = new y.A.W();
               y.A.V auxNode = null;
               y.A.V auxNode2 = null;

               for(nodeCursor = graph.Ď(); nodeCursor.ă(); nodeCursor.Ă()) {
                  y.A.V node = nodeCursor.ĉ();
                  nodeNr = node.degree();
                  degree = degrees.ā(node);
                  // Example: a node stored with degree 3 that now has degree 2 is linked to both
                  // auxiliary nodes; the pair is created once per layer and joined by its own
                  // edge, so every such node shares it.
                  if (nodeNr != degree) {
                     if (auxNode == null) {
                        auxNode = graph.ć();
                        addednodes.add(auxNode);
                        auxNode2 = graph.ć();
                        addednodes.add(auxNode2);
                        graph.ā(auxNode, auxNode2);
                     }

                     graph.ā(node, auxNode);
                     graph.ā(node, auxNode2);
                  }
               }

               result.addAll(collectParts(graph, edgeWeights, zeroEdgesOnly, mixedEdges, this.Ď));

               // Auxiliary nodes exist only in this branch, and they are passed to graph.ă before
               // the negative edges are restored.
               y.A.F auxNodeCursor = addednodes.Ƙ();
               while(auxNodeCursor.ă()) {
                  graph.ă(auxNodeCursor.ĉ());
                  auxNodeCursor.Ă();
               }
            } else if (nodeNr >= degree) {
               result.add(new y.A.W(graph.Ď()));
            }

            this.restoreEdges(graph, negativeEdges);
         }

         y.A.I partIt = result.Ɔ();

         while(partIt.ă()) {
            y.A.W part = (y.A.W)partIt.Ą();
            // The star and chain filter runs once, over the parts from all layers, and removes
            // entries through the iterator.
            if (isStar(part) || isSimpleChain(part)) {
               result.Ă(partIt);
            }

            partIt.Ă();
         }

         if (removeddgeHiders != null) {
            removeddgeHiders.Ĉ();
         }

         graph.ā(degrees);
         simpleAdapter.Ă();
         unhider.Ċ();
         return (y.A.W[])result.toArray(new y.A.W[0]);
      } else {
         return new y.A.W[0];
      }
   }

   private static boolean isStar(y.A.W part) {
      // The first edge of the graph that Ɨ returns picks the candidate center: its source if that
      // source has more than one neighbor in the part, otherwise its target. The part counts as a
      // star when the center has a neighbor for every other member, so 5 nodes need 4. A part
      // without edges is never a star.
      y.A.J edge = part.Ɨ().edges().ċ();
      if (edge == null) {
         return false;
      } else {
         y.A.V source = edge.source();
         y.A.V target = edge.target();
         HashSet partSet = new HashSet(part);
         y.A.V rootNode;
         if (countNeighborsIn(source, partSet) > 1) {
            rootNode = source;
         } else {
            rootNode = target;
         }

         int neighbourCountA = countNeighborsIn(rootNode, partSet);
         return neighbourCountA == part.size() - 1;
      }
   }

   private static int countNeighborsIn(y.A.V node, Set set) {
      int counter = 0;

      for(y.A.X edgesCursor = node.edges(); edgesCursor.ă(); edgesCursor.Ă()) {
         y.A.J edge = edgesCursor.ċ();
         // Self-loops are skipped, and each parallel edge counts separately, so two edges to the
         // same member count as 2.
         if (!edge.isSelfLoop() && set.contains(edge.opposite(node))) {
            ++counter;
         }
      }

      return counter;
   }

   /**
    * Passes only when exactly two members have one neighbor inside the part and all others have
    * two; for example, a-b-c gives 1, 2, 1. A count of 0 or above 2 fails at once.
    */
   private static boolean isSimpleChain(y.A.W part) {
      HashSet partSet = new HashSet(part);
      int leafCount = 0;
      y.A.F nodesCursor = part.Ƙ();

      while(nodesCursor.ă()) {
         y.A.V node = nodesCursor.ĉ();
         int rank = countNeighborsIn(node, partSet);
         if (rank == 1) {
            ++leafCount;
         } else if (rank != 2) {
            return false;
         }

         nodesCursor.Ă();
      }

      return leafCount == 2;
   }

   private void storeDegrees(y.A.E graph, y.A.K degrees) {
      y.A.F nodes = graph.Ď();

      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         degrees.ā(node, node.degree());
         nodes.Ă();
      }

   }

   /**
    * Keys come from ć in first-seen order; with no ć the list holds a single null key, so the
    * layer loop runs once and no v is created.
    */
   private List groupByKey(y.A.E graph) {
      List keys = new ArrayList();
      if (this.ć == null) {
         keys.add((Object)null);
         return keys;
      } else {
         Set keyset = new HashSet();
         y.A.F nodes = graph.Ď();

         while(nodes.ă()) {
            y.A.V node = nodes.ĉ();
            Object layer = this.ć.Ą(node);
            if (keyset.add(layer)) {
               keys.add(layer);
            }

            nodes.Ă();
         }

         return keys;
      }
   }

   /**
    * Returns {zeroEdgesOnly, mixedEdges}, which is {true, false} when there is no weight map.
    * Example: weights 0, 2 and -1 give {false, true}, and the -1 edge is passed to graph.Ą and
    * recorded in negativeEdges.
    */
   private boolean[] prepareEdges(y.A.E graph, y.A.L edgeWeights, y.A.A_2 negativeEdges) {
      boolean zeroEdgesOnly = true;
      boolean mixedEdges = false;
      if (edgeWeights != null) {
         boolean hasZeroEdges = false;

         for(y.A.X edgesCursor = graph.ą(); edgesCursor.ă(); edgesCursor.Ă()) {
            y.A.J edge = edgesCursor.ċ();
            double value = edgeWeights.ă(edge);
            if (value != 0.0D) {
               zeroEdgesOnly = false;
               if (value < 0.0D) {
                  graph.Ą(edge);
                  negativeEdges.add(edge);
               }
            } else {
               hasZeroEdges = true;
            }
         }

         mixedEdges = hasZeroEdges && !zeroEdgesOnly;
      }

      return new boolean[]{zeroEdgesOnly, mixedEdges};
   }

   /**
    * Consumes the given cursor; a single node whose degree differs from its stored value yields
    * false.
    */
   private static boolean allDegreesMatch(y.A.F nodes, y.A.L degrees) {
      while(nodes.ă()) {
         y.A.V node = nodes.ĉ();
         int exD = degrees.ā(node);
         if (exD != node.degree()) {
            return false;
         }

         nodes.Ă();
      }

      return true;
   }

   /**
    * All-zero weights are tested with RA.Ċ and purely nonzero weights with RA.Ĉ; mixed weights
    * never allow the single-part shortcut.
    */
   private static boolean shouldCheck(y.A.E graph, boolean[] edgeInfo) {
      boolean zeroEdgesOnly = edgeInfo[0];
      boolean mixedEdges = edgeInfo[1];
      boolean doCheck = false;
      if (zeroEdgesOnly) {
         doCheck = RA.Ċ(graph);
         return doCheck;
      }

      if (!mixedEdges) {
         doCheck = RA.Ĉ(graph);
      }

      return doCheck;
   }

   /**
    * Mixed weights go to extractChains. Otherwise all-zero weights split with RA.ċ and nonzero
    * weights with RA.ą, and only components of at least minSize nodes are kept.
    */
   private static List collectParts(y.A.E graph, y.A.L edgeWeights, boolean zeroEdgesOnly, boolean mixedEdges, int minSize) {
      y.A.b result = new y.A.b();
      boolean doDecompose = !zeroEdgesOnly && !mixedEdges;
      if (!zeroEdgesOnly && !doDecompose) {
         result.addAll(extractChains(graph, edgeWeights, minSize));
      } else {
         y.A.W[] components;
         if (zeroEdgesOnly) {
            components = RA.ċ(graph);
         } else {
            components = RA.ą(graph);
         }

         for(int i = 0; i < components.length; ++i) {
            if (components[i].size() >= minSize) {
               result.add(components[i]);
            }
         }
      }

      return result;
   }

   /**
    * Builds chains in two passes over leaves, using arrays indexed by node index, so every index
    * must be below Ć. The first pass follows weighted edges from a leaf to the source of its edge,
    * and the second follows zero-weight edges stored in the edges map.
    */
   private static List extractChains(y.A.E graph, y.A.L edgeWeights, int minSize) {
      List result = new ArrayList();
      y.A.W[] chainMap = new y.A.W[graph.Ć()];
      y.A.W[] cpMap = new y.A.W[graph.Ć()];
      int[] chainCounter = new int[graph.Ć()];
      int[] cpCounter = new int[graph.Ć()];
      y.A.W chains = new y.A.W();
      y.A.W cps = new y.A.W();
      HashSet cnodes = new HashSet();
      y.A.K edges = graph.ē();

      // leaves reached by a weighted edge start the first pass
      y.A.F nodes;
      for(nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         y.A.V node = nodes.ĉ();
         if (node.degree() == 1) {
            y.A.J edge = node.edges().ċ();
            if (!isZeroWeight(edge, edgeWeights) && edge.target() == node) {
               chains.add(node);
               chainMap[node.index()] = new y.A.W();
            }
         }
      }

      while(!chains.isEmpty()) {
         y.A.V chainStart = chains.ƙ();
         y.A.V cp = chainStart.firstInEdge().source();
         int idx = cp.index();
         if (chainMap[idx] == null) {
            chainMap[idx] = new y.A.W();
         }

         y.A.W chain = chainMap[idx];
         chain.add(chainStart);
         // Every queued node already has a chainMap entry, because leaves get an empty list in the
         // first loop and promoted nodes hold the list they collected, so whole subtrees move
         // upward.
         chain.ā(chainMap[chainStart.index()]);
         ++chainCounter[idx];
         // Example: a node of degree 3 whose single in-edge is weighted is queued after its two
         // other neighbors have reported, and it carries both of their lists.
         if (chainCounter[idx] == cp.degree() - 1 && cp.inDegree() == 1 && !isZeroWeight(cp.firstInEdge(), edgeWeights)) {
            chains.ĕ(cp);
         }
      }

      HashSet checkedCPs = new HashSet();

      // collect the weighted chains and start the second pass at leaves reached by a zero-weight edge
      for(nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         y.A.V node = nodes.ĉ();
         y.A.W chain = chainMap[node.index()];
         if (chain != null) {
            // A chain is kept when its members plus the head reach minSize, and the head is then
            // added through Ē; checkedCPs keeps a head from being used again in the later
            // collection loop.
            if (chain.size() + 1 >= minSize && !checkedCPs.contains(node)) {
               checkedCPs.add(node);
               chain.Ē(node);
               result.add(chain);
            }
         } else if (node.degree() == 1) {
            y.A.J edge = node.edges().ċ();
            // The second pass starts only at leaves whose zero-weight edge leads to a node with no
            // first-pass chain, and it stores that edge so the next node can be found without
            // regard to direction.
            if (isZeroWeight(edge, edgeWeights) && chainMap[edge.opposite(node).index()] == null) {
               cps.add(node);
               cpMap[node.index()] = new y.A.W();
               cnodes.add(node);
               edges.ā(node, edge);
            }
         }
      }

      while(!cps.isEmpty()) {
         y.A.V chainStart = cps.ƙ();
         y.A.V cp = ((y.A.J)edges.Ą(chainStart)).opposite(chainStart);
         int idx = cp.index();
         if (cpMap[idx] == null) {
            cpMap[idx] = new y.A.W();
         }

         y.A.W chain = cpMap[idx];
         chain.add(chainStart);
         chain.ā(cpMap[chainStart.index()]);
         ++cpCounter[idx];
         // Once all but one of cp's edges have reported, cp moves on along its zero-weight edges
         // to nodes that are neither already seen nor part of a first-pass chain; if there is no
         // such edge, its chain stays where it is.
         if (cpCounter[idx] == cp.degree() - 1) {
            boolean found = false;
            y.A.X edges2 = cp.edges();

            while(edges2.ă()) {
               y.A.J edge = edges2.ċ();
               y.A.V opposite = edge.opposite(cp);
               if (!cnodes.contains(opposite) && chainMap[opposite.index()] == null && isZeroWeight(edge, edgeWeights)) {
                  found = true;
                  edges.ā(cp, edge);
               }

               edges2.Ă();
            }

            if (found) {
               cps.ĕ(cp);
               cnodes.add(cp);
            }
         }
      }

      for(nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
         y.A.V node = nodes.ĉ();
         y.A.W chain = cpMap[node.index()];
         // Second-pass chains follow the same size rule and head check as those from the first
         // pass.
         if (chain != null && chain.size() + 1 >= minSize && !checkedCPs.contains(node)) {
            checkedCPs.add(node);
            chain.Ē(node);
            result.add(chain);
         }
      }

      // The node map from graph.ē is handed back through graph.ā, just as splitIntoParts does with
      // its degree map.
      graph.ā(edges);
      return result;
   }

   /**
    * Passes each recorded negative edge to graph.Ą a second time, matching prepareEdges, and runs
    * after every layer whichever branch was taken.
    */
   private void restoreEdges(y.A.E graph, y.A.A_2 negativeEdges) {
      for(y.A.X edgesCursor = negativeEdges.ƕ(); edgesCursor.ă(); edgesCursor.Ă()) {
         graph.Ą(edgesCursor.ċ());
      }

   }

   /**
    * Only exactly 0.0 counts as zero. The weight map is non-null here, because extractChains is
    * reached only for mixed weights, which require a map.
    */
   private static boolean isZeroWeight(y.A.J edge, y.A.L edgeWeights) {
      return edgeWeights.ă(edge) == 0.0D;
   }
}

/*
 * Gives a planar embedding an upward orientation. planarize orders the nodes and planarizes them
 * through a crossing-cost map that makes preferred edges costly to cross. It then turns every edge
 * without a direction into a directed one according to the node order. Optionally it links
 * consecutive nodes with extra edges and checks that only the first node lacks in-edges and only
 * the last lacks out-edges. Between those two optional steps it builds each node's cyclic edge
 * order and picks the outer face. Edge directions live in the shared UpwardInformation, which must
 * be set before planarize and is read back through an inner provider.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * In direction values, 1 marks an edge whose source comes before its target in the node order, and
 * 2 marks the opposite. Edges with 0 get 1 or 2 in collectForwardEdges.
 */
class UpwardAssigner extends PlanarGraphTransformer implements UpwardAssignment {
   /**
    * When true, addBridgeEdges works out which nodes are sources and sinks. When false, every node
    * counts as both, so a bridge goes before every node that has no recorded in-edge.
    */
   private boolean checkEndpoints = true;
   private UpwardInformation upwardInfo;
   /**
    * Holds the bridge edges from addBridgeEdges. The list is created once in the constructor, and
    * each planarize call appends to it.
    */
   private EdgeList virtualEdges;
   /**
    * Stays null until collectForwardEdges runs. It then holds the edges whose direction was 0 when
    * planarize started.
    */
   private EdgeList forwardEdges;
   private IDataProvider upwardProvider;
   private boolean postProcessing = false;
   private boolean collectEdges = false;
   /**
    * Edges for which this answers true get a crossing cost of 1000 instead of 1 in
    * CrossingCostEdgeMap.
    */
   protected IDataProvider preferenceMap;

   public UpwardAssigner() {
      this.upwardInfo = null;
      this.preferenceMap = null;
      this.virtualEdges = new EdgeList();
      this.setPostProcessing(true);
      this.setCollectEdges(true);
      this.preferenceMap = new UpwardAssigner.FalseBoolProvider();
      // The sorter gets the default always-false provider here. planarize hands it the current map
      // again, so a map given later through setPreferenceMap also reaches the sorter.
      this.sortingHelper = new EdgeOrderSorter();
      ((EdgeOrderSorter)this.sortingHelper).setPreferenceProvider(this.preferenceMap);
   }

   public boolean getPostProcessing() {
      return this.postProcessing;
   }

   public void setPostProcessing(boolean postProcessing) {
      this.postProcessing = postProcessing;
   }

   public boolean getCollectEdges() {
      return this.collectEdges;
   }

   public void setCollectEdges(boolean collectEdges) {
      this.collectEdges = collectEdges;
   }

   @Override
   public EdgeList getVirtualEdges() {
      // initialized is set only at the end of planarize, so calling this earlier fails.
      if (this.initialized) {
         return this.virtualEdges;
      } else {
         throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
      }
   }

   @Override
   public Node getFirstNode() {
      if (this.initialized) {
         return this.firstNode;
      } else {
         throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
      }
   }

   @Override
   public Node getLastNode() {
      if (this.initialized) {
         return this.lastNode;
      } else {
         throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
      }
   }

   @Override
   public IEdgeCursor getForwardEdgeCursor() {
      // Returns null rather than failing when collectEdges was off or planarize has not run.
      return this.forwardEdges != null ? this.forwardEdges.edges() : null;
   }

   @Override
   public void setUpwardInformation(UpwardInformation upwardInfo) {
      this.upwardInfo = upwardInfo;
   }

   @Override
   public void setPreferenceMap(IEdgeMap preferenceMap) {
      this.preferenceMap = preferenceMap;
   }

   @Override
   public void planarize(PlanarInformation planarInformation) {
      this.planarInfo = planarInformation;
      this.graph = planarInformation.getGraph();
      // A graph with no nodes or no edges has nothing to orient. Only an empty planarizedEdges
      // list is set, and finish is not called.
      if (this.graph.nodeCount() != 0 && this.graph.edgeCount() != 0) {
         // The provider reads upwardInfo directly, so setUpwardInformation must come before
         // planarize.
         this.upwardProvider = new UpwardAssigner.UpwardDataProvider(this);
         this.sortingHelper.setGraph(this.graph);
         ((EdgeOrderSorter)this.sortingHelper).setUpwardProvider(this.upwardProvider);
         this.sortingHelper.setIterative(this.isIterative());
         ((EdgeOrderSorter)this.sortingHelper).setPreferenceProvider(this.preferenceMap);
         // Indexed by node.index() and filled by assignNodeOrder. validateEndpoints expects 1 on
         // the first node and nodeCount on the last.
         int[] orderNumbers = new int[this.graph.nodeCount()];
         UpwardAssigner.CrossingCostEdgeMap costMap = new UpwardAssigner.CrossingCostEdgeMap(this);
         Planarization planarization = new Planarization(this.graph, costMap);
         NodeList nodeOrder = this.assignNodeOrder(orderNumbers, planarization);
         planarization.compute(nodeOrder, orderNumbers);
         this.planarizedEdges = planarization.getPlanarizedEdges();
         INodeMap inEdgeMap = this.graph.createNodeMap();
         INodeMap outEdgeMap = this.graph.createNodeMap();
         this.assignLeftRightEdges(inEdgeMap, outEdgeMap, nodeOrder);
         // Forward edges are collected before bridges are added, so bridges, which already carry
         // direction 1, are not in the list. Every edge then has a direction before
         // sortIncidentEdges reads them through upwardProvider.
         if (this.collectEdges) {
            this.collectForwardEdges(orderNumbers);
         }

         if (this.postProcessing) {
            this.addBridgeEdges(inEdgeMap, outEdgeMap, nodeOrder, orderNumbers);
         }

         EdgeList firstEdges = new EdgeList(planarization.getFirstSubgraphEdges().iterator());
         EdgeList secondEdges = new EdgeList(planarization.getSecondSubgraphEdges().iterator());
         // Cleared so that sortIncidentEdges takes the first edge placed around startNode. The
         // outer face is then chosen from that edge.
         this.firstEdge = null;
         this.sortIncidentEdges(firstEdges, secondEdges, inEdgeMap, outEdgeMap, orderNumbers);
         this.graph.disposeNodeMap(inEdgeMap);
         this.graph.disposeNodeMap(outEdgeMap);
         // Faces follow the cyclic edge order, so they can only be computed after
         // sortIncidentEdges has reordered every node's edges.
         this.planarInfo.calcFaces();
         this.planarInfo.setOuterFace(this.planarInfo.faceOf(this.firstEdge));
         if (this.postProcessing) {
            this.validateEndpoints(orderNumbers);
         }

         this.initialized = true;
         this.finish();
      } else {
         this.planarizedEdges = new EdgeList();
         this.initialized = true;
      }

   }

   @Override
   protected void createReverseEdges() {
      EdgeList edges = new EdgeList(this.graph.getEdgeCursor());
      IEdgeCursor cursor = edges.edges();

      while(cursor.ok()) {
         Edge edge = cursor.edge();
         Edge reverse = this.planarInfo.createReverse(edge);
         // The reverse runs the other way, so 1 and 2 swap and 0 stays 0. Any other value leaves
         // the reverse without a direction.
         switch(this.upwardInfo.getDirection(edge)) {
         case 0:
            this.upwardInfo.setDirection(reverse, 0);
            break;
         case 1:
            this.upwardInfo.setDirection(reverse, 2);
            break;
         case 2:
            this.upwardInfo.setDirection(reverse, 1);
         }

         cursor.next();
      }

   }

   /**
    * Builds each node's cyclic order in four groups: bridge in-edge, first-subgraph edges sorted
    * by mis1Comparator, bridge out-edge, then second-subgraph edges sorted by mis2Comparator.
    * Every entry is the copy leaving the node, either the edge itself or its reverse. The same
    * pass picks the node's upward in- and out-edge.
    */
   @Override
   protected void sortIncidentEdges(EdgeList firstEdges, EdgeList secondEdges, INodeMap inEdgeMap, INodeMap outEdgeMap, int[] orderNumbers) {
      INodeMap firstEdgeLists = this.graph.createNodeMap();
      INodeMap secondEdgeLists = this.graph.createNodeMap();
      // Grouping runs before createReverseEdges, and the edge lists were built before it too, so
      // the groups hold only original edges.
      this.groupEdgesByNode(firstEdges, firstEdgeLists);
      this.groupEdgesByNode(secondEdges, secondEdgeLists);
      // Reverses must exist before the loop below calls getReverse.
      this.createReverseEdges();
      this.mis1Comparator.setOrderNumbers(orderNumbers);
      this.mis2Comparator.setOrderNumbers(orderNumbers);
      INodeCursor nodeCursor = this.graph.getNodeCursor();

      while(nodeCursor.ok()) {
         Node node = nodeCursor.node();
         EdgeList edgeOrder = new EdgeList();
         Edge inEdge = null;
         Edge outEdge = null;
         boolean inEdgeFixed = false;
         EdgeList firstList = (EdgeList)firstEdgeLists.get(node);
         if (firstList != null) {
            this.mis1Comparator.setCurrentNode(node);
            firstList.sort(this.mis1Comparator);
         }

         EdgeList secondList = (EdgeList)secondEdgeLists.get(node);
         if (secondList != null) {
            this.mis2Comparator.setCurrentNode(node);
            secondList.sort(this.mis2Comparator);
         }

         // A bridge into the node has the node as target, so its reverse is the copy that leaves
         // the node.
         Edge bridgeInEdge = (Edge)inEdgeMap.get(node);
         if (bridgeInEdge != null) {
            if (bridgeInEdge.source() == node) {
               edgeOrder.add(bridgeInEdge);
            } else {
               edgeOrder.add(this.planarInfo.getReverse(bridgeInEdge));
            }

            if (this.upwardProvider.getInt(bridgeInEdge) == 1) {
               inEdge = bridgeInEdge;
            } else if (this.upwardProvider.getInt(bridgeInEdge) == 2) {
               inEdge = this.planarInfo.getReverse(bridgeInEdge);
            }
         }

         if (firstList != null) {
            for(IEdgeCursor cursor = firstList.edges(); cursor.ok(); cursor.next()) {
               Edge edge = cursor.edge();
               if (edge.source() == node) {
                  edgeOrder.add(edge);
               } else {
                  edgeOrder.add(this.planarInfo.getReverse(edge));
               }

               // The bridge in-edge is never taken as firstEdge. Only edges from the later three
               // groups qualify.
               if (node == this.startNode && this.firstEdge == null) {
                  this.firstEdge = (Edge)edgeOrder.last();
               }

               // Picks the first edge pointing up into the node as inEdge and the first pointing
               // up out of it as outEdge. A direction-2 edge is flipped through its reverse, so
               // inEdge always ends at the node and outEdge always starts there.
               if (this.upwardProvider.getInt(edge) == 1) {
                  if (node == edge.target() && inEdge == null) {
                     inEdge = edge;
                  }

                  if (node == edge.source() && outEdge == null) {
                     outEdge = edge;
                  }
               } else if (this.upwardProvider.getInt(edge) == 2) {
                  if (node == edge.source() && inEdge == null) {
                     inEdge = this.planarInfo.getReverse(edge);
                  }

                  if (node == edge.target() && outEdge == null) {
                     outEdge = this.planarInfo.getReverse(edge);
                  }
               }
            }
         }

         // The bridge out-edge is only a fallback for outEdge when no first-subgraph edge already
         // supplied one.
         Edge bridgeOutEdge = (Edge)outEdgeMap.get(node);
         if (bridgeOutEdge != null) {
            if (bridgeOutEdge.source() == node) {
               edgeOrder.add(bridgeOutEdge);
               if (this.upwardProvider.getInt(bridgeOutEdge) == 1 && outEdge == null) {
                  outEdge = bridgeOutEdge;
               }
            } else {
               edgeOrder.add(this.planarInfo.getReverse(bridgeOutEdge));
               if (this.upwardProvider.getInt(bridgeOutEdge) == 2 && outEdge == null) {
                  outEdge = this.planarInfo.getReverse(bridgeOutEdge);
               }
            }

            if (node == this.startNode && this.firstEdge == null) {
               this.firstEdge = (Edge)edgeOrder.last();
            }
         }

         if (secondList != null) {
            IEdgeCursor cursor = secondList.edges();

            while(cursor.ok()) {
               Edge edge = cursor.edge();
               if (edge.source() == node) {
                  edgeOrder.add(edge);
               } else {
                  edgeOrder.add(this.planarInfo.getReverse(edge));
               }

               if (node == this.startNode && this.firstEdge == null) {
                  this.firstEdge = (Edge)edgeOrder.last();
               }

               // the first incoming edge of the second list replaces any earlier candidate
               if (this.upwardProvider.getInt(edge) == 1) {
                  if (outEdge == null && node == edge.source()) {
                     outEdge = edge;
                  }

                  if (node == edge.target() && !inEdgeFixed) {
                     inEdge = edge;
                     inEdgeFixed = true;
                  }
               } else if (this.upwardProvider.getInt(edge) == 2) {
                  if (outEdge == null && node == edge.target()) {
                     outEdge = this.planarInfo.getReverse(edge);
                  }

                  if (node == edge.source() && !inEdgeFixed) {
                     inEdge = this.planarInfo.getReverse(edge);
                     inEdgeFixed = true;
                  }
               }

               cursor.next();
            }
         }

         // inEdge ends at the node, so its reverse is stored, which leaves the node like every
         // entry of the cyclic order.
         this.upwardInfo.setInEdge(node, inEdge != null ? this.planarInfo.getReverse(inEdge) : null);
         this.upwardInfo.setOutEdge(node, outEdge);
         // sortOutEdges ranks the node's outgoing edges by their position in edgeOrder, which
         // fixes the cyclic embedding.
         this.edgeListComparator.setEdgeList(edgeOrder);
         node.sortOutEdges(this.edgeListComparator);
         nodeCursor.next();
      }

      this.graph.disposeNodeMap(firstEdgeLists);
      this.graph.disposeNodeMap(secondEdgeLists);
   }

   /**
    * Links consecutive nodes of the order with new edges running upward. For order A,B,C with a
    * single edge A->C, B is both source and sink. With no in-edges recorded, this adds A->B
    * because B is a source, and B->C because B is a sink.
    */
   private void addBridgeEdges(INodeMap inEdgeMap, INodeMap outEdgeMap, NodeList nodeOrder, int[] orderNumbers) {
      boolean[] isSource = new boolean[this.graph.nodeCount()];
      boolean[] isSink = new boolean[this.graph.nodeCount()];

      for(int i = 0; i < this.graph.nodeCount(); ++i) {
         isSource[i] = true;
         isSink[i] = true;
      }

      // An edge marks its lower-ordered end as no sink and its higher-ordered end as no source,
      // whichever way the edge points.
      if (this.checkEndpoints) {
         IEdgeCursor edgeCursor = this.graph.getEdgeCursor();

         while(edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            if (orderNumbers[edge.source().index()] < orderNumbers[edge.target().index()]) {
               isSource[edge.target().index()] = false;
               isSink[edge.source().index()] = false;
            } else {
               isSource[edge.source().index()] = false;
               isSink[edge.target().index()] = false;
            }

            edgeCursor.next();
         }
      }

      INodeCursor cursor = nodeOrder.nodes();
      // nodeOrder cannot be empty here, because planarize only gets this far when the graph has
      // nodes.
      Node node = cursor.node();
      cursor.next();

      while(cursor.ok()) {
         Node previous = node;
         node = cursor.node();
         // A node that already has a recorded in-edge gets no bridge. A new bridge overwrites
         // previous's entry in outEdgeMap.
         if (inEdgeMap.get(node) == null && (isSink[previous.index()] || isSource[node.index()])) {
            Edge edge = this.graph.createEdge(previous, node);
            // Marked as original so that the planar information handles it like an input edge. It
            // is also kept in virtualEdges so that it can be told apart.
            this.planarInfo.markAsOriginalEdge(edge);
            inEdgeMap.set(node, edge);
            outEdgeMap.set(previous, edge);
            this.upwardInfo.setDirection(edge, 1);
            this.virtualEdges.add(edge);
         }

         cursor.next();
      }

   }

   /**
    * Fails on the first node whose order number is not 1 but has no in-edge, or whose order number
    * is not nodeCount but has no out-edge. Degrees are read from the current graph, so bridges and
    * reverse edges count.
    */
   public void validateEndpoints(int[] orderNumbers) {
      int nodeCount = this.graph.nodeCount();
      INodeCursor nodeCursor = this.graph.getNodeCursor();
      // A single node is both first and last, so the check is skipped.
      if (nodeCursor.size() != 1) {
         while(nodeCursor.ok()) {
            Node node = nodeCursor.node();
            if (orderNumbers[node.index()] != 1 && node.inDegree() == 0) {
               throw new RuntimeException("Node " + node + " is an invalid source!");
            }

            if (orderNumbers[node.index()] != nodeCount && node.outDegree() == 0) {
               throw new RuntimeException("Node " + node + " is an invalid sink!");
            }

            nodeCursor.next();
         }

      }
   }

   /**
    * Gives every direction-0 edge the direction of the node order and records it. For example, a
    * source numbered 3 and a target numbered 5 get direction 1, while 5 and 3 get direction 2.
    */
   private void collectForwardEdges(int[] orderNumbers) {
      this.forwardEdges = new EdgeList();
      IEdgeCursor edgeCursor = this.graph.getEdgeCursor();

      while(edgeCursor.ok()) {
         Edge edge = edgeCursor.edge();
         if (this.upwardInfo.getDirection(edge) == 0) {
            this.forwardEdges.add(edge);
            if (orderNumbers[edge.source().index()] < orderNumbers[edge.target().index()]) {
               this.upwardInfo.setDirection(edge, 1);
            } else {
               this.upwardInfo.setDirection(edge, 2);
            }
         }

         edgeCursor.next();
      }

   }

   @Override
   public void finish() {
   }

   /**
    * Passes the planar crossing costs through, except that a cost of 1 becomes 1000 when
    * preferenceMap answers true for the edge.
    */
   private static final class CrossingCostEdgeMap extends EdgeMapAdapter {
      private final UpwardAssigner outer;

      public CrossingCostEdgeMap(UpwardAssigner outer) {
         this.outer = outer;
      }

      @Override
      public int getInt(Object edge) {
         int crossingCost = this.outer.planarInfo.getCrossingCost((Edge)edge);
         // With the default always-false preferences, a cost of 1 stays 1. A preferred edge with
         // cost 1 returns 1000, and a cost of 4 is returned as 4 either way.
         if (crossingCost == 1) {
            crossingCost = this.outer.preferenceMap.getBool(edge) ? 1000 : 1;
         }

         return crossingCost;
      }
   }

   /**
    * Exposes UpwardInformation directions as ints, so the sorter and sortIncidentEdges see updates
    * made during planarize at once.
    */
   private static final class UpwardDataProvider extends DataProviderAdapter {
      private final UpwardAssigner outer;

      public UpwardDataProvider(UpwardAssigner outer) {
         this.outer = outer;
      }

      @Override
      public int getInt(Object edge) {
         return this.outer.upwardInfo.getDirection((Edge)edge);
      }
   }

   /**
    * The default preference source. It makes no edge preferred, so crossing costs stay unchanged.
    */
   private static final class FalseBoolProvider extends DataProviderAdapter {
      public FalseBoolProvider() {
      }

      @Override
      public boolean getBool(Object key) {
         return false;
      }
   }
}

/*
 * Assigns layers to a graph's nodes under user constraints (same layer, at least some layers
 * before or after another node, top or bottom), which are gathered through ConstraintFactory. ā
 * builds a separate constraint graph whose nodes stand for groups of original nodes and merges
 * equal-layer and extra top/bottom nodes. It lets the delegate layer that graph with the original
 * edges, turns those edges into weighted split-node gadgets, and ranks the result with y.F.O.ā per
 * component. The representatives and nodeGroups maps tie original nodes to constraint nodes and
 * are valid only during one ā call. When unconstrained is still set and no edge-weight provider
 * exists, the delegate alone layers each component.
 */
package y.G.Q;

import java.util.HashMap;

import y.E.v;
import y.G.Q.A.BA;
import y.G.Q.A.t;
import y.G.Q.A.wA;
import y.G.RA;
import y.G.mA;
import y.G.y_2;

public class ConstraintLayerer implements I, wA {
   /**
    * Constraint-graph node that every TOP-constrained node is merged into; layerInternal gives it
    * layer -1.
    */
   private y.A.V topNode;
   /**
    * Constraint-graph node that every BOTTOM-constrained node is merged into; layerInternal gives
    * it the layer after the delegate's last.
    */
   private y.A.V bottomNode;
   /**
    * Split nodes created by addSplitNode; optimizeLayers removes them again.
    */
   private y.A.W newNodes;
   private I delegate;
   /**
    * Per node key, the list of Constraint objects stored by ConstraintFactoryImpl, or null when no
    * factory registered one.
    */
   private y.A.L mementoMap;
   /**
    * Maps each node key (from the y_2.ą provider, or the node itself) to its node in gi, so a
    * Constraint's key can be resolved to a node.
    */
   private HashMap nodeMap;
   /**
    * Constraint graph built fresh in each ā call; its nodes stand for groups of gi nodes, plus the
    * split nodes.
    */
   private mA graph;
   /**
    * Set to false as soon as any node has a constraint list; ā uses it to choose between the
    * constraint path and the plain delegate path.
    */
   private boolean unconstrained;
   /**
    * Edge weights and minimum lengths of constraint-graph edges; together they are the input to
    * y.F.O.ā in computeLayers.
    */
   private y.A.M edgeWeights;
   private y.A.M minLengths;
   /**
    * For each constraint-graph node, the list of gi nodes it stands for; split nodes have no
    * entry.
    */
   private y.A.K nodeGroups;
   private y.A.K layers;
   /**
    * For each gi node, its constraint-graph node; it is rewritten when a merge removes a node.
    */
   private y.A.K representatives;
   public static final String EDGE_WEIGHTS_DPKEY = "y.layout.hierarchic.ConstraintLayerer.EDGE_WEIGHTS_DPKEY";
   private y.A.L edgeWeightMap;
   /**
    * Weight of the edges that tie a split node to its anchor: one per LESS or GREATER constraint,
    * then raised by gi.ė() plus 10 in processEdges.
    */
   private int offset;
   /**
    * Original edges whose representatives lay in different components of the constraint graph
    * before the copies of the original edges were added.
    */
   private y.A.A_2 interLayerEdges;
   /**
    * Original edges whose representatives were already in one component of the constraint graph.
    */
   private y.A.A_2 sameLayerEdges;
   private boolean skipOptimization;

   public I getDelegate() {
      return this.delegate;
   }

   public void setDelegate(I aDelegate) {
      this.delegate = aDelegate;
   }

   public ConstraintLayerer(I delegate) {
      this.delegate = new N();
      this.mementoMap = null;
      this.graph = null;
      this.unconstrained = true;
      this.nodeGroups = null;
      this.layers = null;
      this.representatives = null;
      this.edgeWeightMap = null;
      this.offset = 0;
      this.interLayerEdges = null;
      this.sameLayerEdges = null;
      this.skipOptimization = false;
      this.delegate = delegate;
   }

   /**
    * Uses an N delegate configured through đ((byte)2).
    */
   public ConstraintLayerer() {
      this(new N());
      ((N)this.delegate).đ((byte)2);
   }

   public boolean isSkipOptimization() {
      return this.skipOptimization;
   }

   public void setSkipOptimization(boolean skipOptimization) {
      this.skipOptimization = skipOptimization;
   }

   /**
    * Returns the layer count, fills ranks for gi nodes and adds to reversedEdges what U.ā reports
    * for the final ranks. The order matters: initConstraints creates representatives and merges
    * nodes, layerInternal fills layers on the merged graph, processEdges reads layers, and
    * computeLayers reads the weights and minimum lengths that all of these set.
    */
   public int ā(mA gi, y.A.K ranks, y.A.A_2 reversedEdges) {
      this.graph = new RA();
      y.F.Q.ā(gi, this.graph);
      // The factory registers its constraint map under MEMENTO_KEY; a missing provider leaves
      // mementoMap null, so no constraint is read.
      y.A.L hints = gi.Ă(ConstraintFactory.MEMENTO_KEY);
      if (hints != null) {
         this.mementoMap = (y.A.L)hints.Ą(ConstraintFactory.MEMENTO_KEY);
      } else {
         this.mementoMap = null;
      }

      y.A.L nodeKeys = gi.Ă(y_2.ą);
      this.nodeMap = new HashMap();
      this.edgeWeightMap = gi.Ă("y.layout.hierarchic.ConstraintLayerer.EDGE_WEIGHTS_DPKEY");
      this.representatives = gi.ē();
      this.nodeGroups = this.graph.ē();
      // Reset before initConstraints adds one for each LESS or GREATER constraint.
      this.offset = 0;
      y.A.F nodeIt;
      // Constraint keys are matched against the y_2.ą key of each node, or against the node itself
      // when that provider is absent.
      if (nodeKeys != null) {
         for(nodeIt = gi.Ď(); nodeIt.ă(); nodeIt.Ă()) {
            y.A.V node = nodeIt.ĉ();
            Object key = nodeKeys.Ą(node);
            this.nodeMap.put(key, node);
         }
      } else {
         for(nodeIt = gi.Ď(); nodeIt.ă(); nodeIt.Ă()) {
            y.A.V node = nodeIt.ĉ();
            this.nodeMap.put(node, node);
         }
      }

      this.initConstraints(gi);
      if (!this.unconstrained || this.edgeWeightMap != null) {
         this.checkNoCircularConstraints();
         this.layerInternal(gi);
         this.processEdges(gi);
         int numLayers = this.computeLayers(gi, ranks);
         // Skipping optimization returns the count of the first ranking; otherwise the split nodes
         // are replaced and the graph is ranked again.
         if (!this.skipOptimization) {
            this.optimizeLayers(gi, ranks);
            numLayers = this.computeLayers(gi, ranks);
         }

         this.collectResult(gi, ranks, reversedEdges);
         // representatives is a node map of gi and is released on both paths.
         gi.ā(this.representatives);
         this.nodeMap.clear();
         return numLayers;
      } else {
         gi.ā(this.representatives);
         return this.computeLayers(gi, ranks, reversedEdges);
      }
   }

   // Replaces the split nodes by direct constraints between their two neighbors,
   // based on the layering computed so far.
   private void optimizeLayers(mA gi, y.A.K ranks) {
      y.A.W toMove = new y.A.W();
      int numEdges = 0;
      HashMap fromMap = new HashMap();
      HashMap toMap = new HashMap();
      y.A.F nodeIt;
      // Each split node has exactly the two edges from addSplitNode, to two distinct nodes, so its
      // first two neighbors are its anchors; which one becomes from depends on neighbor order.
      for(nodeIt = this.newNodes.Ƙ(); nodeIt.ă(); nodeIt.Ă()) {
         y.A.V node = nodeIt.ĉ();
         y.A.F nIt = node.neighbors();
         y.A.V from = nIt.ĉ();
         nIt.Ă();
         y.A.V to = nIt.ĉ();
         fromMap.put(node, from);
         toMap.put(node, to);
      }

      // The neighbors are recorded first because removing a split node also removes its two edges.
      for(nodeIt = this.newNodes.Ƙ(); nodeIt.ă(); nodeIt.Ă()) {
         y.A.V node = nodeIt.ĉ();
         this.graph.ă(node);
      }

      for(nodeIt = this.newNodes.Ƙ(); nodeIt.ă(); nodeIt.Ă()) {
         y.A.V node = nodeIt.ĉ();
         y.A.V from = (y.A.V)fromMap.get(node);
         y.A.V to = (y.A.V)toMap.get(node);
         // ranks holds values only for gi nodes, so each anchor is ranked through the first gi
         // node of its group.
         int fromRank = ranks.ā(((y.A.W)this.nodeGroups.Ą(from)).Ɨ());
         int toRank = ranks.ā(((y.A.W)this.nodeGroups.Ą(to)).Ɨ());
         if (from != to) {
            if (fromRank == toRank) {
               toMove.add(node);
            } else if (fromRank < toRank) {
               if (from.getEdgeTo(to) == null) {
                  y.A.J e = this.graph.ā(from, to);
                  this.minLengths.ā(e, toRank - fromRank);
                  this.edgeWeights.ā(e, 1);
                  ++numEdges;
               }
            } else if (from.getEdgeFrom(to) == null) {
               y.A.J e = this.graph.ā(to, from);
               this.minLengths.ā(e, fromRank - toRank);
               this.edgeWeights.ā(e, 1);
               ++numEdges;
            }
         }
      }

      // nodes that ended up in the same layer are separated by one layer in the order of a fresh layering
      y.A.K newRanks = this.graph.ē();
      // Every edge added below points from the smaller to the larger index of this topological
      // order, the same direction as the existing edges, so the constraint graph gains no cycle.
      y.F.TopologicalSort.forEachIndexed(y.F.TopologicalSort.sortedNodes(this.graph), newRanks);
      for(nodeIt = toMove.Ƙ(); nodeIt.ă(); nodeIt.Ă()) {
         y.A.V node = nodeIt.ĉ();
         y.A.V from = (y.A.V)fromMap.get(node);
         int fromRank = newRanks.ā(from);
         y.A.V to = (y.A.V)toMap.get(node);
         int toRank = newRanks.ā(to);
         if (fromRank <= toRank) {
            if (from.getEdgeTo(to) == null) {
               y.A.J e = this.graph.ā(from, to);
               this.minLengths.ā(e, 1);
               // Weight 100 against 1 for the rank-gap edges above makes keeping these pairs one
               // layer apart cost more to break.
               this.edgeWeights.ā(e, 100);
               ++numEdges;
            }
         } else if (from.getEdgeFrom(to) == null) {
            y.A.J e = this.graph.ā(to, from);
            this.minLengths.ā(e, 1);
            this.edgeWeights.ā(e, 100);
            ++numEdges;
         }
      }

      this.graph.ā(newRanks);
   }

   private void collectResult(mA gi, y.A.K ranks, y.A.A_2 reversedEdges) {
      // Edges that U.ā reports for gi under the final ranks are appended, not replaced.
      reversedEdges.addAll(U.ā(gi, ranks));
   }

   private void processEdges(mA gi) {
      this.newNodes = new y.A.W();
      // E.g. with two distance constraints and gi.ė() of 20, offset becomes 2 + 20 + 10 = 32.
      this.offset += gi.ė() + 10;
      y.A.X eIt = this.sameLayerEdges.ƕ();

      while(eIt.ă()) {
         y.A.J e = eIt.ċ();
         // Endpoints are mapped to constraint-graph nodes, so an edge inside one merged group
         // arrives with s equal to t and adds nothing.
         y.A.V s = (y.A.V)this.representatives.Ą(e.source());
         y.A.V t = (y.A.V)this.representatives.Ą(e.target());
         this.addEdgeConstraint(s, t, e, false);
         eIt.Ă();
      }

      for(eIt = this.interLayerEdges.ƕ(); eIt.ă(); eIt.Ă()) {
         y.A.J e = eIt.ċ();
         y.A.V s = (y.A.V)this.representatives.Ą(e.source());
         y.A.V t = (y.A.V)this.representatives.Ą(e.target());
         this.addEdgeConstraint(s, t, e, true);
      }

   }

   /**
    * When s.getEdge(t) finds an edge, no split node is built; that edge's weight becomes the
    * larger of its own weight and the original edge's (1 without a provider). E.g. a constraint
    * edge of weight 0 and a provider weight of 4 give 4.
    */
   private void addEdgeConstraint(y.A.V s, y.A.V t, y.A.J e, boolean setMinLength) {
      int sLayer = this.layers.ā(s);
      int tLayer = this.layers.ā(t);
      y.A.J e2 = s.getEdge(t);
      if (e2 != null) {
         int currentWeight = this.edgeWeightMap == null ? 1 : this.edgeWeightMap.ā(e);
         int newWeight = Math.max(currentWeight, this.edgeWeights.ā(e2));
         this.edgeWeights.ā(e2, newWeight);
      } else if (s != t) {
         // The first argument to addSplitNode is the endpoint in the smaller layer; equal layers
         // keep the given order and set reverse.
         if (sLayer < tLayer) {
            this.addSplitNode(s, t, e, false, false);
         } else if (sLayer == tLayer) {
            this.addSplitNode(s, t, e, true, true);
         } else {
            this.addSplitNode(t, s, e, false, true);
         }
      }

   }

   // Inserts a new node with edges to both endpoints instead of a direct edge.
   private void addSplitNode(y.A.V s, y.A.V t, y.A.J e, boolean reverse, boolean splitLast) {
      y.A.V w = this.graph.ć();
      this.newNodes.add(w);
      y.A.J newEdge = this.graph.ā(w, s);
      // padding is the original edge's weight from the provider, or 1 when there is none.
      int padding = this.edgeWeightMap == null ? 1 : this.edgeWeightMap.ā(e);
      this.edgeWeights.ā(newEdge, this.offset);
      this.minLengths.ā(newEdge, 0);
      newEdge = this.graph.ā(w, t);
      // For a same-layer pair, the edge to t matches the edge to s (weight offset, minimum length
      // 0); otherwise it gets padding and minimum length 1. E.g. offset 32 and padding 5 give (32,
      // 0) to s and (5, 1) to t.
      this.edgeWeights.ā(newEdge, reverse ? this.offset : padding);
      this.minLengths.ā(newEdge, reverse ? 0 : 1);
   }

   /**
    * Lets the delegate layer the constraint graph with a copy of each original edge between
    * representatives, then removes those copies so that only the constraints remain; layers keeps
    * the delegate's result.
    */
   private void layerInternal(y.A.E g) {
      this.layers = this.graph.ē();
      this.interLayerEdges = new y.A.A_2();
      this.sameLayerEdges = new y.A.A_2();
      y.A.A_2 constraints = new y.A.A_2();
      y.A.A_2 edges = new y.A.A_2();
      y.E.a redH = new y.E.a(this.graph);
      // The top and bottom edges are hidden during this pass and restored by redH.Ċ(), so the
      // delegate never sees them.
      if (this.topNode != null) {
         redH.ā(this.topNode.edges());
      }

      if (this.bottomNode != null) {
         redH.ā(this.bottomNode.edges());
      }

      // y.F.U.Ą labels nodes with a component index, as in computeLayers; it runs before the
      // copies are added, so the split into sameLayerEdges and interLayerEdges reflects only the
      // constraint edges.
      y.A.K groupRank = this.graph.ē();
      y.F.U.Ą(this.graph, groupRank);
      y.A.X eIt = g.ą();

      while(eIt.ă()) {
         y.A.J e = eIt.ċ();
         y.A.V srep = (y.A.V)this.representatives.Ą(e.source());
         y.A.V trep = (y.A.V)this.representatives.Ą(e.target());
         // An edge within one merged group is neither copied nor recorded.
         if (srep != trep) {
            int sGroupRank = groupRank.ā(srep);
            int tGroupRank = groupRank.ā(trep);
            y.A.J rep = this.graph.ā(srep, trep);
            constraints.add(rep);
            if (sGroupRank != tGroupRank) {
               this.interLayerEdges.add(e);
            } else {
               this.sameLayerEdges.add(e);
            }
         }

         eIt.Ă();
      }

      // Edges returned by y.F.U.Ć join the list, so they are removed after layering like the
      // copies.
      constraints.addAll(y.F.U.Ć(this.graph));
      int numLayers = this.delegate.ā(this.graph, this.layers, edges);

      y.A.X it;
      for(it = edges.ƕ(); it.ă(); it.Ă()) {
         y.A.J e = it.ċ();
         this.graph.Ą(e);
      }

      for(it = constraints.ƕ(); it.ă(); it.Ă()) {
         y.A.J e = it.ċ();
         this.graph.Ĉ(e);
      }

      redH.Ċ();
      // -1 and numLayers + 1 place the top and bottom nodes before and after every layer the
      // delegate returned.
      if (this.topNode != null) {
         this.layers.ā(this.topNode, -1);
      }

      if (this.bottomNode != null) {
         this.layers.ā(this.bottomNode, numLayers + 1);
      }

      this.graph.ā(groupRank);
   }

   /**
    * Ranks the constraint graph one component index at a time with y.F.O.ā from edgeWeights and
    * minLengths. Each rank is copied to every gi node of the node's group, and S then turns
    * newRanks into ranks and the returned layer count.
    */
   private int computeLayers(mA gi, y.A.K ranks) {
      y.A.K oldRanks = this.graph.ē();
      y.A.K newRanks = gi.ē();
      y.A.K components = this.graph.ē();
      int numberOfComponents = y.F.U.Ą(this.graph, components);
      v numberSetter = new v(this.graph, components);

      for(int i = 0; i < numberOfComponents; ++i) {
         numberSetter.ā(new Integer(i));
         y.F.O.ā(this.graph, oldRanks, this.edgeWeights, this.minLengths);

         for(y.A.F it = this.graph.Ď(); it.ă(); it.Ă()) {
            y.A.V node = it.ĉ();
            int r = oldRanks.ā(node);
            y.A.W group = (y.A.W)this.nodeGroups.Ą(node);
            // Split nodes have no group, so no gi node takes its rank from them.
            if (group != null) {
               y.A.F it2 = group.Ƙ();

               while(it2.ă()) {
                  y.A.V rgNode = it2.ĉ();
                  newRanks.ā(rgNode, r);
                  it2.Ă();
               }
            }
         }
      }

      S retMinLayer = new S();
      int numLayers = retMinLayer.ā(gi, newRanks, ranks);
      gi.ā(newRanks);
      this.graph.ā(oldRanks);
      this.graph.ā(components);
      numberSetter.Ĉ();
      return numLayers;
   }

   /**
    * Plain path: the delegate runs once for each component index set through numberSetter, writing
    * into the same ranks and edges; the largest count wins, e.g. components with 3 and 5 layers
    * return 5.
    */
   private int computeLayers(mA gi, y.A.K ranks, y.A.A_2 edges) {
      int totalNumLayers = 0;
      y.A.K components = gi.ē();
      int numberOfComponents = y.F.U.Ą(gi, components);
      v numberSetter = new v(gi, components);

      for(int i = 0; i < numberOfComponents; ++i) {
         numberSetter.ā(new Integer(i));
         int numLayers = this.delegate.ā(gi, ranks, edges);
         totalNumLayers = Math.max(totalNumLayers, numLayers);
      }

      numberSetter.Ĉ();
      gi.ā(components);
      return totalNumLayers;
   }

   /**
    * ā calls this before any layering; it throws IllegalArgumentException when y.F.y_2.Ă returns
    * false for the constraint graph.
    */
   protected void checkNoCircularConstraints() {
      if (!y.F.y_2.Ă(this.graph)) {
         throw new IllegalArgumentException("Circular constraints detected");
      }
   }

   /**
    * LESS and GREATER constraints become edges with minimum length gap and the constraint's
    * weight. EQUAL constraints and extra TOP or BOTTOM nodes become edges that are merged away,
    * and the top and bottom nodes get an edge to or from every other node.
    */
   private void initConstraints(mA gi) {
      y.A.M fixed = this.graph.ġ();
      this.edgeWeights = this.graph.ġ();
      this.minLengths = this.graph.ġ();
      y.A.L nodeKeys = gi.Ă(y_2.ą);
      y.A.A_2 ourFlips = new y.A.A_2();
      y.A.K bottom = this.graph.ē();
      y.A.K top = this.graph.ē();
      y.A.K excluded = this.graph.ē();
      this.topNode = null;
      this.bottomNode = null;

      y.A.F it;
      for(it = gi.Ď(); it.ă(); it.Ă()) {
         y.A.V node = it.ĉ();
         // Every gi node gets a representative here, whether or not it has constraints.
         y.A.V nodeCopy = this.getRepresentative(node);
         if (this.mementoMap != null) {
            Object key = nodeKeys == null ? node : nodeKeys.Ą(node);
            y.A.b constraints = (y.A.b)this.mementoMap.Ą(key);
            if (constraints != null) {
               this.unconstrained = false;

               for(y.A.I cit = constraints.Ɔ(); cit.ă(); cit.Ă()) {
                  Object obj = cit.Ą();
                  if (obj instanceof Constraint) {
                     Constraint c = (Constraint)obj;
                     Object constrainedKey = c.getKey();
                     // A key missing from nodeMap resolves to null, and the kinds that need a
                     // second node then skip the constraint.
                     y.A.V constrainedNode = this.getRepresentative((y.A.V)this.nodeMap.get(constrainedKey));
                     int gap;
                     y.A.J e;
                     switch (c.getKind()) {
                        case Constraint.BOTTOM:
                           if (nodeCopy != null) {
                              // The first BOTTOM node becomes bottomNode; each later one gets an
                              // edge to it that is queued for merging.
                              if (this.bottomNode == null) {
                                 this.bottomNode = nodeCopy;
                              } else {
                                 e = this.graph.ā(nodeCopy, this.bottomNode);
                                 ourFlips.add(e);
                                 fixed.ā(e, true);
                              }

                              bottom.ā(nodeCopy, true);
                           }
                           break;
                        case Constraint.GREATER:
                           if (nodeCopy != null && constrainedNode != null) {
                              gap = c.getDistance();
                              // addGreater(a, b, 2) is stored under b, giving an edge b → a with
                              // minimum length 2.
                              e = this.graph.ā(nodeCopy, constrainedNode);
                              this.minLengths.ā(e, gap);
                              this.edgeWeights.ā(e, c.getWeight());
                              ++this.offset;
                           }
                           break;
                        case Constraint.EQUAL:
                           if (nodeCopy != null && constrainedNode != null) {
                              // addEqual(a, b) gives an edge b → a, so a's representative is later
                              // merged into b's.
                              e = this.graph.ā(nodeCopy, constrainedNode);
                              ourFlips.add(e);
                              fixed.ā(e, true);
                           }
                           break;
                        case Constraint.LESS:
                           if (nodeCopy != null && constrainedNode != null) {
                              gap = c.getDistance();
                              // addLess(a, b, 2) gives an edge a → b with minimum length 2.
                              e = this.graph.ā(constrainedNode, nodeCopy);
                              this.minLengths.ā(e, gap);
                              this.edgeWeights.ā(e, c.getWeight());
                              ++this.offset;
                           }
                           break;
                        case Constraint.TOP:
                           if (nodeCopy != null) {
                              if (this.topNode == null) {
                                 this.topNode = nodeCopy;
                              } else {
                                 e = this.graph.ā(nodeCopy, this.topNode);
                                 ourFlips.add(e);
                                 fixed.ā(e, true);
                              }

                              top.ā(nodeCopy, true);
                           }
                           break;
                        default:
                           break;
                     }
                  }
               }
            }
         }
      }

      y.A.F nIt;
      if (this.topNode != null) {
         // Every node not marked top gets an edge from topNode with minimum length 1 and weight 0;
         // the bottom loop below mirrors this toward bottomNode.
         for(nIt = this.graph.Ď(); nIt.ă(); nIt.Ă()) {
            y.A.V nd = nIt.ĉ();
            if (!top.Ă(nd) && !excluded.Ă(nd)) {
               y.A.J e = this.graph.ā(this.topNode, nd);
               this.minLengths.ā(e, 1);
               this.edgeWeights.ā(e, 0);
            }
         }
      }

      if (this.bottomNode != null) {
         for(nIt = this.graph.Ď(); nIt.ă(); nIt.Ă()) {
            y.A.V nd = nIt.ĉ();
            if (!bottom.Ă(nd) && !excluded.Ă(nd)) {
               y.A.J e = this.graph.ā(nd, this.bottomNode);
               this.minLengths.ā(e, 1);
               this.edgeWeights.ā(e, 0);
            }
         }
      }

      // merge the target of each collected edge into its source
      for(y.A.X eIt = ourFlips.ƕ(); eIt.ă(); eIt.Ă()) {
         y.A.J e = eIt.ċ();
         y.A.V src = e.source();
         y.A.V tgt = e.target();
         this.graph.Ĉ(e);
         // Every queued edge is marked fixed, so this skips only the edges that an earlier merge
         // turned into self-loops, whose endpoints are already one node.
         if (src != tgt || !fixed.Ă(e)) {
            // The edges are copied into a list first, because re-linking them changes tgt's own
            // edge lists during iteration.
            y.A.A_2 movedEdges = new y.A.A_2(tgt.outEdges());

            y.A.X edgeIt;
            y.A.J nEdge;
            for(edgeIt = movedEdges.ƕ(); edgeIt.ă(); edgeIt.Ă()) {
               nEdge = edgeIt.ċ();
               this.graph.Ă(nEdge, src, nEdge.target());
            }

            movedEdges = new y.A.A_2(tgt.inEdges());

            for(edgeIt = movedEdges.ƕ(); edgeIt.ă(); edgeIt.Ă()) {
               nEdge = edgeIt.ċ();
               this.graph.Ă(nEdge, nEdge.source(), src);
            }

            // tgt's gi nodes join src's group and now map to src; a merged top or bottom node
            // passes its role to src.
            y.A.W tGroup = (y.A.W)this.nodeGroups.Ą(tgt);
            y.A.W sGroup = (y.A.W)this.nodeGroups.Ą(src);
            if (tGroup != null) {
               nIt = tGroup.Ƙ();

               while(nIt.ă()) {
                  y.A.V nd = nIt.ĉ();
                  sGroup.add(nd);
                  this.representatives.ā(nd, src);
                  nIt.Ă();
               }
            }

            if (tgt == this.bottomNode) {
               this.bottomNode = src;
            }

            if (tgt == this.topNode) {
               this.topNode = src;
            }

            this.graph.ă(tgt);
         }
      }

      this.graph.ā(fixed);
      this.graph.ā(bottom);
      this.graph.ā(excluded);
      this.graph.ā(top);
   }

   /**
    * Creates the constraint-graph node on first use, with a one-member group; a null node returns
    * null, which lets an unresolved constraint key through as null.
    */
   private y.A.V getRepresentative(y.A.V node) {
      if (node == null) {
         return null;
      } else {
         y.A.V rep = (y.A.V)this.representatives.Ą(node);
         if (rep == null) {
            rep = this.graph.ć();
            this.representatives.ā(node, rep);
            y.A.W rgroup = new y.A.W();
            rgroup.add(node);
            this.nodeGroups.ā(rep, rgroup);
         }

         return rep;
      }
   }

   public void ā(mA gi, t ranks, y.G.Q.A.l layerer) {
      (new BA(this)).ā(gi, ranks, layerer);
   }

   /**
    * Constraints added through the returned factory are stored under MEMENTO_KEY on graph when it
    * is non-null, where ā finds them; dispose removes them again.
    */
   public static ConstraintFactory createConstraintFactory(y.A.E graph) {
      return new ConstraintFactoryImpl(graph);
   }

   /**
    * Keeps, per node object, the list of constraints for which that node is the one ā iterates
    * over in initConstraints.
    */
   private static class ConstraintFactoryImpl implements ConstraintFactory {
      private y.A.E graph;
      private y.A.O constraintData;

      public ConstraintFactoryImpl(y.A.E graph) {
         this.graph = graph;
         this.constraintData = y.E.g.ā();
         if (graph != null) {
            // y.E.I.ā wraps the map so that ā can fetch it with a lookup on MEMENTO_KEY.
            graph.ā(ConstraintFactory.MEMENTO_KEY, y.E.I.ā((Object)this.constraintData));
         }

      }

      public Object getMemento() {
         return this.constraintData;
      }

      public void dispose() {
         if (this.graph != null) {
            this.graph.ą(ConstraintFactory.MEMENTO_KEY);
            this.graph = null;
         }

         this.constraintData = null;
      }

      /**
       * Each constraint goes into nodeB's list with nodeA as its key; the two-argument forms use
       * gap 1 and weight 0.
       */
      public void addLess(Object nodeA, Object nodeB) {
         this.addConstraint(nodeB, new Constraint((byte)1, nodeA, 1));
      }

      public void addLess(Object nodeA, Object nodeB, int gap) {
         this.addConstraint(nodeB, new Constraint((byte)1, nodeA, gap));
      }

      public void addLess(Object nodeA, Object nodeB, int gap, int weight) {
         this.addConstraint(nodeB, new Constraint((byte)1, nodeA, gap, weight));
      }

      public void addGreater(Object nodeA, Object nodeB) {
         this.addConstraint(nodeB, new Constraint((byte)-1, nodeA, 1));
      }

      public void addGreater(Object nodeA, Object nodeB, int gap) {
         this.addConstraint(nodeB, new Constraint((byte)-1, nodeA, gap));
      }

      public void addGreater(Object nodeA, Object nodeB, int gap, int weight) {
         this.addConstraint(nodeB, new Constraint((byte)-1, nodeA, gap, weight));
      }

      public void addEqual(Object nodeA, Object nodeB) {
         this.addConstraint(nodeB, new Constraint((byte)0, nodeA, 0));
      }

      /**
       * TOP and BOTTOM need no second node, so their key is null.
       */
      public void addTop(Object nodeA) {
         this.addConstraint(nodeA, new Constraint((byte)2, (Object)null, 0));
      }

      public void addBottom(Object nodeA) {
         this.addConstraint(nodeA, new Constraint((byte)-2, (Object)null, 0));
      }

      public void removeConstraints(Object nodeA) {
         // Putting null drops the whole list for the node; initConstraints ignores nodes without a
         // list.
         this.constraintData.ā(nodeA, (Object)null);
      }

      private void addConstraint(Object nodeB, Constraint constraint) {
         y.A.b currentList = (y.A.b)this.constraintData.Ą(nodeB);
         if (currentList == null) {
            currentList = new y.A.b();
            this.constraintData.ā(nodeB, currentList);
         }

         currentList.add(constraint);
      }
   }

   /**
    * kind selects the case in initConstraints; key names the other node, while distance and weight
    * become the minimum length and weight of LESS and GREATER edges.
    */
   private static class Constraint {
      private Object key;
      private int distance;
      private byte kind;
      private int weight;
      private static final byte EQUAL = 0;
      private static final byte GREATER = -1;
      private static final byte LESS = 1;
      private static final byte TOP = 2;
      private static final byte BOTTOM = -2;

      public int getWeight() {
         return this.weight;
      }

      public byte getKind() {
         return this.kind;
      }

      public Constraint(byte kkind, Object kkey, int ddistance) {
         this(kkind, kkey, ddistance, 0);
      }

      public Constraint(byte kkind, Object kkey, int ddistance, int wweight) {
         this.weight = 0;
         this.key = kkey;
         this.distance = ddistance;
         this.kind = kkind;
         this.weight = wweight;
      }

      public Object getKey() {
         return this.key;
      }

      public int getDistance() {
         return this.distance;
      }
   }

   /**
    * Node arguments must equal what the y_2.ą provider returns for the nodes, or the nodes
    * themselves when that provider is absent, or initConstraints cannot match them.
    */
   public interface ConstraintFactory {
      Object MEMENTO_KEY = createMementoKey();

      Object getMemento();

      void dispose();

      void addLess(Object nodeA, Object nodeB);

      void addLess(Object nodeA, Object nodeB, int gap);

      void addLess(Object nodeA, Object nodeB, int gap, int weight);

      void addGreater(Object nodeA, Object nodeB);

      void addGreater(Object nodeA, Object nodeB, int gap);

      void addGreater(Object nodeA, Object nodeB, int gap, int weight);

      void addEqual(Object nodeA, Object nodeB);

      void addTop(Object nodeA);

      void addBottom(Object nodeA);

      void removeConstraints(Object nodeA);

      static Object createMementoKey() {
         return "y.layout.hierarchic.ConstraintLayerer.ConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY";
      }
   }
}

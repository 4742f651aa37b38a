/*
 * Computes an upward planar embedding of the graph held by a PlanarInformation and records up and
 * down edges per node in a shared UpwardInformation. The caller sets the planar and upward
 * information and the optional edge and node maps through setters, calls embed(), and later calls
 * dispose() to undo the changes to the graph. An edgeless graph only gets an outer face, and a
 * tree only gets its edges oriented. Any other graph is planarized by a router. The remaining
 * special edges are inserted along paths, up and down edges are assigned, and hidden leaves are
 * restored. The result is then built and the type-0 edges are routed, with optional rerouting.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Timer;
import com.syvoto.yfiles.algorithms.Trees;

import java.util.Comparator;

/**
 * Both set-up objects are injected: PlanarInformation through setPlanarInformation and
 * UpwardInformation through setUpwardInformation. embed() then uses them as the single shared
 * state that all helper stages read and update.
 */
class OrthogonalEmbedder2 implements EmbedderStage, UpwardEmbedder {
   private PlanarInformation planarInfo;
   private UpwardInformation upwardInfo;
   private IEdgeMap subdivisionMap;
   /**
    * Edge lengths are handed to the splitter, the router, the path embedder and the subdivision
    * tracker, so all of them see the same map.
    */
   private IEdgeMap edgeLengths;
   private IEdgeMap edgeFlags;
   private INodeMap nodeOrder;
   private IEdgeMap edgeBends;
   /**
    * Edges created by ResultBuilder during embed(); dispose() removes those still in the graph.
    */
   private EdgeList insertedEdges;
   private boolean compactMode;
   private boolean retryEnabled;
   /**
    * Passed to EdgeRouter2.reroute; the constructor sets -1.
    */
   private int iterationLimit;
   private int bendCost;
   private Timer timer;
   /**
    * Elapsed times in milliseconds of the planarization, routing and final rerouting phases,
    * measured with the shared timer.
    */
   private int planarizeMillis;
   private int routingMillis;
   private int finalizeMillis;
   /**
    * Number of special edges that PathEmbedder had to insert after planarization.
    */
   private int reinsertedCount;
   private int straightEdgeCount;
   /**
    * Wall-clock start of embed(), used by hasTimeBudget and for the remaining routing budget.
    */
   private long startTime;
   private AbortHandler abortHandler;
   /**
    * Time budget in milliseconds for one embed() call; Long.MAX_VALUE means unlimited.
    */
   private long maximumDuration;

   public long getMaximumDuration() {
      return this.maximumDuration;
   }

   @Override
   public void setMaximumDuration(long maximumDuration) {
      this.maximumDuration = maximumDuration;
   }

   @Override
   public void setPlanarInformation(PlanarInformation plinf) {
      this.planarInfo = plinf;
   }

   public void setRetryEnabled(boolean enabled) {
      this.retryEnabled = enabled;
   }

   public int getIterationLimit() {
      return this.iterationLimit;
   }

   public void setIterationLimit(int limit) {
      this.iterationLimit = limit;
   }

   public boolean isCompactMode() {
      return this.compactMode;
   }

   public void setCompactMode(boolean compact) {
      this.compactMode = compact;
   }

   public int getBendCost() {
      return this.bendCost;
   }

   public void setBendCost(int bendCost) {
      this.bendCost = bendCost;
   }

   @Override
   public void setUpwardInformation(UpwardInformation upwardInfo) {
      this.upwardInfo = upwardInfo;
   }

   public void setEdgeLengths(IEdgeMap edgeLengths) {
      this.edgeLengths = edgeLengths;
   }

   public void setNodeOrder(INodeMap nodeOrder) {
      this.nodeOrder = nodeOrder;
   }

   public void setSubdivisionMap(IEdgeMap subdivisionMap) {
      this.subdivisionMap = subdivisionMap;
   }

   public void setEdgeFlags(IEdgeMap edgeFlags) {
      this.edgeFlags = edgeFlags;
   }

   public void setEdgeBends(IEdgeMap edgeBends) {
      this.edgeBends = edgeBends;
   }

   public int getPlanarizeMillis() {
      return this.planarizeMillis;
   }

   public int getRoutingMillis() {
      return this.routingMillis;
   }

   public int getFinalizeMillis() {
      return this.finalizeMillis;
   }

   public int getReinsertedCount() {
      return this.reinsertedCount;
   }

   public int getStraightEdgeCount() {
      return this.straightEdgeCount;
   }

   @Override
   public void embed() {
      String flag = PlanarInformation.controlFlag();
      // PlanarInformation is required; UpwardInformation is too, since it is dereferenced on the
      // next line without a check.
      if (this.planarInfo == null) {
         throw new RuntimeException("Forgot to set PlanarInformation!");
      } else {
         this.upwardInfo.setPlanarInformation(this.planarInfo);
         Graph g = this.planarInfo.getGraph();
         this.startTime = System.currentTimeMillis();
         this.abortHandler = AbortHandler.getFromGraph(g);
         // Marks the auxiliary edges produced by the router and their reverses; it is disposed at
         // the end of all three branches below.
         IEdgeMap inEdgeFlag = g.createEdgeMap();
         IDataProvider edgeType = this.upwardInfo.getEdgeTypeProvider();
         PlanarizationSetup stager = new PlanarizationSetup(this.planarInfo);
         stager.begin();
         // Type-0 edges of the input graph, collected before any edges are added, so the final
         // reroute only sees them.
         EdgeList reinsert = new EdgeList();
         IEdgeCursor ec = g.getEdgeCursor();
         int edgeCount;

         // collect the edges of type 0
         while (true) {
            if (ec.ok()) {
               Edge e = ec.edge();
               edgeCount = this.upwardInfo.getEdgeType(e);
               if (flag == null) {
                  break;
               }

               if (edgeCount == 0) {
                  reinsert.add(e);
               }

               ec.next();
               continue;
            }

            // After the scan, the count of all edges decides between the empty, tree and general
            // cases.
            edgeCount = g.edgeCount();
            break;
         }

         // With no edges there is nothing to orient, so the first face simply becomes the outer
         // face.
         if (edgeCount == 0) {
            stager.end();
            this.planarInfo.setOuterFace(this.planarInfo.faces().getFace());
            g.disposeEdgeMap(inEdgeFlag);
         } else if (Trees.isTree(g)) {
            this.orientEdges(g, this.upwardInfo);
            stager.end();
            g.disposeEdgeMap(inEdgeFlag);
         } else {
            LayoutGraphHider hider = new LayoutGraphHider(g);
            // Leaves attached by a type-1 edge are peeled off. When hiding a leaf turns its
            // neighbour into a leaf, the neighbour is queued too, so a pendant chain core–a–b is
            // hidden as b, then a.
            NodeList leaves = collectLeafNodes(g);
            NodeList hiddenLeaves = new NodeList();

            // repeatedly hide leaves whose edge has type 1
            while (!leaves.isEmpty()) {
               Node leaf = leaves.popNode();
               // A leaf has degree one, so the first edge of its cursor is its only edge.
               Edge outEdge = leaf.getEdgeCursor().edge();
               if (this.upwardInfo.getEdgeType(outEdge) == 1) {
                  hiddenLeaves.add(leaf);
                  Node notLeaf = outEdge.opposite(leaf);
                  hider.hide(leaf);
                  if (notLeaf.degree() == 1) {
                     leaves.add(notLeaf);
                  }
               }

               if (flag == null) {
                  break;
               }
            }

            // Edges are split before planarization and restored only after the planar edges have
            // been classified below.
            EdgeSplitter splitter = new EdgeSplitter(g, edgeType, this.edgeLengths);
            splitter.split();
            // The reset makes planarizeMillis cover only router set-up and planarization.
            this.timer.reset();
            Router router = new DefaultRouter();
            // Compact mode and the configured bend cost are used only while time is left;
            // otherwise compact mode is forced off to favour speed.
            if (this.hasTimeBudget(g)) {
               ((DefaultRouter) router).setCompactMode(this.compactMode);
               ((DefaultRouter) router).setBendCost(this.bendCost);
               if (flag == null) {
                  ((DefaultRouter) router).setCompactMode(false);
               }
            } else {
               ((DefaultRouter) router).setCompactMode(false);
            }

            router.setUpwardInformation(this.upwardInfo);
            router.setEdgeLengths(this.edgeLengths);
            router.planarize(this.planarInfo);
            this.planarizeMillis = (int) this.timer.getElapsedTime();
            EdgeList toRoute = new EdgeList();
            EdgeList specialEdges = new EdgeList();
            // The router's planar edges are split by edge type: type 0 goes to the final
            // EdgeRouter2 pass, any other type is reinserted by PathEmbedder.
            ec = router.getPlanarEdges().edges();

            while (true) {
               if (ec.ok()) {
                  Edge e = ec.edge();
                  if (flag == null) {
                     break;
                  }

                  if (edgeType.getInt(e) == 0) {
                     toRoute.add(e);
                  } else {
                     specialEdges.add(e);
                  }

                  ec.next();
                  continue;
               }

               splitter.update(this.planarInfo, toRoute, specialEdges);
               splitter.restore();
               break;
            }

            // Auxiliary edges and their reverses are flagged. Flagged edges get crossing cost 1,
            // are skipped when choosing up and down edges, end with type 0, and are removed by
            // removeOriginalEdges.
            EdgeList reinsertPath = router.getAuxiliaryEdges();
            ec = reinsertPath.edges();

            while (ec.ok()) {
               inEdgeFlag.setBool(ec.edge(), true);
               inEdgeFlag.setBool(this.planarInfo.getReverse(ec.edge()), true);
               ec.next();
               if (flag == null) {
                  break;
               }
            }

            // Registered as a subdivision handler so the lengths, flags, subdivision and bend maps
            // follow edges split during reinsertion; it is unregistered at the very end.
            SubdivisionTracker sdt = new SubdivisionTracker(this.planarInfo, this.edgeLengths, this.edgeFlags, inEdgeFlag, this.subdivisionMap, this.edgeBends);
            this.planarInfo.addSubdivisionHandler(sdt);
            Node outerSubNode = router.getOuterNode();
            Node outerSubNode2 = router.getOtherOuterNode();
            // From here routingMillis covers reinsertion, direction assignment, result building
            // and routing.
            this.timer.reset();
            PathEmbedder rpe = new PathEmbedder(this.planarInfo, this.upwardInfo, outerSubNode2, outerSubNode);
            rpe.setEdgeLengths(this.edgeLengths);
            rpe.setMarkedEdges(inEdgeFlag);
            // Recorded before the loop, because popping empties the list.
            this.reinsertedCount = specialEdges.size();

            while (true) {
               if (!specialEdges.isEmpty()) {
                  // Checked once per reinsertion, so a long insertion phase can be aborted between
                  // edges.
                  this.abortHandler.check();
                  Edge e = (Edge) specialEdges.pop();
                  rpe.insertEdge(e, specialEdges, reinsertPath);
                  if (flag == null) {
                     break;
                  }
                  continue;
               }

               // Up and down edges are assigned only after all special edges exist. Leaves are
               // restored afterwards so their bridging uses the final up and down edges of their
               // neighbours.
               this.assignUpwardDirections(this.upwardInfo, inEdgeFlag, outerSubNode2, outerSubNode);
               this.restoreHiddenNodes(hiddenLeaves, hider);
               break;
            }

            ResultBuilder rb = new ResultBuilder(this.nodeOrder, this.upwardInfo, this.subdivisionMap);
            rb.apply(this.planarInfo);
            stager.end();
            // Runs after stager.end(). It resets the unconstrained edges and their current paths
            // to type 0 and re-picks up and down edges.
            this.clearEdgeDirections(router.getUnconstrainedEdges());
            this.insertedEdges = rb.createInsertedEdges(this.planarInfo);
            long endTime = System.currentTimeMillis();
            // Remaining budget for routing. For example, with maximumDuration 5000 and 1200 ms
            // already spent, EdgeRouter2 gets 3800; with an unlimited budget the value stays close
            // to Long.MAX_VALUE.
            long maxTime = this.maximumDuration - (endTime - this.startTime);
            EdgeRouter2 er = new EdgeRouter2(this.planarInfo, maxTime);
            CrossingCostEdgeMap costs = new CrossingCostEdgeMap(inEdgeFlag, this.planarInfo);
            er.setEdgeCosts(costs);
            er.route(toRoute);
            this.straightEdgeCount = toRoute.size();
            this.routingMillis = (int) this.timer.getElapsedTime();
            this.timer.reset();
            // Rerouting of the input's type-0 edges happens only when time is left and retry was
            // enabled.
            if (this.hasTimeBudget(g) && this.retryEnabled) {
               er.reroute(this.iterationLimit, reinsert);
            }

            this.finalizeMillis = (int) this.timer.getElapsedTime();
            // Ordering is recomputed before auxiliary edges are removed; removeOriginalEdges
            // recomputes it again if it removed anything.
            this.planarInfo.calcOrdering();
            this.removeOriginalEdges(reinsertPath, inEdgeFlag);
            g.disposeEdgeMap(inEdgeFlag);
            this.planarInfo.removeSubdivisionHandler(sdt);
         }
      }
   }

   /**
    * Restores leaves in the reverse of hiding order, so each leaf's neighbour is already back. It
    * places the leaf's edge in the rotation at that neighbour. If the leaf is the source, the edge
    * bridges next to the neighbour's down edge, or else before its up edge, or by default. The
    * leaf's up edge becomes the edge, and the neighbour's down edge becomes its reverse. If the
    * leaf is the target, it mirrors this: the neighbour's up edge becomes the edge and the leaf's
    * down edge its reverse.
    */
   private void restoreHiddenNodes(NodeList hiddenLeaves, LayoutGraphHider hider) {
      hiddenLeaves.reverse();
      String flag = PlanarInformation.controlFlag();
      INodeCursor nc = hiddenLeaves.nodes();

      while (nc.ok()) {
         Node leaf = nc.node();
         hider.unhideNode(leaf, true);
         Edge e = leaf.getEdgeCursor().edge();
         // The direction of the edge, not its type, decides which side of the neighbour it is
         // attached to.
         boolean leaf2source = e.source() == leaf;
         Node l2s = leaf2source ? e.target() : e.source();
         if (leaf2source) {
            this.upwardInfo.setUpEdge(leaf, e);
            Edge downEdge = this.upwardInfo.getDownEdge(l2s);
            Edge upEdge = this.upwardInfo.getUpEdge(l2s);
            bridge:
            {
               if (downEdge != null) {
                  // When the neighbour already has a down edge, that edge stays its down edge;
                  // only the bridge position depends on it.
                  this.planarInfo.bridgeFace(e, null, this.planarInfo.getReverse(downEdge));
                  if (flag != null) {
                     break bridge;
                  }
               }

               if (upEdge != null) {
                  Edge prev = this.planarInfo.cyclicPrevEdge(upEdge);
                  this.planarInfo.bridgeFace(e, null, this.planarInfo.getReverse(prev));
                  this.upwardInfo.setDownEdge(l2s, this.planarInfo.getReverse(e));
                  if (flag != null) {
                     break bridge;
                  }
               }

               this.planarInfo.bridgeFace(e);
               this.upwardInfo.setDownEdge(l2s, this.planarInfo.getReverse(e));
            }
         }

         if (!leaf2source || flag == null) {
            Edge upEdge = this.upwardInfo.getUpEdge(l2s);
            Edge downEdge = this.upwardInfo.getDownEdge(l2s);
            bridge:
            {
               if (upEdge != null) {
                  this.planarInfo.bridgeFace(e, this.planarInfo.getReverse(upEdge), null);
                  if (flag != null) {
                     break bridge;
                  }
               }

               if (downEdge != null) {
                  Edge prev = this.planarInfo.cyclicPrevEdge(downEdge);
                  this.planarInfo.bridgeFace(e, this.planarInfo.getReverse(prev), null);
                  this.upwardInfo.setUpEdge(l2s, e);
                  if (flag != null) {
                     break bridge;
                  }
               }

               this.planarInfo.bridgeFace(e);
               this.upwardInfo.setUpEdge(l2s, e);
            }

            this.upwardInfo.setDownEdge(leaf, this.planarInfo.getReverse(e));
         }

         // The reverse of a restored leaf edge is given type 2.
         this.upwardInfo.setEdgeType(this.planarInfo.getReverse(e), 2);
         nc.next();
         if (flag == null) {
            break;
         }
      }
   }

   /**
    * Only nodes of degree exactly one are collected; isolated nodes are not leaves.
    */
   private static NodeList collectLeafNodes(Graph g) {
      NodeList leafNodes = new NodeList();
      String flag = PlanarInformation.controlFlag();
      INodeCursor nc = g.getNodeCursor();

      while (nc.ok()) {
         Node v = nc.node();
         if (v.degree() == 1) {
            leafNodes.add(v);
         }

         nc.next();
         if (flag == null) {
            break;
         }
      }

      return leafNodes;
   }

   /**
    * Returns false as soon as the abort handler reports a stop. Otherwise, graphs with fewer than
    * 20 edges and an unlimited duration always have budget. Else the elapsed time is compared:
    * maximumDuration 1000 with 400 ms elapsed gives true.
    */
   private boolean hasTimeBudget(Graph graph) {
      if (this.abortHandler.check()) {
         return false;
      } else if (graph.edgeCount() < 20) {
         return true;
      } else if (this.maximumDuration == Long.MAX_VALUE) {
         return true;
      } else {
         long now = System.currentTimeMillis();
         return this.maximumDuration > now - this.startTime;
      }
   }

   /**
    * Maps edge types to sort classes so that type-1 edges sort first, type-0 edges second and all
    * other types last: type 1→0, type 0→1, type 2→2.
    */
   private static int classifyEdge(Edge e, UpwardInformation upwardInfo) {
      int type = upwardInfo.getEdgeType(e);
      if (type == 0) {
         return 1;
      } else {
         return type == 1 ? 0 : 2;
      }
   }

   /**
    * Orients a tree. It creates a reverse for edges with the reversed type and sorts out-edges at
    * the nodes by class. The first type-1 edge becomes the up edge and the first edge of class 2
    * the down edge, and the scan stops at the down edge. Faces are then computed and the first
    * face becomes the outer face.
    */
   private void orientEdges(Graph g, UpwardInformation upwardInfo) {
      PlanarInformation plinf = upwardInfo.getPlanarInformation();
      String flag = PlanarInformation.controlFlag();
      Edge[] edgeArr = g.getEdgeArray();
      int i = 0;

      while (i < edgeArr.length) {
         Edge e = edgeArr[i];
         Edge rev = plinf.createReverse(e);
         upwardInfo.setEdgeType(rev, UpwardInformation.reverseType(upwardInfo.getEdgeType(e)));
         ++i;
         if (flag == null) {
            break;
         }
      }

      IEdgeMap inEdgeClassMap = Maps.createHashedEdgeMap();
      INodeCursor nc = g.getNodeCursor();

      while (nc.ok()) {
         Node v = nc.node();
         if (flag == null) {
            return;
         }

         IEdgeCursor ec = v.getOutEdgeCursor((Edge) null);
         while (ec.ok()) {
            Edge e = ec.edge();
            inEdgeClassMap.setInt(e, classifyEdge(e, upwardInfo));
            ec.next();
         }

         v.sortOutEdges(new OrthogonalEmbedder2.EdgeIntComparator(inEdgeClassMap));

         // take the first edge of class 0 and the first edge of class 2
         boolean firstIn = false;
         ec = v.getOutEdgeCursor((Edge) null);
         while (ec.ok()) {
            Edge e = ec.edge();
            int edgeClass = inEdgeClassMap.getInt(e);
            if (edgeClass == 0 && !firstIn) {
               upwardInfo.setUpEdge(v, e);
               firstIn = true;
            } else if (inEdgeClassMap.getInt(e) == 2) {
               upwardInfo.setDownEdge(v, e);
               break;
            }

            ec.next();
         }

         nc.next();
      }

      plinf.calcFaces();
      plinf.setOuterFace(plinf.faces().getFace());
   }

   /**
    * The two outer nodes of the router keep their directions. At other nodes, the cursor moves
    * cyclically to the first non-type-0 edge. It then finds the next edge of the opposite type and
    * then the next of the first type. A found edge of type 2 becomes the down edge and any other
    * found edge the up edge. Flagged up or down edges are then swapped for unflagged neighbours of
    * the same type. Finally, all flagged edges get type 0.
    */
   public void assignUpwardDirections(UpwardInformation upwardInfo, IEdgeMap inEdgeFlag, Node outerSubNode, Node outerSubNode2) {
      Graph graph = this.planarInfo.getGraph();
      String flag = PlanarInformation.controlFlag();
      INodeCursor nc = graph.getNodeCursor();

      while (nc.ok()) {
         Node v = nc.node();
         if (!outerSubNode.equals(v) && !outerSubNode2.equals(v)) {
            IEdgeCursor ec = v.getOutEdgeCursor((Edge) null);
            // move to the first edge with a type other than 0
            while (ec.ok() && flag != null && upwardInfo.getEdgeType(ec.edge()) == 0) {
               ec.cyclicNext();
            }

            int firstClass = upwardInfo.getEdgeType(ec.edge());
            // If the first directed edge has type 2, the search looks for type 1 next; otherwise
            // it looks for type 2.
            int expected = firstClass == 2 && flag != null ? 1 : 2;

            // the next edge of the other type
            int curClass;
            int matchClass;
            while (true) {
               if (ec.ok()) {
                  curClass = upwardInfo.getEdgeType(ec.edge());
                  matchClass = expected;
                  if (flag == null) {
                     break;
                  }

                  if (curClass != expected) {
                     ec.cyclicNext();
                     continue;
                  }
               }

               curClass = upwardInfo.getEdgeType(ec.edge());
               matchClass = 2;
               break;
            }

            if (curClass == matchClass) {
               upwardInfo.setDownEdge(nc.node(), ec.edge());
            }

            if (curClass != matchClass || flag == null) {
               upwardInfo.setUpEdge(nc.node(), ec.edge());
            }

            // the next edge of the first type
            while (true) {
               if (ec.ok()) {
                  curClass = upwardInfo.getEdgeType(ec.edge());
                  matchClass = firstClass;
                  if (flag == null) {
                     break;
                  }

                  if (curClass != firstClass) {
                     ec.cyclicNext();
                     continue;
                  }
               }

               curClass = upwardInfo.getEdgeType(ec.edge());
               matchClass = 2;
               break;
            }

            if (curClass == matchClass) {
               upwardInfo.setDownEdge(nc.node(), ec.edge());
            }

            if (curClass != matchClass || flag == null) {
               upwardInfo.setUpEdge(nc.node(), ec.edge());
            }
         }

         // replace up and down edges that are marked in inEdgeFlag
         Edge up = this.upwardInfo.getUpEdge(v);
         if (up != null) {
            this.upwardInfo.setUpEdge(v, null);
            IEdgeCursor ec = v.getOutEdgeCursor(up);

            while (true) {
               Edge e = ec.edge();
               if (this.upwardInfo.getEdgeType(e) != 1) {
                  break;
               }

               if (!inEdgeFlag.getBool(e)) {
                  this.upwardInfo.setUpEdge(v, e);
                  if (flag != null) {
                     break;
                  }
               }

               ec.cyclicNext();
               if (ec.edge() == up) {
                  break;
               }
            }
         }

         Edge down = this.upwardInfo.getDownEdge(v);
         if (down != null) {
            this.upwardInfo.setDownEdge(v, (Edge) null);
            IEdgeCursor ec = v.getOutEdgeCursor(down);

            while (true) {
               Edge e = ec.edge();
               if (this.upwardInfo.getEdgeType(e) != 2) {
                  break;
               }

               if (!inEdgeFlag.getBool(e)) {
                  this.upwardInfo.setDownEdge(v, e);
                  if (flag != null) {
                     break;
                  }
               }

               ec.cyclicNext();
               if (ec.edge() == down) {
                  break;
               }
            }
         }

         nc.next();
         if (flag == null) {
            break;
         }
      }

      // Auxiliary edges are reset to type 0 so they carry no direction once the original edges
      // take over again.
      IEdgeCursor ec1 = graph.getEdgeCursor();

      while (ec1.ok()) {
         Edge e = ec1.edge();
         if (inEdgeFlag.getBool(e)) {
            this.upwardInfo.setEdgeType(e, 0);
         }

         ec1.next();
         if (flag == null) {
            break;
         }
      }
   }

   /**
    * Does nothing when the router produced no auxiliary edges. Otherwise it removes them, clears
    * the flags on the edges still in the graph and recomputes the ordering.
    */
   private void removeOriginalEdges(EdgeList reinsertPath, IEdgeMap inEdgeFlag) {
      String flag = PlanarInformation.controlFlag();
      if (!reinsertPath.isEmpty()) {
         this.planarInfo.doRemoveOriginalEdges(reinsertPath);
         IEdgeCursor ec = this.planarInfo.getGraph().getEdgeCursor();

         while (ec.ok()) {
            inEdgeFlag.setBool(ec.edge(), false);
            ec.next();
            if (flag == null) {
               return;
            }
         }

         this.planarInfo.calcOrdering();
      }
   }

   /**
    * Makes the given edges undirected, including every edge on their current path and its reverse.
    * Up and down edges are then re-picked per node: starting at the old down edge, the first
    * type-2 edge found cyclically is used, and likewise type 1 from the old up edge. A node with
    * no old edge or no match gets null.
    */
   private void clearEdgeDirections(IEdgeCursor ec) {
      String flag = PlanarInformation.controlFlag();

      while (ec.ok()) {
         Edge e = ec.edge();
         this.upwardInfo.setEdgeType(e, 0);
         if (flag == null) {
            break;
         }

         IEdgeCursor pec = this.planarInfo.getCurrentPath(e);
         while (pec.ok()) {
            this.upwardInfo.setEdgeType(pec.edge(), 0);
            this.upwardInfo.setEdgeType(this.planarInfo.getReverse(pec.edge()), 0);
            pec.next();
         }

         ec.next();
      }

      INodeCursor nc = this.planarInfo.getGraph().getNodeCursor();

      while (nc.ok()) {
         Node v = nc.node();
         // search cyclically from the old down edge for an edge of type 2
         Edge firstDown = this.upwardInfo.getDownEdge(v);
         Edge foundDown = null;
         IEdgeCursor ec2;
         if (firstDown != null) {
            ec2 = v.getOutEdgeCursor(firstDown);

            do {
               Edge candidate = ec2.edge();
               if (this.upwardInfo.getEdgeType(candidate) == 2) {
                  foundDown = candidate;
               }

               ec2.cyclicNext();
            } while (ec2.edge() != firstDown && foundDown == null);
         }

         this.upwardInfo.setDownEdge(v, foundDown);
         // search cyclically from the old up edge for an edge of type 1
         Edge firstUp = this.upwardInfo.getUpEdge(v);
         Edge foundUp = null;
         if (firstUp != null) {
            ec2 = v.getOutEdgeCursor(firstUp);

            do {
               Edge candidate = ec2.edge();
               if (this.upwardInfo.getEdgeType(candidate) == 1) {
                  foundUp = candidate;
               }

               ec2.cyclicNext();
            } while (ec2.edge() != firstUp && foundUp == null);
         }

         this.upwardInfo.setUpEdge(v, foundUp);
         nc.next();
         if (flag == null) {
            break;
         }
      }
   }

   @Override
   public void dispose() {
      // Edge recovery runs before planarInfo.dispose(), while the planar information is still
      // intact.
      this.planarInfo.doEdgeRecovery();
      String flag = PlanarInformation.controlFlag();
      this.planarInfo.dispose();
      Graph graph = this.planarInfo.getGraph();
      if (graph != null && this.insertedEdges != null) {
         IEdgeCursor ec = this.insertedEdges.edges();

         while (ec.ok()) {
            Edge e = ec.edge();
            // The containment check keeps edges that are already gone from being removed a second
            // time.
            if (graph.contains(e)) {
               graph.removeEdge(e);
            }

            ec.next();
            if (flag == null) {
               break;
            }
         }
      }
   }

   /**
    * Defaults: no compact mode, no retry, iteration limit -1, bend cost 50 and unlimited duration.
    * planarInfo stays null, so embed() throws until it is set.
    */
   public OrthogonalEmbedder2() {
      this.compactMode = false;
      this.retryEnabled = false;
      this.iterationLimit = -1;
      this.bendCost = 50;
      this.planarizeMillis = 0;
      this.routingMillis = 0;
      this.finalizeMillis = 0;
      this.reinsertedCount = 0;
      this.straightEdgeCount = 0;
      this.maximumDuration = Long.MAX_VALUE;
      this.upwardInfo = null;
      this.subdivisionMap = null;
      this.edgeLengths = null;
      this.edgeFlags = null;
      this.nodeOrder = null;
      this.edgeBends = null;
      this.timer = new Timer();
   }

   /**
    * Orders edges in ascending order of the int stored for them in the map; orientEdges fills it
    * with classifyEdge values.
    */
   private static final class EdgeIntComparator implements Comparator<Object> {
      private final IEdgeMap values;

      public EdgeIntComparator(IEdgeMap values) {
         this.values = values;
      }

      @Override
      public final int compare(Object arg0, Object arg1) {
         return Comparators.compare(this.values.getInt(arg0), this.values.getInt(arg1));
      }
   }

   /**
    * Supplies edge costs to EdgeRouter2. A flagged auxiliary edge costs 1; any other edge costs 10
    * plus its crossing cost, so a crossing cost of 3 gives 13. This makes flagged edges far
    * cheaper to use.
    */
   static class CrossingCostEdgeMap extends EdgeMapAdapter {
      private final IEdgeMap flags;
      private final PlanarInformation planar;

      public CrossingCostEdgeMap(IEdgeMap flags, PlanarInformation planar) {
         this.flags = flags;
         this.planar = planar;
      }

      @Override
      public int getInt(Object key) {
         return this.flags.getBool(key) ? 1 : 10 + this.planar.getCrossingCost((Edge) key);
      }
   }
}

/*
 * Bundles edges that share an edge-layer id before a wrapped layout runs, then removes the helper
 * structure afterwards. Ă picks port candidates for out-edges, groups edges into runs by layer id
 * and target node, and lets RunHandler and ReversedRunHandler insert dummy nodes that merge or
 * turn around those runs before the layout runs through Ɓ. Its finally block restores the saved
 * providers, splices the bends of each dummy's edges together in processGroupingNodes, and runs a
 * router. The port, layer and group maps exist in fields only during Ă, and the inner handler
 * classes write into them.
 */
package D.A.A.B;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.A.A_2;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;
import y.A.b;
import y.E.P;
import y.E.Z;
import y.E.a;
import y.E.g;
import y.G.GA;
import y.G.H_2;
import y.G.O_2;
import y.G.Q.p;
import y.G.Q_2;
import y.G.S.N;
import y.G.XA;
import y.G.mA;
import y.G.y_2;
import y.I.O;

class FlowchartStage extends XA {

  static final Object LAYER_ID_DP_KEY = "FlowchartTransformerStage.LAYER_ID_DP_KEY";
    
  static final Object GROUPING_NODES_DP_KEY = "FlowchartTransformerStage.GROUPING_NODES_DP_KEY";
    
  static final int MODE_A = 1;

  static final int MODE_B = 2;
    
  private static final double NODE_SIZE = 2;

  /**
   * Taken from the processor found by findProcessor; 0 selects the first table in sideOf, and any
   * other value selects the second.
   */
  private byte orientation;

  private M nodeLayerMap;

  private M edgeLayerMap;

  private M sourcePortMap;
    
  private M targetPortMap;

  /**
   * The code treats 0 as a node of the input graph; each dummy holds the sideCount of the handler
   * that created it (1 for merge dummies, 2 for reversed ones), and processGroupingNodes reads it
   * back as the node's type.
   */
  private K nodeGroupIndex;

  /**
   * Layer number for dummy nodes only; layerOf consults it instead of the LAYER_ID_DP_KEY provider
   * whenever the group index is nonzero.
   */
  private K nodeLayerIndex;

  /**
   * Set only while dummies may be created, so that createDummy can add entries without writing
   * into the graph's original provider.
   */
  private GroupingProvider groupingProvider;

  /**
   * Fixed port candidates, one per side value 1, 2, 4 and 8, handed out by portFor and shared by
   * every edge.
   */
  private final Q_2 port1 = Q_2.ā(1, 0.0);

  private final Q_2 port4 = Q_2.ā(4, 0.0);

  private final Q_2 port2 = Q_2.ā(2, 0.0);

  private final Q_2 port8 = Q_2.ā(8, 0.0);

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    // If no stage in the chain of cores is a p, the method returns before the layout, restore and
    // router steps, so the graph stays as it is.
    p processor = findProcessor(this);
    if (processor == null) {
      return;
    }
    orientation = processor.getOrientation();

    // Installs the wrapper over the existing provider under this key; the finally block puts the
    // delegate back.
    if (N.ă(graph)) {
      groupingProvider = new GroupingProvider(new HashMap(), graph.Ă(y.G.S.D_2.ą));
      graph.ā(y.G.S.D_2.ą, groupingProvider);
    }

    // These saved providers are reinstated in the finally block, so later stages see the keys as
    // they were before this call.
    L savedNodeLayer = graph.Ă(y_2.ą);
    L savedNodeWidth = graph.Ă(y.G.C_2.ā);
    L savedSource = graph.Ă(Q_2.Ą);
    L savedTarget = graph.Ă(Q_2.č);
    L savedPortA = graph.Ă(O_2.ㄐ);
    L savedPortB = graph.Ă(O_2.ㄓ);
    L savedPortC = graph.Ă(O_2.ㄔ);
    L savedPortD = graph.Ă(O_2.ㄕ);
    graph.ą(O_2.ㄔ);
    graph.ą(O_2.ㄕ);

    // Returns the data holder itself, so each node is its own layer value; when a saved layer
    // provider exists, P combines the two.
    y.E.D_2 identity = new y.E.D_2() {
        public Object Ą(Object dataHolder) {
          return dataHolder;
        }
      };


    graph.ā(y_2.ą, savedNodeLayer != null ? new P(savedNodeLayer, identity) : identity);

    try {
      // Both port maps must exist before assignPorts, which fills sourcePortMap.
      sourcePortMap = g.Ă();
      targetPortMap = g.Ă();
      assignPorts(graph);
      // Dummy nodes are built only when an edge-layer provider exists, because collectRuns reads
      // it.
      if (graph.Ă(O_2.ㄓ) != null) {
        nodeLayerIndex = g.ă();
        nodeGroupIndex = g.ă();
        nodeLayerMap = g.Ă();
        edgeLayerMap = g.Ă();
        createDummyNodes(graph);
        // Published so the wrapped layout can read them; GROUPING_NODES_DP_KEY is not among the
        // restored keys and stays set until processGroupingNodes removes it.
        graph.ā(GROUPING_NODES_DP_KEY, nodeGroupIndex);
        graph.ā(O_2.ㄐ, nodeLayerMap);
        graph.ā(O_2.ㄓ, edgeLayerMap);
      }
      graph.ą(y.G.C_2.ā);
      graph.ā(Q_2.Ą, sourcePortMap);
      graph.ā(Q_2.č, targetPortMap);
      Ɓ(graph);
    } finally {
      // The fields are cleared even when the layout throws, so the stage holds no graph state
      // between calls; processGroupingNodes and runRouter also run on that path.
      nodeLayerIndex = null;
      nodeGroupIndex = null;
      sourcePortMap = null;
      targetPortMap = null;
      nodeLayerMap = null;
      edgeLayerMap = null;
      if (groupingProvider != null) {
        D.A.A.B.A_2.ā(graph, groupingProvider.getDelegate(), y.G.S.D_2.ą);
        groupingProvider = null;
      }
      D.A.A.B.A_2.ā(graph, savedPortC, O_2.ㄔ);
      D.A.A.B.A_2.ā(graph, savedPortD, O_2.ㄕ);
      D.A.A.B.A_2.ā(graph, savedNodeWidth, y.G.C_2.ā);
      D.A.A.B.A_2.ā(graph, savedSource, Q_2.Ą);
      D.A.A.B.A_2.ā(graph, savedTarget, Q_2.č);
      D.A.A.B.A_2.ā(graph, savedPortA, O_2.ㄐ);
      D.A.A.B.A_2.ā(graph, savedPortB, O_2.ㄓ);
      D.A.A.B.A_2.ā(graph, savedNodeLayer, y_2.ą);

      processGroupingNodes(graph);
      runRouter(graph);
    }
  }

  private void createDummyNodes(mA graph) {
    // With layer ids, each run is split by source layer and handed to the two handlers; without
    // them, every edge of a run gets the run's target node as its edge-layer value.
    boolean useLayers = graph.Ă(LAYER_ID_DP_KEY) != null;
    RunHandler pa = new RunHandler();
    ReversedRunHandler pb = new ReversedRunHandler();
    A_2 edgesToReverse = new A_2();
    for (A_2 run : collectRuns(graph)) {
      if (run == null || run.isEmpty()) {
        continue;
      }

      Object targetNodeLayer = run.Ɣ().target();

      if (useLayers) {
        A_2[][] sides = splitEdges(graph, run);
        pa.place(sides[0], graph);
        pb.place(sides[1], graph, edgesToReverse);
      } else {
        for (X it = run.ƕ(); it.ă(); it.Ă()) {
          edgeLayerMap.ā(it.ċ(), targetNodeLayer);
        }
      }
    }

    // Each edge collected by ReversedRunHandler goes through graph.Ą; when either end is an input
    // node, its source and target port entries are swapped so they follow the edge's new
    // direction.
    for (X it = edgesToReverse.ƕ(); it.ă(); it.Ă()) {
      J edge = it.ċ();
      graph.Ą(edge);
      if ((nodeGroupIndex.ā(edge.source()) == 0) || (nodeGroupIndex.ā(edge.target()) == 0)) {
        Object dataHolder = sourcePortMap.Ą(edge);
        sourcePortMap.ā(edge, targetPortMap.Ą(edge));
        targetPortMap.ā(edge, dataHolder);
      }
    }
  }

  void assignPorts(mA graph) {
    // Without this provider no source ports are set and sourcePortMap stays empty.
    L layerProvider = graph.Ă(D.A.A.B.A_2.ī);
    if (layerProvider == null) {
      return;
    }

    for (F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
      V node = nodes.ĉ();
      int side0Count = 0;
      int side1Count = 0;
      int side;
      for (J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // The side value is used as a bit mask; for example, 4 gives portsForMask(4), which with
        // orientation 0 yields port4.
        side = layerProvider.ā(edge);

        if (side == 4) {
          side0Count++;
        } else if (side == 8) {
          side1Count++;
        }
              
        sourcePortMap.ā(edge, portsForMask(side));
      }
      // several out-edges on one side: allow both alternative sides
      if ((side0Count > 1) || (side1Count > 1)) {
        // Example: a node with two side-4 edges and one side-8 edge gives all three edges mask 12,
        // so each may use either of the two sides.
        for (J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          side = layerProvider.ā(edge);
          if ((side == 4) || (side == 8)) {
            sourcePortMap.ā(edge, portsForMask(12));
          }
        }
      }
    }
  }

  /**
   * Edges whose edge-layer value is null are skipped; HashMap iteration decides the order of the
   * groups and therefore of the runs.
   */
  private static A_2[] collectRuns(mA graph) {
    L edgeLayer = graph.Ă(O_2.ㄓ);

    Map map = new HashMap();
    for (X it = graph.ą(); it.ă(); it.Ă()) {
      J edge = it.ċ();
      Object layerId = edgeLayer.Ą(edge);
      if (layerId != null) {
        if (map.containsKey(layerId)) {
          ((Collection) map.get(layerId)).add(edge);
        } else {
          map.put(layerId, new A_2(edge));
        }
      }
    }

    Collection result = new ArrayList();
    for (Iterator it = map.values().iterator(); it.hasNext(); ) {
      A_2 edges = (A_2) it.next();

      edges.sort(new Comparator() {
          public int compare(Object lhs, Object rhs) {
            V n1 = ((J) lhs).target();
            V n2 = ((J) rhs).target();

            return Z.ā(n1.index(), n2.index());
          }
        });
      // After sorting by target index, a new run starts whenever the target changes; targets with
      // indices 5, 3, 5 sort to 3, 5, 5 and give the runs [→3] and [→5, →5].
      A_2 run = null;
      for (X it2 = edges.ƕ(); it2.ă(); it2.Ă()) {
        J e2 = it2.ċ();

        if ((run == null) || (!e2.target().equals(run.Ɣ().target()))) {
          run = new A_2();
          result.add(run);
        }
        run.add(e2);
      }
    }
    return (A_2[]) result.toArray(new A_2[result.size()]);
  }

  private A_2[][] splitEdges(mA graph, A_2 sourceRun) {
    // Called only from the layered branch, so the comparator orders by layer here.
    final boolean useLayers = graph.Ă(LAYER_ID_DP_KEY) != null;

    sourceRun.sort(new Comparator() {
        public int compare(Object lhs, Object rhs) {
          V source1 = ((J) lhs).source();
          V source2 = ((J) rhs).source();

          return useLayers ? Z.ā(layerOf(source1), layerOf(source2)) : 0;
        }
      });
    // Sources at or before the target's layer r go to sideA and later ones to sideB; each sub-run
    // holds the edges of one source layer.
    int r = layerOf(sourceRun.Ɣ().target());
    List sideA = new ArrayList();
    List sideB = new ArrayList();
    int lastSource = -1;
    for (X it = sourceRun.ƕ(); it.ă(); it.Ă()) {
      J edge = it.ċ();
      int source = layerOf(edge.source());
      List side = source <= r ? sideA : sideB;
      if (source != lastSource) {
        side.add(new A_2());
        lastSource = source;
      }
      ((A_2) side.get(side.size() - 1)).add(edge);
    }
    // Example: with r = 3 and sources sorted as 1, 1, 2, 5, 6, sideA is [[1,1],[2]] and sideB
    // becomes [[6],[5]].
    Collections.reverse(sideB);

    return new A_2[][]{
             (A_2[]) sideA.toArray(new A_2[sideA.size()]),
             (A_2[]) sideB.toArray(new A_2[sideB.size()])
           };
  }

  private static void processGroupingNodes(mA graph) {
    L groupingNodes = graph.Ă(GROUPING_NODES_DP_KEY);
    if (groupingNodes == null) {
      return;
    }

    graph.ą(GROUPING_NODES_DP_KEY);

    for (F nodes = new W(graph.Ď()).Ƙ(); nodes.ă(); nodes.Ă()) {
      V n = nodes.ĉ();

      int type = groupingNodes.ā(n);
      // A type 1 node is a merge dummy; each in-edge is redirected to the target of the dummy's
      // first out-edge and takes that edge's bends after its own, with the first bend replaced by
      // the point graph.đ gives for the dummy.
      if (type == 1) {
        J entry = n.firstOutEdge();
        b entryBends = graph.č(entry);

        entryBends.set(0, graph.đ(n));
        for (X it = new A_2(n.inEdges()).ƕ(); it.ă(); it.Ă()) {
          J inEdge = it.ċ();
          b bends = graph.č(inEdge);
          bends.Ɗ();

          graph.Ă(inEdge, inEdge.source(), entry.target());
          graph.Ă(inEdge, concat(bends, entryBends));
        }
        graph.ă(n);
      } else if (type == 2) {
        // A type 2 node is a reversed dummy; each out-edge is reattached to the source of its
        // single in-edge, and its path starts with that edge's bends.
        J exit = n.firstInEdge();
        boolean jumpRequired = groupingNodes.ā(exit.source()) == 0;
        b exitBends = graph.č(exit);
        exitBends.set(exitBends.size() - 1, graph.đ(n));

        for (X it = new A_2(n.outEdges()).ƕ(); it.ă(); it.Ă()) {
          J outEdge = it.ċ();
          boolean exitCrossRequired = groupingNodes.ā(outEdge.target()) == 0;
          b bends = graph.č(outEdge);
          bends.Ƈ();
          graph.Ă(outEdge, exit.source(), outEdge.target());

          b path = concat(exitBends, bends);
          // When both ends are input nodes, the edge and its point list are both turned around, so
          // the result keeps the direction the input had.
          if (jumpRequired && exitCrossRequired) {
            graph.Ą(outEdge);
            path.Ɖ();
          }
          fixBends(path);
          graph.Ă(outEdge, path);
        }
        graph.ă(n);
      }
    }
  }

  /**
   * Inserts a corner point when the first or last segment differs in both coordinates by at least
   * 0.01; paths with fewer than two points are left alone.
   */
  private static void fixBends(b path) {
    if (path.size() < 2) {
      return;
    }
    O o1;
    O o2;

    y.A.P first = path.getFirst();
    o1 = (O) first.getInfo();
    o2 = (O) first.getNext().getInfo();
    if (!isAligned(o1, o2)) {
      path.ā(alternativePoint(o2, o1), first);
    }
    y.A.P last = path.getLast();
    o1 = (O) last.getPrev().getInfo();
    o2 = (O) last.getInfo();
    if (!isAligned(o1, o2)) {
      path.Ă(alternativePoint(o1, o2), last);
    }
  }

  private static O alternativePoint(O p1, O p2) {
    // Example: for points with (ā, Ă) values (10, 3) and (0, 0), the ā difference 10 is not below
    // the Ă difference 3, so the corner is (10, 0).
    return Math.abs(p1.ā() - p2.ā()) < Math.abs(p1.Ă() - p2.Ă()) ? new O(p2.ā(), p1.Ă()) : new O(p1.ā(), p2.Ă());
  }

  private static boolean isAligned(O p1, O p2) {
    return (Math.abs(p1.ā() - p2.ā()) < 0.01) || (Math.abs(p1.Ă() - p2.Ă()) < 0.01);
  }

  private static void runRouter(mA graph) {
    // The Č and Ċ calls bracket the routing step and must stay paired around it.
    a gi = new a(graph);
    gi.Č();

    H_2 router = new H_2();
    router.setOnlyStraight(false);
    router.Ă(graph);

    gi.Ċ();
  }

  private int layerOf(V n) {
    // For an input node, the LAYER_ID_DP_KEY provider must be set; the callers reach this only on
    // the layered path.
    return nodeGroupIndex.ā(n) != 0 ? nodeLayerIndex.ā(n) : n.getGraph().Ă(LAYER_ID_DP_KEY).ā(n);
  }

  static boolean isGroupingNode(y.A.B_2 graph, V n) {
    L groupingNodes = graph.Ă(GROUPING_NODES_DP_KEY);

    // Once processGroupingNodes has removed the key, this returns false for every node.
    return (groupingNodes != null) && (groupingNodes.ā(n) > 0);
  }

  private Collection portsForMask(int mask) {
    // Bits 1, 2, 4 and 8 map to directions 16, 32, 64 and 128; mask 12 with orientation 0 gives
    // port4 and port8, and mask 0 gives an empty collection.
    Collection result = new ArrayList(4);
    if ((mask & 0x1) != 0) {
      result.add(portFor(16));
    }
    if ((mask & 0x2) != 0) {
      result.add(portFor(32));
    }
    if ((mask & 0x4) != 0) {
      result.add(portFor(64));
    }
    if ((mask & 0x8) != 0) {
      result.add(portFor(128));
    }

    return result;
  }

  private Q_2 portFor(int edgeDir) {
    int side = sideOf(orientation, edgeDir);
    switch (side) {
      case 1:
        return port1;
      case 2:
        return port2;
      case 4:
        return port4;
      case 8:
        return port8;
    }

    // Reached when sideOf returns -1, which puts a null entry into the result of portsForMask.
    return null;
  }

  // maps a layout direction to a port side, depending on the orientation
  static int sideOf(byte orientation, int edgeDir) {
    // An unknown edgeDir gives -1; portsFor then falls through to its default offset.
    if (orientation == 0) {
      switch (edgeDir) {
        case 32:
          return 1;
        case 16:
          return 2;
        case 64:
          return 4;
        case 128:
          return 8;
      }
    } else {
      switch (edgeDir) {
        case 64:
          return 1;
        case 32:
          return 8;
        case 128:
          return 2;
        case 16:
          return 4;
      }
    }

    return -1;
  }

  private static p findProcessor(y.G.W stage) {
    // Descends recursively through the cores of nested stages until it finds a p; returns null if
    // the chain ends with anything else.
    y_2 core = stage.ҫ();
    if ((core instanceof p)) {
      return (p) core;
    }
    if ((core instanceof y.G.W)) {
      return findProcessor((y.G.W) core);
    }

    return null;
  }

  static A_2 lastOf(A_2[] runs) {
    // An empty array would throw; place checks the length before calling this.
    return runs[runs.length - 1];
  }

  static b concat(Collection poly1, Collection poly2) {
    b result = new b(poly1);
    result.addAll(poly2);

    return result;
  }

  /**
   * Answers from the map for keys it holds and from the delegate otherwise. createDummy stores
   * each dummy as its own value, which suits Ą; the numeric and boolean getters cast, so they need
   * Number or Boolean entries.
   */
  static class GroupingProvider implements L {

    private final Map map;

    private final L delegate;

    GroupingProvider(Map map, L delegate) {
      this.map = map;
      this.delegate = delegate;
    }

    Map getMap() {
      return map;
    }

    public L getDelegate() {
      return delegate;
    }

    public Object Ą(Object dataHolder) {
      return map.containsKey(dataHolder) ? map.get(dataHolder) : delegate.Ą(dataHolder);
    }

    public int ā(Object dataHolder) {
      return map.containsKey(dataHolder) ? ((Number) map.get(dataHolder)).intValue() : delegate.ā(dataHolder);
    }

    public double ă(Object dataHolder) {
      return map.containsKey(dataHolder) ? ((Number) map.get(dataHolder)).doubleValue() : delegate.ă(dataHolder);
    }

    public boolean Ă(Object dataHolder) {
      return map.containsKey(dataHolder) ? ((Boolean) map.get(dataHolder)).booleanValue() : delegate.Ă(dataHolder);
    }
  }

  /**
   * Handles sub-runs whose sources lie at or before the target's layer, writing edge layers and
   * source ports.
   */
  class RunHandler {

    public void place(A_2[] runs, mA graph) {
      if (runs.length > 0) {
        V node = lastOf(runs).Ɣ().source();
        // If one edge remains after merging, only its target port is set; larger runs get a shared
        // layer and target ports through placeRun.
        A_2 run = mergeRuns(graph, runs);
        if (run.size() == 1) {
          setTargetPort(run.Ɣ(), graph);
        } else if (run.size() > 1) {
          placeRun(run, node, graph);
        }
      }
    }

    int sideCount() {
      return 1;
    }

    void reroute(mA graph, J edge, V oldSource, V newSource) {
      graph.Ă(edge, oldSource, newSource);
    }

    void setLayer(J edge, Object layerId) {
      edgeLayerMap.ā(edge, layerId);
    }

    void setPort(J edge, mA graph) {
      sourcePortMap.ā(edge, portsFor(edge, true, 16, graph));
    }

    // leading single-edge runs are chained through dummy merge nodes
    A_2 mergeRuns(mA graph, A_2[] runs) {
      V target = runs[0].Ɣ().target();
          
      A_2 result = new A_2();
      A_2 toMerge = new A_2();
      // Example: for runs [e1], [e2], [e3,e4], e1 waits in toMerge; at e2 a dummy m takes e1 and
      // an edge m→target joins toMerge, and e2 either joins toMerge or is rerouted to m, depending
      // on A_2.ā. e3 and e4 then go into result, and toMerge is appended at the end.
      for (int i = 0, l = runs.length; i < l; i++) {
        A_2 run = runs[i];
        if (result.isEmpty() && (run.size() == 1)) {
          J edge = run.Ɣ();
          if (toMerge.isEmpty()) {
            toMerge.add(edge);
          } else {
            V mergeNode = createDummy(graph, sideCount(), layerOf(edge.source()));
            for (X it = toMerge.ƕ(); it.ă(); it.Ă()) {
              J mergeEdge = it.ċ();

              reroute(graph, mergeEdge, mergeEdge.source(), mergeNode);
              // An edge gets the dummy as its layer value only when it joins the dummy together
              // with at least one other edge.
              if (toMerge.size() > 1) {
                setLayer(mergeEdge, mergeNode);
              }
            }
            toMerge.clear();

            J mergedEdge = graph.ā(mergeNode, target);

            toMerge.add(mergedEdge);
            setPort(mergedEdge, graph);
            if (D.A.A.B.A_2.ā(graph, edge)) {
              toMerge.add(edge);
            } else {
              reroute(graph, edge, edge.source(), mergeNode);
            }
          }
        } else {
          result.addAll(run);
        }
      }
      if (!toMerge.isEmpty()) {
        result.addAll(toMerge);
      }
      return result;
    }

    void setTargetPort(J edge, mA graph) {
      targetPortMap.ā(edge, portsFor(edge, false, 32, graph));
    }

    void placeRun(A_2 run, V source, mA graph) {
      // Every edge in the run gets the same layer value, which is the y_2.ą value of the target of
      // run.Ɣ().
      Object layer = graph.Ă(y_2.ą).Ą(run.Ɣ().target());
      for (X it = run.ƕ(); it.ă(); it.Ă()) {
        J edge = it.ċ();
        setLayer(edge, layer);
        targetPortMap.ā(edge, portsFor(edge, false, 32, graph));
      }
    }

    V createDummy(mA graph, int side, int layerId) {
      V n = graph.ć();

      // The group and layer entries are what processGroupingNodes and layerOf later use to
      // recognise this node.
      nodeGroupIndex.ā(n, side);
      nodeLayerIndex.ā(n, layerId);
      if (groupingProvider != null) {
        groupingProvider.getMap().put(n, n);
      }
      graph.ā(n, 2.0, 2.0);

      return n;
    }

    Collection portsFor(J edge, boolean source, int edgeDir, mA graph) {
      // Offsets are half the size of the endpoint's bounds; for a 30 by 20 node, side 4 gives (15,
      // 0), side 2 gives (0, 10), and any other side, including 1 and -1, gives (0, -10).
      GA bounds = graph.Ę(source ? edge.source() : edge.target());

      int side = sideOf(orientation, edgeDir);

      O offset;
      switch (side) {
        case 2:
          offset = new O(0.0, 0.5 * bounds.getHeight());
          return Collections.singleton(Q_2.ā(offset.ā(), offset.Ă(), side));
        case 4:
          offset = new O(0.5 * bounds.getWidth(), 0.0);
          return Collections.singleton(Q_2.ā(offset.ā(), offset.Ă(), side));
        case 8:
          offset = new O(-0.5 * bounds.getWidth(), 0.0);
          return Collections.singleton(Q_2.ā(offset.ā(), offset.Ă(), side));
      }

      offset = new O(0.0, -0.5 * bounds.getHeight());
      return Collections.singleton(Q_2.ā(offset.ā(), offset.Ă(), side));
    }
  }

  /**
   * Handles sub-runs whose sources lie after the target's layer, records the edges to turn around,
   * and writes layers into nodeLayerMap instead of edgeLayerMap.
   */
  class ReversedRunHandler extends RunHandler {

    private A_2 reversedEdges;

    public void place(A_2[] runs, mA graph, A_2 reversed) {
      try {
        // The list is held only for the duration of this call; reroute, setTargetPort and placeRun
        // add to it.
        reversedEdges = reversed;
        super.place(runs, graph);
      } finally {
        reversedEdges = null;
      }
    }

    public void place(A_2[] runs, mA graph) {
      // A two-argument call from outside the three-argument one has no list to collect into, so it
      // is refused.
      if (reversedEdges == null) {
        throw new IllegalStateException("Collection of edges to reverse is not set.");
      }
      super.place(runs, graph);
    }

    int sideCount() {
      return 2;
    }

    void reroute(mA graph, J edge, V oldSource, V newSource) {
      super.reroute(graph, edge, oldSource, newSource);
      reversedEdges.add(edge);
    }

    void setLayer(J edge, Object layerId) {
      nodeLayerMap.ā(edge, layerId);
    }

    void setPort(J edge, mA graph) {
      targetPortMap.ā(edge, portsFor(edge, true, 32, graph));
    }

    void setTargetPort(J edge, mA graph) {
      if (nodeGroupIndex.ā(edge.source()) > 0) {
        reversedEdges.add(edge);
      }

      targetPortMap.ā(edge, portsFor(edge, false, 32, graph));
    }

    void placeRun(A_2 run, V source, mA graph) {
      // After reverseRun, the edges of the run end at a new dummy, which becomes the target used
      // below.
      reverseRun(run, graph);

      V target = run.Ɣ().target();
      Object targetNodeLayer = graph.Ă(y_2.ą).Ą(target);
      int sourceNodeLayer = layerOf(source);
      for (X it = run.ƕ(); it.ă(); it.Ă()) {
        J edge = it.ċ();

        V node;
        J currentEdge;
        // Edges whose source layer differs from that of the given source node are routed through
        // an extra dummy placed at that source's layer.
        if (sourceNodeLayer != layerOf(edge.source())) {
          node = createDummy(graph, sideCount(), sourceNodeLayer);
          reroute(graph, edge, edge.source(), node);
          currentEdge = graph.ā(node, target);
        } else {
          currentEdge = edge;
        }
        reversedEdges.add(currentEdge);
        setLayer(currentEdge, targetNodeLayer);
        sourcePortMap.ā(currentEdge, portsFor(currentEdge, false, 16, graph));
      }
    }

    void reverseRun(A_2 run, mA graph) {
      // The new dummy sits at the target's layer; an edge leaves the target for it, and every edge
      // of the run is redirected to end at the dummy.
      V target = run.Ɣ().target();
      V node = createDummy(graph, sideCount(), layerOf(target));
      J newEdge = graph.ā(target, node);
      sourcePortMap.ā(newEdge, portsFor(newEdge, true, 32, graph));
      for (X it = run.ƕ(); it.ă(); it.Ă()) {
        J edge = it.ċ();
        graph.Ă(edge, edge.source(), node);
      }
    }
  }
}

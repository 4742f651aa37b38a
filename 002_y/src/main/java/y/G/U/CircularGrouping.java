package y.G.U;

import java.util.HashMap;
import java.util.Map;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;
import y.E.a;
import y.E.g;
import y.E.v;
import y.F.n;
import y.G.RA;

/**
 * Group graph for circular layouts: each node of this graph represents a group of nodes of the
 * original graph, each edge a bundle of edges of the original graph.
 * Groups are either provided by means of a data provider or computed from the original graph.
 */
class CircularGrouping extends RA {
  static final byte MODE_DEFAULT = 0;
  static final byte MODE_SIMPLE = 1;
  static final byte MODE_CUSTOM_GROUPS = 2;

  static final Object CUSTOM_GROUPS_KEY = "y.layout.circular.CircularLayouter.CIRCULAR_CUSTOM_GROUPS_DPKEY";

  byte mode;
  byte pendingMode;

  private V centerNode;
  private a groupLayouter;

  private v groupPlacer;
  private A_2 interGroupEdges;
  private K groupNodeOf;

  private K groupByGroupNode;
  private K contentsByGroupNode;
  private K edgeSetByNode;
  private K visited;
  private M bundleByEdge;
  private M edgeMap;
  private E graph;
  private Map bridgeEdges;

  /**
   * Creates a new <code>CircularGrouping</code> instance.
   */
  public CircularGrouping(E graph) {
    this.graph = graph;
    this.groupByGroupNode = ē();
    this.bundleByEdge = ġ();
  }

  /**
   * Returns the group of nodes represented by the specified group node
   */
  W groupOf(V groupNode) {
    return (W) groupByGroupNode.Ą(groupNode);
  }

  /**
   * Sets the contents of the specified group node
   */
  void setGroup(V groupNode, W group) {
    groupByGroupNode.ā(groupNode, group);
  }

  /**
   * Returns the collected contents of the specified group node
   */
  W contentsOf(V groupNode) {
    return (W) contentsByGroupNode.Ą(groupNode);
  }

  /**
   * Creates a set of edges for each group node which contains the outgoing edges
   * that connect members of its group.
   */
  public void ĵ() {
    // The map is created once and reused on later calls.
    if (edgeSetByNode == null) {
      edgeSetByNode = ē();
    }

    // Group ids start at 1, so an entry of 0 marks a node not yet reached; entries left by earlier
    // groups hold smaller ids and never match the current one.
    final int[] groupMap = new int[graph.Ć() + 1];
    int groupId = 1;
    for (F it = Ď(); it.ă(); ) {
      //for x in G/groups do...
      final W groupNode = groupOf(it.ĉ());
      //initialize a map for the current group nodes that maps each node to a component id
      for (F gnIt = groupNode.Ƙ(); gnIt.ă(); ) {
        groupMap[gnIt.ĉ().index()] = groupId;
        gnIt.Ă();
      }
      //initialize set of inner edges
      A_2 innerEdges = new A_2();
      //for a in nodes(x) do...
      for (F gnIt = groupNode.Ƙ(); gnIt.ă(); ) {
        V v = gnIt.ĉ();
        // This always equals the current groupId, since every node of the group was just stamped
        // with it.
        final int preIt = groupMap[v.index()];
        //for (a,b) in outgoing edges of a do...
        for (X outs = v.outEdges(); outs.ă(); ) {
          J edge = outs.ċ();
          int act = groupMap[edge.target().index()];
          // Only edges whose target carries the current group's id count as inner edges; edges
          // into other groups or unstamped nodes are left out.
          if (act == preIt) {
            innerEdges.đ(edge);
          }
          outs.Ă();
        }
        gnIt.Ă();
      }
      edgeSetByNode.ā(it.ĉ(), innerEdges);
      it.Ă();
      groupId++;
    }
  }

  /**
   * Collects the group's contents for each group node from the end nodes of the edge bundles.
   */
  void collectGroupNodes() {
    // Every group node gets an empty set first, so contentsOf returns a set for each group node,
    // even one that gains no members.
    contentsByGroupNode = ē();
    visited = graph.ē();
    for (F it = Ď(); it.ă(); ) {
      V groupNode = it.ĉ();
      contentsByGroupNode.ā(groupNode, new W());
      it.Ă();
    }

    //for (x,y) in E do...
    for (X it = ą(); it.ă(); ) {
      J e = it.ċ();
      A_2 mc = bundleOf(e);
      //for (v,w) in mc do
      for (X itt = mc.ƕ(); itt.ă(); ) {
        J mce = itt.ċ();
        V source = mce.source();
        V target = mce.target();
        // A node is added only once even if it ends several bundle edges; nodes that end no bundle
        // edge are never collected.
        if (!visited.Ă(source)) {
          contentsOf((V) groupNodeOf.Ą(source)).add(source);
          visited.ā(source, true);
        }
        if (!visited.Ă(target)) {
          contentsOf((V) groupNodeOf.Ą(target)).add(target);
          visited.ā(target, true);
        }
        itt.Ă();
      }
      it.Ă();
    }
  }

  /**
   * Returns the set of inner edges for the specified group node
   */
  A_2 edgeSetOf(V v) {
    return (A_2) edgeSetByNode.Ą(v);
  }

  /**
   * Returns the edge bundle associated with the specified edge
   */
  A_2 bundleOf(J e) {
    return (A_2) bundleByEdge.Ą(e);
  }

  /**
   * Associates a set of edges with the specified edge
   */
  void setEdgeBundle(J e, A_2 bundle) {
    bundleByEdge.ā(e, bundle);
  }

  /**
   * Sets the grouping mode for the circular layout style
   */
  public void ā(byte mode) {
    this.mode = mode;
    groupNodeOf = graph.ē();
    switch (mode) {
      case MODE_DEFAULT: {
        //compute group data provider
        K dataProvider = graph.ē();
        y.F.I.ā(graph, dataProvider);
        Ă(dataProvider);
        // The provider is read only inside Ă, so it can be released right after.
        graph.ā(dataProvider);
        break;
      }
      case MODE_SIMPLE:
        buildGroupsFromLayers();
        break;
      case MODE_CUSTOM_GROUPS:
        Ă(graph.Ă(CUSTOM_GROUPS_KEY));
        break;
      default:
        break;
    }
    // The group placer must be created before createBridgeEdges, which passes it the group
    // assignment.
    groupPlacer = new v(graph, groupNodeOf);
    // Bundles must already exist here, because contents are gathered from bundle end nodes; ĵ and
    // applyCenter then rely on the finished groups.
    collectGroupNodes();
    createBridgeEdges();
    ĵ();
    applyCenter();
  }

  /**
   * Builds the groups from the given data provider and selects the edges routed between groups.
   */
  protected void Ă(L groupDataProvider) {
    assignGroupsByKey(groupDataProvider);
    ĸ();
  }

  void assignGroupsByKey(L groupDataProvider) {
    HashMap keyMap = new HashMap();
    for (F nodes = graph.Ď(); nodes.ă(); ) {
      V v = nodes.ĉ();
      Object key = groupDataProvider.Ą(v);
      V groupNode;
      W group;
      // Nodes sharing a key share one group node; a node with a null key always gets a group of
      // its own.
      if (key != null) {
        if (!keyMap.containsKey(key)) {
          groupNode = ć();
          keyMap.put(key, groupNode);
          W newgroup = new W();
          groupByGroupNode.ā(groupNode, newgroup);
          newgroup.add(v);
          groupNodeOf.ā(v, groupNode);
        } else {
          Object obj = keyMap.get(key);
          ((W) groupByGroupNode.Ą(obj)).add(v);
          groupNodeOf.ā(v, obj);
        }
      } else {
        //assign node to new group
        groupNode = ć();
        group = new W();
        groupByGroupNode.ā(groupNode, group);
        group.add(v);
        groupNodeOf.ā(v, groupNode);
      }
      nodes.Ă();
    }

    A_2 vSet = null;
    //create group data provider for edges
    for (X edges = graph.ą(); edges.ă(); ) {
      J e = edges.ċ();
      V source = (V) groupNodeOf.Ą(e.source());
      V target = (V) groupNodeOf.Ą(e.target());
      // Edges inside one group get no bundle. Further edges between the same pair reuse the group
      // edge found by getEdge and join its bundle.
      if (source != target) {
        J ge = source.getEdge(target);
        if (ge == null) {
          ge = ā(source, target);
          vSet = new A_2();
          vSet.add(e);
          setEdgeBundle(ge, vSet);
        } else {
          vSet = bundleOf(ge);
          vSet.add(e);
        }
      }

      edges.Ă();
    }
  }

  /**
   * Assigns a weight to each edge bundle of this graph. Calculates a spanning tree and selects
   * the edges that do not belong to it for routing. Creates the group layouter for these edges.
   */
  protected void ĸ() {
    //assign weights to edge groups
    M weights = ġ();
    for (X edges = ą(); edges.ă(); ) {
      A_2 em = bundleOf(edges.ċ());
      int size = em.size();
      // Larger bundles get smaller weights, e.g. a bundle of 3 edges weighs 1/9 and a single edge
      // weighs 1.
      weights.ā(edges.ċ(), (1.0d / (size * size)));
      edges.Ă();
    }

    //compute spanning tree
    A_2 tree = n.ā(this, weights);
    //set the result as edge subset of inter group edges
    boolean[] residualSet = new boolean[ė()];
    interGroupEdges = new A_2();
    for (X treeIt = tree.ƕ(); treeIt.ă(); ) {
      residualSet[treeIt.ċ().index()] = true;
      treeIt.Ă();
    }
    // Edges outside the spanning tree become the inter-group edges handed to the group layouter.
    for (X edges = ą(); edges.ă(); ) {
      J edge = edges.ċ();
      if (!residualSet[edge.index()]) {
        interGroupEdges.add(edge);
      }

      edges.Ă();
    }

    groupLayouter = new a(this);
    groupLayouter.ā(interGroupEdges);
    ā(weights);
  }

  /**
   * Creates a group for each edge set computed by y.F.U and a group of its own for each node
   * marked in the computed node map. Groups are connected by edges that carry the
   * corresponding original edges as bundle.
   */
  void buildGroupsFromLayers() {
    K layerer = graph.ē();
    M indices = g.Ă(new int[graph.ė()]);
    int counter = y.F.U.ā(graph, indices, layerer);
    A_2[] layers = y.F.U.ā(graph, indices, counter);
    HashMap m = new HashMap();
    boolean[] states = new boolean[graph.Ć()];
    //initialize groups and group nodes for each marked node
    for (F nd = graph.Ď(); nd.ă(); ) {
      V node = nd.ĉ();
      if (layerer.Ă(node)) {
        V groupNode = ć();
        //initialize a group with the node's contents
        W newGroup = new W();
        newGroup.add(node);
        groupByGroupNode.ā(groupNode, newGroup);
        m.put(node, groupNode);
        groupNodeOf.ā(node, groupNode);
      }
      nd.Ă();
    }
    V[] groupNodes = new V[layers.length];

    for (int i = 0; i < layers.length; ++i) {
      A_2 layer = layers[i];
      int edgeCount = layer.size();
      // A single-edge layer between two marked nodes becomes a direct group edge instead of a
      // group; groupNodes[i] stays null for it and is skipped below.
      if (edgeCount == 1) {
        J e = layer.Ɣ();
        if (layerer.Ă(e.source()) && layerer.Ă(e.target())) {
          final J mce = ā((V) m.get(e.source()), (V) m.get(e.target()));
          A_2 bundle = new A_2();
          bundle.add(e);
          setEdgeBundle(mce, bundle);
          continue;
        }
      }

      //create a new group
      V groupNode = ć();
      W group = new W();
      //for (x,y) in layer i do...
      for (X layerEdges = layer.ƕ(); layerEdges.ă(); ) {
        J e = layerEdges.ċ();
        //for x,y in {source(e),target(e)} do...
        V cv = e.source();
        // Each unmarked node joins only the first layer group that reaches it; marked nodes
        // already have their own groups.
        if (!states[cv.index()] && !layerer.Ă(cv)) {
          group.add(cv);
          states[cv.index()] = true;
          groupNodeOf.ā(cv, groupNode);
        }
        cv = e.target();
        if (!states[cv.index()] && !layerer.Ă(cv)) {
          group.add(cv);
          states[cv.index()] = true;
          groupNodeOf.ā(cv, groupNode);
        }
        layerEdges.Ă();
      }

      //add the group to the group provider
      groupByGroupNode.ā(groupNode, group);
      groupNodes[i] = groupNode;
    }
    A_2[] groupEdgeSet = new A_2[graph.Ċ()];
    V[] bridge = new V[2];
    for (int i = 0; i < layers.length; ++i) {
      A_2 p = layers[i];
      V pg = groupNodes[i];
      if (pg != null) {
        //for (a,b) in mc do
        for (X twoPartCut = p.ƕ(); twoPartCut.ă(); ) {
          // Maps each edge index to its layer so the check below can pick the edges of this layer.
          groupEdgeSet[twoPartCut.ċ().index()] = p;
          twoPartCut.Ă();
        }
        for (X edges = p.ƕ(); edges.ă(); ) {
          //for x,y in {source(mce),target(mce)} do...
          bridge[0] = edges.ċ().source();
          bridge[1] = edges.ċ().target();
          for (int j = 0; j < 2; ++j) {
            V v = bridge[j];
            //connect the group of a marked node with the group of this edge set
            V other = (V) m.get(v);
            // The short-circuit matters: m holds only marked nodes, so other is null whenever v is
            // unmarked.
            if (layerer.Ă(v) && other.getEdge(pg) == null) {
              A_2 polyEdgeBundle = new A_2();
              for (X ipe = v.edges(); ipe.ă(); ) {
                J me = ipe.ċ();
                if (!layerer.Ă(me.opposite(v)) && (groupEdgeSet[me.index()] == p)) {
                  polyEdgeBundle.add(me);
                }
                ipe.Ă();
              }

              final J bundledge = ā(pg, other);
              setEdgeBundle(bundledge, polyEdgeBundle);
            }
          }
          edges.Ă();
        }
      }
    }
    // The marker map is needed only while building groups and is released here.
    graph.ā(layerer);
  }

  /**
   * In mode MODE_SIMPLE, connects consecutive end nodes of each edge bundle by bridge edges
   * in the original graph. Then passes the group assignment to the group placer.
   */
  void createBridgeEdges() {
    bridgeEdges = new HashMap();

    if (mode == MODE_SIMPLE) {
      X edges = ą();
      while (edges.ă()) {
        J e = edges.ċ();
        A_2 mce = bundleOf(e);
        // A bundle of one edge has no consecutive pair to bridge.
        if (mce.size() > 1) {
          X esit = mce.ƕ();
          V v = groupOf(e.target()).Ɨ();

          //connect the opposite end nodes of consecutive bundle edges
          V lastCorner = esit.ċ().opposite(v);
          esit.Ă();
          while (esit.ă()) {
            V corner = esit.ċ().opposite(v);
            e = lastCorner.getEdge(corner);
            // A bridge is added only where no edge exists yet; recording it lets removeBridgeEdges
            // delete only the added edges.
            if (e == null) {
              J bridge = graph.ā(lastCorner, corner);
              bridgeEdges.put(bridge, Boolean.TRUE);
            }
            lastCorner = corner;
            esit.Ă();
          }
        }

        edges.Ă();
      }
    }
    groupPlacer.ā(groupNodeOf);
  }

  /**
   * Removes the formerly added bridge edges from the original graph.
   */
  void removeBridgeEdges() {
    for (X edges = graph.ą(); edges.ă(); ) {
      if (bridgeEdges.containsKey(edges.ċ())) {
        graph.Ĉ(edges.ċ());
      }
      edges.Ă();
    }
  }

  /**
   * Returns the largest of the given edge lists
   */
  A_2 largestBundle(K partitionMap, A_2[] edgeMap) {
    A_2 mcut = null;
    // Starting at -1 lets the first list win even when empty; an empty array yields null, and ties
    // keep the earlier list.
    int mcutSize = -1;
    for (int i = 0; i < edgeMap.length; ++i) {
      A_2 tmp = edgeMap[i];
      if (tmp.size() > mcutSize) {
        mcut = tmp;
        mcutSize = mcut.size();
      }
    }
    return mcut;
  }

  /**
   * Removes the bridge edges and disposes the node maps created at the original graph
   */
  void releaseMaps() {
    removeBridgeEdges();
    graph.ā(groupNodeOf);
    graph.ā(visited);
  }

  /**
   * Determines the group node with the largest group as center node
   */
  protected void Ĺ() {
    V rep = null;
    // Starting at -1 picks the first group node even if its group is empty; ties keep the earlier
    // node.
    int repSize = -1;
    for (F it = Ď(); it.ă(); ) {
      V v = it.ĉ();
      if (groupOf(v).size() > repSize) {
        rep = v;
        repSize = groupOf(v).size();
      }
      it.Ă();
    }
    this.centerNode = rep;
  }

  /**
   * Returns the center node
   */
  public V getCenterNode() {
    return centerNode;
  }

  /**
   * Determines the center node and applies it to this graph
   */
  void applyCenter() {
    // The center must be determined before it is applied.
    Ĺ();
    y.F.RA.ā(this, centerNode);
  }

  /**
   * Delegates to the group placer.
   */
  public void ļ() {
    groupPlacer.ą();
  }

  public void Ļ() {
    groupPlacer.Ĉ();
  }

  /**
   * Delegates to the group placer.
   */
  public void ĝ(V v) {
    groupPlacer.ă(v);
  }

  /**
   * Delegates to the group placer.
   */
  public void ğ(V node) {
    groupPlacer.Ă((Object) node);
  }

  /**
   * Determines the group node for the given node.
   */
  public V Ġ(V node) {
    return (V) groupNodeOf.Ą(node);
  }
}

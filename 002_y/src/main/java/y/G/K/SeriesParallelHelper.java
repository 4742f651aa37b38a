/*
 * Turns a hierarchical graph into a flat one that can be laid out, then maps the result back onto
 * the input graph. build gives every node except the view root a top and a bottom copy joined by
 * an edge. It reroutes each edge touching those nodes as a path through the bottom copies above
 * its source and the top copies above its target, and moves edge labels onto path edges.
 * restoreEdgeData later folds each path's geometry back into its edge and puts back the label and
 * comparator providers that build replaced, so build must come first. groupByAncestor,
 * computeGroupBounds and registerNode fill shared maps and provider overlays; fillGroupMaps and
 * registerNode clear valid, so the next getGraphView call rebuilds the view.
 */
package y.G.K;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.X;
import y.A.b;
import y.E.Z;
import y.E.a;
import y.E.g;
import y.E.q;
import y.F.GraphLayers;
import y.G.CA;
import y.G.S_2;
import y.G.T_2;
import y.G.YA;
import y.G.ZA;
import y.G.h;
import y.G.mA;
import y.G.sA;

/**
 * Helper class for the series-parallel layout.
 */
class SeriesParallelHelper {
  /**
   * Key of a graph map that may hold an object deciding how edge label boxes are mirrored or
   * swapped in computeGroupBounds; without that map, orientation 0 and a horizontal partition are
   * assumed.
   */
  private final static String PARTITION_ORIENTATION_KEY = "PARTITION_ORIENTATION_DPKEY";

  /**
   * May be null: every use in build is guarded, but registerNode dereferences it directly.
   */
  private final S context;
  
  /**
   * Replaced by getGraphView whenever valid is false.
   */
  private y.G.S.N graphView;
  private boolean valid;
  /**
   * Maps each node to graphView.ă(node), captured at construction; registerNode adds entries for
   * newly registered nodes.
   */
  private y.A.K nodeValues;
  
  /**
   * Created lazily by getProviderA and getProviderB on the first graph passed in, and released in
   * dispose.
   */
  private y.E.P providerA, providerB;
  
  private final a recorder;
  /**
   * Computed once from the first view; later view rebuilds do not refresh it.
   */
  private final y.A.W groupNodes;
  /**
   * ancestorGroups maps a node found by commonAncestor to the list of group nodes assigned to it;
   * endpoints is filled by computeEndpoints and read by commonAncestor.
   */
  private y.A.K ancestorGroups, endpoints;
  
  /**
   * Queues only: nothing here touches the graph until apply hands the contents over.
   */
  private y.A.W nodesToAdd;
  private y.A.A_2 edgesToAdd;
  
  /**
   * edgePaths maps each edge in newEdges to its replacement path; edgeOrigin maps a path edge to
   * the first edge whose path used it.
   */
  private y.A.M edgePaths, edgeOrigin;
  /**
   * topCopy and bottomCopy map a node to its copies; extraNodes maps view.ă(node) to the list of
   * copies of all its processed children.
   */
  private q extraNodes, topCopy, bottomCopy;
  private y.A.K copyOrigin;
  /**
   * Hash sets give constant-time answers for isTopCopy and isBottomCopy.
   */
  private Set topCopySet, bottomCopySet;
  
  /**
   * Every edge met at a copied node, each added once, in discovery order.
   */
  private y.A.A_2 newEdges;
  
  /**
   * Providers that build replaces with wrappers and restoreEdgeData puts back.
   */
  private y.A.L originalLabels;
  private y.A.L originalComparators;

  /**
   * Creates a new instance of SeriesParallelHelper
   */
	SeriesParallelHelper(y.A.E graph, S context) {
    this.context = context;
    graphView = new y.G.S.N(graph);
    
    recorder = new a(graph);
    // find all group nodes
    groupNodes = collectGroupNodes(graphView);

    // Snapshot taken before build adds copies, so only the nodes present now have an entry.
    nodeValues = g.ă();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      y.A.V node = it.ĉ();
      nodeValues.ā(node, graphView.ă(node));
    }
    valid = true;
    
    nodesToAdd = new y.A.W();
    edgesToAdd = new y.A.A_2();
    edgePaths = g.Ă();
    edgeOrigin = g.Ă();
    
    extraNodes = new q();
    topCopy = new q();
    bottomCopy = new q();
    copyOrigin = g.ă();
    topCopySet = new HashSet();
    bottomCopySet = new HashSet();
    
    newEdges = new y.A.A_2();
    
    ancestorGroups = g.ă();
    endpoints = g.ă();
  }
  
  public void addNode(y.A.V node) {
    nodesToAdd.add(node);
  }
  
  public void addEdge(y.A.J edge) {
    edgesToAdd.add(edge);
  }
  
  public y.G.S.N getGraphView() {
    // The node list is copied out of recorder before recorder.Ą runs and is handed back to
    // recorder.ā only after the new view exists, so the old view is disposed in between.
    if (!valid) {
      // update the graph view
      y.A.W nodes = new y.A.W(recorder.ă());
      recorder.Ą();
      y.A.E graph = graphView.getGraph();
      graphView.Ă();
      graphView = new y.G.S.N(graph);
      recorder.ā(nodes); // record
      valid = true;
    }
    return graphView;
  }
  
  public y.A.W getCopies(y.A.V node) {
    // Returns null when the node has no copies; otherwise a list holding the top copy first, then
    // the bottom copy.
    y.A.V top = (y.A.V)topCopy.ă(node);
    y.A.V bottom = (y.A.V)bottomCopy.ă(node);
    if (top == null && bottom == null) {
      return null;
    } else {
      y.A.W result = new y.A.W();
      if (top != null) result.add(top);
      if (bottom != null) result.add(bottom);
      return result;
    }
  }
  
  /**
   * Collects the non-group children of the given node together with its extra nodes.
   */
  y.A.W collectExternal(y.A.V node, y.G.S.N view) {
    y.A.W result = new y.A.W();
    // Keeps the nodes of view.Ć(node) that fail the view.ā test.
    for (y.A.F it = view.Ć(node).Ƙ(); it.ă(); it.Ă()) {
      y.A.V inNode = it.ĉ();
      if (!view.ā(inNode)) result.add(inNode);
    }
    // Copies come after the plain children, so the first-match scans in build prefer a plain
    // child; copies of children processed earlier are still candidates.
    y.A.W extra = extraNodesOf(node);
    if (extra != null) result.addAll(extra);
    return result;
  }
  
  /**
   * Determines whether the given node is a top copy.
   */
  public boolean isTopCopy(y.A.V node) {
    return topCopySet.contains(node);
  }
  
  /**
   * Determines whether the given node is a bottom copy.
   */
  public boolean isBottomCopy(y.A.V node) {
    return bottomCopySet.contains(node);
  }
  
  /**
   * Returns the extra nodes of the given node, i.e. the top and bottom
   * copies created for its children.
   */
  public y.A.W extraNodesOf(y.A.V node) {
    return (y.A.W)extraNodes.ă(node);
  }
  
  /**
   * Applies all modifications to the given graph.
   */
  public void apply(y.A.E graph) {
    // restoreEdgeData reads the geometry of the path edges, so it runs before the queued edges and
    // then the queued nodes are passed to graph.
    restoreEdgeData(graph);
    addEdgesTo(graph);
    addNodesTo(graph);
  }
  
  private void addNodesTo(y.A.E graph) {
    for (y.A.F it = nodesToAdd.Ƙ(); it.ă(); it.Ă()) {
      graph.ă(it.ĉ());
    }
  }
  
  private void addEdgesTo(y.A.E graph) {
    for (X it = edgesToAdd.ƕ(); it.ă(); it.Ă()) {
      graph.Ĉ(it.ċ());
    }
  }
  
	/**
	 * Works in three phases: it swaps in fallback providers, copies each given node and collects
	 * its edges, then builds one path per collected edge. Nodes are handled in the order of the
	 * given list, and that order decides which copies collectExternal sees.
	 */
	public void build(final y.A.E graph, final y.G.S.N view, y.A.W nodes) {
    originalLabels = graph.Ă(h.Ŕ);
    final y.A.M extendedLabelData;
    // The wrapper answers from the original label map first and falls back to extendedLabelData,
    // so path edges created below can carry labels without changing the original map.
    if (context != null && context.ĉ() 
    && originalLabels != null) {
      // use our own node label data provider
      extendedLabelData = g.Ă();
      graph.ā(h.Ŕ, new y.E.D_2() {
        public Object Ą(Object dataHolder) {
          return originalLabels.Ą(dataHolder) != null ? originalLabels.Ą(dataHolder) :
            extendedLabelData.Ą(dataHolder);
        }
      });
    } else {
      extendedLabelData = null;
    }
    
    // Same fallback scheme for comparators: top copies get theirs from extendedComparators.
    originalComparators = graph.Ă(V.ଠ);
    final Map extendedComparators = new HashMap();
    if (originalComparators != null) {
      graph.ā(V.ଠ, new y.E.D_2() {
        public Object Ą(Object dataHolder) {
          return originalComparators.Ą(dataHolder) != null ? originalComparators.Ą(dataHolder) :
            extendedComparators.get(dataHolder);
        }
      });
    }
    
    // set up edge order comparators to maintain original order
    if (context != null) {
      // Each node whose context comparator is non-null has its out-edges sorted once before any
      // copies exist.
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        y.A.V node = it.ĉ();
        Comparator comparator = context.ą(node);
        if (comparator != null) {
          node.sortOutEdges(comparator);
        }
      }
    }
    
    y.A.K nodeDepth = (y.A.K)getProviderA(graph).getOverlay();
    boolean isMixed = graph instanceof mA;
    
    // An edge touching two processed nodes is met twice; the set keeps it to one entry in
    // newEdges.
    HashSet seen = new HashSet();
    
		// transform the graph
		for (y.A.F nodeIt = nodes.Ƙ(); nodeIt.ă(); nodeIt.Ă()) {
			y.A.V node = nodeIt.ĉ();
      
      // The view root, the same node collectGroupNodes starts from, gets no copies.
      if (node != view.ā()) {
        // collect the edges of this node
        for (X edgeIt = view.ć(node).ƕ(); edgeIt.ă(); edgeIt.Ă()) {
          y.A.J edge = edgeIt.ċ();
          if (seen.add(edge)) {
            newEdges.add(edge);
          }
        }
        for (X edgeIt = view.Ą(node).ƕ(); edgeIt.ă(); edgeIt.Ă()) {
          y.A.J edge = edgeIt.ċ();
          if (seen.add(edge)) {
            newEdges.add(edge);
          }
        }
        // do not remove the node, but only copy it
        // introduce two new nodes top and bottom
        // connect top to provider and bottom to consumer
        // connect top to bottom using dummy edge
        y.A.V top = graph.ć();
        nodeDepth.ā(top, top);
        if (isMixed) ((mA)graph).ā(top, 1d, 1d);
        topCopy.ā(node, top);
        copyOrigin.ā(top, node);
        topCopySet.add(top);
        addNode(top);
        
        // With no edges in view.ć(node), the top copy is linked to the first external node with
        // in-degree 0; if none exists, top stays without such an edge.
        if (view.ć(node).isEmpty()) {
          // connect the top copy to the first external node without incoming edges
          for (y.A.F it = collectExternal(node, view).Ƙ(); it.ă(); it.Ă()) {
            y.A.V inNode = it.ĉ();
            if (inNode.inDegree() == 0) {
              addEdge(graph.ā(top, inNode));
              break;
            }
          }
        } else if (context != null) {
          // map the source of every edge to its edge order
          Map outEdge2Src = new HashMap();
          for (X outEdges = view.ć(node).ƕ(); outEdges.ă(); outEdges.Ă()) {
            y.A.V src = outEdges.ċ().source();
            outEdge2Src.put(src, context.ą(src));
          }
          extendedComparators.put(top, new EdgeOrderComparator(outEdge2Src));
        }

        // create the bottom copy
        y.A.V bottom = graph.ć();
        nodeDepth.ā(bottom, bottom);
        if (isMixed) ((mA)graph).ā(bottom, 1d, 1d);
        bottomCopy.ā(node, bottom);
        copyOrigin.ā(bottom, node);
        bottomCopySet.add(bottom);
        addNode(bottom);

        // Mirror of the top case: the first external node with out-degree 0 gets an edge into the
        // bottom copy.
        if (view.Ą(node).isEmpty()) {
          // connect the first external node without outgoing edges
          // to the bottom copy
          for (y.A.F it = collectExternal(node, view).Ƙ(); it.ă(); it.Ă()) {
            y.A.V outNode = it.ĉ();
            if (outNode.outDegree() == 0) {
              addEdge(graph.ā(outNode, bottom));
              break;
            }
          }
        }
        
        // Created in every case, so each top copy has a path to its bottom copy.
        addEdge(graph.ā(top, bottom));
        
        // Copies are filed under view.ă(node), so a later collectExternal on that node includes
        // them.
        y.A.V n = view.ă(node); 
        y.A.W groupNodesList = (y.A.W)extraNodes.ă(n);
        if (groupNodesList == null) {
          groupNodesList = new y.A.W();
          extraNodes.ā(n, groupNodesList);
        }
        groupNodesList.add(top);
        groupNodesList.add(bottom);
      }
    }
    
    // compute the new edge paths for this graph
    y.A.M newLabelData = g.Ă();
    for (X edgeIt = newEdges.ƕ(); edgeIt.ă(); edgeIt.Ă()) {
      y.A.J edge = edgeIt.ċ();
      y.A.V src = edge.source();
      y.A.V tgt = edge.target();
      // anc is where both upward walks via view.ă stop.
      y.A.V anc = view.ā(src, tgt);
      
      // path of edges replacing the original edge
      y.A.A_2 newPath = new y.A.A_2();
      
      y.A.V pred = src;
      // Source side: from src up to anc, each step links to the bottom copy of the next node up,
      // reusing an existing edge when there is one.
      for (src = view.ă(src); src != anc; src = view.ă(src)) {
        y.A.J orderEdge = pred.getEdgeTo((y.A.V)bottomCopy.ă(src));
        if (orderEdge == null) {
          orderEdge = graph.ā(pred, (y.A.V)bottomCopy.ă(src));
          addEdge(orderEdge);
        }
        newPath.add(orderEdge);
        if (edgeOrigin.Ą(orderEdge) == null) {
          edgeOrigin.ā(orderEdge, edge);
        }
        pred = orderEdge.target();
      }
      // j marks where the source half ends; target-side edges are inserted at j, so the path still
      // reads from source to target. Example: with chains s→p→anc and t→r→anc, the path becomes
      // [s→bottom(p), bottom(p)→top(r), top(r)→t].
      int j = newPath.size();
      y.A.V succ = tgt;
      for (src = view.ă(tgt); src != anc; src = view.ă(src)) {
        y.A.J orderEdge = succ.getEdgeFrom((y.A.V)topCopy.ă(src));
        if (orderEdge == null) {
          orderEdge = graph.ā((y.A.V)topCopy.ă(src), succ);
          addEdge(orderEdge);
        }
        newPath.add(j, orderEdge);
        if (edgeOrigin.Ą(orderEdge) == null) {
          edgeOrigin.ā(orderEdge, edge);
        }
        succ = orderEdge.source();
      }
      // Joins the two halves; if src and tgt sit directly under anc, this is tgt.getEdgeFrom(src),
      // which may be the edge itself.
      y.A.J orderEdge = succ.getEdgeFrom(pred);
      if (orderEdge == null) {
        orderEdge = graph.ā(pred, succ); 
        addEdge(orderEdge);
      }
      newPath.add(j, orderEdge);
      if (edgeOrigin.Ą(orderEdge) == null) {
        edgeOrigin.ā(orderEdge, edge);
      }
      
      // Each label is first passed through model.ā, then split on its descriptor's ğ flag; the
      // non-flagged ones go to the first path edge and the flagged ones to the last.
      if (context != null && context.ĉ() 
      && extendedLabelData != null && originalLabels.Ą(edge) != null) {
        // non-centered labels are moved to the first edge of the path,
        // centered labels to the last edge of the path.
        S_2[] labels = (S_2[])originalLabels.Ą(edge);
        List nonCenteredLabels = new ArrayList();
        List centeredLabels = new ArrayList();
        {
          sA model = context.ď();
          for (int i = 0; i < labels.length; i++) {
            model.ā(graph, labels[i], YA.ă);
            if (labels[i].getDescriptor().ğ()) {
              centeredLabels.add(labels[i]);
            } else {
              nonCenteredLabels.add(labels[i]);
            }
          }
        }
        if (!nonCenteredLabels.isEmpty()) {
          // add non-centered labels to first edge of path
          y.A.J first = newPath.Ɣ();
          List list = (List)newLabelData.Ą(first);
          if (list == null) {
            list = new ArrayList();
            newLabelData.ā(first, list);
          }
          list.addAll(nonCenteredLabels);
          // The full accumulated array is written again, so a shared path edge ends up with the
          // labels of every edge routed through it.
          extendedLabelData.ā(first, list.toArray(new S_2[list.size()]));
        }
        if (!centeredLabels.isEmpty()) {
          // add centered labels to last edge of path
          y.A.J last = newPath.Ɠ();
          List list = (List)newLabelData.Ą(last);
          if (list == null) {
            list = new ArrayList();
            newLabelData.ā(last, list);
          }
          list.addAll(centeredLabels);
          extendedLabelData.ā(last, list.toArray(new S_2[list.size()]));
        }
      }
      
      edgePaths.ā(edge, newPath);
    }
    
    if (context != null) {
      // Runs only after all paths exist, so context sees complete paths.
      for (X edgeIt = newEdges.ƕ(); edgeIt.ă(); edgeIt.Ă()) {
        y.A.J edge = edgeIt.ċ();
        context.ā(edge, (y.A.A_2)edgePaths.Ą(edge));
      }
    }
    // Paired with recorder.Ă(newEdges) in restoreEdgeData and beginNewEdges.
    recorder.ā(newEdges);
	}
  
  public void restoreEdgeData(y.A.E graph) {
    // restore shape of edges
    if (newEdges.isEmpty()) return; // graph has not been modified
    recorder.Ă(newEdges);
    
    // update the layouts of the original edges
    if (graph instanceof mA) {
      mA mGraph = (mA)graph;
      // Each edge's route is rebuilt from its path: the source point of the first path edge, then
      // for each later path edge its Ĕ point followed by its own bends, then the target point of
      // the last. Example: three path edges with 0, 2 and 1 bends give 1+2+1+1 = 5 points.
      for (X edgeIt = newEdges.ƕ(); edgeIt.ă(); edgeIt.Ă()) {
        y.A.J edge = edgeIt.ċ();
        y.A.A_2 path = (y.A.A_2)edgePaths.Ą(edge);
        T_2 inEdge = mGraph.Ē(edge);
        
        inEdge.setSourcePoint(mGraph.ď(path.Ɣ()));
        inEdge.setTargetPoint(mGraph.Ė(path.Ɠ()));
        inEdge.clearPoints();
        
        for (X it = path.ƕ(); it.ă(); it.Ă()) {
          y.A.J pathEdge = it.ċ();
          T_2 tmpData = mGraph.Ē(pathEdge);
          if (pathEdge != path.Ɣ()) {
            // compute source bend point
            y.I.O srcPt = ((mA)graph).Ĕ(pathEdge);
            inEdge.addPoint(srcPt.ā(), srcPt.Ă());
          }
          for (int k = 0, size = tmpData.pointCount(); k < size; k++) {
            y.I.O point = tmpData.getPoint(k);
            inEdge.addPoint(point.ā(), point.Ă());
          }
        }
      }
    }
    
    // Restored for any graph type, not only mA.
    if (originalLabels != null)
      graph.ā(h.Ŕ, originalLabels);
    if (originalComparators != null)
      graph.ā(V.ଠ, originalComparators);
  }
  
  /**
   * Returns the original edge of the given path edge, or the edge itself
   * if it has no original edge.
   */
  public y.A.J getOriginalEdge(y.A.J edge) {
    // Edges that were never part of a path map to themselves.
    return edgeOrigin.Ą(edge) != null ? (y.A.J)edgeOrigin.Ą(edge) : edge;
  }
  
  public static y.A.W findGroupNodes(mA graph) {
    y.A.W result = new y.A.W();
    // When the static test holds, the result is empty; otherwise a temporary view is built,
    // queried in graph node order and disposed.
    if (!y.G.S.N.ā(graph)) {
      y.G.S.N view = new y.G.S.N(graph);
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        y.A.V node = it.ĉ();
        if (view.ā(node))
          result.add(node);
      }
      view.Ă();
    }
    return result;
  }
  
  public void groupByAncestor(mA graph, y.A.V root) {
    // Nothing happens without group nodes, so ancestorGroups stays empty and chainFor returns its
    // input.
    if (!groupNodes.isEmpty()) {
      // compute node depths from the root
      y.A.K orderMap = createOrderMap(graph, root);

      // compute endpoints
      computeEndpoints(graph, root);
      
      // compute the groups
      for (y.A.F it = groupNodes.Ƙ(); it.ă(); it.Ă()) {
        y.A.V node = it.ĉ();
        // May rebuild the view if fillGroupMaps or registerNode cleared valid; groups whose subset
        // is empty are not assigned.
        y.A.W subset = getSubsetOf(node, getGraphView());
        if (!subset.isEmpty()) {
          y.A.V anc = commonAncestor(root, subset, orderMap);
          
          if (ancestorGroups.Ą(anc) == null) {
            y.A.W list = new y.A.W(node);
            ancestorGroups.ā(anc, list);
          } else {
            ((y.A.W)ancestorGroups.Ą(anc)).add(node);
          }
        }
      }
    }
  }
  
  /**
   * Collects the group nodes of the given graph view, descending from the
   * root through nested group nodes.
   */
  public static y.A.W collectGroupNodes(y.G.S.N view) {
    y.A.W result = new y.A.W();
    y.A.V root = view.ā();
    // Walk from the root's children: only nodes passing view.ā are kept and have their own Ć lists
    // queued; other nodes are dropped without expanding them.
    y.A.W queue = new y.A.W(view.Ć(root));
    
    while (!queue.isEmpty()) {
      y.A.V inNode = queue.ƙ();
      if (view.ā(inNode)) {
        result.add(inNode);
        queue.addAll(view.Ć(inNode));
      }
    }
    result.Ɖ();
    return result;
  }
  
  private static y.A.K createOrderMap(y.A.E graph, y.A.V start) {
    // Backed by an int array sized by graph.Ć(); GraphLayers.ā fills it starting from start, and
    // commonAncestorPair reads it as depth.
    y.A.K result = g.ā(new int[graph.Ć()]);
    GraphLayers.ā(graph, new y.A.W(start), result);
    return result;
  }
  
  /**
   * Returns the nodes that the view associates with the given node,
   * without the group nodes.
   */
  public static y.A.W getSubsetOf(y.A.V node, y.G.S.N view) {
    y.A.W candidates = view.Ĉ(node);
    y.A.W result = new y.A.W();
    for (y.A.F it = candidates.Ƙ(); it.ă(); it.Ă()) {
      y.A.V inNode = it.ĉ();
      if (!view.ā(inNode)) result.add(inNode);
    }
    return result;
  }
  
  /** 
   * Maps decomposition nodes to the nodes reachable from the start node
   * that act as their endpoints.
   */
  private void computeEndpoints(mA graph, y.A.V start) {
    b inBfs = new b();
    y.A.W foundNodes = new y.A.W();
    // Traversal over successors; with no visited set, a node reached along several paths is taken
    // and passed to foundNodes.Ē once per path.
    inBfs.đ(start);
    while (!inBfs.isEmpty()) {
      y.A.V inNode = (y.A.V)inBfs.Ƈ();
      foundNodes.Ē(inNode);
      for (y.A.F edgeIt = inNode.successors(); edgeIt.ă(); edgeIt.Ă()) {
        inBfs.đ(edgeIt.ĉ());
      }
    }
    
    // Every found node must have an entry under this key, since data is dereferenced without a
    // check.
    y.A.L decompositionNodes = graph.Ă("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
    
    // map decomposition parents to their endpoint nodes
    for (y.A.F it = foundNodes.Ƙ(); it.ă(); it.Ă()) {
      y.A.V inNode = it.ĉ();
      K data = (K)decompositionNodes.Ą(inNode);
      
      // The start node becomes the endpoint of both its data's source and its data's target.
      if (inNode.equals(start)) {
        endpoints.ā(data.getTarget(), inNode);
        endpoints.ā(data.getSource(), inNode);
      } 
      // When data.ă() is 1, the data of the first and last out-edge targets is compared; the
      // parent whose target equals the other's source gets inNode as endpoint. Later matches
      // overwrite earlier ones for the same key.
      if (data.ă() == 1) {
        K entryData = (K)decompositionNodes.Ą(inNode.firstOutEdge().target());
        K exitData = (K)decompositionNodes.Ą(inNode.lastOutEdge().target());
        
        y.A.V entryParent = entryData.getTarget();
        y.A.V exitParent = exitData.getTarget();
        
        if (entryParent.equals(exitData.getSource())) {
          endpoints.ā(entryParent, inNode);
        } else if (exitParent.equals(entryData.getSource())) {
          endpoints.ā(exitParent, inNode);
        }
      }
    }
  }
  
  /**
   * Returns the common ancestor of the endpoints of the given nodes,
   * or the given root as soon as it is reached.
   */
  public y.A.V commonAncestor(y.A.V root, y.A.W nodes, y.A.K depth) {
    // Starts from the endpoint of nodes.Ɨ() and folds in each node's endpoint; once the running
    // result is root, it is returned at once.
    y.A.V anc = (y.A.V)endpoints.Ą(nodes.Ɨ());
    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă()) {
      anc = commonAncestorPair(anc, (y.A.V)endpoints.Ą(it.ĉ()), depth);
      if (anc == root) return root;
    }
    return anc;
  }
  
  private y.A.V commonAncestorPair(y.A.V a, y.A.V b, y.A.K depth) {
    // Lifts the deeper node along firstInEdge().source() until the depths match, then lifts both
    // in step until they meet. Example: depths 3 and 1 lift a twice, then both until equal. Every
    // node passed through needs an in-edge.
    if (a == b) return a;
    
    y.A.V a1 = a, b1 = b;
    while (depth.ā(a1) < depth.ā(b1)) { b1 = b1.firstInEdge().source(); }
    while (depth.ā(a1) > depth.ā(b1)) { a1 = a1.firstInEdge().source(); }
    while (a1 != b1) {  a1 = a1.firstInEdge().source(); b1 = b1.firstInEdge().source(); }

    return a1;
  }
  
  public void beginGroups() {
    // Both variants skip the recorder call when there are no group nodes; the sorted one passes
    // true as well.
    if (!groupNodes.isEmpty()) {
      recorder.ā(groupNodes);
    }
  }
  
  public void beginGroupsSorted() {
    if (!groupNodes.isEmpty()) {
      recorder.ā(groupNodes, true);
    }
  }
  
  /**
   * Prepends group nodes to the chain for the given node.
   */
  public Q chainFor(Q nodes, y.A.V node) {
    // Each group node wraps the previous chain in a new C_2, so the last group in the list is the
    // outermost wrapper returned; without groups the input comes back unchanged.
    if (ancestorGroups.Ą(node) != null) {
      y.A.W tmp = (y.A.W)ancestorGroups.Ą(node);
      C_2 chain = null;
      for (y.A.F it = tmp.Ƙ(); it.ă(); it.Ă()) {
        y.A.V inNode = it.ĉ();
        if (chain == null) {
          chain = new C_2(nodes, inNode);
        } else {
          chain = new C_2(chain, inNode);
        }
      }
      return chain;
    } else {
      return nodes;
    }
  }
  
  public void beginNewEdges() {
    // beginNewEdges and endNewEdges call the same recorder methods that restoreEdgeData and build
    // use, on the same newEdges list.
    recorder.Ă(newEdges);
  }
  
  public void endNewEdges() {
    recorder.ā(newEdges);
  }
  
  /**
   * Computes the bounding boxes for all group nodes in the copies map.
   */
  public void computeGroupBounds(final mA graph, final S context) {
    // fillGroupMaps must run before the algorithm so each copy has overlay values; the calculator
    // then grows each group box by label boxes and applies the minimum size.
    y.G.S.C_2 algorithm = new y.G.S.C_2(y.G.S.C_2.₫);
    algorithm.setEmptyGroupsConsidered(false);
    
    fillGroupMaps(graph);
    final HashSet groupNodeSet = new HashSet(groupNodes);
    
    algorithm.setCalculator(new y.G.S.K() {
      // returns the bounds for the given group node
      public Rectangle2D ā(mA graph, y.A.V group, y.A.W children) {
        Rectangle2D box = nodeBox(graph, group);
        // grow new box to account for label boxes that exceed node bounds
        if (context.ċ()) {
          y.A.L labelMap = graph.Ă(h.ŕ);

          if (labelMap != null) {
            // check box labels
            for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
              y.A.V node = it.ĉ();
              if (!groupNodeSet.contains(node)) {
                S_2[] labels = (S_2[]) labelMap.Ą(node);
                if (labels != null) {
                  for (int i = 0; i < labels.length; i++) {
                    if (labels[i].getBox().getWidth() > 0)
                      if (!(labels[i].getBox().getHeight() <= 0)) {
                        y.I.M rect = labels[i].getBox().ā();
                        box.add(rect.ǁ(), rect.ǂ());
                        box.add(rect.ǁ() + rect.ƿ(), rect.ǂ() + rect.ǀ());
                      }
                  }
                }
              }
            }
          }
        }

        if (context.ĉ()) {
          y.A.L labelMap = graph.Ă(h.Ŕ);

          if (labelMap != null) {
            // check edge labels
            for (X it = graph.ą(); it.ă(); it.Ă()) {
              S_2[] labels = (S_2[]) labelMap.Ą(it.ċ());
              if (labels != null) {
                for (int i = 0; i < labels.length; i++) {
                  if (labels[i].getBox().getWidth() > 0)
                    if (!(labels[i].getBox().getHeight() <= 0)) {
                      y.I.M rect = labels[i].getBox().ā();

                      // The label is reduced to its centre (x, y) and half extents before the
                      // orientation mapping.
                      double width = rect.ƿ() * 0.5;
                      double height = rect.ǀ() * 0.5;
                      double x = rect.ǁ() + width;
                      double y = rect.ǂ() + height;

                      // transform the label box according to the partition orientation
                      if (isVerticalPartition(graph)) {
                        switch (partitionOrientation(graph)) {
                          case 0:
                            box.add(-x - width, y - height);
                            box.add(-x + width, y + height);
                            break;
                          case 2:
                            box.add(x - width, -y - height);
                            box.add(x + width, -y + height);
                            break;
                          case 1:
                            box.add(y - height, x - width);
                            box.add(y + height, x + width);
                            break;
                          case 3:
                            box.add(-y - height, -x - width);
                            box.add(-y + height, -x + width);
                        }
                      } else {
                        switch (partitionOrientation(graph)) {
                          case 0:
                            box.add(x - width, y - height);
                            box.add(x + width, y + height);
                            break;
                          case 2:
                            box.add(-x - width, -y - height);
                            box.add(-x + width, -y + height);
                            break;
                          case 1:
                            box.add(-y - height, x - width);
                            box.add(-y + height, x + width);
                            break;
                          case 3:
                            box.add(y - height, -x - width);
                            box.add(y + height, -x + width);
                        }
                      }
                    }
                }
              }
            }
          }
        }

        // The inherited ā merges children into the box before minSizeRect enforces the minimum.
        box = ā(graph, group, children, box);
        return minSizeRect(graph, group, box.getX(), box.getY(),
                box.getWidth(), box.getHeight());
      }

      private Rectangle2D nodeBox(mA graph, y.A.V group) {
        // calculate the bounds for group node
        // but make sure we don't count the copies
        HashSet copySet = new HashSet(getCopies(group));
        y.A.W testNodes = new y.A.W();
        // Every non-copy node and every edge not touching a copy of this group takes part, not
        // only the group's own children.
        for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
          y.A.V testNode = it.ĉ();
          if (!copySet.contains(testNode))
            testNodes.add(testNode);
        }
        // add suitable edges for calculating the node bounds
        y.A.A_2 auxEdges = new y.A.A_2();
        for (X it = graph.ą(); it.ă(); it.Ă()) {
          y.A.J testEdge = it.ċ();
          if (!copySet.contains(testEdge.source())
                  && !copySet.contains(testEdge.target())) {
            auxEdges.add(testEdge);
          }
        }
        return ZA.ā(graph, testNodes.Ƙ(), auxEdges.ƕ(), false, false, true);
      }

      private boolean isVerticalPartition(y.A.E graph) {
        y.A.L orientationMap = graph.Ă(PARTITION_ORIENTATION_KEY);
        if (orientationMap != null) {
          // The orientation object is stored in the map under the graph itself as key.
          CA prot = (CA) orientationMap.Ą(graph);
          return prot.ō(prot.getOrientation());
        } else
          return false; // default orientation is horizontal
      }

      private byte partitionOrientation(y.A.E graph) {
        y.A.L orientationMap = graph.Ă(PARTITION_ORIENTATION_KEY);
        if (orientationMap != null) {
          CA prot = (CA) orientationMap.Ą(graph);
          return prot.getOrientation();
        } else
          return 0;
      }

    });
    algorithm.Ă(graph);
  }

  /**
   * Returns a minimum sized version of the given group node.
   */
  static Rectangle2D minSizeRect(mA graph, y.A.V group, double x, double top, double w, double h) {
    // Grows the rectangle to at least the minimum width and height while keeping its centre.
    // Example: x = 0, w = 10, mw = 30 gives x = -10, w = 30.
    Rectangle2D rect = new Rectangle2D.Double(x, top, w, h);
    
    y.A.L minSizeMap = graph.Ă(y.G.S.D_2.Ą);
    if (minSizeMap != null) {
      y.I.K minSize = (y.I.K)minSizeMap.Ą(group);
      if (minSize != null) {
        double mw = minSize.ʴ;
        double mh = minSize.ʳ;
        
        double x_temp = rect.getX(), y_temp = rect.getY();
        double w_temp = rect.getWidth(), h_temp = rect.getHeight();
        if (w_temp < mw) {
          x_temp -= 0.5 * (mw - w_temp);
          w_temp = mw;
        }
        if (h_temp < mh) {
          y_temp -= 0.5 * (mh - h_temp);
          h_temp = mh;
        } 
        if (w_temp != rect.getWidth() || h_temp != rect.getHeight()) {
          rect.setFrame(x_temp, y_temp, w_temp, h_temp);
        }
      }
    }
    return rect;
  }
  
  private void fillGroupMaps(y.A.E graph) {
    if (groupNodes != null && !groupNodes.isEmpty()) {
      // Each copy maps to itself in overlay A and takes its group node's providerA value in
      // overlay B.
      y.A.K orig = (y.A.K)getProviderA(graph).getOverlay();
      y.A.K origLevel = (y.A.K)getProviderB(graph).getOverlay();

      for (y.A.F it = groupNodes.Ƙ(); it.ă(); it.Ă()) {
        y.A.V node = it.ĉ();
        y.A.W group = getCopies(node);
        if (group != null) {
          for (y.A.F it1 = group.Ƙ(); it1.ă(); it1.Ă()) {
            y.A.V copy = it1.ĉ();
            orig.ā(copy, copy);
            origLevel.ā(copy, getProviderA(graph).Ą(node));
          }
        }
      }
      // Forces getGraphView to rebuild the view on its next call.
      valid = false;
    }
  }
  
  public void dispose() {
    // After this, graphView is null, and the providers and lists are emptied or released.
    recorder.Ċ();
    graphView.Ă();
    graphView = null;
    if (providerA != null) providerA.đ();
    if (providerB != null) providerB.đ();
    groupNodes.clear();
    nodesToAdd.clear();
    edgesToAdd.clear();
    newEdges.clear();
  }
  
  /**
   * Registers a new node whose incoming edge is the given edge, so that it
   * takes over the values of the node the edge comes from.
   */
  public void registerNode(y.A.V node, y.A.J eInEdge) {
    mA graph = context.Đ();
    // Returns without changes unless the static test on the context graph holds.
    if (!y.G.S.N.ă(graph)) {
      return;
    }
    
    y.A.V origNode = eInEdge.source();
    // A top copy resolves to the node it copies; a bottom copy and any other node resolve through
    // nodeValues.
    if (isTopCopy(origNode)) {
      origNode = (y.A.V)copyOrigin.Ą(origNode);
    } else if (isBottomCopy(origNode)) {
      origNode = (y.A.V) nodeValues.Ą(((y.A.V) copyOrigin.Ą(origNode)));
    } else {
      origNode = (y.A.V) nodeValues.Ą(origNode);
    }
    
    y.E.P pA = getProviderA(graph);
    y.E.P pB = getProviderB(graph);
    y.A.K orig = (y.A.K)pA.getOverlay();
    y.A.K origLevel = (y.A.K) pB.getOverlay();
    
    orig.ā(node, node);
    // With no resolved node, only the overlay A entry is written, mapping the node to itself.
    if (origNode != null) {
      origLevel.ā(node, pA.Ą(origNode));
      nodeValues.ā(node, pA.Ą(origNode));
    }
    
    valid = false;
  }
  
  y.E.P getProviderA(y.A.E graph) {
    // The graph given on the first call is the one used; later calls return the same provider for
    // any graph.
    if (providerA == null)
      providerA = y.E.P.ā(graph, y.G.S.D_2.ą);
    return providerA;
  }
  
  y.E.P getProviderB(y.A.E graph) {
    if (providerB == null)
      providerB = y.E.P.ā(graph, y.G.S.D_2.Ă);
    return providerB;
  }

  /**
   * Compares edges through their original edges: different sources order by source index via Z.ā;
   * the same source uses that source's stored comparator, or returns 0 when it is absent or null.
   */
  private class EdgeOrderComparator implements Comparator {
  private final Map comparators;

  public EdgeOrderComparator(Map comparators) {
    this.comparators = comparators;
  }

  public int compare(Object o, Object o1) {
    y.A.J edge1 = getOriginalEdge((y.A.J)o);
    y.A.J edge2 = getOriginalEdge((y.A.J)o1);
    // edges with different sources are ordered by source index,
    // edges with the same source by the comparator of that source
    y.A.V source1 = edge1.source();
    y.A.V source2 = edge2.source();
    if (source1 != source2) {
      return Z.ā(source1.index(), source2.index());
    } else {
      // Two edges with the same source use the comparator stored for that source, if there is one.
      Comparator comparator = (Comparator) comparators.get(source1);
      return comparator != null ? comparator.compare(edge1, edge2) : 0;
    }
  }
}
}

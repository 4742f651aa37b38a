package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.SpanningTrees;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;
import java.util.Set;

/**
 * Lets a tree layout handle graphs that are not trees: the edges that do not belong to a spanning
 * forest of the graph are hidden while the core layout runs, and are drawn as straight lines
 * between the centers of their nodes afterwards.
 */
public class TreeReductionStage extends AbstractLayoutStage {
  /**
   * Key of the provider that marks the non-tree edges. Edges marked by a provider registered
   * with the graph are never tree edges; while the core layout runs, the stage registers the
   * complete set of non-tree edges under this key.
   */
  public static final EdgeDpKey<Boolean> NON_TREE_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, TreeReductionStage.class, "NonTreeEdgesDpKey");

  public TreeReductionStage() {
  }

  public TreeReductionStage(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    final IDataProvider given = graph.getDataProvider(NON_TREE_EDGES_DPKEY);

    // the given non-tree edges are left out when the spanning forest is searched
    final LayoutGraphHider hider = new LayoutGraphHider(graph);
    // Marked edges are hidden before the spanning forest is searched, so they can never become
    // tree edges.
    if (given != null) {
      for (Edge edge : graph.getEdgeArray()) {
        if (given.getBool(edge)) {
          hider.hide(edge);
        }
      }
    }
    // Only edges still visible are searched; the result is copied into a hash set so the
    // membership test below costs constant time per edge.
    final Set<Object> treeEdges = new HashSet<Object>(SpanningTrees.uniform(graph));
    // Unhiding here lets the cursor below see the given non-tree edges too, so they land in the
    // complete non-tree set.
    hider.unhideAll();

    final IEdgeMap nonTreeEdges = graph.createEdgeMap();
    final EdgeList hidden = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (!treeEdges.contains(ec.edge())) {
        nonTreeEdges.setBool(ec.edge(), true);
        hidden.add(ec.edge());
      }
    }
    // For the duration of the core layout this replaces any provider the caller registered under
    // the key.
    graph.addDataProvider(NON_TREE_EDGES_DPKEY, nonTreeEdges);
    // Hidden only after the map is filled, because the cursor above must still reach these edges.
    hider.hide(hidden);
    try {
      applyLayoutCore(graph);
    } finally {
      // Runs even if the core layout throws: the edges come back and the caller's provider, or its
      // absence, is restored.
      hider.unhideAll();
      if (given != null) {
        graph.addDataProvider(NON_TREE_EDGES_DPKEY, given);
      } else {
        graph.removeDataProvider(NON_TREE_EDGES_DPKEY);
      }
      graph.disposeEdgeMap(nonTreeEdges);
    }

    // The non-tree edges get no bends and both ports at the origin point, so each is a straight
    // line between its two ports.
    for (IEdgeCursor ec = hidden.edges(); ec.ok(); ec.next()) {
      final IEdgeLayout layout = graph.getEdgeLayout(ec.edge());
      layout.clearPoints();
      layout.setSourcePoint(YPoint.ORIGIN);
      layout.setTargetPoint(YPoint.ORIGIN);
    }
  }
}

package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;
import java.util.Set;

/**
 * The post-processing of the {@link EdgeRouter}: the {@link HaloAwareEdgeStage} that removes the
 * self-crossings of the routed edge paths, for the edges that are not ignored. The octilinear
 * edges also get a bend at a crossing of a segment with the segment after next.
 * <p>
 * The edge layout descriptors are read from the provider under {@link #bv}; the provider under
 * {@link #zu} marks the edges that are ignored. Without that provider, the edges the routing
 * state does not route are ignored.
 * </p>
 */
class w extends HaloAwareEdgeStage {
  /**
   * Key of the provider of the edge layout descriptor of each edge.
   */
  static final EdgeDpKey<EdgeLayoutDescriptor> bv = LAYOUT_DESCRIPTOR_KEY;

  /**
   * Key of the provider that marks the edges that are ignored by the post-processing.
   */
  static final EdgeDpKey<Boolean> zu = new EdgeDpKey<Boolean>(Boolean.class, w.class, "IgnoredEdgesDpKey");

  private final x context;

  w(x context) {
    // The flag is false for the stage that handles the non-octilinear edges and true for the
    // separate stage that handles the octilinear ones.
    super(false);
    this.context = context;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    IDataProvider ignored = graph.getDataProvider(zu);
    EdgeList ignoredEdges = new EdgeList();
    EdgeList octilinearEdges = new EdgeList();
    for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      // The ignored-edges provider takes precedence; only without it does context.f decide which
      // edges are ignored.
      if (ignored != null ? ignored.getBool(edge) : !context.f(edge)) {
        ignoredEdges.add(edge);
      } else if (context.i(edge).getRoutingStyle() == EdgeRoutingStyle.OCTILINEAR) {
        octilinearEdges.add(edge);
      }
    }
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    try {
      // the edges that are not octilinear
      hider.hide(ignoredEdges.edges());
      // Octilinear edges are hidden here so that only the second stage processes them.
      hider.hide(octilinearEdges.edges());
      super.applyLayout(graph);
      // Everything is unhidden before the other edges are hidden, so the ignored edges are hidden
      // again together with the first-pass edges.
      hider.unhideAll();

      // the octilinear edges, with bends at crossings
      if (!octilinearEdges.isEmpty()) {
        // The set makes the membership test for each graph edge cheap.
        Set<Object> octilinear = new HashSet<Object>(octilinearEdges);
        EdgeList others = new EdgeList();
        for (IEdgeCursor cursor = graph.getEdgeCursor(); cursor.ok(); cursor.next()) {
          if (!octilinear.contains(cursor.edge())) {
            others.add(cursor.edge());
          }
        }
        hider.hide(others.edges());
        new HaloAwareEdgeStage(true).applyLayout(graph);
      }
    } finally {
      // This also restores the graph if either stage throws.
      hider.unhideAll();
    }
  }
}

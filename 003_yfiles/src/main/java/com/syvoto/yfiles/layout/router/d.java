package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The inner stage of the routing pipeline of a {@link BusRouter}, directly around the orthogonal router:
 * nodes that stand for a single point of a bus (marked in {@link BusPipelineStage#POINT_NODES_DPKEY}) are
 * made boxes of size 1x1 around their center while the router runs, and get their size back afterwards.
 */
class d extends AbstractLayoutStage {
  /**
   * Creates the stage.
   * @param router the orthogonal router
   */
  d(ILayoutAlgorithm router) {
    super(router);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // Without the marks no node is resized and the router runs on the graph as it is.
    final IDataProvider pointNodes = graph.getDataProvider(BusPipelineStage.POINT_NODES_DPKEY);
    if (pointNodes == null) {
      applyLayoutCore(graph);
      return;
    }
    final NodeList points = new NodeList();
    final List<YDimension> sizes = new ArrayList<YDimension>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      if (pointNodes.getBool(node)) {
        points.add(node);
        // sizes is filled in the same order as points; the restore loop matches them by index.
        sizes.add(graph.getSize(node));
        final YPoint center = graph.getCenter(node);
        // The center is read before and set again after resizing, so the 1x1 box sits on the old
        // center.
        graph.setSize(node, 1, 1);
        graph.setCenter(node, center.getX(), center.getY());
      }
    }
    try {
      applyLayoutCore(graph);
    } finally {
      int i = 0;
      // i advances with the cursor so it stays aligned with sizes.
      for (INodeCursor nc = points.nodes(); nc.ok(); nc.next(), i++) {
        final Node node = nc.node();
        final YPoint center = graph.getCenter(node);
        graph.setSize(node, sizes.get(i));
        graph.setCenter(node, center.getX(), center.getY());
      }
    }
  }
}

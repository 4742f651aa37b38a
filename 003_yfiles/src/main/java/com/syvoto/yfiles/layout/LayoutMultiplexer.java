package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * A stage that chooses the layout algorithm by the nodes of the graph: the first node that has a
 * layout registered under {@link #LAYOUT_DPKEY} decides; without one, the core layout runs. Used,
 * for example, to give the content of each group its own layout.
 */
public class LayoutMultiplexer extends AbstractLayoutStage {

  /**
   * The layout algorithm for the part of the graph a node belongs to.
   */
  public static final NodeDpKey<ILayoutAlgorithm> LAYOUT_DPKEY =
      new NodeDpKey<ILayoutAlgorithm>(ILayoutAlgorithm.class, LayoutMultiplexer.class, "LayoutDpKey");

  public LayoutMultiplexer() {
  }

  public void applyLayout(LayoutGraph graph) {
    // Without a provider no node can name a layout, so the core layout runs.
    IDataProvider dp = graph.getDataProvider(LAYOUT_DPKEY);
    if (dp != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Object layout = dp.get(nc.node());
        // Null values and values of other types are skipped. The first match in cursor order
        // decides for the whole graph.
        if (layout instanceof ILayoutAlgorithm) {
          ((ILayoutAlgorithm) layout).applyLayout(graph);
          // Returning here keeps the core layout from also running on the graph.
          return;
        }
      }
    }
    applyLayoutCore(graph);
  }
}

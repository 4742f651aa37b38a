package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the edge label data of a graph, the {@link LabelLayoutData} arrays registered under
 * {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_DPKEY}.
 */
final class v {

  private final IDataProvider labels;

  private v(IDataProvider labels) {
    this.labels = labels;
  }

  /**
   * Returns the access to the edge label data registered with the given graph at this time.
   */
  static v b(Graph graph) {
    // The provider is read once, here; if none is registered now, b looks it up again on each
    // call.
    return new v(graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY));
  }

  /**
   * Returns the label data of the edge, or <code>null</code> if it has none. With
   * <code>placedOnly</code> set, only the labels that have a preferred placement descriptor are
   * returned.
   */
  LabelLayoutData[] b(LayoutGraph graph, Edge edge, boolean placedOnly) {
    // Falls back to the graph passed in only when no provider was found at creation time.
    final IDataProvider dp =
        labels != null ? labels : graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    final LabelLayoutData[] data = dp != null ? (LabelLayoutData[]) dp.get(edge) : null;
    // Without filtering, the registered array itself is returned.
    if (data == null || !placedOnly) {
      return data;
    }
    final List<LabelLayoutData> result = new ArrayList<LabelLayoutData>(data.length);
    for (int i = 0; i < data.length; i++) {
      if (data[i] != null && data[i].getPreferredPlacementDescriptor() != null) {
        result.add(data[i]);
      }
    }
    // If nothing was filtered out the original array is returned, not a copy; for example 3 labels
    // with one lacking a descriptor give a new array of 2.
    return result.size() == data.length ? data : result.toArray(new LabelLayoutData[result.size()]);
  }

  /**
   * Returns the space the label keeps to its edge: the distance of its preferred placement, where a
   * negative or missing distance counts as 0.
   */
  static double c(LabelLayoutData label) {
    // A distance of -5 gives 0, a distance of 7 gives 7.
    return label.getPreferredPlacementDescriptor() != null
        ? Math.max(0, label.getPreferredPlacementDescriptor().getDistanceToEdge())
        : 0;
  }
}

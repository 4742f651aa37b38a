package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The edges of a graph that are left out of the edge groups, marked with <code>true</code> by a data provider
 * registered under {@link #EXCLUDED_EDGES_DPKEY}.
 * <p>
 * Without a registered provider all edges take part in their groups.
 * </p>
 */
final class GroupingExclusions
{
  /**
   * Key of the edge data provider that marks the excluded edges.
   */
  static final EdgeDpKey<Boolean> EXCLUDED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, GroupingExclusions.class, "ExcludedEdgesDpKey");

  private final IDataProvider excluded;

  private final boolean enabled;

  private GroupingExclusions(IDataProvider excluded, boolean enabled)
  {
    this.excluded = excluded;
    this.enabled = enabled;
  }

  /**
   * Returns the exclusions registered with the graph, or <code>null</code> if there are none.
   */
  static GroupingExclusions forGraph(LayoutGraph graph)
  {
    final IDataProvider dp = graph.getDataProvider(EXCLUDED_EDGES_DPKEY);
    if (dp == null)
    {
      return null;
    }
    // Stops at the first marked edge. The flag stays false when the provider marks no edge,
    // although isExcluded still consults the provider.
    boolean any = false;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok() && !any; ec.next())
    {
      any = dp.getBool(ec.edge());
    }
    return new GroupingExclusions(dp, any);
  }

  /**
   * Returns whether any edge of the graph was excluded when the exclusions were read.
   */
  boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Returns whether the given edge is left out of its groups.
   */
  boolean isExcluded(Edge edge)
  {
    // Reads the provider live, so marks changed after forGraph show here but not in isEnabled.
    return excluded.getBool(edge);
  }
}

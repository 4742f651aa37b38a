package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * The orthogonal layout. Holds the keys of the data that the orthogonal layout phases read from
 * the graph.
 */
public class OrthogonalLayout {
  /**
   * The {@link EdgeLayoutDescriptor} of each edge; edges without one use the default descriptor.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      new EdgeDpKey<EdgeLayoutDescriptor>(EdgeLayoutDescriptor.class, OrthogonalLayout.class, "EdgeLayoutDescriptorDpKey");

  /**
   * Marks the edges that should point upwards.
   */
  public static final EdgeDpKey<Boolean> DIRECTED_EDGE_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, OrthogonalLayout.class, "DirectedEdgeDpKey");

  /**
   * The directedness of each edge: 1 for directed, -1 for an edge that should point against its
   * direction, 0 for undirected.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(Double.class, OrthogonalLayout.class, "EdgeDirectednessDpKey");

  /**
   * The cost of a crossing with each edge.
   */
  public static final EdgeDpKey<Double> EDGE_CROSSING_COST_DPKEY =
      new EdgeDpKey<Double>(Double.class, OrthogonalLayout.class, "EdgeCrossingCostDpKey");

  /**
   * The cost of a bend of each edge.
   */
  public static final EdgeDpKey<Double> EDGE_BEND_COST_DPKEY =
      new EdgeDpKey<Double>(Double.class, OrthogonalLayout.class, "EdgeBendCostDpKey");
}

package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Collection;

/**
 * The layout data of an edge of the layered graph.
 */
public interface IEdgeData {

  /** Returns the kind of the edge. */
  EdgeDataType getType();

  /** Returns the edge of the input graph this edge belongs to, or null. */
  Edge getAssociatedEdge();

  /** Returns the node this edge belongs to, for edges at helper nodes, or null. */
  Node getAssociatedNode();

  /** Whether the edge points against its original direction. */
  boolean isReversed();

  /**
   * Returns the port constraint at the source end of the edge.
   */
  PortConstraint getSourcePortConstraint();

  /**
   * Returns the port constraint at the target end of the edge.
   */
  PortConstraint getTargetPortConstraint();

  /**
   * Returns the port candidates at the source end of the edge.
   */
  Collection getSourcePortCandidates();

  /**
   * Returns the port candidates at the target end of the edge.
   */
  Collection getTargetPortCandidates();

  /** Returns the id of the source edge group, or null. */
  Object getSourceGroup();

  /** Returns the id of the target edge group, or null. */
  Object getTargetGroup();

  /** Returns the id of the source port group, or null. */
  Object getSourcePortGroup();

  /** Returns the id of the target port group, or null. */
  Object getTargetPortGroup();

  /** Returns the group id of the edge, or null. */
  Object getGroup();

  /** Returns the layout settings of the edge. */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor();

  /** Returns the cost of crossing this edge. */
  double getCrossingCost();

  /** Returns the thickness of the edge. */
  double getThickness();

  /** Returns the priority of the edge for being drawn straight. */
  int getCriticalEdgePriority();

  /** Whether a same-layer edge is routed above its layer. */
  boolean isUpperSameLayerEdge();

  /**
   * Whether the same-layer edge is routed above its layer as a fallback.
   */
  boolean isFallbackUpperSameLayerEdge();

  /**
   * Sets whether the same-layer edge is routed above its layer as a fallback.
   */
  void setFallbackUpperSameLayerEdge(boolean upper);
}

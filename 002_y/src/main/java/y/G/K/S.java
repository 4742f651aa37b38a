package y.G.K;

import java.util.Comparator;

import y.A.J;
import y.A.L;
import y.A.M;
import y.A.V;
import y.G.mA;
import y.G.sA;

/**
 * The context of one run of the series-parallel layout: the graph, the settings of the layout,
 * the settings of each node and edge, and the maps the parts of the layout share.
 */
interface S {
  /** Returns the graph that is laid out. */
  mA Đ();

  /**
   * Returns the map that gives each edge its minimum distance data; an edge that stands for a
   * whole chain of edges holds the dummy data of that chain ({@link V.B_2}).
   */
  M Č();

  /** Returns the map that gives each node its minimum distance data. */
  y.A.K Ď();

  /** Returns the map that gives each edge the point it enters or leaves its component at. */
  M ć();

  /** Returns the helper that inserted the dummy nodes of the group nodes and chains. */
  G Ĕ();

  /** Returns the borders of a new component that holds the given node. */
  H Ă(V node);

  /** Returns the port assignment of the given node. */
  B_2 ă(V node);

  /** Returns whether the given port assignment lets the edges split at the node. */
  boolean ā(R portAssignment);

  /** Returns whether the edges at the given node split at the node. */
  boolean Ą(V node);

  /** Returns whether the ports of the given node are spread over its sides. */
  boolean Ć(V node);

  /** Returns the comparator for the outgoing edges of the given node, or null. */
  Comparator ą(V node);

  /** Returns the edge settings of the given edge. */
  SegmentLimits ā(J edge);

  /** Hands the edges that make up the path of the given original edge their settings. */
  void ā(J original, y.A.A_2 path);

  /** Returns whether the labels of the edges are placed together with the layout. */
  boolean ĉ();

  /** Returns whether the labels of the nodes are held in the components. */
  boolean ċ();

  /** Returns the label model that places the edge labels during the layout. */
  sA ď();

  /** Sets the provider that marks the edges that are routed after the layout. */
  void ā(L selection);

  /** Returns the routing style: 0 orthogonal, 1 octilinear, 2 polyline. */
  int ĕ();

  /** Returns the minimum distance between two nodes. */
  double Ē();

  /** Returns the minimum distance between a node and an edge. */
  double Ĉ();

  /** Returns the minimum distance between two edges. */
  double Ć();

  /** Returns the minimum length of a polyline segment, the step of an octilinear corner. */
  double Ċ();

  /** Returns the preferred length of a diagonal segment. */
  double Ă();

  /** Returns the minimum slope of a polyline segment. */
  double ā();
}

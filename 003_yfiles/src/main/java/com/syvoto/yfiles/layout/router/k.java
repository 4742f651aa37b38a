package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * A {@link BackboneGenerator} whose settings are supplied under the short names its subclasses implement: the grid
 * origin {@link #e()}, whether the grid is used {@link #f()}, the grid spacing {@link #d()}, the gap to nodes
 * {@link #c()} and the gap of the channels {@link #h()}.
 */
abstract class k extends BackboneGenerator {

  /** Returns the origin of the grid, or null without a grid. */
  abstract YPoint e();

  /** Returns whether the segments are snapped to the grid. */
  abstract boolean f();

  /** Returns the spacing of the grid. */
  abstract double d();

  /** Returns the distance the segments keep to the nodes. */
  abstract double c();

  /** Returns the distance the segments keep to other obstacles. */
  abstract double h();

  /**
   * The overrides are final, so subclasses supply values only through the short abstract names.
   */
  @Override
  final YPoint anchorPoint() {
    return e();
  }

  @Override
  final boolean isCornerRouting() {
    // Corner routing of the base generator follows the grid switch f().
    return f();
  }

  @Override
  final double gridStep() {
    return d();
  }

  @Override
  final double nodeGap() {
    return c();
  }

  @Override
  final double channelGap() {
    return h();
  }

  /** Sets the minimum length of the backbone segments. */
  void b(double minLength) {
    // Java picks the overload by argument type: b(5.0) sets the minimum length, while b(5) would
    // set the maximum segment count.
    setMinLength(minLength);
  }

  /** Returns the minimum length of the backbone segments. */
  double b() {
    return getMinLength();
  }

  /** Sets the maximum number of segments per orientation. */
  void b(int maxSegments) {
    // An int argument lands here, not in b(double).
    setMaxSegments(maxSegments);
  }

  /** Returns the maximum number of segments per orientation. */
  int i() {
    return getMaxSegments();
  }

  /**
   * Enables or disables the generator; while it is disabled, every axis-parallel edge segment is an obstacle.
   */
  void b(boolean enabled) {
    setEnabled(enabled);
  }

  /**
   * Generates the backbone segments for the given nodes.
   * @param graph the graph
   * @param nc the nodes whose bounding box is used
   * @return the entries of the chosen segments
   */
  List<Object> c(LayoutGraph graph, INodeCursor nc) {
    // Only delegates, so the base generator sees the settings from the short names above.
    return routeChannels(graph, nc);
  }

  /**
   * Creates the entries for the longest segments of the given lists.
   * @param graph the graph
   * @param lists the candidate segments, one list per orientation
   * @return the entries of the chosen segments
   */
  List<Object> b(LayoutGraph graph, List<Object>[] lists) {
    return collectSegments(graph, lists);
  }
}

package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * A line of evenly spaced positions at which edges are attached, for example the ports along a side
 * of a node. The positions begin at a start value and follow each other at a step.
 */
interface kc {

  /** Returns the position of the last of the associated edges, or the start if there are none. */
  double b();

  /** Returns the position of the last of the associated edges plus the extent beyond it. */
  double c();

  /** Returns the next position and advances by one step. */
  double d();

  /** Sets the start position and begins the positions anew. */
  void f(double start);

  /** Sets the step between two positions and begins the positions anew. */
  void e(double step);

  /** Associates the edge with the line, after the edges associated so far. */
  void b(Edge edge);

  /** Associates the edge with the line, before the edges associated so far. */
  void c(Edge edge);

  /** Returns the edges associated with the line. */
  EdgeList f();

  /** Returns the number of associated edges. */
  int e();

  /** Returns the point of the given position on the line. */
  YPoint g(double position);

  /** Returns the point at the given location along the line. */
  YPoint d(double location);

  /** Returns the x coordinate of the given location along the line. */
  double c(double location);

  /** Returns the y coordinate of the given location along the line. */
  double b(double location);
}

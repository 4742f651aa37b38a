/*
 * Hands out positions through d(), one per call and each a step larger than the one before,
 * starting at start. It also reports the span that the associated edges occupy; subclasses turn a
 * position into point coordinates.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.YPoint;

// hands out evenly spaced positions beginning at a start value
abstract class LinearPlacement implements kc {

  protected double start = 0d;
  protected double step = 10d;
  protected double extent;

  private double nextPosition;
  private EdgeList edges;


  LinearPlacement() {
    reset();
  }

  @Override
  public double b()
  {
    int n = e();
    // With 3 edges, start 0 and step 10 the last position is 20; with no edges it is start.
    return n < 1 ? start : start + ((n - 1) * step);
  }


  @Override
  public double c()
  {
    int n = e();
    // Adds extent to the last position, so the example above gives 30.
    return n < 1 ? start : start + ((n - 1) * step) + extent;
  }


  public void reset() {
    nextPosition = start;
  }


  @Override
  public double d() {
    double curPos = nextPosition;
    nextPosition += step;
    return curPos;
  }


  @Override
  public void f(final double start) {
    this.start = start;
    reset();
  }

  @Override
  public void e(final double step) {
    // Extent and step are set to the same value, and the position counter restarts at start.
    this.extent = step;
    this.step = step;
    reset();
  }

  @Override
  public void b(final Edge e) {
    f().addLast(e);
  }
  
  @Override
  public void c(final Edge e) {
    f().addFirst(e);
  }
  

  /**
   * Retrieve the edges that have been associated with this layout
   * @return the edges previously set
   * @see #b(Edge)
   */
  @Override
  public EdgeList f() {
    // The list is created on first use; e() reports 0 without creating it.
    if (edges == null) {
      edges = new EdgeList();
    }
    return edges;
  }
  
  @Override
  public int e() {
    return edges != null ? edges.size() : 0;
  }

  @Override
  public YPoint g(final double pos) {
    // c(pos) supplies x and b(pos) supplies y.
    return new YPoint(c(pos), b(pos));
  }

  @Override
  public abstract YPoint d(double location);

  @Override
  public abstract double c(double location);

  @Override
  public abstract double b(double location);
}

package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * A rectangular area that paths should avoid (or pay for crossing), together with the object it
 * stands for, such as a node, a label or a grid cell, and the cost of crossing it.
 */
public class Obstacle {
  /**
   * The constructor keeps the given rectangle itself rather than a copy.
   */
  private final YRectangle bounds;
  private final Object data;
  /**
   * Not set by the constructor, so the cost is 0 until setCost is called.
   */
  private double cost;

  /**
   * Creates an obstacle with the given bounds for the given object.
   */
  public Obstacle(YRectangle bounds, Object data) {
    this.bounds = bounds;
    this.data = data;
  }

  public YRectangle getBounds() {
    return bounds;
  }

  /**
   * Returns the object the obstacle stands for.
   */
  public Object getData() {
    return data;
  }

  /**
   * Returns the cost of crossing the obstacle.
   */
  public double getCost() {
    return cost;
  }

  public void setCost(double cost) {
    this.cost = cost;
  }

  @Override
  public String toString() {
    return "Obstacle " + bounds + " " + data;
  }
}

package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * A point that always reflects the current location of a port: each read evaluates the port's
 * location parameter anew.
 */
final class DynamicPortLocation implements IPoint {
  private final IPort port;

  DynamicPortLocation(@Nonnull IPort port) {
    this.port = port;
  }

  @Override
  public double getX() {
    // Each coordinate is evaluated separately, so if the port moves between two reads, X and Y can
    // come from different locations.
    return GraphExtensions.getLocation(port).getX();
  }

  @Override
  public double getY() {
    return GraphExtensions.getLocation(port).getY();
  }

  @Override
  public String toString() {
    // The location is read once so both coordinates in the text come from the same evaluation.
    PointD location = GraphExtensions.getLocation(port);
    return "DynamicPortLocation[" + location.getX() + ", " + location.getY() + "]";
  }
}

package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;

import javax.annotation.Nonnull;

/**
 * The location of a port as a point that follows the port: every read gives the port's current
 * location.
 */
final class YC implements V {
  @Nonnull
  private final jB port;

  YC(@Nonnull jB port) {
    this.port = port;
  }

  @Override
  public double ڊ() {
    // Each coordinate asks for the location again, so x and y can come from different locations if
    // the port moves between the two reads.
    return xA.Ă(port).x;
  }

  @Override
  public double ڈ() {
    return xA.Ă(port).y;
  }

  @Override
  public String toString() {
    // A single read keeps both printed coordinates from the same location.
    PointD location = xA.Ă(port);
    return "YC[" + location.x + ", " + location.y + "]";
  }
}

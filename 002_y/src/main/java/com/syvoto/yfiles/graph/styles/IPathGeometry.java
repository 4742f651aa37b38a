package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.Tangent;

import javax.annotation.Nullable;

/**
 * The geometry of a rendered edge path: the path itself and the tangents along it.
 */
public interface IPathGeometry {
  /**
   * Gets the path, or null if there is none.
   */
  @Nullable
  GeneralPath getPath();

  /**
   * Gets the number of segments of the path.
   */
  int getSegmentCount();

  /**
   * Gets the tangent at the given ratio (0 to 1) of the whole path, or null if there is none.
   */
  @Nullable
  Tangent getTangent(double ratio);

  /**
   * Gets the tangent at the given ratio (0 to 1) of the given segment, or null if there is none.
   */
  @Nullable
  Tangent getTangent(int segmentIndex, double ratio);

  /**
   * Gets the path of the edge; the same as {@link #getPath()}.
   */
  @Nullable
  default GeneralPath Ʃ() {
    // Forwards to getPath, so implementations need only that method. Overriding both could make
    // them return different paths.
    return getPath();
  }
}

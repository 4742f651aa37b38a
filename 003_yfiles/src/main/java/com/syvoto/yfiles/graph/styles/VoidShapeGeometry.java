package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A shape provider implementation that provides a null shape.
 * <p>
 *   The shape is empty and by definition doesn't intersect with any path.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
public final class VoidShapeGeometry implements IShapeGeometry {
  /**
   * The instance of this class.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @GraphML(name = "Instance")
  public static final VoidShapeGeometry INSTANCE = new VoidShapeGeometry();

  // Private so that INSTANCE stays the only instance.
  private VoidShapeGeometry() {
  }

  @Override
  @Nullable
  public final PointD getIntersection( @Nonnull PointD point1, @Nonnull PointD point2 ) {
    // An empty shape has no boundary, so no segment ever crosses it.
    return null;
  }

  @Override
  public final boolean isInside( @Nonnull PointD point ) {
    // No point lies inside an empty shape.
    return false;
  }

  @Override
  public final GeneralPath getOutline() {
    // A new empty path per call, so a caller that appends to it never alters the outline others
    // get.
    return new GeneralPath(16);
  }
}

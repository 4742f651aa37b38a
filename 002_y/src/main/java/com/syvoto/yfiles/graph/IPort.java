package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;

/**
 * A port: the point of an {@link IPortOwner} at which edges are attached.
 * <p>
 * The location of a port is given by its {@link #getLocationParameter() location parameter}, relative
 * to the owner.
 * </p>
 */
public interface IPort extends ILabelOwner, jB {
  /**
   * Gets the item that owns this port, usually a node.
   */
  @Nonnull
  IPortOwner getOwner();

  /**
   * Gets the parameter that determines the location of the port.
   */
  @Nonnull
  IPortLocationModelParameter getLocationParameter();

  /**
   * Same as {@link #getLocationParameter()}.
   */
  @Override
  @Nonnull
  default IPortLocationModelParameter Ҳ() {
    // Must keep returning the same parameter as getLocationParameter; an implementation that
    // overrides only one of the two makes them differ.
    return getLocationParameter();
  }

  /**
   * Gets the style that renders this port.
   */
  @Nonnull
  IPortStyle getStyle();

  /**
   * Gets the current location of the port in world coordinates. The point does not follow later
   * moves of the port.
   */
  @Nonnull
  default PointD getLocation() {
    // Gives a snapshot; use getDynamicLocation where the value has to follow later moves of the
    // port.
    return GraphExtensions.getLocation(this);
  }

  /**
   * Gets a point that always reflects the current location of the port.
   */
  @Nonnull
  default IPoint getDynamicLocation() {
    return GraphExtensions.getDynamicLocation(this);
  }
}

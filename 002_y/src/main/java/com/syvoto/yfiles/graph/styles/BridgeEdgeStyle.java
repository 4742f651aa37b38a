package com.syvoto.yfiles.graph.styles;

import javax.annotation.Nonnull;

/**
 * An edge style that draws the edge as a bridge: from the source port up to a first fan point,
 * across to a second fan point and down to the target port. The fan points lie the
 * {@link #getHeight() height} away from the straight line between the ports.
 */
public class BridgeEdgeStyle extends ArrowOwnerEdgeStyleBase<E>
{
  /**
   * A new edge bulges 20 away from the line between the ports.
   */
  private double height = 20;

  /**
   * 0.5 lies in 0 to 1, so it is read as half the edge length.
   */
  private double fanLength = 0.5;

  private boolean providingHeightHandleEnabled = true;

  /**
   * Creates a style with a black pen, height 20, a fan length of half the edge and no arrows.
   */
  public BridgeEdgeStyle()
  {
    this(new E());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public BridgeEdgeStyle( @Nonnull E renderer )
  {
    super(renderer);
  }

  /**
   * Gets the distance of the fan points from the straight line between the ports; a negative
   * height puts the bridge on the other side.
   */
  public final double getHeight() {
    return height;
  }

  public final void setHeight(double value) {
    // Not checked; 0 is stored as well.
    this.height = value;
  }

  /**
   * Gets how far along the edge the fan points lie: a value from 0 to 1 is a share of the edge
   * length, any other value a length.
   */
  public final double getFanLength() {
    return fanLength;
  }

  public final void setFanLength(double value) {
    // Not checked; for example 0.25 is a quarter of the edge length, while 30 is a length of 30.
    this.fanLength = value;
  }

  /**
   * Gets whether the edge offers a handle with which the height can be dragged.
   */
  public final boolean isProvidingHeightHandleEnabled() {
    return providingHeightHandleEnabled;
  }

  public final void setProvidingHeightHandleEnabled(boolean value) {
    this.providingHeightHandleEnabled = value;
  }

  @Override
  public BridgeEdgeStyle clone() {
    // The copy is shallow. It shares the renderer, pen and arrow instances with this style.
    return (BridgeEdgeStyle) super.clone();
  }
}

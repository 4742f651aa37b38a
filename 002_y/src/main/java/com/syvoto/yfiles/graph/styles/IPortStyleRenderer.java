package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * Renders ports for an {@link IPortStyle}: it hands out, for a port and its style, the objects that
 * create the visuals, give the bounds and do the hit tests.
 */
public interface IPortStyleRenderer {

  /**
   * Gets the creator of the visual for the port.
   */
  @Nonnull
  IVisualCreator getVisualCreator(@Nonnull IPort port, @Nonnull IPortStyle style);

  /**
   * Gets the bounds of the rendered port.
   */
  @Nonnull
  IBoundsProvider getBoundsProvider(@Nonnull IPort port, @Nonnull IPortStyle style);

  /**
   * Gets the test for whether the rendered port is visible.
   */
  @Nonnull
  IVisibilityTestable getVisibilityTestable(@Nonnull IPort port, @Nonnull IPortStyle style);

  /**
   * Gets the hit test for the rendered port.
   */
  @Nonnull
  IHitTestable getHitTestable(@Nonnull IPort port, @Nonnull IPortStyle style);

  /**
   * Gets the marquee test for the rendered port.
   */
  @Nonnull
  IMarqueeTestable getMarqueeTestable(@Nonnull IPort port, @Nonnull IPortStyle style);

  /**
   * Gets a lookup for further features of the rendered port.
   */
  @Nonnull
  ILookup getContext(@Nonnull IPort port, @Nonnull IPortStyle style);
}

package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Finds the port of a node at a location, for selecting it. It is found in the lookup of the node.
 */
public interface IPortSelectionTester {
  /**
   * Gets the port hit at <code>location</code>, or null.
   */
  @Nullable
  IPort getHitPort(@Nonnull IInputModeContext context, @Nonnull PointD location);
}

package com.syvoto.A.B.G.A;

import java.awt.Graphics2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;

/**
 * Prepares the rendering of a node style for a realizer and cleans up afterwards.
 */
public interface Y {
  /**
   * Prepares the graphics for painting the style of the realizer and returns what the cleanup
   * needs to undo the changes, or null if nothing was changed.
   */
  @Nullable
  Object ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle style, @NotNull LA realizer,
          @NotNull Graphics2D gfx, boolean selected);

  /**
   * Undoes the changes that the preparation made, given its result.
   */
  void ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle style, @Nullable Object context);
}

package com.syvoto.A.B.G.A;

import java.awt.Color;
import java.awt.Graphics2D;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;
import y.J.vA;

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

  /**
   * Sets the fill colors of the realizer on the style.
   */
  void ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle style, @Nullable Color fillColor,
          @Nullable Color fillColor2);

  /**
   * Sets the line color and line type of the realizer on the style.
   */
  void ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle style, @Nullable Color lineColor,
          @Nullable vA lineType);

  /**
   * Returns the handler for styles of the kind of the given one, as its {@link FillStrategy} does it.
   */
  @NotNull
  static Y ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle style) {
    // The strategy is chosen once, from the given style. The handler applies it to every style it
    // is later given, so it fits only styles of the same kind.
    final FillStrategy strategy = FillStrategy.forStyle(style);
    return new Y() {
      @Override
      public Object ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle s, @NotNull LA realizer,
                     @NotNull Graphics2D gfx, boolean selected) {
        // The result is what restoreFillState needs later. It must be passed back unchanged to the
        // cleanup method, even when it is null.
        return strategy.applyFillState(s, realizer, gfx, selected);
      }

      @Override
      public void ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle s, @Nullable Object context) {
        strategy.restoreFillState(s, context);
      }

      @Override
      public void ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle s, @Nullable Color fillColor,
                   @Nullable Color fillColor2) {
        strategy.setFillColors(s, fillColor, fillColor2);
      }

      @Override
      public void ā(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle s, @Nullable Color lineColor,
                   @Nullable vA lineType) {
        strategy.setPen(s, lineColor, lineType);
      }
    };
  }
}

package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * Renders labels for an {@link ILabelStyle}: it hands out, for a label and its style, the objects
 * that create the visuals, give the bounds and do the hit tests, and it measures labels.
 */
public interface ILabelStyleRenderer {

  /**
   * Gets the creator of the visual for the label.
   */
  @Nonnull
  IVisualCreator getVisualCreator(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Gets the bounds of the rendered label.
   */
  @Nonnull
  IBoundsProvider getBoundsProvider(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Gets the test for whether the rendered label is visible.
   */
  @Nonnull
  IVisibilityTestable getVisibilityTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Gets the hit test for the rendered label.
   */
  @Nonnull
  IHitTestable getHitTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Gets the marquee test for the rendered label.
   */
  @Nonnull
  IMarqueeTestable getMarqueeTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Gets a lookup for further features of the rendered label.
   */
  @Nonnull
  ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Gets the size the label needs with the given style.
   */
  @Nonnull
  SizeD getPreferredSize(@Nonnull ILabel label, @Nonnull ILabelStyle style);

  /**
   * Same as {@link #getPreferredSize(ILabel, ILabelStyle)} for a style in its obfuscated form; every
   * {@link n} is an {@link ILabelStyle}.
   */
  @Nonnull
  default SizeD measure(@Nonnull ILabel label, @Nonnull n style) {
    // The cast relies on every n being an ILabelStyle; any other n throws ClassCastException here.
    // Implementations provide getPreferredSize only, and this default forwards to it. Overriding
    // measure as well could make the two sizes differ for the same label.
    return getPreferredSize(label, (ILabelStyle) style);
  }
}

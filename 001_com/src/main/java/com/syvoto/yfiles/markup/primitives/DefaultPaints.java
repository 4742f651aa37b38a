package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.view.Colors;

import java.awt.Paint;

import javax.annotation.Nullable;

/**
 * The default paints of the styles, by the names the markup refers to them with (see
 * {@link StaticPaintExtension}).
 */
public final class DefaultPaints {
  /**
   * The name of {@link #DEFAULT_TAB_PAINT} in the markup.
   */
  public static final String DEFAULT_TAB_PAINT_NAME = "GroupNodeStyle.DefaultTabBrush";

  /**
   * The default paint of the tab of a group node style.
   */
  public static final Paint DEFAULT_TAB_PAINT = Colors.LIGHT_GRAY;

  /**
   * Private so the class holds only its constants and lookup.
   */
  private DefaultPaints() {
  }

  /**
   * Returns the default paint of the given name, or null if there is none of that name.
   */
  @Nullable
  public static Paint get(@Nullable String name) {
    // Only one name is known, and the match is exact and case-sensitive. Calling equals on the
    // constant lets a null name yield null instead of throwing.
    return DEFAULT_TAB_PAINT_NAME.equals(name) ? DEFAULT_TAB_PAINT : null;
  }
}

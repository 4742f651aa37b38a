package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;

/**
 * A rectangular node style for group nodes that shows the group as a panel: the rectangle is drawn
 * like a {@link RectangleNodeStyle}, and the {@link #getInsets() insets} keep the children away
 * from its border when the group is fitted around them.
 */
public class PanelNodeStyle extends RectangleNodeStyle
{
  /**
   * Never null: it starts empty and the setter rejects null.
   */
  @Nonnull
  private InsetsD insets = new InsetsD();

  /**
   * Creates a panel style with empty insets.
   */
  public PanelNodeStyle()
  {
  }

  /**
   * Gets the insets between the border of the panel and its content.
   */
  @Nonnull
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets between the border of the panel and its content.
   */
  public final void setInsets(@Nonnull InsetsD value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    // Stored as given, not copied; clones share the same insets object.
    this.insets = value;
  }

  @Override
  public PanelNodeStyle clone() {
    // The cast holds because the copy keeps the runtime class of this style.
    return (PanelNodeStyle) super.clone();
  }
}

package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;

import javax.annotation.Nonnull;

/**
 * A {@link FoldingLabelState} as the obfuscated code refers to it: the state of a label of a
 * collapsed item.
 */
public final class QB {
  /**
   * Values are read from the state on every call, not copied, so later changes to the state show
   * through.
   */
  private final FoldingLabelState state;

  QB(@Nonnull FoldingLabelState state) {
    this.state = state;
  }

  /**
   * Returns a label that shows this state.
   */
  @Nonnull
  public ILabel ă() {
    return state.asLabel();
  }

  /**
   * Gets the text of the label.
   */
  public String ĉ() {
    return state.getText();
  }

  /**
   * Gets the preferred size of the label.
   */
  @Nonnull
  public SizeD Ć() {
    return state.getPreferredSize();
  }

  /**
   * Gets the tag of the label.
   */
  public Object ā() {
    return state.getTag();
  }
}

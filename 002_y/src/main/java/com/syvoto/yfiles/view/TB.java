package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and updates visuals, as the obfuscated code refers to it; {@link IVisualCreator} extends
 * it, so every visual creator is one.
 */
public interface TB {
  /**
   * Creates the visual for the given context, or <code>null</code> if there is nothing to show.
   */
  @Nullable
  K ā(@Nonnull EB context);

  /**
   * Updates <code>oldVisual</code>, or creates a new one if it can't be reused.
   */
  @Nullable
  K ā(@Nonnull EB context, @Nullable K oldVisual);
}

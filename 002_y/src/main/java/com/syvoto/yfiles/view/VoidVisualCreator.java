package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A visual creator that creates nothing.
 */
public final class VoidVisualCreator implements IVisualCreator {
  /**
   * The shared instance.
   */
  public static final VoidVisualCreator INSTANCE = new VoidVisualCreator();

  /**
   * Creates an instance; {@link #INSTANCE} serves as well, since there is no state.
   */
  public VoidVisualCreator() {
  }

  /**
   * Returns null: there is nothing to show.
   */
  @Override
  @Nullable
  public IVisual createVisual(@Nonnull IRenderContext context) {
    return null;
  }

  /**
   * Returns null: there is nothing to show.
   */
  @Override
  @Nullable
  public IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual) {
    // oldVisual is never reused: updating gives null just as creating does.
    return null;
  }
}

package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the {@link IVisual visuals} that represent something in a canvas, and brings them up to
 * date on later rendering passes.
 */
public interface IVisualCreator extends TB {
  /**
   * Creates a new visual, or null if nothing is to be shown.
   */
  @Nullable
  IVisual createVisual(@Nonnull IRenderContext context);

  /**
   * Brings a visual that this creator made before up to date. Implementations may change and return
   * <code>oldVisual</code>, or return a new visual instead.
   */
  @Nullable
  IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual);

  /**
   * Same as {@link #createVisual(IRenderContext)}; the context is a render context.
   */
  @Override
  @Nullable
  default K ā(@Nonnull EB context) {
    return createVisual((IRenderContext) context);
  }

  /**
   * Same as {@link #updateVisual(IRenderContext, IVisual)}; an old visual that is not an
   * {@link IVisual} can't be reused, so a new one is created for it.
   */
  @Override
  @Nullable
  default K ā(@Nonnull EB context, @Nullable K oldVisual) {
    return updateVisual((IRenderContext) context, oldVisual instanceof IVisual ? (IVisual) oldVisual : null);
  }
}

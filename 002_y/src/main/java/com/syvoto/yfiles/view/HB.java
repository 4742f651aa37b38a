package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IVisualTemplate}: it creates and updates the visual of an item, e.g.
 * of a selection or highlight indicator, in given bounds. Every one is an {@link IVisualTemplate}.
 */
public interface HB extends IVisualTemplate {
  /**
   * Creates the visual for <code>item</code> in the given bounds.
   */
  @Nullable
  IVisual ā(@Nonnull IRenderContext context, @Nonnull RectD bounds, @Nullable Object item);

  /**
   * Updates <code>oldVisual</code>, or creates a new visual, for <code>item</code> in the given
   * bounds.
   */
  @Nullable
  IVisual ā(@Nonnull IRenderContext context, @Nullable IVisual oldVisual, @Nonnull RectD bounds, @Nullable Object item);

  /**
   * {@link #ā(IRenderContext, RectD, Object)}.
   */
  @Override
  default IVisual createVisual(@Nonnull IRenderContext context, @Nonnull RectD bounds, @Nullable Object item) {
    // Both IVisualTemplate methods forward to the ā overloads, so implementing those two is enough
    // for either form of call.
    return ā(context, bounds, item);
  }

  /**
   * {@link #ā(IRenderContext, IVisual, RectD, Object)}.
   */
  @Override
  default IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual, @Nonnull RectD bounds, @Nullable Object item) {
    return ā(context, oldVisual, bounds, item);
  }

  /**
   * Same as {@link #ā(IRenderContext, RectD, Object)}; the context is a render context.
   */
  @Nullable
  default IVisual ā(@Nonnull EB context, @Nonnull RectD bounds, @Nullable Object item) {
    // Fails with a ClassCastException if the context is not an IRenderContext.
    return ā((IRenderContext) context, bounds, item);
  }

  /**
   * Same as {@link #ā(IRenderContext, IVisual, RectD, Object)}; the context is a render context
   * and an old visual that is not an {@link IVisual} can't be reused.
   */
  @Nullable
  default IVisual ā(@Nonnull EB context, @Nullable K oldVisual, @Nonnull RectD bounds, @Nullable Object item) {
    // An old visual that is not an IVisual is passed on as null. It therefore counts as no old
    // visual, and the template decides what to create.
    return ā((IRenderContext) context, oldVisual instanceof IVisual ? (IVisual) oldVisual : null, bounds, item);
  }
}

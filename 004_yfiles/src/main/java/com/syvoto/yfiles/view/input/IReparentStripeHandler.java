package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IStripe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decides whether and where a table stripe may be moved to another parent stripe, and moves it.
 */
public interface IReparentStripeHandler {
  /**
   * Whether the drag of <code>movedStripe</code> is a reparent gesture at all.
   */
  boolean shouldReparent(@Nonnull IInputModeContext context, @Nonnull IStripe movedStripe);

  /**
   * Whether <code>movedStripe</code> may be put at <code>index</code> among the children of
   * <code>newParent</code> in the way <code>reparentMode</code> says.
   */
  boolean isValidParent(@Nonnull IInputModeContext context, @Nonnull IStripe movedStripe, @Nullable IStripe newParent, int index,
                        @Nonnull StripeReparentMode reparentMode);

  /**
   * Puts <code>movedStripe</code> at <code>index</code> among the children of <code>newParent</code>.
   */
  void reparent(@Nonnull IInputModeContext context, @Nonnull IStripe movedStripe, @Nullable IStripe newParent, int index,
                @Nonnull StripeReparentMode reparentMode);
}

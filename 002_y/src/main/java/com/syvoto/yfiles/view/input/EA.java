package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.TC;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link IReparentStripeHandler}: it decides whether and where a dragged
 * table stripe may get a new parent, and gives it the new parent.
 */
public interface EA {
  /**
   * Whether <code>movedStripe</code> may get a new parent at all.
   */
  boolean ā(@Nonnull l context, @Nonnull TC movedStripe);

  /**
   * Whether <code>newParent</code> at <code>index</code> is a valid new place for
   * <code>movedStripe</code>, inserted as <code>reparentMode</code> says.
   */
  boolean Ă(@Nonnull l context, @Nonnull TC movedStripe, @Nullable TC newParent, int index,
            @Nonnull StripeReparentMode reparentMode);

  /**
   * Moves <code>movedStripe</code> to <code>newParent</code> at <code>index</code>, inserted as
   * <code>reparentMode</code> says.
   */
  void ā(@Nonnull l context, @Nonnull TC movedStripe, @Nullable TC newParent, int index,
         @Nonnull StripeReparentMode reparentMode);
}

package com.syvoto.yfiles.view;

import com.syvoto.yfiles.view.input.VC;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link ICanvasObjectDescriptor}: it tells how the user object of a canvas
 * object ({@link __}) is rendered, hit and culled.
 */
public interface s {
  /**
   * The descriptor of items that render nothing, e.g. groups: they are never hit and never visible.
   */
  s Ŋ = new UserObjectDescriptor(false);

  /**
   * The descriptor of user objects that render themselves: a user object that is a {@link TB}
   * (every {@link IVisualCreator} is one), a {@link VC} or an {@link IVisibilityTestable} serves as
   * its own visual creator, hit test or visibility test.
   */
  s ņ = new UserObjectDescriptor(true);

  /**
   * Gets the creator of the visual for the given user object.
   */
  @Nonnull
  TB Ă(@Nullable Object forUserObject);

  /**
   * Tells whether the visual of the canvas object must be brought up to date.
   */
  boolean ā(@Nonnull DA context, @Nonnull __ canvasObject);

  /**
   * Gets the hit test for the given user object.
   */
  @Nonnull
  VC ą(@Nullable Object forUserObject);

  /**
   * Gets the visibility test for the given user object.
   */
  @Nonnull
  IVisibilityTestable ă(@Nullable Object forUserObject);

  /**
   * The descriptors {@link #Ŋ} and {@link #ņ}.
   */
  final class UserObjectDescriptor implements s {
    private final boolean selfRendering;

    private UserObjectDescriptor(boolean selfRendering) {
      this.selfRendering = selfRendering;
    }

    @Override
    public TB Ă(Object forUserObject) {
      // Only the self-rendering descriptor uses the user object. Otherwise, or when the object is
      // no TB, VoidVisualCreator draws nothing.
      return selfRendering && forUserObject instanceof TB ? (TB) forUserObject : VoidVisualCreator.INSTANCE;
    }

    @Override
    public boolean ā(DA context, __ canvasObject) {
      // Both descriptors leave this decision to the canvas object itself.
      return canvasObject.Г();
    }

    @Override
    public VC ą(Object forUserObject) {
      // A user object that is no VC gets VC.Ő as its hit test.
      return selfRendering && forUserObject instanceof VC ? (VC) forUserObject : VC.Ő;
    }

    @Override
    public IVisibilityTestable ă(Object forUserObject) {
      // A descriptor that does not render the object is never visible, whatever the user object
      // is.
      if (!selfRendering) {
        return IVisibilityTestable.NEVER;
      }
      // A self-rendering object that does not test its own visibility counts as always visible.
      return forUserObject instanceof IVisibilityTestable ? (IVisibilityTestable) forUserObject : IVisibilityTestable.ALWAYS;
    }
  }
}

package com.syvoto.yfiles.view;

import com.syvoto.yfiles.view.input.IHitTestable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tells a {@link CanvasComponent} how to render and test the user object of a {@link ICanvasObject}.
 */
public interface ICanvasObjectDescriptor {
  /**
   * Gets the creator of the visual for the user object, or null if nothing is shown.
   */
  @Nullable
  IVisualCreator getVisualCreator(@Nullable Object forUserObject);

  /**
   * Whether the visual of the canvas object must be brought up to date.
   */
  boolean isDirty(@Nonnull ICanvasContext context, @Nonnull ICanvasObject canvasObject);

  /**
   * Gets the bounds of the rendered user object.
   */
  @Nullable
  IBoundsProvider getBoundsProvider(@Nullable Object forUserObject);

  /**
   * Gets the visibility test for the rendered user object.
   */
  @Nullable
  IVisibilityTestable getVisibilityTestable(@Nullable Object forUserObject);

  /**
   * Gets the hit test for the rendered user object.
   */
  @Nullable
  IHitTestable getHitTestable(@Nullable Object forUserObject);

  /**
   * A descriptor for user objects that render themselves: the user object is used as visual
   * creator, bounds provider, visibility test and hit test, as far as it implements these; the
   * visual is brought up to date on every rendering.
   */
  ICanvasObjectDescriptor ALWAYS_DIRTY_INSTANCE = new SelfDescriptor(true);

  /**
   * Like {@link #ALWAYS_DIRTY_INSTANCE}, but the visual is brought up to date only when the canvas
   * object is marked dirty.
   */
  ICanvasObjectDescriptor DYNAMIC_DIRTY_INSTANCE = new SelfDescriptor(false);

  /**
   * The descriptor of user objects that render themselves.
   */
  final class SelfDescriptor implements ICanvasObjectDescriptor {
    /**
     * The constructor is private, so the two shared instances are the only ones. alwaysDirty is
     * all that sets them apart.
     */
    private final boolean alwaysDirty;

    private SelfDescriptor(boolean alwaysDirty) {
      this.alwaysDirty = alwaysDirty;
    }

    @Override
    public IVisualCreator getVisualCreator(Object forUserObject) {
      // A user object that is not a visual creator shows nothing.
      return forUserObject instanceof IVisualCreator ? (IVisualCreator) forUserObject : VoidVisualCreator.INSTANCE;
    }

    @Override
    public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      // With alwaysDirty false, only the canvas object's own dirty flag decides whether the visual
      // is updated.
      return alwaysDirty || canvasObject.isDirty();
    }

    @Override
    public IBoundsProvider getBoundsProvider(Object forUserObject) {
      // A user object without its own bounds is treated as unbounded, so its bounds never exclude
      // it from rendering.
      return forUserObject instanceof IBoundsProvider ? (IBoundsProvider) forUserObject : IBoundsProvider.UNBOUNDED;
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(Object forUserObject) {
      // A user object without its own visibility test counts as always visible.
      return forUserObject instanceof IVisibilityTestable ? (IVisibilityTestable) forUserObject : IVisibilityTestable.ALWAYS;
    }

    @Override
    public IHitTestable getHitTestable(Object forUserObject) {
      // A user object without its own hit test is never hit.
      return forUserObject instanceof IHitTestable ? (IHitTestable) forUserObject : IHitTestable.NEVER;
    }
  }
}

/*
 * Provides shared ICanvasObjectDescriptor instances that tell the canvas how to handle a user
 * object: where its visual creator, bounds provider, visibility test and hit test come from, and
 * whether it needs an update. The variants differ in where those roles are found: on the object
 * itself, through its ILookup, or in both places in that order. One variant treats the object
 * itself as a finished visual. Roles that are not found fall back to fixed defaults such as
 * unbounded bounds, always visible and never hit.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.input.IHitTestable;

final class CanvasObjectDescriptors {
  /**
   * Shared instances. The only field any descriptor has is its final alwaysDirty flag, so one
   * instance can serve every canvas object.
   */
  static final ICanvasObjectDescriptor defaultDescriptor = new DefaultCanvasObjectDescriptor();

  static final ICanvasObjectDescriptor instanceDescriptor = new InstanceDescriptor(false);
  /**
   * The always-dirty variants report every object as needing an update on each isDirty call,
   * whatever the object's own dirty flag says.
   */
  static final ICanvasObjectDescriptor alwaysDirtyInstanceDescriptor = new InstanceDescriptor(true);
  static final ICanvasObjectDescriptor lookupDescriptor = new LookupDescriptor(false);
  static final ICanvasObjectDescriptor alwaysDirtyLookupDescriptor = new LookupDescriptor(true);
  static final ICanvasObjectDescriptor visualDescriptor = new VisualDescriptor();
  
  /**
   * Each role is taken from the user object itself if it implements it, otherwise from the user
   * object's lookup if it is an ILookup. Roles found in neither place get the same fallbacks as
   * InstanceDescriptor.
   */
  private static class DefaultCanvasObjectDescriptor implements ICanvasObjectDescriptor {
    /**
     * A role the object implements directly wins over its lookup, so the lookup is asked only when
     * the object does not implement the type. A null user object is neither an instance nor an
     * ILookup and yields null.
     */
    private static <T> T find(Class<T> type, Object userObject) {
      if (type.isInstance(userObject)) {
        return type.cast(userObject);
      }
      return userObject instanceof ILookup ? ((ILookup) userObject).lookup(type) : null;
    }

    @Override
    public final IVisualCreator getVisualCreator(Object userObject) {
      final IVisualCreator creator = find(IVisualCreator.class, userObject);
      return creator != null ? creator : VoidVisualCreator.INSTANCE;
    }

    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      // The default descriptor has no always-dirty form and always defers to the object's own
      // flag.
      return canvasObject.isDirty();
    }

    @Override
    public final IBoundsProvider getBoundsProvider(Object userObject) {
      final IBoundsProvider boundsProvider = find(IBoundsProvider.class, userObject);
      return boundsProvider != null ? boundsProvider : IBoundsProvider.UNBOUNDED;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable(Object userObject) {
      final IVisibilityTestable visibilityTestable = find(IVisibilityTestable.class, userObject);
      return visibilityTestable != null ? visibilityTestable : IVisibilityTestable.ALWAYS;
    }

    @Override
    public final IHitTestable getHitTestable(Object userObject) {
      final IHitTestable hitTestable = find(IHitTestable.class, userObject);
      return hitTestable != null ? hitTestable : IHitTestable.NEVER;
    }
  }

  private static class InstanceDescriptor implements ICanvasObjectDescriptor {
    private final boolean alwaysDirty;

    InstanceDescriptor(boolean alwaysDirty) {
      this.alwaysDirty = alwaysDirty;
    }

    
    @Override
    public final IHitTestable getHitTestable(Object userObject) {
      // Checks only the interfaces the object implements. A lookup that could supply a hit
      // testable is never asked.
      return userObject instanceof IHitTestable ? (IHitTestable)userObject : IHitTestable.NEVER;
    }

    
    @Override
    public final IVisualCreator getVisualCreator(Object userObject) {
      return userObject instanceof IVisualCreator ? (IVisualCreator)userObject : VoidVisualCreator.INSTANCE;
    }

    
    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      return alwaysDirty || canvasObject.isDirty();
    }

    
    @Override
    public final IBoundsProvider getBoundsProvider(Object userObject) {
      return userObject instanceof IBoundsProvider ? (IBoundsProvider)userObject : IBoundsProvider.UNBOUNDED;
    }

    
    @Override
    public final IVisibilityTestable getVisibilityTestable(Object userObject) {
      return userObject instanceof IVisibilityTestable ? (IVisibilityTestable) userObject : IVisibilityTestable.ALWAYS;
    }
  }

  private static class LookupDescriptor implements ICanvasObjectDescriptor {
    private final boolean alwaysDirty;

    public LookupDescriptor(boolean alwaysDirty) {
      this.alwaysDirty = alwaysDirty;
    }

    
    @Override
    public final IVisualCreator getVisualCreator(Object userObject) {
      // Asks only the lookup. An object that implements IVisualCreator directly but is not an
      // ILookup, or whose lookup does not return a creator, gets the void creator.
      final ILookup lookup = userObject instanceof ILookup ? (ILookup) userObject : null;
      if (lookup != null) {
        final IVisualCreator creator = lookup.lookup(IVisualCreator.class);
        return creator != null ? creator : VoidVisualCreator.INSTANCE;
      }
      return VoidVisualCreator.INSTANCE;
    }

    
    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      return alwaysDirty || canvasObject.isDirty();
    }

    
    @Override
    public final IBoundsProvider getBoundsProvider(Object userObject) {
      final ILookup lookup = userObject instanceof ILookup ? (ILookup) userObject : null;
      if (lookup != null) {
        final IBoundsProvider boundsProvider = lookup.lookup(IBoundsProvider.class);
        return boundsProvider != null ? boundsProvider : IBoundsProvider.UNBOUNDED;
      }
      return IBoundsProvider.UNBOUNDED;
    }

    
    @Override
    public final IVisibilityTestable getVisibilityTestable(Object userObject) {
      final ILookup lookup = userObject instanceof ILookup ? (ILookup) userObject : null;
      if (lookup != null) {
        final IVisibilityTestable visibilityTestable = lookup.lookup(IVisibilityTestable.class);
        return visibilityTestable != null ? visibilityTestable : IVisibilityTestable.ALWAYS;
      }
      return IVisibilityTestable.ALWAYS;
    }

    
    @Override
    public final IHitTestable getHitTestable(Object userObject) {
      final ILookup lookup = userObject instanceof ILookup ? (ILookup) userObject : null;
      if (lookup != null) {
        final IHitTestable hitTestable = lookup.lookup(IHitTestable.class);
        return hitTestable != null ? hitTestable : IHitTestable.NEVER;
      }
      return IHitTestable.NEVER;
    }
  }

  /**
   * Treats the user object as a finished visual. The creator returns that same instance from both
   * create and update, and the object is unbounded, always visible and never hit.
   */
  private final static class VisualDescriptor implements ICanvasObjectDescriptor {
    private static class StaticVisualCreator implements IVisualCreator {
      private final IVisual visual;

      public StaticVisualCreator(IVisual visual) {
        this.visual = visual;
      }
      
      
      @Override
      public final IVisual createVisual(IRenderContext context) {
        return visual;
      }

      
      @Override
      public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
        return visual;
      }
    }

    
    @Override
    public final IVisualCreator getVisualCreator(Object userObject) {
      // Builds a new creator on every call. A user object that is not an IVisual gives a creator
      // whose create and update both return null.
      return new StaticVisualCreator(userObject instanceof IVisual ? (IVisual)userObject : null);
    }

    
    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      return canvasObject.isDirty();
    }

    
    @Override
    public final IBoundsProvider getBoundsProvider(Object userObject) {
      return IBoundsProvider.UNBOUNDED;
    }

    
    @Override
    public final IVisibilityTestable getVisibilityTestable(Object userObject) {
      return IVisibilityTestable.ALWAYS;
    }

    
    @Override
    public final IHitTestable getHitTestable(Object userObject) {
      return IHitTestable.NEVER;
    }
  }
}

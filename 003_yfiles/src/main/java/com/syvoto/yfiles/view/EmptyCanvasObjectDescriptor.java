/*
 * Describes a canvas object that draws nothing and never changes: each query ignores the user
 * object and returns a no-op creator, empty bounds or a test that never matches.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.view.input.IHitTestable;

/**
 * An {@link ICanvasObjectDescriptor} implementation - without functionality.
 */
final class EmptyCanvasObjectDescriptor implements ICanvasObjectDescriptor {
  @Override
  public final IVisualCreator getVisualCreator(Object userObject) {
    // A new creator is built on each call rather than shared.
    return new VoidVisualCreator();
  }
  
  @Override
  public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
    return false;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(Object userObject) {
    return IBoundsProvider.EMPTY;
  }

  @Override
  public final IVisibilityTestable getVisibilityTestable(Object userObject) {
    return IVisibilityTestable.NEVER;
  }

  @Override
  public final IHitTestable getHitTestable(Object userObject) {
    return IHitTestable.NEVER;
  }
}

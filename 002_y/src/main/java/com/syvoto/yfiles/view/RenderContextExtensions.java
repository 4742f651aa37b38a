package com.syvoto.yfiles.view;

import javax.annotation.Nonnull;

/**
 * Helpers for the disposal of visuals during rendering.
 */
public final class RenderContextExtensions {
  private RenderContextExtensions() {
  }

  /**
   * Registers a callback that is called when <code>visual</code> is removed from the canvas.
   */
  public static void setDisposeCallback(@Nonnull IRenderContext context, @Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback) {
    context.setDisposeCallback(visual, callback);
  }

  /**
   * Tells the context that <code>visual</code> was removed, so that its dispose callback runs.
   */
  public static void childVisualRemoved(@Nonnull IRenderContext context, @Nonnull IVisual visual) {
    context.childVisualRemoved(visual);
  }

  /**
   * Registers <code>callback</code> for the group if it has children, so that they are disposed of
   * when the group is removed.
   */
  public static void registerForChildrenIfNecessary(@Nonnull IRenderContext context, @Nonnull VisualGroup group, @Nonnull IDisposeVisualCallback callback) {
    // A group that has no children at this moment gets no callback, even if children are added to
    // it later.
    if (!group.getChildren().isEmpty()) {
      context.setDisposeCallback(group, callback);
    }
  }
}

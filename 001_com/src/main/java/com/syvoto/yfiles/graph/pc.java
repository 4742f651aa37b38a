package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.view.OrientedRectangleIndicatorInstaller;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nullable;

/**
 * Installs an indicator that shows the oriented layout rectangle of a label, drawn with the
 * template of the given resource key.
 */
class pc extends OrientedRectangleIndicatorInstaller {
  /**
   * Creates an installer that uses the template of <code>templateKey</code>.
   */
  pc(@Nullable ResourceKey templateKey) {
    // The cast picks the rectangle overload. No fixed rectangle is given; getRectangle supplies
    // one per item.
    super((IOrientedRectangle) null, templateKey);
  }

  @Nullable
  @Override
  protected IOrientedRectangle getRectangle(@Nullable Object item) {
    // Items that are not labels yield null.
    return item instanceof ILabel ? ((ILabel) item).getLayout() : null;
  }
}

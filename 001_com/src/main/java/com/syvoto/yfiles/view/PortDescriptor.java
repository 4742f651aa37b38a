/*
 * Describes ports on the canvas by casting each user object to IPort and asking the renderer of
 * the port's current style for the visual creator, bounds, visibility test and hit test. The style
 * is read on every lookup, so a changed style takes effect at the next call.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.view.input.IHitTestable;

/**
 * An implementation of the {@link ICanvasObjectDescriptor} interface
 * for {@link com.syvoto.yfiles.graph.IPort}s that delegates to the renderer of the port's style.
 */
class PortDescriptor implements ICanvasObjectDescriptor
{
  @Override
  public final IVisualCreator getVisualCreator(final Object forUserObject) {
    // A user object that is not an IPort fails here with a ClassCastException.
    final IPort port = (IPort) forUserObject;
    final IPortStyle style = port.getStyle();
    return style.getRenderer().getVisualCreator(port, style);
  }

  @Override
  public boolean isDirty(final ICanvasContext context, final ICanvasObject canvasObject) {
    // Always reports dirty, whatever the context or object, so the port's visual is treated as
    // needing an update on every check.
    return true;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(final Object forUserObject) {
    final IPort port = (IPort) forUserObject;
    final IPortStyle style = port.getStyle();
    return style.getRenderer().getBoundsProvider(port, style);
  }

  @Override
  public final IVisibilityTestable getVisibilityTestable(final Object forUserObject) {
    final IPort port = (IPort) forUserObject;
    final IPortStyle style = port.getStyle();
    return style.getRenderer().getVisibilityTestable(port, style);
  }

  @Override
  public final IHitTestable getHitTestable(final Object forUserObject) {
    final IPort port = (IPort) forUserObject;
    final IPortStyle style = port.getStyle();
    return style.getRenderer().getHitTestable(port, style);
  }

}

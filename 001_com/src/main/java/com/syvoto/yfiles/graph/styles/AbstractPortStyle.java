/*
 * Defines a base class for port styles that shares the node-style design. A single adapter per
 * style records the port and style handed to any getter, then forwards visual, bounds, visibility,
 * hit, marquee, lasso and lookup calls to the style's protected methods. Unlike the node variant,
 * getBounds is abstract, and every spatial test derives from those bounds. There is no outline or
 * shape geometry.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.ILassoTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractPortStyle
  implements IPortStyle, Cloneable
{
  /**
   * One per style instance, shared by clones through the shallow copy. Its stored port and style
   * change with every getter call.
   */
  private final PortStyleAdapter renderer;

  protected AbstractPortStyle()
  {
    this.renderer = new PortStyleAdapter();
  }

  public final IPortStyleRenderer getRenderer()
  {
    return this.renderer;
  }

  @Nullable
  protected abstract IVisual createVisual(@Nonnull IRenderContext context, @Nonnull IPort port);

  @Nullable
  protected IVisual updateVisual(@Nonnull IRenderContext context, @Nonnull IVisual oldVisual, @Nonnull IPort port)
  {
    return createVisual(context, port);
  }

  /**
   * Subclasses must supply the bounds, because isVisible, isHit, isInBox and isInPath all read
   * them.
   */
  @Nonnull
  protected abstract RectD getBounds(@Nonnull ICanvasContext context, @Nonnull IPort port);

  protected boolean isVisible(@Nonnull ICanvasContext context, @Nonnull RectD rectangle, @Nonnull IPort port) {
    return getBounds(context, port).intersects(rectangle);
  }

  protected boolean isHit(@Nonnull IInputModeContext context, @Nonnull PointD location, @Nonnull IPort port) {
    // Enlarging by the radius grows each side. For example, bounds (0,0,10,10) with radius 3
    // become (-3,-3,16,16), so the point (12,5) hits. The contains call then allows no further
    // slack.
    return getBounds(context, port).getEnlarged(context.getHitTestRadius()).contains(location, 0.0D);
  }

  protected boolean isInBox(@Nonnull IInputModeContext context, @Nonnull RectD rectangle, @Nonnull IPort port) {
    return getBounds(context, port).intersects(rectangle);
  }

  protected boolean isInPath(@Nonnull IInputModeContext context, @Nonnull GeneralPath path, @Nonnull IPort port)
  {
    // The port counts as lassoed when its bounds meet the lasso area within the hit-test radius.
    return path.areaIntersects(getBounds(context, port), context.getHitTestRadius());
  }

  @Nullable
  protected Object lookup(@Nonnull IPort port, @Nonnull Class type) {
    // Any facet interface the adapter implements resolves to the adapter itself; other types give
    // null.
    return type.isInstance(this.renderer) ? this.renderer : null;
  }

  /**
   * This is a shallow copy, so the adapter field is shared with the clone.
   */
  public AbstractPortStyle clone()
  {
    try {
      return (AbstractPortStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable"); }
  }

  // Shared adapter: each getter remembers the port and style for the calls that follow.
  private static final class PortStyleAdapter
    implements IPortStyleRenderer, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable, IMarqueeTestable, ILassoTestable, ILookup
  {
    private IPort port;
    private AbstractPortStyle style;

    public final IVisualCreator getVisualCreator(IPort port, IPortStyle style)
    {
      this.port = port;
      this.style = ((AbstractPortStyle)style);
      return this;
    }

    public final IBoundsProvider getBoundsProvider(IPort port, IPortStyle style) {
      this.port = port;
      this.style = ((AbstractPortStyle)style);
      return this;
    }

    public final IVisibilityTestable getVisibilityTestable(IPort port, IPortStyle style) {
      this.port = port;
      this.style = ((AbstractPortStyle)style);
      return this;
    }

    public final IHitTestable getHitTestable(IPort port, IPortStyle style) {
      this.port = port;
      this.style = ((AbstractPortStyle)style);
      return this;
    }

    public final IMarqueeTestable getMarqueeTestable(IPort port, IPortStyle style) {
      this.port = port;
      this.style = ((AbstractPortStyle)style);
      return this;
    }

    public final ILookup getContext(IPort port, IPortStyle style) {
      this.port = port;
      this.style = ((AbstractPortStyle)style);
      return this;
    }

    public final IVisual createVisual(IRenderContext context) {
      return this.style.createVisual(context, this.port);
    }

    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      return this.style.updateVisual(context, oldVisual, this.port);
    }

    @Nonnull
    public final RectD getBounds(ICanvasContext context) {
      return this.style.getBounds(context, this.port);
    }

    public final boolean isVisible(ICanvasContext context, @Nonnull RectD rectangle) {
      return this.style.isVisible(context, rectangle, this.port);
    }

    public final boolean isHit(IInputModeContext context, @Nonnull PointD location) {
      return this.style.isHit(context, location, this.port);
    }

    public final boolean isInBox(IInputModeContext context, @Nonnull RectD rectangle) {
      return this.style.isInBox(context, rectangle, this.port);
    }

    public final boolean isInPath(IInputModeContext context, GeneralPath path) {
      return this.style.isInPath(context, path, this.port);
    }

    /**
     * Falls back to the adapter for ILassoTestable only if an overriding lookup returned null for
     * it.
     */
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      Object lookupResult = this.style.lookup(this.port, type);
      if ((lookupResult == null) && (type == ILassoTestable.class)) {
        return (TLookup) this;
      }
      return (TLookup) lookupResult;
    }
  }
}

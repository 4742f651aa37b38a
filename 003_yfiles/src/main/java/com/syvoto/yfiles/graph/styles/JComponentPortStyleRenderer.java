package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.SimpleRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.ILassoTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.Dimension;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/** 
 Helper class that enables users to build their own {@link IPortStyleRenderer port style renderer} that uses a {@link JComponent} for rendering the port.
 @see AbstractJComponentPortStyle
*/
public class JComponentPortStyleRenderer implements IPortStyleRenderer, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, ILassoTestable, IHitTestable, ILookup, IVisualCreator
{
  /** 
   Stores the value of the currently rendered port's center.
   This value is filled-in in the {@link #configure()} method.
  */
  @Nonnull
  private PointD center = new PointD();

  /** 
   Gets the center of the rendered port.
   This value is calculated during the call to {@link #configure()}.
  */
  @Nonnull
  protected final PointD getCenter() {
    return center;
  }

  /** 
   Gets the associated style instance. This is set when this renderer is obtained for a port and its style.
   @return The associated style instance.
  */
  @Nonnull
  protected final AbstractJComponentPortStyle getStyle() {
    return this.style;
  }

  protected final void setStyle(@Nonnull AbstractJComponentPortStyle value) {
    this.style = value;
  }

  private AbstractJComponentPortStyle style;
  /** 
   Gets the associated port instance. This is set when this renderer is obtained for a port and its style.
   @return The associated port instance.
  */
  @Nonnull
  protected final IPort getPort() {
    return this.port;
  }

  protected final void setPort(@Nonnull IPort value) {
    this.port = value;
  }

  /**
   * Like the style, the port is replaced on every accessor call. Center and bounds belong to the
   * last configured pair.
   */
  private IPort port;

  
  /**
   * The port field is set directly before configure, which reads it to compute center and bounds.
   * Other style types get a creator that draws nothing.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IVisualCreator getVisualCreator(IPort port, IPortStyle style) {
    AbstractJComponentPortStyle converted = ((style) instanceof AbstractJComponentPortStyle ? (AbstractJComponentPortStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      this.port = port;
      configure();
      return this;
    }
    else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IBoundsProvider getBoundsProvider(IPort port, IPortStyle style) {
    AbstractJComponentPortStyle converted = ((style) instanceof AbstractJComponentPortStyle ? (AbstractJComponentPortStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      this.port = port;
      configure();
      return this;
    }
    else {
      return IBoundsProvider.EMPTY;
    }
  }

  
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IHitTestable getHitTestable(IPort port, IPortStyle style) {
    AbstractJComponentPortStyle converted = ((style) instanceof AbstractJComponentPortStyle ? (AbstractJComponentPortStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      this.port = port;
      configure();
      return this;
    }
    else {
      return IHitTestable.NEVER;
    }
  }

  
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IMarqueeTestable getMarqueeTestable(IPort port, IPortStyle style) {
    AbstractJComponentPortStyle converted = ((style) instanceof AbstractJComponentPortStyle ? (AbstractJComponentPortStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      this.port = port;
      configure();
      return this;
    }
    else {
      return IMarqueeTestable.NEVER;
    }
  }

  
  /**
   * No configure here. isVisible runs it itself, so the bounds follow the current port location.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public IVisibilityTestable getVisibilityTestable(IPort port, IPortStyle style) {
    AbstractJComponentPortStyle converted = ((style) instanceof AbstractJComponentPortStyle ? (AbstractJComponentPortStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      this.port = port;
      return this;
    }
    else {
      return IVisibilityTestable.NEVER;
    }
  }

  
  /**
   * The returned lookup is this renderer, which configures itself again when it hands itself out.
   */
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public ILookup getContext(IPort port, IPortStyle style) {
    AbstractJComponentPortStyle converted = ((style) instanceof AbstractJComponentPortStyle ? (AbstractJComponentPortStyle)(style) : null);
    if (converted != null) {
      setStyle(converted);
      this.port = port;
      return this;
    }
    else {
      return ILookup.EMPTY;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // configure refreshes center and bounds before the renderer is returned.
    if (type.isInstance(this)) {
      configure();
      return (TLookup)this;
    }
    return (TLookup)lookupContext(getStyle(), getPort(), type);
  }

  @SuppressWarnings("WeakerAccess")
  @Override
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public boolean isVisible(ICanvasContext context, @Nonnull RectD rectangle) {
    // Bounds are recomputed first, since this testable is handed out without configure and the
    // port may have moved.
    configure();

    RectD bounds = getBounds(context);
    return rectangle.intersects(bounds);
  }

  /** 
   Creates the visual for the given {@link IRenderContext context}.
   
   This implementation returns a {@link ComponentVisual} instance that wraps the {@link JComponent} created in the {@link AbstractJComponentPortStyle#createComponent(IRenderContext,IPort) createComponent} method.
   @return A {@link ComponentVisual} for the current port, or <code>null</code> if the bounds have a negative or undefined size.
  */
  @Override
  public IVisual createVisual(@Nonnull IRenderContext context) {
    // Written as a negated >= so NaN fails too: a NaN width makes the comparison false, and no
    // visual is created. The bounds come from the last configure call.
    RectD rect = this.bounds;
    if (!(rect.getWidth() >= 0 && rect.getHeight() >= 0)) {
      return null;
    }

    // create the component and wrap it in a visual
    final AbstractJComponentStyle.ComponentContext componentContext = new AbstractJComponentStyle.ComponentContext();

    // The component context goes to the ComponentVisual. The dispose callback below releases the
    // visual when the canvas disposes it.
    JComponent jComponent = getStyle().createComponent(wrapPortRenderContext(context, componentContext), getPort());
    final ComponentVisual componentVisual = new ComponentVisual(componentContext, jComponent, getPort());
    componentVisual.updateBounds(context, rect, getStyle());
    RenderContextExtensions.setDisposeCallback(context, componentVisual, (ctx, v, disposing) -> {
      ((ComponentVisual)v).release(ctx, disposing);
      return v;
    });
    return componentVisual;
  }

  @Override
  public boolean isHit(IInputModeContext canvasContext, @Nonnull PointD location) {
    // check if the point is inside the bounds of the control
    if (this.bounds.contains(location, canvasContext.getHitTestRadius())) {
      // get the outline from the style
      GeneralPath outline = getNormalizedOutline(this.style);
      if (outline != null) {
        // The outline is normalized and is fitted into the bounds here. If that yields null, the
        // bounds decide.
        outline = UIElementHelpers.tryScaleOutline(outline, this.bounds);
        // check if the point is inside the port or close enough, so it returns true also if outline is open
        if (outline != null) {
          return outline.areaContains(location, canvasContext.getHitTestRadius()) || outline.pathContains(location, canvasContext.getHitTestRadius());
        }
      }
      // without a usable outline, the bounds decide
      return true;
    }

    return false;
  }

  /**
   * Marquee and lasso tests use only the rectangular bounds, never the outline.
   */
  @Override
  public boolean isInBox(IInputModeContext canvasContext, @Nonnull RectD box) {
    // just check whether the bounds intersects the marquee
    return this.bounds.intersects(box);
  }

  @Override
  public final boolean isInPath(IInputModeContext canvasContext, GeneralPath lasso) {
    // just check whether the bounds intersects the lasso
    return lasso.areaIntersects(bounds, canvasContext.getHitTestRadius());
  }

  /**
   * Returns the bounds from the last configure call without recomputing them.
   */
  @SuppressWarnings("WeakerAccess")
  @Override
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation  = false)
  public RectD getBounds(ICanvasContext context) {
    return this.bounds;
  }

  /**
   * Overrides should call this implementation, since the center and bounds used by every test are
   * computed here.
   */
  protected void configure() {
    // update the center and the bounds from the current port location
    this.center = GraphExtensions.getLocation(this.port);

    SizeD renderSize = getRenderSize();
    PointD offset = getOffset();

    // The render size is centered on the port location, then shifted by the offset. For example,
    // center (100,50), size 20x10 and offset (2,-1) give x 92, y 44, width 20 and height 10.
    this.bounds = new RectD(this.center.x - renderSize.width * 0.5d + offset.x, this.center.y - renderSize.height * 0.5d + offset.y, renderSize.width, renderSize.height);
  }

  /** 
   Gets the render size of the current {@link #getStyle() style}.
  */
  @Nonnull
  protected SizeD getRenderSize() {
    return this.style.getRenderSize();
  }

  private RectD bounds = new RectD();

  /** 
   Gets the offset of the current {@link #getStyle() style}.
  */
  @Nonnull
  protected PointD getOffset() {
    return this.style.getOffset();
  }

  /** 
   Updates the visual for the given {@link IRenderContext context}.
   
   If the old visual is a {@link ComponentVisual}, its bounds are updated and it is returned. Otherwise the old visual is reported as removed and a new one is created by {@link #createVisual(IRenderContext)}.
   @return The updated {@link ComponentVisual}, a newly created visual, or <code>null</code> if the bounds have a negative or undefined size.
  */
  @Override
  public IVisual updateVisual(@Nullable IRenderContext context, @Nonnull IVisual oldVisual) {
    // Same size check as createVisual, done before the old visual is reused.
    RectD rect = this.bounds;
    if (!(rect.getWidth() >= 0 && rect.getHeight() >= 0)) {
      return null;
    }

    final ComponentVisual componentVisual = ((oldVisual) instanceof ComponentVisual ? (ComponentVisual)(oldVisual) : null);
    if (componentVisual != null) {
      componentVisual.updateBounds(context, rect, getStyle());
      return componentVisual;
    }
    else {
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }
  }

  @Nullable
  protected Object lookupContext(
      @Nonnull AbstractJComponentPortStyle style,
      @Nonnull IPort port,
      @Nonnull Class type) {
    return style.getContextLookup().lookup(port, type);
  }

  @Nullable
  protected GeneralPath getNormalizedOutline(@Nonnull AbstractJComponentPortStyle style) {
    return style.getNormalizedOutline();
  }


  /**
   * The style arrives already typed, so no cast is needed. Port and style are set before
   * configure.
   */
  @SuppressWarnings("WeakerAccess")
  @Nonnull
  public SizeD getPreferredSize(@Nullable IRenderContext context, @Nonnull IPort port, @Nonnull AbstractJComponentPortStyle style) {
    this.port = port;
    setStyle(style);
    configure();

    return getPreferredSize(context);
  }

  /** 
   Returns the preferred size of this style.
   By default, this returns the preferred size of the {@link JComponent} component that was created by the {@link AbstractJComponentPortStyle#createComponent(IRenderContext,IPort)} method.
   @return The unscaled size
  */
  @Nonnull
  protected SizeD getPreferredSize(@Nullable IRenderContext context) {
    // A null context is replaced by a default SimpleRenderContext for measuring.
    if (context == null) {
      context = new SimpleRenderContext(null);
    }

    // The component is created only to be measured, and its context is finished afterwards.
    final AbstractJComponentStyle.ComponentContext componentContext = new AbstractJComponentStyle.ComponentContext();

    IPort port = getPort();
    JComponent jComponent = getStyle().createComponent(wrapPortRenderContext(context, componentContext), port);
    // Client properties are put on before the preferred size is read, so the measurement sees
    // them.
    ComponentVisual.putClientProperties(context, jComponent, port, getStyle());

    final Dimension prefSize = jComponent.getPreferredSize();

    componentContext.finish(context, jComponent);

    return new SizeD(prefSize.getWidth(), prefSize.getHeight());
  }

  private static IRenderContext wrapPortRenderContext(@Nonnull IRenderContext innerContext, @Nonnull AbstractJComponentStyle.ComponentContext componentContext) {
    return AbstractJComponentStyle.wrapRenderContext(innerContext, componentContext);
  }
}

package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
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
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/**
 * Renderer for {@link com.syvoto.yfiles.graph.styles.AbstractJComponentLabelStyle} instances.
 * The renderer implements the visual creation, bounds, hit test, marquee test, visibility test and lookup
 * interfaces for the label and style it has been configured with.
 */
public class JComponentLabelStyleRenderer implements ILabelStyleRenderer, IVisualCreator, IBoundsProvider, IHitTestable,
    IMarqueeTestable, IVisibilityTestable, ILookup {
  /**
   * Holds the state of the label the renderer was last configured for. Every query method reads
   * these fields, so a returned provider answers for that label only until the next configuration
   * call.
   */
  private IOrientedRectangle layout;
  private AbstractJComponentLabelStyle style;
  private ILabel label;

  /**
   * Returns the layout rectangle of the label that is currently rendered.
   */
  @Nonnull
  protected final IOrientedRectangle getLayout() {
    return layout;
  }

  private void setLayout(@Nonnull IOrientedRectangle value) {
    layout = value;
  }

  /**
   * Returns the style of the label that is currently rendered.
   */
  @Nonnull
  protected final AbstractJComponentLabelStyle getStyle() {
    return style;
  }

  protected final void setStyle(@Nonnull AbstractJComponentLabelStyle value) {
    style = value;
  }

  /**
   * Returns the label that is currently rendered.
   */
  @Nonnull
  protected final ILabel getLabel() {
    return label;
  }

  protected final void setLabel(@Nonnull ILabel value) {
    label = value;
  }


  /**
   * Stores style and label before configure(), which reads the label to cache its layout. Styles
   * of another type get a creator that draws nothing.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(ILabel label, ILabelStyle style) {
    AbstractJComponentLabelStyle jcStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
    if (jcStyle != null) {
      setStyle(jcStyle);
      setLabel(label);
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style) {
    AbstractJComponentLabelStyle jcStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
    if (jcStyle != null) {
      setStyle(jcStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(ILabel label, ILabelStyle style) {
    AbstractJComponentLabelStyle jcStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
    if (jcStyle != null) {
      setStyle(jcStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style) {
    AbstractJComponentLabelStyle jcStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
    if (jcStyle != null) {
      setStyle(jcStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /**
   * Unlike the other getters, this one skips configure(), so the cached layout may belong to an
   * earlier label. isVisible therefore reads the label's layout directly.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style) {
    AbstractJComponentLabelStyle jcStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
    if (jcStyle != null) {
      setStyle(jcStyle);
      setLabel(label);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * Does not call configure(). lookup() calls it only when it returns this renderer itself.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(ILabel label, ILabelStyle style) {
    AbstractJComponentLabelStyle jcStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
    if (jcStyle != null) {
      setStyle(jcStyle);
      setLabel(label);
      return this;
    }
    return ILookup.EMPTY;
  }


  /**
   * By default passes the lookup request to the underlying {@link #getStyle() style}.
   * If the style yields nothing and this renderer is an instance of the requested type, the {@link #configure()} method
   * is called and this renderer is returned.
   */
  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    Object result = lookupContext(getStyle(), getLabel(), type);
    if (result != null) {
      //noinspection unchecked
      return (TLookup) result;
    }
    // The style's context lookup takes precedence. The renderer answers only when the style
    // returns null, and it refreshes the cached layout first.
    if (type.isInstance(this)) {
      configure();
      return (TLookup) this;
    }
    return null;
  }

  /**
   * By default checks whether the layout rectangle contains the specified coordinates and, if the style
   * provides a normalized outline, whether that outline contains them as well.
   */
  @Override
  public boolean isHit(IInputModeContext canvasContext, @Nonnull PointD p) {
    IOrientedRectangle layout = getLayout();
    GeneralPath normalizedOutline = getNormalizedOutline(getStyle());
    // The layout test with the hit radius is a precondition in both branches. The outline can only
    // narrow a hit, never widen it.
    if (normalizedOutline == null) {
      return OrientedRectangleExtensions.contains(layout, p, canvasContext.getHitTestRadius());
    } else {
      if (!OrientedRectangleExtensions.contains(layout, p, canvasContext.getHitTestRadius())) {
        return false;
      }


      // The normalized outline is scaled to the layout's width and height, with its origin at the
      // anchor.
      GeneralPath transformedOutline = UIElementHelpers.tryScaleOutline(normalizedOutline, new MutableRectangle(0d, 0d, layout.getWidth(), layout.getHeight()));
      double X = layout.getAnchorX();
      double Y = layout.getAnchorY();
      double W = layout.getWidth();
      double H = layout.getHeight();
      // A negative width or height never counts as a hit.
      if (W < 0 || H < 0) {
        return false;
      }
      PointD location = PointD.subtract(p, new PointD(X, Y));
      // This is a coarse square around the anchor that contains every point of the rectangle. For
      // example, W=30, H=20 and a radius of 3 give 53, so offsets beyond ±53 on either axis are
      // rejected without the outline test.
      double diameter = W + H + canvasContext.getHitTestRadius();
      if (location.x < -diameter || location.x > diameter || location.y < -diameter || location.y > diameter) {
        return false;
      }
      double uX = layout.getUpX();
      double uY = layout.getUpY();

      // Rotates the offset from the anchor into the label's local frame using the up vector. With
      // the default up vector (0,-1), an offset of (10,-5) maps to (10,5).
      double rotatedX = -uY * location.x + uX * location.y;
      double rotatedY = uX * location.x + uY * location.y;
      // A point counts as a hit if it lies inside the filled area or within the hit radius of the
      // outline's stroke.
      return transformedOutline.areaContains(new PointD(rotatedX, rotatedY), canvasContext.getHitTestRadius()) 
              || transformedOutline.pathContains(new PointD(rotatedX, rotatedY), canvasContext.getHitTestRadius());
    }
  }

  /**
   * By default checks whether the layout rectangle intersects with the marquee rectangle.
   */
  @Override
  public boolean isInBox(IInputModeContext canvasContext, @Nonnull RectD rectangle) {
    return rectangle.intersects(getLayout(), canvasContext.getHitTestRadius());
  }

  /**
   * Returns the bounds of the layout rectangle of the label.
   */
  @Override
  @Nonnull
  public RectD getBounds(ICanvasContext canvasContext) {
    return OrientedRectangleExtensions.getBounds(getLayout());
  }

  @Override
  public boolean isVisible(ICanvasContext context, @Nonnull RectD rectangle) {
    IOrientedRectangle layout = GraphExtensions.getLayout(getLabel());
    // Uses a fixed 2-unit margin instead of the canvas hit radius.
    return rectangle.intersects(layout, 2d);
  }

  /**
   * Returns the default size of the container, using the preferred size of the JComponent.
   */
  @Override
  @Nonnull
  public SizeD getPreferredSize(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
    return getPreferredSize(null, label, style);
  }

  /**
   * Returns the default size of the container, using the preferred size of the JComponent.
   * @param context the render context to use
   * @param label the label to ask
   * @param style the style associated with the label
   */
  @Nonnull
  public SizeD getPreferredSize(@Nullable IRenderContext context, @Nonnull ILabel label,
      @Nonnull ILabelStyle style) {
    setLabel(label);
    // The cast is unchecked, so a style that is not an AbstractJComponentLabelStyle throws a
    // ClassCastException here.
    setStyle((AbstractJComponentLabelStyle)style);
    configure();
    return getPreferredSize(context);
  }

  /**
   * Performs different configuration before style query methods are called.
   * This implementation configures properties that all query methods share to avoid repeats,
   * such as getting the layout of the label.
   */
  protected void configure() {
    setLayout(GraphExtensions.getLayout(getLabel()));
  }


  /**
   * Creates a visual for the given label using {@link #getStyle() style}'s component.
   */
  @Override
  public IVisual createVisual(IRenderContext context) {
    ILabel label = getLabel();
    IOrientedRectangle layout = label.getLayout();

    // A negative size yields no visual at all.
    if (layout.getWidth() >= 0.0d && layout.getHeight() >= 0.0d) {
      // Each visual gets its own component context, which the component is created through and
      // later released to.
      AbstractJComponentStyle.ComponentContext componentContext = new AbstractJComponentStyle.ComponentContext();

      JComponent component = getStyle().createComponent(wrapWithComponentContext(context, componentContext), label);
      ComponentVisual visual = new ComponentVisual(componentContext, component, label);
      visual.updateTransform(context, createLayoutTransform(context), OrientedRectangleExtensions.toSizeD(label.getLayout()), getStyle());
      // When the visual is disposed, it gives its component back through release.
      RenderContextExtensions.setDisposeCallback(context, visual, (renderCtx, oldVisual, disposeOld) -> {
        ((ComponentVisual) oldVisual).release(renderCtx, disposeOld);
        return oldVisual;
      });
      return visual;
    } else {
      return null;
    }
  }

  /**
   * Update the current visual to show an up-to-date representation.
   */
  @Override
  public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
    ILabel label = getLabel();
    IOrientedRectangle layout = label.getLayout();
    if (layout.getWidth() >= 0.0d && layout.getHeight() >= 0.0d) {
      // An existing ComponentVisual is kept and only its transform and size are updated. Any other
      // visual is reported as removed and replaced by a fresh one.
      ComponentVisual cv = oldVisual instanceof ComponentVisual ? (ComponentVisual) oldVisual : null;
      if (cv != null) {
        cv.updateTransform(context, createLayoutTransform(context), OrientedRectangleExtensions.toSizeD(layout), getStyle());
        return cv;
      } else {
        RenderContextExtensions.childVisualRemoved(context, oldVisual);
        return createVisual(context);
      }
    } else {
      return null;
    }
  }

  /**
   * Called by {@link #lookup(Class)} to retrieve additional capabilities provided by the given style.
   */
  @Nullable
  protected Object lookupContext(@Nonnull AbstractJComponentLabelStyle style, @Nonnull ILabel label, @Nonnull Class type) {
    return style.getContextLookup().lookup(label, type);
  }

  /**
   * Extension point that allows subclasses to customize access to the
   * outline in local coordinates of the given style.
   * The default implementation simply calls {@link com.syvoto.yfiles.graph.styles.AbstractJComponentLabelStyle#getNormalizedOutline()}
   */
  @Nullable
  protected GeneralPath getNormalizedOutline(@Nonnull AbstractJComponentLabelStyle style) {
    return style.getNormalizedOutline();
  }

  /**
   * Called by {@link #getPreferredSize(IRenderContext, ILabel, ILabelStyle)}. It creates the underlying component in order
   * to obtain the size from its {@code getPreferredSize()} method.
   * @param context The render context to which the label is rendered during size calculation
   */
  @Nonnull
  protected SizeD getPreferredSize(@Nullable IRenderContext context) {
    // Without a render context, a bare SimpleRenderContext is used so that the component can still
    // be created for measuring.
    IRenderContext effectiveContext = context != null ? context : new SimpleRenderContext(null);
    AbstractJComponentStyle.ComponentContext componentContext = new AbstractJComponentStyle.ComponentContext();
    ILabel label = getLabel();
    JComponent component = style.createComponent(wrapWithComponentContext(effectiveContext, componentContext), label);

    // The label's client properties are applied before measuring so that the preferred size
    // reflects this label. The component is released right afterwards, because it only serves the
    // measurement.
    ComponentVisual.putClientProperties(effectiveContext, component, label, getStyle());
    java.awt.Dimension size = component.getPreferredSize();
    componentContext.releaseComponent(effectiveContext, component);
    return new SizeD(size.getWidth(), size.getHeight());
  }

  /**
   * Extension point that allows subclasses to customize access to the
   * AutoFlipping of the given style.
   * The default implementation simply calls {@link com.syvoto.yfiles.graph.styles.AbstractJComponentLabelStyle#isAutoFlippingEnabled()}
   */
  protected boolean isAutoFlippingEnabled(@Nonnull AbstractJComponentLabelStyle style) {
    return style.isAutoFlippingEnabled();
  }

  /**
   * Creates the transform to apply to the visual and takes auto-flipping into account.
   */
  protected java.awt.geom.AffineTransform createLayoutTransform(IRenderContext context) {
    // Relies on the cached layout, so configure() must have run for the current label first.
    boolean autoFlipping = isAutoFlippingEnabled(style);
    return UIElementHelpers.getTransform(context, getLayout(), autoFlipping);
  }

  /**
   * Returns a render context that carries the given component context.
   * @param context the render context to be wrapped
   * @return wrapping render context
   */
  private static IRenderContext wrapWithComponentContext(@Nonnull IRenderContext context, @Nonnull AbstractJComponentStyle.ComponentContext componentContext) {
    return AbstractJComponentStyle.wrapRenderContext(context, componentContext);
  }
}

package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IDisposeVisualCallback;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/**
 * Base class of the styles that draw an item with a Swing {@link JComponent} which the style
 * creates for the item. The component gets the item, its tag and the {@link #getStyleTag() style
 * tag} as client properties.
 */
public abstract class AbstractJComponentStyle implements Cloneable
{
  /**
   * The names of the style tags in use; <code>null</code> while none are registered.
   */
  private static String[] styleTags;

  /**
   * May be null; components then get a null style tag.
   */
  private Object styleTag;

  private com.syvoto.yfiles.geometry.S normalizedOutline;

  @Nonnull
  private IContextLookup contextLookup = IContextLookup.EMPTY_CONTEXT_LOOKUP;

  /**
   * Gets the names of the style tags in use, or <code>null</code> while none are registered.
   */
  @Nullable
  static String[] getStyleTags() {
    // Returns the static array itself, shared by all styles, so callers must not change it.
    return styleTags;
  }

  /**
   * Gets the tag of this style, which components get as a client property, for example to pick
   * their look.
   */
  @Nullable
  public final Object getStyleTag() {
    return styleTag;
  }

  public final void setStyleTag(@Nullable Object value) {
    this.styleTag = value;
  }

  /**
   * Gets the outline of the item in the unit square, which is scaled to the item bounds for hit
   * tests and edge cropping; <code>null</code> if the bounds count.
   */
  @Nullable
  public final com.syvoto.yfiles.geometry.S getNormalizedOutline() {
    return normalizedOutline;
  }

  /**
   * Sets the outline; a path that is no {@link com.syvoto.yfiles.geometry.S} is stored as a copy.
   */
  public final void setNormalizedOutline(@Nullable GeneralPath value) {
    // An S, or null, is stored as given and stays shared with the caller; any other GeneralPath is
    // wrapped in a new S.
    this.normalizedOutline = value == null || value instanceof com.syvoto.yfiles.geometry.S
        ? (com.syvoto.yfiles.geometry.S) value : new com.syvoto.yfiles.geometry.S(value);
  }

  /**
   * Gets the lookup that the renderer asks first when it is asked for a service of an item.
   */
  @Nonnull
  public final IContextLookup getContextLookup() {
    return contextLookup;
  }

  public final void setContextLookup(@Nonnull IContextLookup value) {
    // Checked at run time because the annotation is not, so the renderer can always ask this
    // lookup.
    if (value == null) {
      throw new IllegalArgumentException("value must not be null");
    }
    this.contextLookup = value;
  }

  /**
   * Wraps a render context for the creation of a component: a lookup of {@link ComponentContext}
   * yields the given component context, everything else is answered by the wrapped context.
   */
  @Nonnull
  static IRenderContext wrapRenderContext(@Nonnull IRenderContext innerContext, @Nonnull ComponentContext componentContext) {
    // A new wrapper per call; it holds only the two references and copies no state of the inner
    // context.
    return new ComponentRenderContext(innerContext, componentContext);
  }

  /**
   * Creates a shallow copy; the copy shares the tag, outline and lookup.
   */
  @Override
  public AbstractJComponentStyle clone() {
    try {
      return (AbstractJComponentStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      // Cannot happen while the class implements Cloneable; the checked exception is turned into
      // an unchecked one.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Accompanies a component that a style created, from its creation until it is released. Code
   * that creates the component can find it in the lookup of the render context it is given.
   */
  public static class ComponentContext {
    /**
     * Once true it stays true, so a context releases only the first component passed to it.
     */
    private boolean released;

    /**
     * Releases a component that was only created to be measured and is not shown.
     */
    public void finish(@Nullable IRenderContext context, @Nonnull JComponent component) {
      // Releasing and finishing are the same step and share the released flag, so calling both
      // does the work once.
      releaseComponent(context, component);
    }

    /**
     * Releases the component when it is no longer shown: it is taken out of its Swing parent and
     * loses the client properties that tie it to its item.
     */
    public void releaseComponent(@Nullable IRenderContext context, @Nonnull JComponent component) {
      // A second call, for example finish after releaseComponent, returns here without touching
      // the component.
      if (released) {
        return;
      }
      // Set before the work, so an exception during removal still leaves the context marked as
      // released.
      released = true;
      // A component without a Swing parent is only stripped of its client properties.
      if (component.getParent() != null) {
        component.getParent().remove(component);
      }
      // Putting null removes the key, so the component keeps no reference to its item, user tag or
      // style tag.
      component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.ITEM_KEY", null);
      component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.USER_TAG_KEY", null);
      component.putClientProperty("com.syvoto.yfiles.drawing.AbstractTemplateStyle.STYLE_TAG_KEY", null);
    }

    /**
     * Gets whether the component of this context has been released.
     */
    public boolean isReleased() {
      return released;
    }
  }

  /**
   * The render context made by {@link #wrapRenderContext}.
   */
  private static final class ComponentRenderContext implements IRenderContext {
    private final IRenderContext inner;
    private final ComponentContext componentContext;

    ComponentRenderContext(IRenderContext inner, ComponentContext componentContext) {
      this.inner = inner;
      this.componentContext = componentContext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      // Compared by identity with the class object, so a lookup of a subclass or super type of
      // ComponentContext goes to the inner context.
      if (type == ComponentContext.class) {
        return (TLookup) componentContext;
      }
      // Every other call, here and in the methods below, goes unchanged to the wrapped context.
      return inner.lookup(type);
    }

    @Override
    public CanvasComponent getCanvasComponent() {
      return inner.getCanvasComponent();
    }

    @Override
    public double getZoom() {
      return inner.getZoom();
    }

    @Override
    public double getHitTestRadius() {
      return inner.getHitTestRadius();
    }

    @Nonnull
    @Override
    public AffineTransform getToWorldTransform() {
      return inner.getToWorldTransform();
    }

    @Nonnull
    @Override
    public RectD getClip() {
      return inner.getClip();
    }

    @Override
    public void setDisposeCallback(@Nonnull IVisual visual, @Nonnull IDisposeVisualCallback callback) {
      inner.setDisposeCallback(visual, callback);
    }

    @Override
    public void childVisualRemoved(@Nonnull IVisual visual) {
      inner.childVisualRemoved(visual);
    }
  }
}

package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class that implements most of the {@link n} interface to simplify
 * implementing custom styles.
 * Subclasses need to override the following abstract methods
 * <ul>
 *   <li>{@link #createVisual(com.syvoto.yfiles.view.IRenderContext, com.syvoto.yfiles.graph.ILabel)}</li>
 *   <li>{@link #getPreferredSize(com.syvoto.yfiles.graph.ILabel)}</li>
 * </ul>
 * @see n
 */
public abstract class IA implements ILabelStyle, Cloneable {

  /**
   * Creates a new instance of this style.
   */
  protected IA() {
    // One renderer per style instance; it is handed out for every item using this style.
    renderer = new RendererImpl();
  }

  /**
   * Shared and mutable: each get... call overwrites the item and style it works on, so a returned
   * object is only valid until the next such call.
   */
  private final RendererImpl renderer;

  @Override
  public final ILabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Returns the transform for this style for the given layout.
   * This implementation calls {@link UIElementHelpers#getTransform(IRenderContext, IOrientedRectangle, boolean)}.
   * Subclasses can override this to provide a custom transform.
   * @param context A context that contains additional information relevant for the style.
   * @param layout the layout for which to return a transform
   * @param zoomStroke zoom strokewidth
   * @return an {@link java.awt.geom.AffineTransform} for the given layout
   */
  protected AffineTransform getTransform( @Nonnull IRenderContext context, IOrientedRectangle layout, boolean zoomStroke ) {
    return UIElementHelpers.getTransform( context, layout, zoomStroke );
  }

  /**
   * Creates the visual used for rendering the style.
   * This method must be overridden by subclasses.
   * @param context A context that contains additional information relevant for the style.
   * @param item the item to be rendered
   * @return a {@code com.syvoto.yfiles.view.IVisual} object that represents the rendering
   */
  @Nullable
  protected abstract com.syvoto.yfiles.view.IVisual createVisual( @Nonnull IRenderContext context, @Nonnull com.syvoto.yfiles.graph.ILabel item );

  /**
   * Updates the visual previously created by {@link #createVisual(com.syvoto.yfiles.view.IRenderContext, com.syvoto.yfiles.graph.ILabel)}.
   * This implementation simply creates a new visual.
   * @param context A context that contains additional information relevant for the style.
   * @param oldVisual A visual which was created earlier for the same item and may be reused.
   * @param item the item to be rendered
   * @return a {@code com.syvoto.yfiles.view.IVisual} object that represents the rendering
   */
  @Nullable
  protected com.syvoto.yfiles.view.IVisual updateVisual( @Nonnull IRenderContext context, @Nonnull com.syvoto.yfiles.view.IVisual oldVisual, @Nonnull com.syvoto.yfiles.graph.ILabel item ) {
    return createVisual( context, item );
  }

  /**
   * Returns the preferred size for the style applied to the supplied item.
   * @param item the item to query for its size
   * @return The desired size for the style applied to the supplied item
   */
  @Nonnull
  protected abstract SizeD getPreferredSize( @Nonnull com.syvoto.yfiles.graph.ILabel item );

  /**
   * Returns the rectangle enclosing the visualization for the given item.
   * This implementation returns the bounds of the layout from the supplied item,
   * as returned by {@link xA#ā(com.syvoto.yfiles.graph.ILabel)}.
   * @param context the context that describes where the item will be painted
   * @param item the item to rendered
   * @return a rectangle that contains all pixels that should be rendered.
   * @see #isVisible(com.syvoto.yfiles.view.ICanvasContext, com.syvoto.yfiles.geometry.RectD, com.syvoto.yfiles.graph.ILabel)
   * @see #isHit(com.syvoto.yfiles.view.input.IInputModeContext, com.syvoto.yfiles.geometry.PointD, com.syvoto.yfiles.graph.ILabel)
   * @see #isInBox(com.syvoto.yfiles.view.input.IInputModeContext, com.syvoto.yfiles.geometry.RectD, com.syvoto.yfiles.graph.ILabel)
   */
  @Nonnull
  protected RectD calculateBounds( @Nonnull com.syvoto.yfiles.view.ICanvasContext context, @Nonnull com.syvoto.yfiles.graph.ILabel item ) {
    // Default bounds are the item's layout alone, so subclasses drawing outside the layout must
    // override this or visibility tests will clip them.
    return com.syvoto.yfiles.geometry.J.Ą(xA.ā(item));
  }

  /**
   * Determines whether the visualization of the item is visible inside the
   * supplied view clipping bounds.
   * This implementation tests the bounds returned by
   * {@link #calculateBounds(com.syvoto.yfiles.view.ICanvasContext, com.syvoto.yfiles.graph.ILabel)} against the {@code clip}
   * parameter.
   * @param context the context that describes where the item will be painted
   * @param item the item to test
   * @param clip the view clipping bounds in world coordinates.
   * @return true if the item is visible inside the
   * supplied view clipping bounds
   * @see #calculateBounds(com.syvoto.yfiles.view.ICanvasContext, com.syvoto.yfiles.graph.ILabel)
   */
  protected boolean isVisible( @Nonnull com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD clip,
                             @Nonnull com.syvoto.yfiles.graph.ILabel item ) {
    return calculateBounds( context, item ).Ď( clip );
  }

  /**
   * Determines whether the visualization of the item is hit by the
   * supplied location coordinates.
   * <p>
   * This implementation tests the layout of the item against the location,
   * using a value provided by the context.
   * </p>
   * @param context the context that describes where the item will be painted
   * @param location the hit location
   * @param item the item to be hit tested
   * @return true, if the item should return true when tested for hits
   * occurring at the supplied location
   * @see #isInBox(com.syvoto.yfiles.view.input.IInputModeContext, com.syvoto.yfiles.geometry.RectD, com.syvoto.yfiles.graph.ILabel)
   * @see #isInPath(com.syvoto.yfiles.view.input.IInputModeContext, GeneralPath, com.syvoto.yfiles.graph.ILabel)
   */
  protected boolean isHit( @Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD location,
                         @Nonnull com.syvoto.yfiles.graph.ILabel item ) {
    // The context value passed along is a hit tolerance, so a point slightly outside the layout
    // still counts as hit.
    return com.syvoto.yfiles.geometry.J.Ă( xA.ā(item), location, context.getHitTestRadius() );
  }

  /**
   * Determines whether the visualization of the item is contained inside the
   * supplied rectangle.
   * <p>
   * This implementation tests the layout of the item against the rectangle,
   * using a value provided by the context.
   * </p>
   * @param context the context that describes where the item will be painted
   * @param rectangle the rectangle to test
   * @param item the item to be contained
   * @return true, if the item should be considered as contained by the supplied rectangle
   * @see #isHit(com.syvoto.yfiles.view.input.IInputModeContext, com.syvoto.yfiles.geometry.PointD, com.syvoto.yfiles.graph.ILabel)
   * @see #isInPath(com.syvoto.yfiles.view.input.IInputModeContext, GeneralPath, com.syvoto.yfiles.graph.ILabel)
   */
  protected boolean isInBox( @Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD rectangle,
                           @Nonnull com.syvoto.yfiles.graph.ILabel item ) {
    return rectangle.intersects( xA.ā(item), context.getHitTestRadius() );
  }

  /**
   * Determines whether the visualization of the item is contained inside the
   * supplied path.
   * <p>
   * This implementation tests the layout of the item against the path,
   * using a value provided by the context.
   * </p>
   * @param context the context that describes where the item will be painted
   * @param p the geometry of the path to test
   * @param item the item to be contained
   * @return true, if the item should be considered as contained by the supplied path
   * @see #isHit(com.syvoto.yfiles.view.input.IInputModeContext, com.syvoto.yfiles.geometry.PointD, com.syvoto.yfiles.graph.ILabel)
   * @see #isInBox(com.syvoto.yfiles.view.input.IInputModeContext, com.syvoto.yfiles.geometry.RectD, com.syvoto.yfiles.graph.ILabel)
   */
  protected boolean isInPath( @Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull GeneralPath p,
                            @Nonnull com.syvoto.yfiles.graph.ILabel item ) {
    GeneralPath layout = new GeneralPath( 5 );
    layout.appendOrientedRectangle( xA.ā(item), false );
    return p.areaIntersects( layout, context.getHitTestRadius() );
  }

  /**
   * Looks up an implementation of the given type for the item.
   * This implementation returns the renderer if it is an instance of the given type.
   * @param item the item that is associated with the lookup
   * @param type the type of the requested service
   * @return an object that is assignable to type or {@code null} if no such object exists.
   * @see #getRenderer()
   */
  @Nullable
  protected Object lookup( @Nonnull com.syvoto.yfiles.graph.ILabel item, @Nonnull Class type ) {
    // The catch only rethrows, so any runtime exception reaches the caller unchanged.
    try {
      if( type.isInstance( renderer ) )
        return renderer;
      return null;
    }
    catch( RuntimeException e ) {
      throw e;
    }
  }

  /**
   * Shallow clone: the copy shares the same renderer instance as the original.
   */
  @Override
  public IA clone() {
    try {
      return ( IA ) super.clone();
    } catch( CloneNotSupportedException e ) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * The renderer implementation for the outer class.
   * It delegates all calls to the style instance and item it was last configured with.
   */
  private static final class RendererImpl implements ILabelStyleRenderer, IVisualCreator, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable,
      IHitTestable, IMarqueeTestable, com.syvoto.yfiles.view.input.ILassoTestable, ILookup {
    /**
     * Set by whichever get... method was called last; calling a test or drawing method before any
     * of them fails since style is still null.
     */
    private com.syvoto.yfiles.graph.ILabel item;
    private IA style;

    @Override
    public final IVisualCreator getVisualCreator( com.syvoto.yfiles.graph.ILabel item, ILabelStyle style ) {
      this.item = item;
      // The cast fails with ClassCastException if a style other than an IA is passed in.
      this.style = (IA) style;
      return this;
    }

    @Override
    public final com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider( com.syvoto.yfiles.graph.ILabel item,
                                                         ILabelStyle style ) {
      this.item = item;
      this.style = (IA) style;
      return this;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable( com.syvoto.yfiles.graph.ILabel item,
                                         ILabelStyle style ) {
      this.item = item;
      this.style = (IA) style;
      return this;
    }

    @Override
    public final IHitTestable getHitTestable( com.syvoto.yfiles.graph.ILabel item,
                                  ILabelStyle style ) {
      this.item = item;
      this.style = (IA) style;
      return this;
    }

    @Override
    public final IMarqueeTestable getMarqueeTestable( com.syvoto.yfiles.graph.ILabel item,
                                      ILabelStyle style ) {
      this.item = item;
      this.style = (IA) style;
      return this;
    }

    @Override
    public final ILookup getContext( com.syvoto.yfiles.graph.ILabel item,
                                                         ILabelStyle style ) {
      this.item = item;
      this.style = (IA) style;
      return this;
    }

    @Nonnull
    @Override
    public final SizeD getPreferredSize( com.syvoto.yfiles.graph.ILabel item, ILabelStyle style ) {
      // Uses the style and item passed in, not the stored ones, so it does not depend on prior
      // configuration.
      return ( (IA) style ).getPreferredSize( item );
    }

    @Override
    public final com.syvoto.yfiles.view.IVisual createVisual( IRenderContext context ) {
      return style.createVisual( context, item );
    }

    @Override
    public final com.syvoto.yfiles.view.IVisual updateVisual( IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual ) {
      return style.updateVisual( context, oldVisual, item );
    }

    @Nonnull
    @Override
    public final RectD getBounds( com.syvoto.yfiles.view.ICanvasContext context ) {
      return style.calculateBounds( context, item );
    }

    @Override
    public final boolean isVisible( com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD rectangle ) {
      return style.isVisible( context, rectangle, item );
    }

    @Override
    public final boolean isHit( com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD location ) {
      return style.isHit( context, location, item );
    }

    @Override
    public final boolean isInBox( com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD rectangle ) {
      return style.isInBox( context, rectangle, item );
    }

    @Override
    public final boolean isInPath( com.syvoto.yfiles.view.input.IInputModeContext context, GeneralPath p ) {
      return style.isInPath( context, p, item );
    }

    @Override
    public final <TLookup> TLookup lookup( Class<TLookup> type ) {
      // If the style's lookup finds nothing, a request for ILassoTestable is answered by the renderer itself;
      // every other type falls back to the style's result.
      TLookup result = (TLookup) style.lookup(item, type);
      if (result == null) {
        if (type == com.syvoto.yfiles.view.input.ILassoTestable.class) {
          return (TLookup) this; 
        }
      }
      return result;
    }
  }
}

package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.Image;

import javax.annotation.Nonnull;

/**
 * A <code>MemoryImageNodeStyleRenderer</code> instance is responsible for painting instances of
 * <code>MemoryImageNodeStyle</code>.
 *
 */
public class MemoryImageNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {

  protected final MemoryImageNodeStyle getStyle() {
    return style;
  }

  protected final void setStyle(MemoryImageNodeStyle value) {
    style = value;
  }

  private MemoryImageNodeStyle style;
  protected final INode getNode() {
    return node;
  }

  protected final void setNode(INode value) {
    node = value;
  }
  private INode node;

  /**
   * Called by the framework to initialize this renderer instance for the given style and node.
   * <p>
   * If an instance needs to be initialized explicitly before it can participate in rendering,
   * this method should be overridden to perform the initialization process.
   * To facilitate initialization, {@link MemoryImageNodeStyleRenderer#getStyle Style}
   * and {@link MemoryImageNodeStyleRenderer#getNode Node} return
   * the style and node values set for this instance.
   * The default implementation does nothing.
   * </p>
   */
  protected void initialize() {
  }

  /**
   * Gets the visual creator for an item.
   *
   * @param node The item.
   * @param style The style.
   * @return This instance (if the requesting style is an instance of
   * {@link MemoryImageNodeStyle}) and a fallback instance otherwise.
   */
  @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // Every getter stores the style and node in this one instance, so the returned object reflects
    // only the most recent call. Use it before asking this renderer for another item.
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(node);
      initialize();
      return this;
    }
    // Styles of any other type get the shared fallback, and this instance's stored style and node
    // stay unchanged.
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Performs hit tests for the item and style.
   *
   * @param node The item.
   * @param style The style.
   * @return This instance (if the requesting style is an instance of {@link MemoryImageNodeStyle})
   * and a fallback instance otherwise.
   */
   @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(node);
      initialize();
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * Determines if the given item and style overlap with a pane described by a rectangle.
   *
   * @param node The item.
   * @param style The style.
   * @return This instance (if the requesting style is an instance of {@link MemoryImageNodeStyle})
   * and a fallback instance otherwise.
   */
   @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(node);
      initialize();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /**
   * Gets the bounds provider for an item.
   *
   * @param node The item.
   * @param style The style.
   * @return This instance (if the requesting style is an instance of {@link MemoryImageNodeStyle})
   * and a fallback instance otherwise.
   */
   @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(node);
      initialize();
      return this;
    }
    return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
  }

  /**
   * Determines the visibility of an item in the current view for the given style.
   *
   * @param node The item.
   * @param style The style.
   * @return This instance (if the requesting style is an instance of {@link MemoryImageNodeStyle})
   * and a fallback instance otherwise.
   */
   @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    // Unlike the other getters, initialize() is not called here. isVisible only reads the node
    // layout.
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * Gets the context for an item and an associated style to be used in the different rendering related callbacks.
   *
   * @param node The item.
   * @param style The style.
   * @return This instance (if the requesting style is an instance of {@link MemoryImageNodeStyle})
   * and a fallback instance otherwise.
   */
   @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public ILookup getContext(INode node, INodeStyle style) {
    // As with getVisibilityTestable, initialize() is not called before this instance is returned.
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }

  /**
   * Gets the shape geometry for an item.
   *
   * @param item The item.
   * @param style The style.
   * @return The shape geometry
   */
  public IShapeGeometry getShapeGeometry(INode item, INodeStyle style) {
    final MemoryImageNodeStyle nodeStyle = style instanceof MemoryImageNodeStyle ? (MemoryImageNodeStyle)style : null;
    if (nodeStyle != null) {
      setStyle(nodeStyle);
      setNode(item);
      initialize();
      return this;
    }
    // A style of another type yields the void geometry, and the stored state stays unchanged.
    return VoidShapeGeometry.INSTANCE;
  }

  /**
   * Lookup special services for the current configuration.
   */
  public <TLookup> TLookup lookup(Class<TLookup> tLookupClass) {
    // initialize() runs against whatever style and node the last getter call stored. Types this
    // renderer does not implement yield null.
    if (tLookupClass.isInstance(this)) {
      initialize();
      return (TLookup)this;
    }
    else {
      return null;
    }
  }

  /**
   * Determines whether the node layout is visible inside the given <code>RectD</code>.
   *
   * @param ctx
   * @param clip rectangle describing the clipping area
   * @return true if the layout of the node intersects the specified clipping area.
   */
  @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext ctx, RectD clip) {
    N layout = getLayout();
    // The test uses the full node layout rather than computeBounds, so a node whose fitted image
    // is smaller than its layout still counts as visible when only the layout meets the clip.
    return clip.Ď(new RectD(layout));
  }

  /**
   * Returns the rectangular bounds of the image.
   *
   * @param ctx
   */
  @com.syvoto.yfiles.utils.T(ā=false,Ă=true)
  public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext ctx) {
    // With aspect ratio kept, these bounds can be smaller than the node layout. Otherwise they
    // equal it.
    return computeBounds(getBitmap());
  }

  /**
   * Returns the intersection of the outer border of the bitmap and the half-line specified by its <i>inner</i>
   * and <i>outer</i> coordinate.
   *
   * @param inner The coordinate pointing to the inside of the bitmap.
   * @param outer The coordinate pointing to the outside of the bitmap.
   * @return if <i>inner</i> is outside the bitmap, it returns a copy of the inner coordinate. If <i>inner</i> is
   * inside the bitmap, but <i>outer</i> is also inside, null is returned, otherwise it returns the intersection of
   * the outer border of the bitmap and the half-line specified by <i>inner</i> and <i>outer</i>.
   */
  private PointD intersectBounds(PointD inner, PointD outer) {
    final RectD rect = computeBounds(getBitmap());
    // Returns a copy of inner when inner lies outside the image bounds, and null when both points
    // lie inside, as the method description states.
    if (!com.syvoto.yfiles.geometry.b.ā(rect, inner)) {
      return inner.clone();
    }
    return com.syvoto.yfiles.geometry.b.ā(rect, outer) ? null : rect.Ĉ(inner, outer);
  }

  /**
   * Gets the current layout.
   */
  public final N getLayout() {
    // Depends on a node having been stored by one of the getters.
    return getNode().getLayout();
  }

  /**
   * Gets the bitmap to use for rendering.
   * This method is used by
   * {@link MemoryImageNodeStyleRenderer#intersectBounds(PointD, PointD)},
   * {@link MemoryImageNodeStyleRenderer#createVisual(com.syvoto.yfiles.view.IRenderContext)},
   * {@link MemoryImageNodeStyleRenderer#updateVisual(com.syvoto.yfiles.view.IRenderContext, com.syvoto.yfiles.view.IVisual)},
   * {@link MemoryImageNodeStyleRenderer#isHit(com.syvoto.yfiles.view.input.IInputModeContext, PointD)}, and
   * {@link MemoryImageNodeStyleRenderer#getOutline()}.
   * @return the image obtained by {@link MemoryImageNodeStyle#getBitmapSource}
   */
  protected Image getBitmap() {
    // Reads the style field set by the last getter call, so one of the getters must have run
    // before this method is used.
    return style.getBitmapSource();
  }

  /**
   * Creates the visual for an item the first time.
   */
  public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
    final Image bitmap = getBitmap();
    final ImageVisual imageControl = new ImageVisual(bitmap);
    // Uses the same computeBounds result as the hit, box and intersection tests, so the painted
    // area and the tested area match.
    final RectD rect = computeBounds(bitmap);
    imageControl.setSize(com.syvoto.yfiles.geometry.b.ċ(rect));
    imageControl.setLocation(com.syvoto.yfiles.geometry.b.Ą(rect));
    return imageControl;
  }

  /**
   * Updates the visual for an item and associated style.
   */
  public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual) {
    // An existing visual of the expected type is reused and refreshed. Any other visual, including
    // null, is replaced by a new one from createVisual.
    final ImageVisual imageControl = oldVisual instanceof ImageVisual? (ImageVisual)oldVisual : null;
    if (imageControl != null) {
      final Image bitmap = getBitmap();
      // The bitmap is reassigned on every update so a changed bitmap source on the style is picked
      // up.
      imageControl.setImage(bitmap);
      final RectD rect = computeBounds(bitmap);
      imageControl.setSize(com.syvoto.yfiles.geometry.b.ċ(rect));
      imageControl.setLocation(com.syvoto.yfiles.geometry.b.Ą(rect));
      return imageControl;
    } else {
      return createVisual(context);
    }
  }

  /**
   * Determines if this image is hit.
   *
   * @param canvasContext the input mode context
   * @param p             the pointer position
   */
  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext canvasContext, PointD p) {
    // first test if the point is in the layout
    final N layout = getLayout();
    // This cheap rejection against the layout runs before any bitmap bounds or outline path are
    // computed.
    if (!com.syvoto.yfiles.geometry.b.Ć(layout).ď(p, canvasContext.getHitTestRadius())) {
      // layout check fails - no hit
      return false;
    }

    // get the bounds of the bitmap
    final RectD bounds = computeBounds(getBitmap());
    // check whether we have a outline to test
    final GeneralPath path = UIElementHelpers.createOutlinePath(style.getNormalizedOutline(), bounds);
    if(path != null) {
      // perform hit test on the outline path with the context's tolerance
      return path.areaContains(p, canvasContext.getHitTestRadius())
             || path.pathContains(p, canvasContext.getHitTestRadius());
    } else {
      // if there is no outline
      return !isKeepingAspectRatio()
              ? true // no outline and not keeping aspect ratio - hit
              : bounds.ď(p, canvasContext.getHitTestRadius()); // no outline and bitmap aspect ratio kept - test bounds of bitmap
    }
  }

  /**
   * Returns whether the style is completely contained within the specified rectangle.
   *
   * @param context
   * @param rectangle
   * @return whether this item is within the rectangle.
   */
  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, RectD rectangle) {
    // Rejects from the layout alone before any bitmap bounds or outline path are computed.
    if(!rectangle.Ď(new RectD(getLayout())))
      return false;

    // check if the style outline does fit into given rectangle
    final S outline = style.getNormalizedOutline();
    // Without an outline, only the layout and, when aspect ratio is kept, the fitted bitmap
    // rectangle decide the result.
    if(outline == null) {
      // no outline defined: check if we have bounds preserved
      if(isKeepingAspectRatio()) {
        // check if the layout corners lie within the box
        final N layout = getLayout();
        if(rectangle.Į(layout.getTopLeft()) && rectangle.Į(layout.getBottomRight()))
          return true;

        // last check: test the bitmap bounds without outline
        return rectangle.Ď(computeBounds(getBitmap()));
      } else {
        // stretching all over the layout: we know we intersect if we are here
        return true;
      }
    }

    // get the bounds of the bitmap
    final RectD bounds = computeBounds(getBitmap());
    // check first if we overlap with the box and if we fit in the box (outline can still be outside the bounds)
    if(com.syvoto.yfiles.geometry.b.ā(rectangle, com.syvoto.yfiles.geometry.b.Ą(bounds)))
      if(com.syvoto.yfiles.geometry.b.ā(rectangle, com.syvoto.yfiles.geometry.b.Ċ(bounds)))
        return true;

    // get the outline path
    final GeneralPath path = UIElementHelpers.tryScaleOutline(outline, bounds);
    if(path != null) {
      return path.intersects(rectangle, context.getHitTestRadius());
    } else {
      // add an additional test for the case of a stretched outline
      return UIElementHelpers.createOutlinePath(outline, bounds).intersects(rectangle, context.getHitTestRadius());
    }
  }

  /**
   * Gets the intersection with the given half-line from the inside of this <code>Node</code> outwards.
   *
   * @param inner the point inside the bounds
   * @param outer the point outside the bounds
   */
  public PointD getIntersection(PointD inner, PointD outer) {
    final S outline = style.getNormalizedOutline();
    // Without an outline, the intersection is taken with the computed image bounds instead.
    if(outline == null)
      return intersectBounds(inner, outer);

    final RectD bounds = computeBounds(getBitmap());
    final GeneralPath path = UIElementHelpers.createOutlinePath(outline, bounds);
    // Without a path, the computed image bounds are used as well.
    if(path == null)
      return intersectBounds(inner, outer);

    // r is the fraction along the segment from inner to outer. For example, inner (0,0), outer
    // (10,0) and r = 0.5 give (5,0). POSITIVE_INFINITY means the outline is not crossed, and null
    // is returned.
    final double r = path.findLineIntersection(inner, outer, 1);
    return r < Double.POSITIVE_INFINITY
            ? new PointD(inner.x+ r*(outer.x-inner.x), inner.y+ r*(outer.y-inner.y))
            : null;
  }

  /**
   * Checks whether the given point {@code p} is contained in the given area.
   *
   * @param p the point
   * @return true if this item contains the given point, otherwise false
   */
  public boolean isInside(PointD p) {
    // A point outside the layout is never contained, whatever the outline.
    if(!com.syvoto.yfiles.geometry.b.ā(com.syvoto.yfiles.geometry.b.Ć(getLayout()), p))
      return false;

    final S outline = style.getNormalizedOutline();
    if(outline != null) {
      final RectD bounds = computeBounds(getBitmap());
      GeneralPath path = UIElementHelpers.tryScaleOutline(outline, bounds);
      if (path != null) {
        // No input context is available here, so a fixed tolerance of 1 is passed where isHit
        // passes the context's value.
        return path.areaContains(p, 1);
      } else {
        // no path available for this outline - but we can still test the fitting of the outline in the bitmap
        return isKeepingAspectRatio() ? bounds.Į(p) : true;
      }
    } else {
      //if there is no outline
      return isKeepingAspectRatio() ? computeBounds(getBitmap()).Į(p) : true;
    }
  }

  /**
   * Gets the outline of the image.
   */
  public GeneralPath getOutline() {
    RectD bounds = computeBounds(getBitmap());
    GeneralPath path = UIElementHelpers.createOutlinePath(style.getNormalizedOutline(), bounds);
    if(path != null)
      return path;
    // When there is no outline path, the default outline is the computed bounds rectangle. With
    // aspect ratio kept, that is the fitted image area, not the full layout.
    S defaultOutline = new S(4);
    defaultOutline.ā(bounds, false);
    return defaultOutline;
  }

  /**
   * Determines whether the image should keep its aspect ratio.
   * This method is used by
   * {@link MemoryImageNodeStyleRenderer#computeBounds(Image)},
   * {@link MemoryImageNodeStyleRenderer#isInBox(com.syvoto.yfiles.view.input.IInputModeContext, RectD)},
   * {@link MemoryImageNodeStyleRenderer#isInside(PointD)}, and
   * {@link MemoryImageNodeStyleRenderer#isHit(com.syvoto.yfiles.view.input.IInputModeContext, PointD)}.
   *
   * @return whether the style has keeping the aspect ratio enabled
   */
  protected boolean isKeepingAspectRatio() {
    // Read on every call, so changing the style setting takes effect on the next bounds
    // computation.
    return style.isKeepingAspectRatioEnabled();
  }

  /**
   * Determines the bounds for the image in the passed layout.
   * This method is used by
   * {@link MemoryImageNodeStyleRenderer#createVisual(com.syvoto.yfiles.view.IRenderContext)},
   * {@link MemoryImageNodeStyleRenderer#updateVisual(com.syvoto.yfiles.view.IRenderContext, com.syvoto.yfiles.view.IVisual)},
   * {@link MemoryImageNodeStyleRenderer#getBounds(com.syvoto.yfiles.view.ICanvasContext)},
   * {@link MemoryImageNodeStyleRenderer#isHit(com.syvoto.yfiles.view.input.IInputModeContext, PointD)},
   * {@link MemoryImageNodeStyleRenderer#isInBox(com.syvoto.yfiles.view.input.IInputModeContext, RectD)},
   * {@link MemoryImageNodeStyleRenderer#intersectBounds(PointD, PointD)},
   * {@link MemoryImageNodeStyleRenderer#getOutline()}, and
   * {@link MemoryImageNodeStyleRenderer#isInside(PointD)}.
   * @param bitmap The bitmap of the current rendered style
   * @return The current bounds for the image
   */
  protected RectD computeBounds(@Nonnull final Image bitmap) {
    final RectD layout = getLayout().ڴ();

    final SizeD size = isKeepingAspectRatio()
        ? new SizeD(bitmap.getWidth(null), bitmap.getHeight(null))
        : SizeD.ZERO;

    // Without aspect ratio the size is SizeD.ZERO, so the image fills the whole layout. With
    // aspect ratio kept, java.awt.Image reports -1 for a dimension that is not yet known, and a
    // zero-size bitmap fails this test as well, so both also fall back to the layout. Example:
    // layout 200x100 and bitmap 50x50 give zoom = min(4, 2) = 2, so a 100x100 rectangle is
    // centered in the layout.
    if (size.width > 0 && size.height > 0) {
      SizeD layoutDimensions = layout.getSize();
      // determine zoom so that the bounds of size fit into layoutDimension
      final double zoom = Math.min(layoutDimensions.width / size.width, layoutDimensions.height / size.height);
      // calculate the scaled size
      final SizeD scaledSize = new SizeD(size.width * zoom, size.height * zoom);
      // get the optimal fit rectangle
      final RectD optimalFitRect = RectD.ā(layout.getCenter(), scaledSize);
      return optimalFitRect;
    }
    else {
      return layout;
    }
  }
}

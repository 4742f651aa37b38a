package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.Path2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class used to render a node style with a {@link com.syvoto.yfiles.geometry.S GeneralPath}.
 */
public class GeneralPathNodeStyleRenderer
implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, com.syvoto.yfiles.view.input.ILassoTestable, IHitTestable, ILookup, IVisualCreator {
    /**
     * The renderer is stateful: every factory method below stores the style and node here and
     * returns this same instance, so a result is only valid until the next call rebinds it to
     * another node.
     */
    private GeneralPathNodeStyle style;
    private INode node;
    /**
     * Path in its own coordinate space; the transform maps it onto the node layout and the inverse
     * maps view points back into that space.
     */
    private com.syvoto.yfiles.geometry.S path;
    private final com.syvoto.yfiles.geometry.K transform = new com.syvoto.yfiles.geometry.K();
    private final com.syvoto.yfiles.geometry.K inverseTransform = new com.syvoto.yfiles.geometry.K();
    private double aspectRatio;

    @Nonnull
    protected final GeneralPathNodeStyle getStyle() {
        return style;
    }

    protected final void setStyle(@Nonnull GeneralPathNodeStyle value) {
        style = value;
    }

    @Nonnull
    protected final INode getNode() {
        return node;
    }

    protected final void setNode(@Nonnull INode value) {
        node = value;
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
        // Any other style type yields the shared empty creator and leaves the renderer's previous
        // state untouched.
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            update();
            return this;
        } else {
            return VoidVisualCreator.INSTANCE;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            update();
            return this;
        } else {
            return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IHitTestable getHitTestable(INode node, INodeStyle style) {
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            update();
            return this;
        } else {
            return IHitTestable.NEVER;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            update();
            return this;
        } else {
            return IMarqueeTestable.NEVER;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            update();
            return this;
        } else {
            return IVisibilityTestable.NEVER;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public ILookup getContext(INode node, INodeStyle style) {
        // Unlike the other factories, update() is not called here, so the path and transforms may
        // still describe the previously bound node.
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            return this;
        } else {
            return ILookup.EMPTY;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TLookup> TLookup lookup(Class<TLookup> TLookupClass) {
        // update() runs first so a looked-up interface sees transforms computed for the current
        // layout.
        if (TLookupClass.isInstance(this)) {
            update();
            return (TLookup) this;
        } else {
            return null;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD rectangle) {
        // The transform's scale is the fitted shape size and its translation the top-left corner,
        // so the fitted rectangle is read straight from it.
        com.syvoto.yfiles.geometry.K trafo = transform;
        double pathWidth = trafo.ଘ();
        double pathHeight = trafo.କ();
        return com.syvoto.yfiles.geometry.b.Ă(trafo.ଜ(), trafo.ଓ(), pathWidth, pathHeight, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    @Override
    public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
        GeneralPathNodeStyle nodeStyle = style instanceof GeneralPathNodeStyle ? (GeneralPathNodeStyle)style : null;
        if (nodeStyle != null) {
            setStyle(nodeStyle);
            setNode(node);
            update();
            return this;
        } else {
            return com.syvoto.yfiles.graph.styles.VoidShapeGeometry.INSTANCE;
        }
    }

    @Nonnull
    public final com.syvoto.yfiles.geometry.N getLayout() {
        return node.getLayout();
    }

    /**
     * Updates the path and the transforms for the current style and node.
     * Sub-classes can override this method to compute additional internal state.
     */
    protected void update() {
        path = style.getPath();
        com.syvoto.yfiles.geometry.N layout = getLayout();
        double layoutWidth = layout.ڛ();
        double layoutHeight = layout.ڜ();

        // Only a layout with positive width and height can be letterboxed; otherwise the transform
        // uses the raw size and the inverse is only a translation, as no scale by zero is
        // inverted.
        if (layoutWidth > 0 && layoutHeight > 0) {
            double w = layoutWidth;
            double h = layoutHeight;
            double ratio = w / h;
            // Stored in a field so subclasses can read the ratio used for the last update.
            aspectRatio = computeAspectRatio();
            // Shrink the dimension that is too long. Example: a 200x100 layout with ratio 1 gives
            // w = 100, h = 100, centred at x + 50.
            if (ratio > aspectRatio) {
                w = h * aspectRatio;
            } else {
                h = w / aspectRatio;
            }

            double x = layout.ڊ() + 0.5d * (layoutWidth - w);
            double y = layout.ڈ() + 0.5d * (layoutHeight - h);
            transform.ą(w, 0, 0, h, x, y);
            // Exact inverse of the affine map above: (px - x) / w and (py - y) / h.
            inverseTransform.ą(1.d / w, 0, 0, 1.d / h, -x / w, -y / h);
        } else {
            transform.ą(layoutWidth, 0, 0, layoutHeight, layout.ڊ(), layout.ڈ());
            inverseTransform.ą(1, 0, 0, 1, -layout.ڊ(), -layout.ڈ());
        }
    }

    /**
     * Gets the effective aspect ratio to be used when scaling the shape to
     * the current {@link com.syvoto.yfiles.graph.INode#getLayout() node layout}.
     *
     * Returns the value of {@link #getStyle()}'s {@link GeneralPathNodeStyle#getAspectRatio() AspectRatio}
     * property, if it is a valid ratio. Otherwise the ratio of the layout's width to its height is returned,
     * or one if the layout has no positive width and height.<br>
     * (See {@link #isValidAspectRatio}.)
     *
     * Implementers can override this method to dynamically compute the aspect ratio.
     * @return  The effective aspect ratio.
     */
    protected double computeAspectRatio() {
        // An invalid style ratio (NaN, infinite, zero or negative) falls back to the layout's own
        // ratio, which makes the shape fill the layout.
        double aspectRatio = style.getAspectRatio();
        if (isValidAspectRatio(aspectRatio)) {
            return aspectRatio;
        } else {
            com.syvoto.yfiles.geometry.N layout = getLayout();
            double w = layout.ڛ();
            double h = layout.ڜ();
            if (w > 0.0d && h > 0.0d) {
                return w / h;
            } else {
                return 1.d;
            }
        }
    }

    @Override
    public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
        com.syvoto.yfiles.geometry.N layout = getLayout();
        double w = layout.ڛ();
        double h = layout.ڜ();
        // Nothing is drawn without a path, without both pen and paint, or for a layout without
        // positive size; null means no visual.
        if (path != null && (style.getPen() != null || style.getPaint() != null) && w > 0 && h > 0) {
            return new CachedPathVisual(path, layout, style.getPen(), createPaint(getTransformRect()), transform);
        } else {
            return null;
        }
    }

    @Override
    public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual) {
        if (oldVisual instanceof CachedPathVisual) {
            CachedPathVisual container = (CachedPathVisual)oldVisual;
            // Falls through to full creation when the old visual is of another type or the path or
            // layout became unusable.
            if (path != null && getLayout().ڛ() > 0 && getLayout().ڜ() > 0) {
                return container.update(path, getLayout(), style.getPen(), createPaint(getTransformRect()), transform);
            }
        }
        return createVisual(context);
    }

    /**
     * Returns <code>true</code> if the given point hits the path or a stroke.
     * @param context The context.
     * @param p The point to test.
     * @return <code>true</code> if the point lies within the path or
     *   near its outline.
     */
    @Override
    public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
        com.syvoto.yfiles.geometry.N layout = getLayout();
        final double w = layout.ڛ();
        final double h = layout.ڜ();
        if (w > 0 && h > 0) {
            // Tests run in path space, so the hit tolerance is divided by the larger layout side.
            // Example: tolerance 3 on a 300x150 node gives 0.01.
            final PointD p2 = inverseTransform.Ň(p);
            final double b = context.getHitTestRadius() / Math.max(w, h);
            // Hits either the filled interior or the outline within the scaled tolerance.
            return path.Ě(p2, b) || path.ę(p2, b);
        } else {
            return false;
        }
    }

    /**
     * Returns <code>true</code> if the given rectangle contains the path.
     * @param context The context.
     * @param r The rectangle to test.
     * @return <code>true</code> if the rectangle contains the path.
     */
    @Override
    public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD r) {
        com.syvoto.yfiles.geometry.N layout = getLayout();
        final double w = layout.ڛ();
        final double h = layout.ڜ();
        if (w > 0 && h > 0) {
            PointD t = r.getTopLeft();
            PointD p1 = inverseTransform.Ň(t);
            PointD b = r.getBottomRight();
            PointD p2 = inverseTransform.Ň(b);
            double x = p1.x;
            double y = p1.y;
            // Valid because the inverse transform has only positive scale, so corners keep their
            // order.
            double width = p2.x - x;
            double height = p2.y - y;
            double mw = context.getHitTestRadius() / Math.max(w, h);
            return path.Ą(new RectD(x, y, width, height), mw);
        } else if (w > 0 || h > 0) {
            // the layout is flat, try to "intersect" with it
           return r.ć(com.syvoto.yfiles.geometry.b.Ą(layout), com.syvoto.yfiles.geometry.b.Ċ(layout));
        } else {
            // the layout is effectively a point => test that point
            return r.ď(com.syvoto.yfiles.geometry.b.Ą(layout), context.getHitTestRadius());
        }
    }

    /**
     * Returns <code>true</code> if the given {@link com.syvoto.yfiles.geometry.S path} contains the
     * transformed path.
     * @param context The context.
     * @param path The path to test.
     * @return <code>true</code> if the given path contains the transformed path.
     */
    @Override
    public boolean isInPath(com.syvoto.yfiles.view.input.IInputModeContext context, GeneralPath path) {
        // Unlike the other tests, this works in view space by transforming this path rather than
        // inverting the query path.
        com.syvoto.yfiles.geometry.S normalizedPath = this.path.Ć(transform);
        double mw = context.getHitTestRadius();
        return path.areaIntersects(normalizedPath, mw);
    }

    /**
     *  Returns a rectangle which completely encloses the transformed path.
     */
    @Nonnull
    @Override
    public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
        // Mapping only two corners is exact because the transform has no rotation or shear.
        RectD bb = this.path.ଞ();
        PointD t = bb.getTopLeft();
        PointD p1 = transform.Ň(t);
        PointD b = bb.getBottomRight();
        PointD p2 = transform.Ň(b);
        double x = p1.x;
        double y = p1.y;
        double width = p2.x - x;
        double height = p2.y - y;
        return new RectD(x, y, width, height);
    }

    /**
     * Finds the intersection of the line from {@code start} to {@code end} with the transformed path.
     * @param start the start point of the line.
     * @param end the end point of the line.
     * @return <code>null</code> if the path does not intersect with the <code>start</code> - <code>end</code>
     * segment. Otherwise, returns the intersection coordinates.
     */
    @Nullable
    @Override
    public PointD getIntersection(@Nonnull PointD start, @Nonnull PointD end) {
        // transform start and end back to the space of this.path
        PointD p1 = inverseTransform.Ň(start);
        PointD p2 = inverseTransform.Ň(end);

        com.syvoto.yfiles.geometry.N layout = getLayout();
        // Fixed tolerance of one view unit expressed in path space; a layout with zero size on
        // both sides makes this infinite.
        double mw = 1 / Math.max(layout.ڛ(), layout.ڜ());

        // z is the fraction along p1 to p2 where the path is first met; infinity means no
        // intersection.
        double z = path.Ą(p1, p2, mw);
        if (z < Double.POSITIVE_INFINITY) {
            // Interpolates p1 + z * (p2 - p1) in path space, then maps back to view coordinates.
            PointD v = PointD.Ċ(p2, p1);
            v = PointD.ē(v, z);
            v = PointD.đ(p1, v);
            return transform.Ň(v);
        } else {
            return null;
        }    
    }

    @Override
    public boolean isInside(@Nonnull PointD queryPoint) {
        PointD p2 = inverseTransform.Ň(queryPoint);
        com.syvoto.yfiles.geometry.N layout = getLayout();
        double mw = 1 / Math.max(layout.ڛ(), layout.ڜ());
        return path.Ě(p2, mw);
    }

    /**
     * Returns the style's path with the transformation
     * of the {@link #getLayout() node} and the {@link GeneralPathNodeStyle#getAspectRatio() aspect ratio} applied.
     * @return the transformed path
     */
    @Override
    public com.syvoto.yfiles.geometry.S getOutline() {
        com.syvoto.yfiles.geometry.S transformedPath = path.Ć(transform);
        return transformedPath;
    }

    /**
     * Tests whether the given double is a valid aspect ratio.
     *
     * A double is a valid aspect ratio, if it is _not_ {@code NaN}, _not_ {@code infinite}, and positive.
     *
     * For a given node layout, an finite, positive aspect ratio ensures a non-zero width _and_ a non-zero height
     * of the aspect ratio scaled shape rectangle.
     *
     * @param aspectRatio the aspect ratio to test for validity
     * @return {@code true} iff {@code aspectRatio} is valid as described above
     */
    static final boolean isValidAspectRatio(final double aspectRatio) {
        // A finite positive ratio guarantees that the fitted rectangle has non-zero width and
        // height.
        return !Double.isNaN(aspectRatio) && !Double.isInfinite(aspectRatio) && aspectRatio > 0;
    }

    /**
     * Returns the paint that should be used to draw the path with the
     * given transform rect.
     * <br>This method will normalize gradient paints if enabled in the style.
     * @param transformRect the transformed bounds of the node
     * @return the paint to use
     */
    private Paint createPaint(com.syvoto.yfiles.geometry.N transformRect) {
        Paint paint = style.getPaint();
        if (style.isNormalizingGradientsEnabled() && paint instanceof MultipleGradientPaint) {
            return ImageSupport.getTransformedGradient((MultipleGradientPaint)paint,
                    transformRect.getX(), transformRect.getY(), transformRect.getWidth(), transformRect.getHeight());
        } else {
            return paint;
        }
    }

    /**
     * Returns the rectangle spanned by the translation and scale of the current transform.
     * @return the bounds to use
     */
    private RectD getTransformRect() {
        com.syvoto.yfiles.geometry.K trafo = transform;
        return new RectD(trafo.ଜ(), trafo.ଓ(), trafo.ଘ(), trafo.କ());
    }

    /**
     * A special shape visual implementation that caches layout, transform and path
     * and only transforms the path again when one of them changed.
     */
    private static class CachedPathVisual extends com.syvoto.yfiles.view.ShapeVisual {
        private double layoutX;
        private double layoutY;
        private double layoutWidth;
        private double layoutHeight;
        private com.syvoto.yfiles.geometry.S path;
        private com.syvoto.yfiles.geometry.K transform;

        CachedPathVisual(com.syvoto.yfiles.geometry.S path, com.syvoto.yfiles.geometry.N layout,
                Pen pen, Paint paint, com.syvoto.yfiles.geometry.K transform) {
            this.layoutX = layout.ڊ();
            this.layoutY = layout.ڈ();
            this.layoutWidth = layout.ڛ();
            this.layoutHeight = layout.ڜ();
            // Cloned because the renderer reuses and mutates its transform in place; without a
            // copy the change test in update would always see equal transforms.
            this.transform = transform.clone();
            this.setShape(path.Ą(this.transform));
            this.setPen(pen);
            this.setFill(paint);
            // Cloned for the same reason, so later edits to the style's path are detected by
            // equals.
            this.path = path.clone();
        }

        com.syvoto.yfiles.view.IVisual update(com.syvoto.yfiles.geometry.S path, com.syvoto.yfiles.geometry.N layout, Pen pen,
                Paint paint, com.syvoto.yfiles.geometry.K transform) {
            boolean needsRepaint = false;
            // Pen and paint are always reapplied; only geometry changes trigger the costlier
            // re-transform.
            this.setPen(pen);
            this.setFill(paint);
            if (layout.ڊ() != this.layoutX || layout.ڈ() != this.layoutY ||
                layout.ڛ() != this.layoutWidth ||
                layout.ڜ() != this.layoutHeight ||
                !transform.ă(this.transform)) {
                this.layoutX = layout.ڊ();
                this.layoutY = layout.ڈ();
                this.layoutWidth = layout.ڛ();
                this.layoutHeight = layout.ڜ();
                this.transform = transform.clone();
                needsRepaint = true;
            }
            if (!this.path.equals(path)) {
                this.path = path.clone();
                needsRepaint = true;
            }
            if (needsRepaint) {
                // new transformed path data is needed
                path.ā((Path2D.Double)this.getShape(), transform);
            }
            return this;
        }
    }
}

/*
 * Serves as one shared renderer for nodes whose style is an AbstractJComponentNodeStyle. Each
 * factory method binds the passed style and node into the adapter's two fields and returns the
 * adapter itself, so later calls for painting, bounds, hit, marquee and path tests, intersection
 * and size all work on the node bound most recently. Rendering asks the style for a Swing
 * JComponent through a context wrapped with a fresh cache, puts it into a C_2 visual and registers
 * a dispose callback; updates reuse that visual while it is still a C_2. Geometry checks test the
 * node's layout rectangle first and the style's normalized outline, placed onto the layout through
 * H, only after that.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.S;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LA;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.WB;
import com.syvoto.yfiles.view.input.k;
import com.syvoto.yfiles.view.input.p;

import java.awt.Dimension;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/**
 * Adapter class for the {@link AbstractJComponentNodeStyle} type.
 * @see AbstractJComponentNodeStyle
 */
public class JComponentNodeStyleAdapter implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, com.syvoto.yfiles.view.input.Y, IHitTestable, ILookup, IVisualCreator {

    /**
     * Both fields are overwritten by every factory method and by computeSize; because the adapter
     * returns itself, a result obtained for one node answers for whichever node was bound last.
     */
    private AbstractJComponentNodeStyle style;
    private INode node;

    /**
     * Gets the style this adapter is currently bound to.
     */
    @Nonnull
    protected final AbstractJComponentNodeStyle getStyle() {
        return style;
    }

    /**
     * Sets the style this adapter is currently bound to.
     */
    protected final void setStyle(@Nonnull AbstractJComponentNodeStyle value) {
        style = value;
    }

    /**
     * Gets the Node property.
     * The node whose style specifies look and feel of this instance.
     */
    @Nonnull
    protected final INode getNode() {
        return node;
    }

    /**
     * Sets the Node property.
     * The node whose style specifies look and feel of this instance.
     */
    protected final void setNode(@Nonnull INode value) {
        node = value;
    }

    /**
     * Hook that is called after style and node have been set.
     */
    protected void onBind() {

    }

    /**
     * Binds and runs onBind before returning the adapter; a style of any other type gets
     * VoidVisualCreator.INSTANCE instead.
     */
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
        AbstractJComponentNodeStyle nodeStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (nodeStyle != null) {
            this.setStyle(nodeStyle);
            this.setNode(node);
            this.onBind();
            return this;
        }

        return VoidVisualCreator.INSTANCE;
    }

    /**
     * Unlike the visual, shape, marquee, bounds and hit factories, this one and getContext bind
     * style and node without calling onBind.
     */
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
        AbstractJComponentNodeStyle nodeStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (nodeStyle != null) {
            this.setStyle(nodeStyle);
            this.setNode(node);

            return this;
        }

        return IVisibilityTestable.NEVER;
    }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public ILookup getContext(INode node, INodeStyle style) {
        AbstractJComponentNodeStyle nodeStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (nodeStyle != null) {
            this.setStyle(nodeStyle);
            this.setNode(node);

            return this;
        }
        return ILookup.EMPTY;
    }

    /**
     * Visibility depends only on the layout rectangle; the style's outline plays no part here.
     */
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public boolean isVisible(ICanvasContext canvasContext, @Nonnull RectD clip) {
        N layout = getNodeLayout();
        return clip.Ď(new RectD(layout));
    }

    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public RectD getBounds(ICanvasContext canvasContext) {
        N layout = getNodeLayout();
        return new RectD(layout);
    }

    /**
     * Returns p0 when p0 is not matched by ď on the layout rectangle, null when p1 is matched, and
     * otherwise the point Ĉ computes for the segment. getIntersection uses it when there is no
     * outline or H.ā yields null.
     */
    @Nullable
    private PointD intersectBounds(@Nonnull PointD p0, @Nonnull PointD p1) {
        RectD bounds = b.Ć(getNodeLayout());
        if (!bounds.ď(p0, 0.0)) {
            return p0;
        }

        if (bounds.ď(p1, 0.0)) {
            return null;
        }
        return bounds.Ĉ(p0, p1);
    }

    /**
     * Reads the bound node's layout anew on each call; isHit and isInBox call it several times per
     * test.
     */
    @Nonnull
    public final N getNodeLayout() {
        return node.getLayout();
    }

    @Override
    public IVisual createVisual(IRenderContext context) {
        // The same cache instance goes both to the wrapped context and to the C_2 constructor.
        q.B_2 cache = new q.B_2();
        IRenderContext wrapped = wrapContext(context, cache);

        JComponent component = this.getStyle().Ă(wrapped, getNode());
        C_2 container = new C_2(cache, component, getNode());

        // ā gets the original context, not the wrapped one; only the component creation through
        // the style's Ă sees the wrapped context.
        container.ā(context, getNode().getLayout(), this.getStyle());

        // The callback casts the old visual back to C_2, calls its two-argument ā with the passed
        // context and layout, and returns that same visual.
        RenderContextExtensions.setDisposeCallback(context, container, (c, old, layout) -> {
            ((C_2) old).ā(c, layout);
            return old;
        });
        return container;
    }

    static private IRenderContext wrapContext(@Nonnull IRenderContext context, @Nonnull q.B_2 cache) {
        return q.ă(context, cache);
    }

    @Override
    public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
        // A C_2 is updated in place with the current layout and style and keeps its component; any
        // other visual is first reported through childVisualRemoved, then replaced by a new one
        // from createVisual.
        C_2 oldContainer = oldVisual instanceof C_2 ? (C_2) oldVisual : null;
        if (oldContainer != null) {
            oldContainer.ā(context, this.getNode().getLayout(), this.getStyle());
            return oldContainer;
        }
        RenderContextExtensions.childVisualRemoved(context, oldVisual);
        return createVisual(context);
    }

    /**
     * Returns the normalized outline of the given style.
     *
     * @return the result of {@link AbstractJComponentNodeStyle#getNormalizedOutline()}
     */
    protected S getOutline(AbstractJComponentNodeStyle style) {
        return style.getNormalizedOutline();
    }

    @Override
    public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
        // An IShapeGeometry found in the style's context lookup takes precedence; the adapter
        // binds itself only when there is none.
        IShapeGeometry shapeGeometry = this.lookupFromStyle(IShapeGeometry.class, node, style);
        if (shapeGeometry != null) {
            return shapeGeometry;
        }

        AbstractJComponentNodeStyle nodeStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (nodeStyle != null) {
            this.setStyle(nodeStyle);
            this.setNode(node);
            this.onBind();

            return this;
        }

        return VoidShapeGeometry.INSTANCE;
    }

    /**
     * Returns null for another style type, or when the context lookup yields nothing or an object
     * of the wrong type, so callers fall through to binding the adapter. The isInstance check
     * keeps the unchecked cast from failing later at the caller.
     */
    private <T> T lookupFromStyle(Class<T> type, INode node, INodeStyle style) {
        if (style instanceof AbstractJComponentNodeStyle) {
            Object o = this.getContextLookup((AbstractJComponentNodeStyle) style).Ă(node, type);
            return type.isInstance(o) ? (T) o : null;
        }
        return null;
    }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
        // Same precedence as getShapeGeometry: a marquee testable from the style's context lookup
        // wins over the adapter.
        IMarqueeTestable lookup = this.lookupFromStyle(IMarqueeTestable.class, node, style);
        if (lookup != null) {

            return lookup;
        }

        AbstractJComponentNodeStyle abstractStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (abstractStyle != null) {
            this.setStyle(abstractStyle);
            this.setNode(node);
            this.onBind();

            return this;
        }

        return IMarqueeTestable.NEVER;
    }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
        com.syvoto.yfiles.view.IBoundsProvider lookup = this.lookupFromStyle(com.syvoto.yfiles.view.IBoundsProvider.class, node, style);
        if (lookup != null) {

            return lookup;
        }

        AbstractJComponentNodeStyle abstractStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (abstractStyle != null) {
            this.setStyle(abstractStyle);
            this.setNode(node);
            this.onBind();

            return this;
        }

        return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
    }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public IHitTestable getHitTestable(INode node, INodeStyle style) {
        // A hit testable from the style's lookup wins; otherwise the adapter answers through
        // isHit.
        IHitTestable lookup = this.lookupFromStyle(IHitTestable.class, node, style);
        if (lookup != null) {

            return lookup;
        }

        AbstractJComponentNodeStyle abstractStyle = style instanceof AbstractJComponentNodeStyle ? (AbstractJComponentNodeStyle) style : null;
        if (abstractStyle != null) {
            this.setStyle(abstractStyle);
            this.setNode(node);
            this.onBind();
            return this;
        }

        return IHitTestable.NEVER;
    }

    @Override
    public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
        // b.ā checks the point against the layout's four values with the hit radius first; points
        // failing it are never hit. After that, a null result from H.ā (no placed outline) counts
        // as a hit, and otherwise the point must satisfy Ě or ę of the placed outline.
        if (!b.ā(this.getNodeLayout().ڊ(), this.getNodeLayout().ڈ(), this.getNodeLayout().ڛ(), this.getNodeLayout().ڜ(), p.x, p.y, context.getHitTestRadius())) {
            return false;
        }
        S outline = H.ā(this.getOutline(this.style), this.node.getLayout());
        if (outline != null) {
            return outline.Ě(p, context.getHitTestRadius()) || outline.ę(p, context.getHitTestRadius());
        }
        return true;
    }

    @Override
    public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
        // Checks run in order: the box must pass Ď against the layout rectangle; with no outline
        // the node is in the box; if the box matches both points b.Ą and b.Ċ derived from the
        // layout, it is in too; only then is the outline placed and tested with Ą.
        if (!box.Ď(b.Ć(this.getNodeLayout()))) {
            return false;
        }
        S outline = this.getOutline(this.style);
        if (outline == null) {
            return true;
        }
        N layout = this.getNodeLayout();
        if (box.ď(b.Ą(layout), 0.0) && box.ď(b.Ċ(layout), 0.0)) {
            return true;
        }
        // H.Ă is tried first; if it yields null, H.ā on the same outline and layout is used
        // instead.
        S transformedPath = H.Ă(outline, this.node.getLayout());
        if (transformedPath != null) {
            return transformedPath.Ą(box, context.getHitTestRadius());
        }
        return H.ā(this.getOutline(this.style), this.node.getLayout()).Ą(box, context.getHitTestRadius());
    }

    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    @Override
    public boolean isInPath(com.syvoto.yfiles.view.input.IInputModeContext context, S shapePath) {
        // Unlike isHit and isInBox, the final test passes the normalized outline to ă directly,
        // without placing it onto the layout through H.
        RectD layoutRectD = new RectD(this.getNodeLayout());
        if (!shapePath.ā(layoutRectD, context.getHitTestRadius())) {
            return false;
        }
        S outline = this.getOutline(this.style);
        if (outline == null) {
            return true;
        }
        if (shapePath.ŋ(b.Ą(layoutRectD)) && shapePath.ŋ(b.Ċ(layoutRectD))) {
            return true;
        }
        return shapePath.ă(outline, context.getHitTestRadius());
    }

    @Nullable
    @Override
    public PointD getIntersection(@Nonnull PointD p0, @Nonnull PointD p1) {
        // Without an outline the rectangle-based intersectBounds answers; the same happens at the
        // end when H.ā cannot place the outline.
        if (this.getOutline(this.style) == null) {
            return intersectBounds(p0, p1);
        }
        S outlinePath = H.ā(this.getOutline(this.style), this.node.getLayout());
        if (outlinePath != null) {
            // factor scales the segment from p0 to p1. For example, p0 = (0, 0), p1 = (10, 4) and
            // factor 0.5 give (5, 2); a factor of positive infinity yields null.
            double factor = outlinePath.Ą(p0, p1, 1.0);
            if (factor < Double.POSITIVE_INFINITY) {
                double p1x = p0.x + (p1.x - p0.x) * factor;
                double p1y = p0.y + (p1.y - p0.y) * factor;
                return new PointD(p1x, p1y);
            }
            return null;
        }
        return intersectBounds(p0, p1);
    }

    @Override
    public boolean isInside(@Nonnull PointD p) {
        // Points failing ď on the layout rectangle are outside. Inside it, the answer comes from Ě
        // with tolerance 1.0 on the outline placed by H.Ă, and is true when there is no outline or
        // H.Ă yields null.
        if (!b.Ć(this.getNodeLayout()).ď(p, 0.0d)) {
            return false;
        }
        S outline = this.getOutline(this.style);
        if (outline != null) {
            this.node.getLayout();
            S outlinePath = H.Ă(outline, this.node.getLayout());
            if (outlinePath != null) {
                return outlinePath.Ě(p, 1.0);
            }
            return true;
        }
        return true;
    }

    @Override
    public S getOutline() {
        S outline = H.ā(this.getOutline(this.style), this.node.getLayout());
        if (outline != null) {
            return outline;
        }
        S path = new S(4);
        path.ā(this.node.getLayout(), false);
        return path;
    }

    /**
     * Precondition: style must be an AbstractJComponentNodeStyle, since it is cast without a check
     * and any other type throws ClassCastException. The null context makes computePreferredSize
     * use a default SimpleRenderContext.
     */
    @Nonnull
    public SizeD computeSize(@Nonnull INode node, @Nonnull INodeStyle style) {
        this.setNode(node);
        this.setStyle((AbstractJComponentNodeStyle) style);
        this.onBind();
        return this.computePreferredSize(null);
    }

    @Nonnull
    public SizeD computeSize(@Nullable  IRenderContext context, @Nonnull INode node, @Nonnull INodeStyle style) {
        this.setNode(node);
        this.setStyle((AbstractJComponentNodeStyle) style);
        this.onBind();
        return this.computePreferredSize(context);
    }

    /**
     * Convenience method that returns the insets of the style.
     */
    @Nonnull
    protected InsetsD getInsets(@Nonnull AbstractJComponentNodeStyle style) {
        return style.getInsets();
    }

    /**
     * Convenience method that returns the context lookup of the style.
     */
    @Nonnull
    protected LA getContextLookup(@Nonnull AbstractJComponentNodeStyle style) {
        return style.getContextLookup();
    }

    @Override
    public <TLookup> TLookup lookup(Class<TLookup> lookup) {
        // Order matters: the style's context lookup for the bound node wins; then WB gets a new
        // NodeInsetsProvider for the current style; then the adapter itself for any type it
        // implements, re-running onBind. For k, a p is built from the minimum size, SizeD.INFINITE
        // and null, but only when SizeD.Ą accepts minimumSize against EMPTY. Anything else returns
        // null.
        Object result = this.getContextLookup(this.style).Ă(this.getNode(), lookup);
        if (result != null) {
            return (TLookup)result;
        }
        if (lookup == WB.class) {
            return (TLookup)new NodeInsetsProvider(this, this.style);
        }
        if (lookup.isInstance(this)) {
            this.onBind();
            return(TLookup)this;
        } else if (lookup == k.class) {
            SizeD minimumSize = this.getMinimumSize(this.style);
            if (SizeD.Ą(minimumSize, SizeD.EMPTY)) {
                return (TLookup)new p(minimumSize, SizeD.INFINITE, (N) null);
            }
        }
        return null;
    }

    /**
     * Convenience method that returns the minimum size of the style.
     */
    @Nonnull
    protected SizeD getMinimumSize(@Nonnull AbstractJComponentNodeStyle style) {
        return style.getMinimumSize();
    }

    @Nonnull
    protected SizeD computePreferredSize(@Nullable IRenderContext context) {
        // A missing context is replaced by a SimpleRenderContext built with null;
        // computeSize(node, style) relies on this.
        context = context != null ? context : new com.syvoto.yfiles.view.SimpleRenderContext(null);
        q.B_2 cache = new q.B_2();
        IRenderContext wrappedContext = wrapContext(context, cache);

        INode node = this.getNode();
        JComponent component = this.getStyle().Ă(wrappedContext, node);
        // The static C_2.ā runs on the component before getPreferredSize is read, and cache.ā
        // receives the component afterwards with the unwrapped context.
        C_2.ā(context, component, node, this.getStyle());
        Dimension d = component.getPreferredSize();
        cache.ā(context, component);

        // The Dimension's width and height become the SizeD directly, e.g. a preferred size of 120
        // by 40 gives SizeD(120.0, 40.0).
        return new SizeD(d.getWidth(), d.getHeight());
    }

    /**
     * Holds the style captured at lookup time, so its insets stay those of that style even after
     * the adapter is bound again; the node passed to ā is not used.
     */
    private static final class NodeInsetsProvider implements WB {

        public NodeInsetsProvider(JComponentNodeStyleAdapter owner, AbstractJComponentNodeStyle style) {
            this.owner = owner;
            this.style = style;
        }

        private final JComponentNodeStyleAdapter owner;
        private final AbstractJComponentNodeStyle style;

        @Nonnull
        @Override
        public final InsetsD ā(INode node) {
            return owner.getInsets(this.style);
        }
    }
}

/*
 * Draws a graph label with a Swing JComponent that an AbstractJComponentLabelStyle builds, and
 * answers bounds, hit, marquee, visibility and lookup queries for that label from one reusable
 * instance. Each getX(label, style) method checks the style type, stores the style and label in
 * fields, in most cases refreshes the cached layout, and returns the delegate itself. Later
 * queries therefore describe whichever label was set last. Rendering wraps the caller's context
 * through createContext, has the style build the component, puts it in a C_2 container and
 * registers a dispose callback; updateVisual reuses that container when it can. getPreferredSize
 * builds a component the same way and reads its Swing preferred size.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;

/**
 * Implements every query interface itself so that each factory method can return this; the fields
 * change on every factory call rather than staying bound to one label.
 */
public class JComponentLabelStyleDelegate
        implements ILabelStyleRenderer, IVisualCreator, com.syvoto.yfiles.view.IBoundsProvider,
                   IHitTestable, IMarqueeTestable,
                   IVisibilityTestable, ILookup {

    /**
     * Cached result of xA.ā(label) from the last updateLayout call; isHit, isInBox, getBounds and
     * createTransform read this field, not the label's live layout.
     */
    private com.syvoto.yfiles.geometry.H layout;
    /**
     * Style and label from the most recent factory or getPreferredSize call; all later queries on
     * this instance use these two fields.
     */
    private AbstractJComponentLabelStyle style;
    private com.syvoto.yfiles.graph.ILabel label;

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IVisualCreator getVisualCreator(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
        // A style of any other type gives null here, so the method returns the inert fallback
        // below instead of this delegate.
        AbstractJComponentLabelStyle abstractJComponentLabelStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
        if (abstractJComponentLabelStyle != null) {
            // Order matters: updateLayout reads the label field, so setLabel must run before it.
            setStyle(abstractJComponentLabelStyle);
            setLabel(label);
            updateLayout();
            return this;
        } else {
            return VoidVisualCreator.INSTANCE;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
        AbstractJComponentLabelStyle abstractJComponentLabelStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
        if (abstractJComponentLabelStyle != null) {
            setStyle(abstractJComponentLabelStyle);
            setLabel(label);
            updateLayout();
            return this;
        } else {
            return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IHitTestable getHitTestable(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
        AbstractJComponentLabelStyle abstractJComponentLabelStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
        if (abstractJComponentLabelStyle != null) {
            setStyle(abstractJComponentLabelStyle);
            setLabel(label);
            updateLayout();
            return this;
        } else {
            return IHitTestable.NEVER;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IMarqueeTestable getMarqueeTestable(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
        AbstractJComponentLabelStyle abstractJComponentLabelStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
        if (abstractJComponentLabelStyle != null) {
            setStyle(abstractJComponentLabelStyle);
            setLabel(label);
            updateLayout();
            return this;
        } else {
            return IMarqueeTestable.NEVER;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public IVisibilityTestable getVisibilityTestable(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
        AbstractJComponentLabelStyle abstractJComponentLabelStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
        if (abstractJComponentLabelStyle != null) {
            setStyle(abstractJComponentLabelStyle);
            setLabel(label);
            // No updateLayout here, because isVisible computes the label geometry itself and does
            // not read the cached field.
            return this;
        } else {
            return IVisibilityTestable.NEVER;
        }
    }

    @Override
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public ILookup getContext(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
        AbstractJComponentLabelStyle abstractJComponentLabelStyle = style instanceof AbstractJComponentLabelStyle ? (AbstractJComponentLabelStyle) style : null;
        if (abstractJComponentLabelStyle != null) {
            setStyle(abstractJComponentLabelStyle);
            setLabel(label);
            // The layout is refreshed later, in lookup, only when lookup hands out this instance.
            return this;
        } else {
            return ILookup.EMPTY;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
        // The style's context lookup wins; the delegate offers itself only when that lookup has
        // nothing for the type.
        Object value = lookupContextValue(style, label, type);
        if (value != null) {
            return (TLookup) value;
        }
        if (type.isInstance(this)) {
            // Refreshes the layout so that a caller that receives this as, for example, an
            // IHitTestable sees the current label geometry.
            updateLayout();
            return (TLookup) this;
        }
        // Types that neither source supports give null, not an exception.
        return null;
    }

    protected final com.syvoto.yfiles.geometry.H getLayout() {
        return layout;
    }

    private void setLayout(com.syvoto.yfiles.geometry.H value) {
        layout = value;
    }

    protected final AbstractJComponentLabelStyle getStyle() {
        return style;
    }

    protected final void setStyle(AbstractJComponentLabelStyle value) {
        style = value;
    }

    protected final com.syvoto.yfiles.graph.ILabel getLabel() {
        return label;
    }

    protected final void setLabel(com.syvoto.yfiles.graph.ILabel value) {
        label = value;
    }

    @Override
    public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, PointD p) {
        com.syvoto.yfiles.geometry.H layoutM = getLayout();

        // Without an outline, J.ā on the layout with the hit radius decides alone; with an
        // outline, that same test is only a coarse filter before the path tests.
        com.syvoto.yfiles.geometry.S q = getNormalizedOutline(style);
        if (q == null)
        {
            return com.syvoto.yfiles.geometry.J.ā(layoutM, p, context.getHitTestRadius());
        }
        else if(com.syvoto.yfiles.geometry.J.ā(layoutM, p, context.getHitTestRadius()))
        {
            //get the outline - test the path
            q = H.ā(q, new com.syvoto.yfiles.geometry.D_2(0, 0, layoutM.ڛ(), layoutM.ڜ()));
            //transform the outline to the geometry of the label
            double anchorX = layoutM.ڼ();
            // The outline q was passed through H.ā with a 0,0,w,h box above, so the point is moved
            // into the label's own frame before it is compared with the outline.
            double anchorY = layoutM.ڷ();
            double w = layoutM.ڛ();
            double h = layoutM.ڜ();
            // A negative width or height rejects the hit even when the coarse test passed.
            if (w < 0 || h < 0)
            {
                return false;
            }

            // explicitly translate and rotate
            PointD point = PointD.Ċ(p, new PointD(anchorX, anchorY));

            // this is used for a fast test of the point with the rectangle and the tolerance
            double boxApproxLength = w + h + context.getHitTestRadius();

            // if the point is outside the rectangle return false
            if (point.x < -boxApproxLength || point.x > boxApproxLength || point.y < -boxApproxLength || point.y > boxApproxLength) {
                // With w 40, h 10 and radius 3 the bound is 53, so a point translated to (60, 0)
                // stops here before any rotation math.
                return false;
            }

            // calculate rotation sin and cos values
            double sin = layoutM.ڻ();
            double cos = layoutM.ۂ();
            // rotate the point
            double newX = point.x * -cos + point.y * sin;
            // With sin 0 and cos 1, the translated point (3, 4) becomes (-3, 4).
            double newY = point.x * sin + point.y * cos;

            // Either of the two outline tests, q.Ě or q.ę, at the transformed point and with the
            // same radius counts as a hit.
            return q.Ě(new PointD(newX, newY), context.getHitTestRadius()) || q.ę(new PointD(newX, newY), context.getHitTestRadius());
        }
        return false;
    }

    @Override
    public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, RectD box) {
        // Marquee selection uses only the cached layout and the context's hit radius; the outline
        // is not consulted.
        return box.ā(getLayout(), context.getHitTestRadius());
    }

    @Override
    public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
        // Bounds come from the cached layout, so they are current only after a factory call or
        // updateLayout.
        return com.syvoto.yfiles.geometry.J.Ą(getLayout());
    }

    /**
     * Reads xA.ā(label) afresh rather than the cached layout field.
     */
    @Override
    public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, RectD rectangle) {
        // Use a tolerance of 2 for correct rounding
        return rectangle.ā(xA.ā(label), 2);
    }

    @Override
    public SizeD getPreferredSize(com.syvoto.yfiles.graph.ILabel label, ILabelStyle style) {
      // Passing null makes the measuring overload create its own SimpleRenderContext.
      return getPreferredSize(null, label, style);
    }

    public SizeD getPreferredSize(@Nullable IRenderContext context,
                                  com.syvoto.yfiles.graph.ILabel label,
                                  ILabelStyle style) {
      setLabel(label);

      // Any other style type fails this cast with a ClassCastException; unlike the factory methods
      // there is no fallback.
      setStyle((AbstractJComponentLabelStyle) style);

      // The fields are set before measuring because getPreferredSize(context) reads the label and
      // style from them.
      updateLayout();
      return getPreferredSize(context);
    }

    protected void updateLayout() {
        setLayout(xA.ā(label));
    }

    @Override
    public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
      final com.syvoto.yfiles.graph.ILabel label = getLabel();
        // Written as negated >= so that NaN sizes are rejected too; in that case no visual is
        // created and null is returned.
        if (!(label.getLayout().ڛ() >= 0) || !(label.getLayout().ڜ() >= 0)) {
          return null;
        }
      // A new object for each visual; it goes both into createContext and into the C_2 container,
      // so the component and the container share it.
      final q.B_2 pool = new q.B_2();
      final IRenderContext c = createContext(context, pool);
      final JComponent component = getStyle().ă(c, label);
      C_2 container = new C_2(pool, component, label);
      // Applies the transform, J.ă of the label layout and the style; updateVisual repeats this
      // same call when it reuses the container.
      container.ā(context, createTransform(context), com.syvoto.yfiles.geometry.J.ă(label.getLayout()), getStyle());
      // When the render context disposes this visual, the callback runs C_2.ā with the zoom flag
      // and returns the same visual.
      RenderContextExtensions.setDisposeCallback(context, container, (IRenderContext dc1, com.syvoto.yfiles.view.IVisual visual, boolean zoomChanged) -> {
        ((C_2)visual).ā(dc1, zoomChanged);
        return visual;
      });
      return container;
    }

    @Override
    public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual) {
      // Uses the label's live layout for the size check and for J.ă, while createTransform uses
      // the cached layout field.
      final com.syvoto.yfiles.geometry.H layout = getLabel().getLayout();
        if (!(layout.ڛ() >= 0) || !(layout.ڜ() >= 0)) {
            return null;
        }
      C_2 container = oldVisual instanceof C_2 ? (C_2) oldVisual : null;
      if (container != null) {
        container.ā(context, createTransform(context), com.syvoto.yfiles.geometry.J.ă(layout), getStyle());
        return container;
      } else {
        // A visual that is not a C_2 is reported as removed before a newly created one replaces
        // it.
        RenderContextExtensions.childVisualRemoved(context, oldVisual);
        return createVisual(context);
      }
    }

    /**
     * Returns an object that can be used to lookup additional interface implementations from the
     * given style instance and the given label.
     * The default implementation delegates the lookup to the style's {@link n#getContextLookup()}
     * @see n#getContextLookup()
     */
    @Nullable
    protected Object lookupContextValue(@Nonnull AbstractJComponentLabelStyle style, @Nonnull com.syvoto.yfiles.graph.ILabel label, @Nonnull Class type) {
      // A null result sends lookup on to its own type check.
      return style.getContextLookup().Ă(label, type);
    }

    /**
     * Returns an outline for hit testing.
     * The default implementation delegates the request to the style's {@link AbstractJComponentLabelStyle#getNormalizedOutline()}
     * @see AbstractJComponentLabelStyle#getNormalizedOutline()
     */
    @Nullable
    protected com.syvoto.yfiles.geometry.S getNormalizedOutline(@Nonnull AbstractJComponentLabelStyle style) {
      return style.getNormalizedOutline();
    }

    /**
     * Returns the preferred size.
     */
    @Nonnull
    protected SizeD getPreferredSize(@Nullable IRenderContext context) {
      // With a null context, measuring falls back to a fresh SimpleRenderContext built with null.
      if (context == null) {
        context = new com.syvoto.yfiles.view.SimpleRenderContext(null);
      }
      final q.B_2 pool = new q.B_2();
      final com.syvoto.yfiles.graph.ILabel label = getLabel();
      // The component is built as in createVisual, and C_2.ā with the label and style runs on it
      // before Swing is asked for its preferred size.
      final JComponent component = style.ă(createContext(context, pool), label);
      C_2.ā(context, component, label, getStyle());
      final Dimension preferredSize = component.getPreferredSize();
      // After measuring, the component is passed to pool.ā; this method keeps no reference to it.
      pool.ā(context, component);
      // Swing's integer Dimension becomes doubles, for example 120 by 24 gives SizeD(120.0, 24.0).
      return new SizeD(preferredSize.getWidth(), preferredSize.getHeight());
    }

    /**
     * Returns whether or not to use auto flipping.
     * The default implementation delegates the request to the style's {@link AbstractJComponentLabelStyle#isAutoFlippingEnabled()}
     * @see AbstractJComponentLabelStyle#isAutoFlippingEnabled()
     */
    protected boolean isAutoFlipping(@Nonnull AbstractJComponentLabelStyle style) {
      return style.isAutoFlippingEnabled();
    }

    protected AffineTransform createTransform(IRenderContext context) {
      // Flipping is read from the style on each call, so a changed setting takes effect at the
      // next create or update.
      boolean shouldFlip = isAutoFlipping(style);
      // Uses the layout field, so the transform reflects the last updateLayout call, which need
      // not match the label's current layout.
      return H.ā(context, layout, shouldFlip);
    }

    private static IRenderContext createContext(@Nonnull final IRenderContext context, @Nonnull final q.B_2 pool) {
      // Both rendering and measuring wrap the caller's context through this method, together with
      // the object created for that visual or measurement.
      return q.ă(context, pool);
    }

}

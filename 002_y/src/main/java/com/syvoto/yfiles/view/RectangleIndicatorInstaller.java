/*
 * Adds a rectangular indicator to a canvas object group, for use as a selection, highlight or
 * focus indicator. The installer settles on a template in one of three ways: one set through
 * setTemplate, one read once from the canvas's client property under templateKey, or a static
 * default read through SELECTION_TEMPLATE_KEY. It takes the bounds from the fixed field or from
 * getDefaultBounds. It then adds a nested object that acts as the descriptor and as every provider
 * the descriptor returns. Each provider getter refreshes that object's stored rectangle from the
 * user data, so createVisual, getBounds and isVisible read the rectangle from the most recent
 * getter call.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@com.syvoto.yfiles.utils.T(Ă = true, ă = false, ā = false)
public class RectangleIndicatorInstaller implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {
    /**
     * Each key is built from this class and a name; the selection key is also the one the
     * constructor uses to look up the shared default template.
     */
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public static final Z
        SELECTION_TEMPLATE_KEY = new Z(RectangleIndicatorInstaller.class, "SelectionTemplateKey");
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public static final Z FOCUS_TEMPLATE_KEY = new Z(RectangleIndicatorInstaller.class, "FocusTemplateKey");
    @Nonnull
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public static final Z HIGHLIGHT_TEMPLATE_KEY = new Z(RectangleIndicatorInstaller.class, "HighlightTemplateKey");
    
    /**
     * Copied into each RectangleCanvasObject when it is created, so changing it affects only
     * indicators added afterwards.
     */
    private boolean useViewCoordinates;
    
    @com.syvoto.yfiles.graphml.DefaultValue(booleanValue = false, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE)
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public final boolean isUsingViewCoordinatesEnabled() {
        return useViewCoordinates;
    }
    
    @com.syvoto.yfiles.graphml.DefaultValue(booleanValue = false, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE)
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public final void setUsingViewCoordinatesEnabled(final boolean value) {
        useViewCoordinates = value;
    }
    
    /**
     * When non-null, it is used for every user data and getDefaultBounds is never consulted.
     */
    private N bounds;
    /**
     * Shared by all instances. If the lookup yields something that is not an HB, it stays null and
     * the next construction repeats the lookup.
     */
    private static HB defaultTemplate;
    private Z templateKey;
    HB template;
    /**
     * The key is looked up at most once per installer, and the result is kept even when later
     * calls pass a different canvas.
     */
    private boolean templateKeyResolved;
    private HB explicitTemplate;
    /**
     * Once setTemplate has been called, even with null, the template key is no longer consulted.
     */
    private boolean templateExplicitlySet;
    
    public RectangleIndicatorInstaller() {
        Object result = null;
        if(defaultTemplate == null) {
            result = x.Ă().get(SELECTION_TEMPLATE_KEY);
            defaultTemplate = result instanceof HB ? (HB)result : null;
        }
        template = defaultTemplate;
    }
    
    public RectangleIndicatorInstaller(@Nullable final N bounds) {
        this(bounds, (Z)null);
    }
    
    /**
     * Calls this() first so that template already holds the default before the key is stored.
     */
    public RectangleIndicatorInstaller(@Nullable final N bounds, @Nullable final Z templateKey) {
        this();
        this.bounds = bounds;
        this.templateKey = templateKey;
    }
    
    @Nullable
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public final HB getTemplate() {
        // Returns only an explicitly set template, never the default or key-resolved one; it stays
        // null until setTemplate is called.
        return explicitTemplate;
    }
    
    @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
    public final void setTemplate(@Nullable final HB value) {
        this.explicitTemplate = value;
        this.template = value;
        this.templateExplicitlySet = true;
    }
    
    final HB getCurrentTemplate() {
        return template;
    }
    
    @Override
    public final ICanvasObject addCanvasObject(final ICanvasContext context, final ICanvasObjectGroup group, final Object userData) {
        // If the client property is missing or is not an HB, the template falls back to
        // defaultTemplate, not to the value it held before.
        if(!templateExplicitlySet && !templateKeyResolved && templateKey != null) {
            Object t = context.getCanvasComponent().getClientProperty(templateKey);
            template = t instanceof HB ? (HB)t : defaultTemplate;
            templateKeyResolved = true;
        }
        final N aBounds = resolveBounds(userData);
        // With no bounds, nothing is added and the caller receives null.
        if(aBounds != null) {
            // Each call creates a new canvas object that captures the template and the coordinate
            // flag at that moment; the descriptor methods later cast their user data back to N.
            return group.addChild(aBounds, new RectangleCanvasObject(template, isUsingViewCoordinatesEnabled()));
        }
        return null;
    }
    
    private N resolveBounds(final Object userData) {
        return bounds != null ? bounds : getDefaultBounds(userData);
    }
    
    @Nullable
    protected N getDefaultBounds(@Nullable final Object userData) {
        return bounds;
    }
    
    // Bounding box of the four transformed corners of the rectangle.
    @Nonnull
    private static RectD transform(@Nonnull final RectD rect, @Nonnull final Function<PointD, PointD> transformation) {
        final PointD p1 = transformation.apply(rect.getTopLeft());
        final PointD p2 = transformation.apply(rect.getTopRight());
        final PointD p3 = transformation.apply(rect.getBottomLeft());
        final PointD p4 = transformation.apply(rect.getBottomRight());
        // Folding from EMPTY over all four corners: a transformation that doubles coordinates maps
        // (0,0,10,5) to corners (0,0), (20,0), (0,10), (20,10), giving the box (0,0,20,10).
        return RectD.ā(RectD.ā(RectD.ā(RectD.ā(RectD.EMPTY, p1), p2), p3), p4);
    }
    
    /**
     * Every getter returns this, so one instance serves one canvas child and keeps the rectangle
     * from the last getter call.
     */
    private static class RectangleCanvasObject implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IVisibilityTestable {
        /**
         * In view units: in world mode it is divided by the zoom, so zoom 2 gives 10 / 2 = 5.
         */
        private static final int PADDING = 10;
        private final HB template;
        private RectD bounds = new RectD();
        private boolean useViewCoordinates;
        /**
         * With the default 1.0, getIndicatorBounds grows the rectangle by 1.5.
         */
        private double scale = 1.0;
        
        public RectangleCanvasObject(final HB template, final boolean useViewCoordinates) {
            this.template = template;
            this.useViewCoordinates = useViewCoordinates;
        }
        
        @Override
        public final IVisualCreator getVisualCreator(final Object userData) {
            // Replaces the stored rectangle with the one b.Ć returns for the current user data, so
            // a change to the source bounds is picked up on the next pass.
            bounds = com.syvoto.yfiles.geometry.b.Ć((N)userData);
            return this;
        }
        
        @Override
        public final IBoundsProvider getBoundsProvider(final Object userData) {
            bounds = com.syvoto.yfiles.geometry.b.Ć((N)userData);
            return this;
        }
        
        @Override
        public final IVisibilityTestable getVisibilityTestable(final Object userData) {
            bounds = com.syvoto.yfiles.geometry.b.Ć((N)userData);
            return this;
        }
        
        @Override
        public final IHitTestable getHitTestable(final Object userData) {
            return IHitTestable.NEVER;
        }
        
        @Override
        public final boolean isDirty(final ICanvasContext context, final ICanvasObject hit) {
            // Reporting dirty on every call makes the canvas run updateVisual on each pass.
            return true;
        }
        
        @Override
        public final IVisual createVisual(final IRenderContext context) {
            final boolean enableCSharpVisuals = CanvasComponent.Ἰ;
            
            if(template == null) return null;
            
            // getClass().equals matches U exactly, not its subclasses, and scaling is needed only
            // in world mode when context.ज़() is not the identity.
            boolean scaleRequired = template.getClass().equals(U.class) && !useViewCoordinates && !context.ज़().isIdentity();
            final VisualGroup container = new VisualGroup();
            
            if(useViewCoordinates || scaleRequired) {
                container.Ă(context.ड़());
                if (enableCSharpVisuals)
                container.Ă(context.ग़());
            } else container.Ă(context.ग़());
            
            final RectD rect = getIndicatorBounds(context);
            
            // When CanvasComponent.Ἰ is set and the template is a U, this branch falls through and
            // also adds an nA, leaving two children; updateVisual's size check then rebuilds from
            // scratch.
            if (!scaleRequired) {
            final IVisual visual = template.ā(context, rect, bounds);
            container.getChildren().add(visual);
            if (!enableCSharpVisuals || !(template instanceof U))
            return container;
        }
            
            // The scale path adds only the nA, built from the indicator rectangle and the two U
            // values.
            container.ă(new nA(rect, ((U)(template)).Ă(), ((U)(template)).ā()));
            return container;
        }
        
        @Override
        public final IVisual updateVisual(final IRenderContext context, final IVisual oldVisual) {
            final boolean enableCSharpVisuals = CanvasComponent.Ἰ;
            
            final VisualGroup container = oldVisual instanceof VisualGroup ? (VisualGroup)oldVisual : null;
            
            // Reuse is attempted only for a group holding exactly one child; any other shape is
            // rebuilt through createVisual.
            if(template == null || container == null || container.getChildren().size() != 1) {
                return createVisual(context);
            }
            
            boolean scaleRequired = template.getClass().equals(U.class) && !useViewCoordinates && !context.ज़().isIdentity();
            
            if(useViewCoordinates || scaleRequired) {
                container.Ă(context.ड़());
                if (enableCSharpVisuals)
                container.Ă(context.ग़());
            }
            else {
                container.Ă(context.ग़());
            }
            
            final RectD rect = getIndicatorBounds(context);
            
            final IVisual visual = container.getChildren().get(0);
            // The template may update the child in place or return a new visual; only a different
            // instance replaces the old child.
            if(!scaleRequired) {
                final IVisual newVisual = template.ā(context, visual, rect, bounds);
                if(visual != newVisual) {
                    container.getChildren().remove(visual);
                    container.getChildren().add(newVisual);
                }
                if (!enableCSharpVisuals || !(template instanceof U))
                return container;
            }
            
            // A child created by the non-scale path cannot be patched as an nA, so the visual is
            // rebuilt.
            if(!(visual instanceof nA)) {
                return this.createVisual(context);
            }
            
            final nA shapeNode = (nA)visual;
            
            // Patches the existing nA in place with the current U values and rectangle instead of
            // allocating a new one.
            shapeNode.ć(((U)(template)).ā());
            shapeNode.Ć(((U)(template)).Ă());
            shapeNode.ɖ = rect;
            
            return container;
        }
        
        @Nonnull
        private RectD getIndicatorBounds(final IRenderContext context) {
            // The thickness is the scale plus half a unit; scale 2 grows the rectangle by 2.5 on
            // each side after transforming its corners with Ł or Ń.
            final double scale = getScale();
            final double thickness = scale + 0.5;
            if(useViewCoordinates) {
                return transform(bounds, context::Ł).į(thickness);
            } else {
                return transform(bounds, context::Ń).į(thickness);
            }
        }
        
        @Override
        @Nonnull
        public final RectD getBounds(final ICanvasContext context) {
            // View mode transforms the rectangle with the canvas's ğ, pads it by 10, then maps it
            // back with ġ. World mode pads by 10 / zoom directly, so zoom 0.5 pads by 20.
            if(useViewCoordinates) {
                return transform(transform(bounds, context.getCanvasComponent()::ğ).į(PADDING), context.getCanvasComponent()::ġ);
            }
            else {
                return bounds.į(PADDING / context.getZoom());
            }
        }
        
        @Override
        public final boolean isVisible(final ICanvasContext ctx, @Nonnull final RectD clip) {
            // Visibility uses the padded bounds, so an indicator just outside the clip can still
            // count as visible.
            return getBounds(ctx).Ď(clip);
        }
        
        public double getScale() {
            return scale;
        }
        
        public void setScale(final double value) {
            scale = value;
        }
    }
}

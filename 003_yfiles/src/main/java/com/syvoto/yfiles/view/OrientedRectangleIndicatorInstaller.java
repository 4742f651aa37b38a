package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.styles.UIElementHelpers;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.awt.geom.AffineTransform;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class for installing a visual indicator based on an oriented rectangle.
 * It either uses a fixed {@link IOrientedRectangle} or asks {@link #getRectangle(Object)}
 * for the rectangle of an item.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class OrientedRectangleIndicatorInstaller
        implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {

    /**
     * The name of the CanvasComponent resource indicating the Selection
     * Template to use.
     */
    @Nonnull
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ResourceKey SELECTION_TEMPLATE_KEY = new ResourceKey(OrientedRectangleIndicatorInstaller.class,
            "SelectionTemplateKey");
    /**
     * The name of the CanvasComponent resource indicating the Focus
     * Template to use.
     */
    @Nonnull
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ResourceKey FOCUS_TEMPLATE_KEY = new ResourceKey(OrientedRectangleIndicatorInstaller.class,
            "FocusTemplateKey");
    /**
     * The name of the CanvasComponent resource indicating the Highlight
     * Template to use.
     */
    @Nonnull
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public static final ResourceKey HIGHLIGHT_TEMPLATE_KEY = new ResourceKey(OrientedRectangleIndicatorInstaller.class,
            "HighlightTemplateKey");

    // The fixed oriented rectangle, if one was given in the constructor.
    private IOrientedRectangle Rectangle;

    // Caching the default template
    private static IVisualTemplate DEFAULT_TEMPLATE;

    // The resource key that is looked up to identify the template
    private ResourceKey templateKey;

    // The template in effect for newly installed indicators
    IVisualTemplate Template;

    // Fields for resolving the template from the CanvasComponent or an explicitly set one
    private boolean templateResolved;
    private IVisualTemplate template;
    private boolean templateOverridden;

    // The method to get the installable selection indicator
    static final MethodId installItemMethod = MethodId
            .create("com.syvoto.yfiles.view.OrientedRectangleIndicatorInstaller#GetInstallItem(java.lang.Object)objectyWorks.Geometry.IOrientedRectangle");

    /**
     * Creates a new instance.
     */
    public OrientedRectangleIndicatorInstaller() {
        // The default template is looked up once and then shared by every instance. A missing
        // resource leaves it null, so the lookup repeats with each new instance.
        if (DEFAULT_TEMPLATE == null) {
            Object resource = CanvasResources.getResources().get(SELECTION_TEMPLATE_KEY);
            // a missing or unsuitable resource leaves the default template null
            DEFAULT_TEMPLATE = (resource instanceof IVisualTemplate) ? (IVisualTemplate)resource : null;
        }
        Template = DEFAULT_TEMPLATE;
    }

    /**
     * Creates a new instance with a given rectangle.
     * @param rectangle An oriented rectangle.
     */
    public OrientedRectangleIndicatorInstaller(@Nullable IOrientedRectangle rectangle) {
        this(rectangle, (ResourceKey)null);
    }

    /**
     * Creates a new instance with the given rectangle and the
     * {@link CanvasComponent CanvasComponent} resource key indicating the template.
     * @param rectangle An oriented rectangle.
     * @param templateKey The {@link CanvasComponent CanvasComponent} resource key
     * indicating the template. Can be null.
     */
    public OrientedRectangleIndicatorInstaller(@Nullable IOrientedRectangle rectangle, @Nullable ResourceKey templateKey) {
        this();
        this.Rectangle = rectangle;
        this.templateKey = templateKey;
    }

    /**
     * The template key is read from the first component this installer is used with. Later
     * components reuse that result, and an explicit setTemplate call takes precedence over it.
     */
    @Override
    public final ICanvasObject addCanvasObject(ICanvasContext context, ICanvasObjectGroup group, Object item) {
        if (!templateOverridden && !templateResolved && templateKey != null) {
            CanvasComponent component = context.getCanvasComponent();
            Object value = component.getClientProperty(templateKey);
            // A client property that is not an IVisualTemplate falls back to the default template,
            // which may itself be null.
            Template = (value instanceof IVisualTemplate) ? (IVisualTemplate)value : DEFAULT_TEMPLATE;
            templateResolved = true;
        }

        // The rectangle is resolved here only to decide whether to install anything. The
        // descriptor asks for it again on every call, so it follows later changes to the item's
        // rectangle.
        IOrientedRectangle rectangle = resolveRectangle(item);
        if (rectangle != null) {
            return group.addChild(item, new OrientedRectangleDescriptor(Template, createRectangleFunction(this, installItemMethod)));
        }

        // No rectangle for the item means no indicator is installed.
        return null;
    }

    static Function<Object, IOrientedRectangle> createRectangleFunction(final OrientedRectangleIndicatorInstaller installer, final MethodId method) {
        return new Function<Object, IOrientedRectangle>() {
            @Override
            public IOrientedRectangle apply(Object item) {
                // This provider only answers for installItemMethod. Any other id throws
                // IllegalArgumentException.
                if (method == OrientedRectangleIndicatorInstaller.installItemMethod) {
                    return installer.resolveRectangle(item);
                }
                throw new IllegalArgumentException();
            }
        };
    }

    private IOrientedRectangle resolveRectangle(Object item) {
        // A rectangle passed to the constructor always wins, so getRectangle is never called in
        // that case.
        return Rectangle != null ? Rectangle : getRectangle(item);
    }

    /**
     * Gets the template that has been set explicitly.
     */
    @Nullable
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IVisualTemplate getTemplate() {
        // This returns only an explicitly set template, not the one resolved from the component or
        // the default; getResolvedTemplate returns the effective one.
        return template;
    }

    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setTemplate(@Nullable IVisualTemplate value) {
        // Setting null still counts as an override. It disables the resource lookup, and
        // createVisual then returns null.
        this.template = value;
        this.Template = value;
        this.templateOverridden = true;
    }

    final IVisualTemplate getResolvedTemplate() {
        return Template;
    }

    /**
     * Returns the rectangle to use for the given item.
     * <p>
     * This is only consulted if no rectangle was set in the constructor.
     * The default implementation returns <code>null</code>.
     * Subclasses may override this to perform more complex decision making.
     * </p>
     * @param item The item for which a selection indicator should be created.
     * @return The rectangle or <code>null</code>
     */
    @Nullable
    protected IOrientedRectangle getRectangle(@Nullable Object item) {
        return null;
    }

    /**
     * The actual descriptor implementation that provides the indicator display.
     */
    @Deprecated
    @Internal
    public static class OrientedRectangleDescriptor
            implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IVisibilityTestable, IHitTestable {
        // The template that creates the visual for the rectangle
        private final IVisualTemplate Template;
        // The rectangle to visualize
        private final OrientedRectangle Rectangle;
        private final Function<Object, IOrientedRectangle> rectangleProvider;

        public OrientedRectangleDescriptor(IVisualTemplate template, Function<Object, IOrientedRectangle> rectangleProvider) {
            this.Template = template;
            // A single mutable rectangle is reshaped by every getter before it returns this.
            // Bounds, visibility, hit tests and visuals therefore use the rectangle from the most
            // recent getter call.
            this.Rectangle = new OrientedRectangle();
            this.rectangleProvider = rectangleProvider;
        }

        @Override
        public final IVisualCreator getVisualCreator(Object item) {
            Rectangle.reshape(rectangleProvider.apply(item));
            return this;
        }

        @Override
        public final boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
            // Always dirty, so updateVisual runs on every repaint and picks up rectangle changes.
            return true;
        }

        @Override
        public final IBoundsProvider getBoundsProvider(Object item) {
            Rectangle.reshape(rectangleProvider.apply(item));
            return this;
        }

        @Override
        public final IVisibilityTestable getVisibilityTestable(Object item) {
            Rectangle.reshape(rectangleProvider.apply(item));
            return this;
        }

        @Override
        public final IHitTestable getHitTestable(Object item) {
            Rectangle.reshape(rectangleProvider.apply(item));
            return this;
        }

        @Override
        public final IVisual createVisual(IRenderContext context) {

            if (Template == null) {
                return null;
            }

            // create a visual group that adjusts transforms 
            VisualGroup group = new VisualGroup();
            RectD bounds = computeLocalBounds(context, group);
            IVisual visual = Template.createVisual(context, bounds, Rectangle);

            if (visual != null) {
                group.getChildren().add(visual);
            }

            return group;
        }

        @Override
        public final IVisual updateVisual(IRenderContext context, IVisual visual) {
            VisualGroup group = visual instanceof VisualGroup ? (VisualGroup)visual : null;
            // A group holding exactly one child is one built by createVisual with a non-null
            // template visual. Anything else is rebuilt from scratch.
            if (Template != null && group != null && group.getChildren().size() == 1) {
                RectD bounds = computeLocalBounds(context, group);
                IVisual oldVisual = group.getChildren().get(0) instanceof IVisual ? group.getChildren().get(0) : null;
                IVisual newVisual = Template.updateVisual(context, oldVisual, bounds, Rectangle);
                // The group's children are swapped only when the template returned a different
                // instance.
                if (oldVisual != newVisual) {
                    group.getChildren().remove(oldVisual);
                    group.getChildren().add(newVisual);
                }
                return group;
            } else {
                return createVisual(context);
            }
        }

        @Nonnull
        private RectD computeLocalBounds(IRenderContext context, VisualGroup group) {
            // Three corners are mapped to intermediate coordinates so the template can draw in
            // view-sized units. For example, if that mapping scales by 2, a 10 by 5 world
            // rectangle yields local bounds of 20 by 10.
            PointD worldAnchor = new PointD(Rectangle.getAnchor());
            PointD up = OrientedRectangleExtensions.getUp(Rectangle);
            // This is the up vector rotated a quarter turn: up (0,-1) gives right (1,0).
            PointD right = new PointD(-up.y, up.x);
            PointD worldTop = PointD.add(worldAnchor, PointD.times(Rectangle.getHeight(), up));
            PointD worldRight = PointD.add(worldAnchor, PointD.times(Rectangle.getWidth(), right));
            PointD anchorLocal = context.worldToIntermediateCoordinates(worldAnchor);
            PointD topLocal = context.worldToIntermediateCoordinates(worldTop);
            PointD rightLocal = context.worldToIntermediateCoordinates(worldRight);
            OrientedRectangle localRectangle = new OrientedRectangle();
            // The local up vector is taken from the mapped top corner, so rotations in the mapping
            // carry over.
            OrientedRectangleExtensions.setUpVector(localRectangle, PointD.subtract(topLocal, anchorLocal).getNormalized());
            OrientedRectangleExtensions.setAnchor(localRectangle, anchorLocal);
            localRectangle.setWidth(anchorLocal.distanceTo(rightLocal));
            localRectangle.setHeight(anchorLocal.distanceTo(topLocal));

            AffineTransform toIntermediateTransform = context.getToIntermediateTransform();
            // Without an intermediate transform, the group keeps its identity transform.
            if (toIntermediateTransform != null) {
                AffineTransform transform = UIElementHelpers.getTransform(context, localRectangle, false);
                AffineTransform transform1 = (AffineTransform) toIntermediateTransform.clone();
                transform1.concatenate(transform);
                group.setTransform(transform1);
            }
            // The bounds start at the origin because the group transform already places and
            // rotates them.
            return new RectD(0, 0, localRectangle.getWidth(), localRectangle.getHeight());
        }

        @Override
        public final boolean isHit(IInputModeContext context, @Nonnull PointD location) {
            // One view pixel is added to the hit test radius in world units. At zoom 2 that adds
            // 0.5.
            return OrientedRectangleExtensions.contains(Rectangle, location, context.getHitTestRadius() + 1 / context.getZoom());
        }

        @Override
        @Nonnull
        public final RectD getBounds(ICanvasContext context) {
            return OrientedRectangleExtensions.getBounds(Rectangle);
        }

        @Override
        public final boolean isVisible(ICanvasContext context, @Nonnull RectD clip) {
            // The clip test is widened by one view pixel, expressed in world units.
            return clip.intersects(Rectangle, 1 / context.getZoom());
        }
    }
}

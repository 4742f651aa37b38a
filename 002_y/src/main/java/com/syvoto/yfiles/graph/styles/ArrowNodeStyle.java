package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A style that renders an arrow-shaped node.
 * The particular instance of the shape can be customized using a set of properties such as
 * {@link ArrowNodeStyle#getDirection() direction}, {@link ArrowNodeStyle#getAngle() angle},
 * and {@link ArrowNodeStyle#getShaftRatio() shaftRatio}.
 */
@T(ā = false, Ă = true, ă = false)
public class ArrowNodeStyle implements INodeStyle, Cloneable {
    private final ArrowNodeStyleRenderer renderer;
    private ArrowStyleShape shape;
    private ArrowNodeDirection direction;
    private double angle;
    private double shaftRatio;
    private Pen pen;
    private Paint paint;
    private boolean normalizingGradientsEnabled;

    /**
     * Creates a new arrow style with direction right, using a new default renderer.
     */
    public ArrowNodeStyle() {
        // Every style built this way gets its own renderer instance, not a shared one.
        this(new ArrowNodeStyleRenderer());
    }

    /**
     * Creates a new instance of {@link ArrowNodeStyle} for the given renderer.
     *
     * @param renderer The renderer that will be used for rendering.
     */
    public ArrowNodeStyle(@Nonnull ArrowNodeStyleRenderer renderer) {
        // The null check runs before any field is set, so a failed construction leaves no
        // partially initialised style behind.
        if (renderer == null) {
            throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("renderer");
        }
        // These field values are overwritten by the setters below; only the setter calls decide
        // the defaults a new style starts with.
        this.shape = ArrowStyleShape.ARROW;
        this.direction = ArrowNodeDirection.LEFT;
        this.normalizingGradientsEnabled = true;

        this.renderer = renderer;

        // The defaults set here must match the serialization defaults declared on each property,
        // or written and re-read styles would differ.
        this.setShape(ArrowStyleShape.ARROW);
        this.setDirection(ArrowNodeDirection.RIGHT);
        // The default angle is a quarter of pi radians, which is 45 degrees.
        this.setAngle(Math.PI / 4d);
        // The default shaft takes one third of the node's total length.
        this.setShaftRatio(1d / 3d);
        this.setPen(Pen.getBlack());
        this.setPaint(Colors.WHITE);
    }

    /**
     * The shape that the arrow should have.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowStyleShape.class, stringValue = "ARROW")
    @Nonnull
    @T(Ă = true, ā = false)
    public final ArrowStyleShape getShape() {
        return this.shape;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowStyleShape.class, stringValue = "ARROW")
    @T(Ă = true, ā = false)
    public final void setShape(@Nonnull ArrowStyleShape value) {
        this.shape = value;
    }

    /**
     * The direction of the arrow.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowNodeDirection.class, stringValue = "RIGHT")
    @Nonnull
    @T(Ă = true, ā = false)
    public final ArrowNodeDirection getDirection() {
        return this.direction;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowNodeDirection.class, stringValue = "RIGHT")
    @T(Ă = true, ā = false)
    public final void setDirection(@Nonnull ArrowNodeDirection value) {
        this.direction = value;
    }

    /**
     * The angle of the arrow shape, in radians.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = Math.PI / 4d)
    @T(Ă = true, ā = false)
    public final double getAngle() {
        return this.angle;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = Math.PI / 4d)
    @T(Ă = true, ā = false)
    public final void setAngle(double value) {
        // No range check is made, so any double, including negative values or NaN, is stored as
        // given.
        this.angle = value;
    }

    /**
     * The relative length of the shaft with respect to the total length of the node.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 1d / 3d)
    @T(Ă = true, ā = false)
    public final double getShaftRatio() {
        return this.shaftRatio;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 1d / 3d)
    @T(Ă = true, ā = false)
    public final void setShaftRatio(double value) {
        // No range check is made, so values outside zero to one are stored as given.
        this.shaftRatio = value;
    }

    /**
     * The pen used to draw the outline of this node; may be <code>null</code>.
     */
    @Nullable
    @DefaultValue(classValue = Pen.class, stringValue = "Black")
    @T(Ă = true, ā = false)
    public final Pen getPen() {
        return this.pen;
    }

    @DefaultValue(classValue = Pen.class, stringValue = "Black")
    @T(Ă = true, ā = false)
    public final void setPen(@Nullable Pen value) {
        // A null pen is allowed and is the documented way to have no outline.
        this.pen = value;
    }

    /**
     * The paint used to fill the node; may be <code>null</code>.
     */
    @Nullable
    @DefaultValue(classValue = Paint.class, stringValue = "White")
    @T(Ă = true, ā = false)
    public final Paint getPaint() {
        return this.paint;
    }

    @DefaultValue(classValue = Paint.class, stringValue = "White")
    @T(Ă = true, ā = false)
    public final void setPaint(@Nullable Paint value) {
        // A null paint is allowed and is the documented way to have no fill.
        this.paint = value;
    }

    @Override
    public final INodeStyleRenderer getRenderer() {
        return this.renderer;
    }

    @Override
    public ArrowNodeStyle clone() {
        try {
            // The copy is shallow: the renderer, pen and paint are shared with the original, not
            // copied.
            return (ArrowNodeStyle) super.clone();
        } catch (CloneNotSupportedException ex) {
            // should not happen since we support Cloneable
            throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
        }
    }

    /**
     * Specifies whether gradient paints should be normalized before being used
     * for a gradient painting.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
    @T(Ă = true, ā = false)
    public boolean isNormalizingGradientsEnabled() {
        return normalizingGradientsEnabled;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
    @T(Ă = true, ā = false)
    public void setNormalizingGradientsEnabled(boolean value) {
        this.normalizingGradientsEnabled = value;
    }
}

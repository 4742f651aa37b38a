package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link IGeneralPathBuilderSupport} that adds a cubic curve to the given point.
 */
@Deprecated
@GraphML(name="CubicTo")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class CubicTo implements IGeneralPathBuilderSupport {

    /**
     * Each point starts as its own new PointD, so unset points still give the curve coordinates.
     * The setters store the given instances as they are.
     */
    private PointD controlPoint1 = new PointD();

    private PointD controlPoint2 = new PointD();

    private PointD point = new PointD();

    @XamlHelper
    public CubicTo() {
    }

    /**
     * Gets the first control point of the curve.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="ControlPoint1")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final PointD getControlPoint1() {
        return controlPoint1;
    }

    /**
     * Sets the first control point of the curve.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="ControlPoint1")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setControlPoint1(@Nonnull final PointD controlPoint1) {
        this.controlPoint1 = controlPoint1;
    }

    /**
     * Gets the second control point of the curve.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="ControlPoint2")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final PointD getControlPoint2() {
        return controlPoint2;
    }

    /**
     * Sets the second control point of the curve.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="ControlPoint2")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setControlPoint2(@Nonnull final PointD controlPoint2) {
        this.controlPoint2 = controlPoint2;
    }

    /**
     * Gets the point to which the curve will be drawn.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="Point")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final PointD getPoint() {
        return point;
    }

    /**
     * Sets the point to which the curve will be drawn.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="Point")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setPoint(@Nonnull final PointD point) {
        this.point = point;
    }

    /**
     * The arguments are ordered first control point, second control point, end point. Swapping the
     * two control points changes the curve's shape but not its end.
     */
    @Override
    public final void applyTo(final GeneralPath builder) {
        // The curve starts at the builder's current point.
        builder.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, point.x, point.y);
    }
}

package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link IGeneralPathBuilderSupport} that adds a quadratic curve to the given point.
 */
@Deprecated
@GraphML(name="QuadTo")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class QuadTo implements IGeneralPathBuilderSupport {

    /**
     * Both points start as new PointD instances, so an element with unset points still applies.
     * The setters store the given instances as they are.
     */
    private PointD controlPoint = new PointD();

    private PointD point = new PointD();

    @XamlHelper
    public QuadTo() {
    }

    /**
     * Gets the control point of the curve.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="ControlPoint")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final PointD getControlPoint() {
        return controlPoint;
    }

    /**
     * Sets the control point of the curve.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="ControlPoint")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setControlPoint(@Nonnull final PointD controlPoint) {
        this.controlPoint = controlPoint;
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
     * The control point comes before the end point. Swapping them gives a curve that ends at the
     * former control point.
     */
    @Override
    public final void applyTo(final GeneralPath builder) {
        // The curve starts at the builder's current point.
        builder.quadTo(controlPoint.x, controlPoint.y, point.x, point.y);
    }
}

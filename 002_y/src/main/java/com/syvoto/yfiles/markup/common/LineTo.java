package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link IGeneralPathBuilderSupport} that adds a line to the given point.
 */
@Deprecated
@GraphML(name="LineTo")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class LineTo implements IGeneralPathBuilderSupport {

    /**
     * The default is a new PointD, so a LineTo without a Point draws to the point that new
     * PointD() yields.
     */
    private PointD point = new PointD();

    @XamlHelper
    public LineTo() {
    }

    /**
     * Gets the point to which the line will be drawn.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="Point")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final PointD getPoint() {
        return point;
    }

    /**
     * Sets the point to which the line will be drawn.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="Point")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setPoint(@Nonnull final PointD point) {
        this.point = point;
    }

    @Override
    public final void applyTo(final GeneralPath builder) {
        // Adds a line segment from the builder's current point to this point; it relies on an
        // earlier move to have set that current point.
        builder.lineTo(point.x, point.y);
    }
}

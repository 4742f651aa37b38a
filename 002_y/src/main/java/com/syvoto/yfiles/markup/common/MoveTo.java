package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link IGeneralPathBuilderSupport} that moves to the given point.
 */
@Deprecated
@GraphML(name="MoveTo")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class MoveTo implements IGeneralPathBuilderSupport {

    /**
     * The default is a new PointD, so a MoveTo without a Point moves to the point that new
     * PointD() yields.
     */
    private PointD point = new PointD();

    @XamlHelper
    public MoveTo() {
    }

    /**
     * Gets the destination point of the move operation.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="Point")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final PointD getPoint() {
        return point;
    }

    /**
     * Sets the destination point of the move operation.  The point defaults to a new {@link PointD} if not set.
     */
    @GraphML(name="Point")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setPoint(@Nonnull final PointD point) {
        this.point = point;
    }

    @Override
    public final void applyTo(final GeneralPath builder) {
        // Only moves the current point and draws nothing; later LineTo segments start here.
        builder.moveTo(point.x, point.y);
    }
}

package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.legacy.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.utils.T;

/**
 * {@link L Extension} that will provide the functionality of {@link NodeScaledPortLocationModel#ė(PointD)}.
 * <p>
 *   Using this extension it is possible to create a port location parameter
 *   which will maintain its relative location no matter how the node scales.
 * </p>
 */
@gA
@T(ă = true, Ă = true, ā = false)
public class NodeScaledParameterExtension extends L {
    private PointD offset;

    @gA
    public NodeScaledParameterExtension() {
      offset = new PointD();
    }

    /**
     * Creates a new instance with the specified values.
     *
     * @see #provideValue(wA)
     * @see NodeScaledPortLocationModel#ė(PointD)
     */
    @gA public NodeScaledParameterExtension(PointD offset) {
      this.offset = offset.clone();
    }

    /**
     * Gets the position relative to the center of the node owner in terms of the node size (as if the node
     * had unit size).
     *
     * @see #setOffset(PointD)
     * @see #provideValue(wA)
     */
    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @gA public final PointD getOffset() { return offset.clone(); }

    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @gA public final void setOffset(PointD value) { this.offset = value.clone(); }

    @gA
    @Override
    public Object provideValue(wA serviceProvider) {
      // A zero offset maps to the predefined center anchored parameter instead of a new one, which
      // keeps the shared constant when the value is read back.
      if (PointD.ċ(offset, PointD.ORIGIN)) {
        return NodeScaledPortLocationModel.NODE_CENTER_ANCHORED;
      } else {
        return NodeScaledPortLocationModel.INSTANCE.ė(offset);
      }
    }
}

package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.legacy.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.utils.T;

/**
 * {@link MarkupExtension Extension} that will provide the functionality of {@link NodeScaledPortLocationModel#ė(PointD)}.
 * <p>
 *   Using this extension it is possible to create a port location parameter
 *   which will maintain its relative location no matter how the node scales.
 * </p>
 */
@XamlHelper
@T(ă = true, Ă = true, ā = false)
public class NodeScaledParameterExtension extends MarkupExtension {
    private PointD offset;

    @XamlHelper
    public NodeScaledParameterExtension() {
      offset = new PointD();
    }

    /**
     * Creates a new instance with the specified values.
     *
     * @see #provideValue(ILookup)
     * @see NodeScaledPortLocationModel#ė(PointD)
     */
    @XamlHelper public NodeScaledParameterExtension(PointD offset) {
      this.offset = offset.clone();
    }

    /**
     * Gets the position relative to the center of the node owner in terms of the node size (as if the node
     * had unit size).
     *
     * @see #setOffset(PointD)
     * @see #provideValue(ILookup)
     */
    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @XamlHelper public final PointD getOffset() { return offset.clone(); }

    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @XamlHelper public final void setOffset(PointD value) { this.offset = value.clone(); }

    @XamlHelper
    @Override
    public Object provideValue(ILookup serviceProvider) {
      // A zero offset maps to the predefined center anchored parameter instead of a new one, which
      // keeps the shared constant when the value is read back.
      if (PointD.ċ(offset, PointD.ORIGIN)) {
        return NodeScaledPortLocationModel.NODE_CENTER_ANCHORED;
      } else {
        return NodeScaledPortLocationModel.INSTANCE.ė(offset);
      }
    }
}

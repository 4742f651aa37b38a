package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.portlocationmodels.EdgePathPortLocationModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

/**
 * Markup extension for path ratio parameters of {@link EdgePathPortLocationModel}.
 */
@Deprecated
@GraphML(name="PathRatioParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public class PathRatioParameterExtension extends MarkupExtension {

    private com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel model;
    /**
     * Starts at 0, matching the declared default ć = 0 in the Ratio annotations.
     */
    private double ratio;

    /**
     * Gets the model that creates the parameter.
     * Defaults to {@link com.syvoto.yfiles.graph.portlocationmodels.EdgePathPortLocationModel#INSTANCE} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "Model")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel getModel() {
        return model;
    }

    /**
     * Sets the model that creates the parameter.
     * Defaults to {@link com.syvoto.yfiles.graph.portlocationmodels.EdgePathPortLocationModel#INSTANCE} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "Model")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setModel(com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel value) {
        model = value;
    }

    @XamlHelper
    public PathRatioParameterExtension() {
    }

    /**
     * Gets the ratio of the path on which the port lies.
     */
    @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
    @GraphML(name = "Ratio")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final double getRatio() {
        return ratio;
    }

    /**
     * Sets the ratio of the path on which the port lies.
     */
    @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
    @GraphML(name = "Ratio")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setRatio(double value) {
        ratio = value;
    }

    @XamlHelper
    @Override
    public Object provideValue(ILookup serviceProvider) {
        final com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel m = this.getModel();
        // A null model or any other E type falls back to the shared INSTANCE.
        final EdgePathPortLocationModel impl = ((m instanceof EdgePathPortLocationModel) ? (EdgePathPortLocationModel) m : null);
        // The ratio is passed on unchanged; this method puts no bounds on its range.
        return (impl != null ? impl : EdgePathPortLocationModel.INSTANCE).Ę(getRatio());
    }
}

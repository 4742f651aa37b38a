package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.labelmodels.NodeLabelModelStripeLabelModelAdapter;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

/**
 * Markup extension for parameters of {@link NodeLabelModelStripeLabelModelAdapter}.
 */
@Deprecated
@GraphML(name="NodeLabelModelStripeLabelModelParameter")
@HA
@T(ā = false, Ă = true, ă = false)
@gA
public class NodeLabelModelStripeLabelModelParameterExtension extends L {

    private K model;

    private com.syvoto.yfiles.graph.labelmodels.A_2 wrappedParameter;

    @gA
    public NodeLabelModelStripeLabelModelParameterExtension() {
    }

    /**
     * Goes through the setters so both fields take the same path as values set from markup.
     */
    @gA
    public NodeLabelModelStripeLabelModelParameterExtension(K model, final com.syvoto.yfiles.graph.labelmodels.A_2 wrappedParameter) {
        this.setModel(model);
        this.setWrappedParameter(wrappedParameter);
    }

    /**
     * Gets the {@link com.syvoto.yfiles.graph.labelmodels.K} that describes the concrete label location
     * for the requested position of the wrapped parameter.
     * Defaults to {@link NodeLabelModelStripeLabelModelAdapter#INSTANCE} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "Model")
    @T(ā = false, Ă = true)
    @gA
    public final K getModel() {
        return model;
    }

    /**
     * Sets the {@link com.syvoto.yfiles.graph.labelmodels.K} that describes the concrete label location
     * for the requested position of the wrapped parameter.
     * Defaults to {@link NodeLabelModelStripeLabelModelAdapter#INSTANCE} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "Model")
    @T(ā = false, Ă = true)
    @gA
    public final void setModel(K value) {
        model = value;
    }

    /**
     * The parameter to wrap.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "WrappedParameter")
    @T(ā = false, Ă = true)
    @gA
    public final com.syvoto.yfiles.graph.labelmodels.A_2 getWrappedParameter() {
        return wrappedParameter;
    }

    /**
     * The parameter to wrap.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "WrappedParameter")
    @T(ā = false, Ă = true)
    @gA
    public final void setWrappedParameter(com.syvoto.yfiles.graph.labelmodels.A_2 parameter) {
        wrappedParameter = parameter;
    }

    @gA
    @Override
    public Object provideValue(wA serviceProvider)
    {
        // A null model or one of another K type both fall back to the shared INSTANCE adapter.
        K m = getModel();
        NodeLabelModelStripeLabelModelAdapter impl = ((m instanceof NodeLabelModelStripeLabelModelAdapter) ? (NodeLabelModelStripeLabelModelAdapter) m : null);
        // The wrapped parameter is passed on as is, null included; this method does not check it.
        return (impl != null ? impl : NodeLabelModelStripeLabelModelAdapter.INSTANCE).ć(getWrappedParameter());
    }
}

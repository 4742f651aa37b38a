package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.NodeLabelModelStripeLabelModelAdapter;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

/**
 * Markup extension for parameters of {@link NodeLabelModelStripeLabelModelAdapter}.
 */
@Deprecated
@GraphML(name="NodeLabelModelStripeLabelModelParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public class NodeLabelModelStripeLabelModelParameterExtension extends MarkupExtension {

    private ILabelModel model;

    private com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter wrappedParameter;

    @XamlHelper
    public NodeLabelModelStripeLabelModelParameterExtension() {
    }

    /**
     * Goes through the setters so both fields take the same path as values set from markup.
     */
    @XamlHelper
    public NodeLabelModelStripeLabelModelParameterExtension(ILabelModel model, final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter wrappedParameter) {
        this.setModel(model);
        this.setWrappedParameter(wrappedParameter);
    }

    /**
     * Gets the {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel} that describes the concrete label location
     * for the requested position of the wrapped parameter.
     * Defaults to {@link NodeLabelModelStripeLabelModelAdapter#INSTANCE} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "Model")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final ILabelModel getModel() {
        return model;
    }

    /**
     * Sets the {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel} that describes the concrete label location
     * for the requested position of the wrapped parameter.
     * Defaults to {@link NodeLabelModelStripeLabelModelAdapter#INSTANCE} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "Model")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setModel(ILabelModel value) {
        model = value;
    }

    /**
     * The parameter to wrap.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "WrappedParameter")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getWrappedParameter() {
        return wrappedParameter;
    }

    /**
     * The parameter to wrap.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name = "WrappedParameter")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setWrappedParameter(com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
        wrappedParameter = parameter;
    }

    @XamlHelper
    @Override
    public Object provideValue(ILookup serviceProvider)
    {
        // A null model or one of another ILabelModel type both fall back to the shared INSTANCE adapter.
        ILabelModel m = getModel();
        NodeLabelModelStripeLabelModelAdapter impl = ((m instanceof NodeLabelModelStripeLabelModelAdapter) ? (NodeLabelModelStripeLabelModelAdapter) m : null);
        // The wrapped parameter is passed on as is, null included; this method does not check it.
        return (impl != null ? impl : NodeLabelModelStripeLabelModelAdapter.INSTANCE).ć(getWrappedParameter());
    }
}

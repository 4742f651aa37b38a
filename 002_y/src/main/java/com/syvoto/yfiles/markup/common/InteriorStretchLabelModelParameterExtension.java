package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * Markup extension that returns a parameter instance of
 * {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel} from the
 * combination of {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel.Position} and an
 * {@link ILabelModel} instance.
 */
@Deprecated
@GraphML(name="InteriorStretchLabelModelParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public class InteriorStretchLabelModelParameterExtension extends MarkupExtension {

    /**
     * NORTH matches the declared default "NORTH" in the Position annotations; keep both in step.
     */
    private InteriorStretchLabelModel.Position position = InteriorStretchLabelModel.Position.NORTH;

    private ILabelModel model;


    @XamlHelper
    public InteriorStretchLabelModelParameterExtension() {
    }

    @XamlHelper
    public InteriorStretchLabelModelParameterExtension(@Nonnull final InteriorStretchLabelModel.Position position) {
        this.position = position;
    }

    @XamlHelper
    public InteriorStretchLabelModelParameterExtension(
        @Nonnull final InteriorStretchLabelModel.Position position, final ILabelModel model) {
        this.position = position;
        // The CENTER parameter's model is stored as null; provideValue resolves null back to that
        // model, so the result is unchanged and the default stays implicit.
        this.model = model == InteriorStretchLabelModel.CENTER.ā() ? null : model;
    }

    /**
     * Gets the requested relative position of the label.
     */
    @DefaultValue(
            stringValue = "NORTH",
            classValue = InteriorStretchLabelModel.Position.class,
            valueType = DefaultValue.ValueType.ENUM_TYPE)
    @GraphML(name="Position")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final InteriorStretchLabelModel.Position getPosition() {
        return position;
    }

    /**
     * Sets the requested relative position of the label.
     */
    @DefaultValue(
            stringValue = "NORTH",
            classValue = InteriorStretchLabelModel.Position.class,
            valueType = DefaultValue.ValueType.ENUM_TYPE)
    @GraphML(name="Position")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setPosition(@Nonnull final InteriorStretchLabelModel.Position position) {
        this.position = position;
    }

    /**
     * Gets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel#CENTER} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final ILabelModel getModel() {
        return model;
    }

    /**
     * Sets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel#CENTER} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setModel(final ILabelModel model) {
        this.model = model;
    }

    @XamlHelper
    @Override
    public Object provideValue(ILookup serviceProvider) {
        // Only an InteriorStretchLabelModel is used; null or any other ILabelModel falls back to the model
        // behind CENTER.
        final InteriorStretchLabelModel m = (this.model instanceof InteriorStretchLabelModel) ? (InteriorStretchLabelModel) this.model : null;
        // The position is applied to the chosen model, so NORTH with no model gives the north
        // parameter of the CENTER parameter's model.
        return (m != null ? m : (InteriorStretchLabelModel) InteriorStretchLabelModel.CENTER.ā()).createParameter(position);
    }
}

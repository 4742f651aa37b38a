package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.NinePositionsEdgeLabelModel;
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
 * {@link NinePositionsEdgeLabelModel} from the combination of
 * {@link NinePositionsEdgeLabelModel.Position} and an
 * {@link ILabelModel} instance.
 */
@Deprecated
@GraphML(name="NinePositionsEdgeLabelModelParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class NinePositionsEdgeLabelModelParameterExtension extends MarkupExtension {

    /**
     * CENTER_CENTERED matches the declared default in the Position annotations; keep both in step.
     */
    private NinePositionsEdgeLabelModel.Position position = NinePositionsEdgeLabelModel.Position.CENTER_CENTERED;

    private ILabelModel model;


    @XamlHelper
    public NinePositionsEdgeLabelModelParameterExtension() {
    }

    @XamlHelper
    public NinePositionsEdgeLabelModelParameterExtension(
        @Nonnull final NinePositionsEdgeLabelModel.Position position) {
        this.position = position;
    }

    @XamlHelper
    public NinePositionsEdgeLabelModelParameterExtension(@Nonnull final NinePositionsEdgeLabelModel.Position position,
                                                         final ILabelModel model) {
        this.position = position;
        // Unlike the interior extensions, the model is stored as given even when it equals the
        // default; provideValue still maps it to the same result.
        this.model = model;
    }

    /**
     * Gets the requested relative position of the label.
     */
    @DefaultValue(
            stringValue = "CENTER_CENTERED",
            classValue = NinePositionsEdgeLabelModel.Position.class,
            valueType = DefaultValue.ValueType.ENUM_TYPE)
    @GraphML(name="Position")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final NinePositionsEdgeLabelModel.Position getPosition() {
        return position;
    }

    /**
     * Sets the requested relative position of the label.
     */
    @DefaultValue(
            stringValue = "CENTER_CENTERED",
            classValue = NinePositionsEdgeLabelModel.Position.class,
            valueType = DefaultValue.ValueType.ENUM_TYPE)
    @GraphML(name="Position")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setPosition(@Nonnull final NinePositionsEdgeLabelModel.Position position) {
        this.position = position;
    }

    /**
     * Gets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link NinePositionsEdgeLabelModel#CENTER_CENTERED} if not set.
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
     * Defaults to {@link NinePositionsEdgeLabelModel#CENTER_CENTERED} if not set.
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
        // Null or any ILabelModel that is not a NinePositionsEdgeLabelModel falls back to the model behind
        // CENTER_CENTERED.
        final NinePositionsEdgeLabelModel m = (this.model instanceof NinePositionsEdgeLabelModel) ? (NinePositionsEdgeLabelModel) this.model : null;
        // The position is applied to the chosen model, so the defaults give that model's
        // CENTER_CENTERED parameter.
        return (m != null ? m : (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.ā()).createParameter(position);
    }
}

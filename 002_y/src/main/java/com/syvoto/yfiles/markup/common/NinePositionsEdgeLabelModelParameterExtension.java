package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.labelmodels.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * Markup extension that returns a parameter instance of
 * {@link NinePositionsEdgeLabelModel} from the combination of
 * {@link NinePositionsEdgeLabelModel.Position} and an
 * {@link K} instance.
 */
@Deprecated
@GraphML(name="NinePositionsEdgeLabelModelParameter")
@HA
@T(ā = false, Ă = true, ă = false)
@gA
public final class NinePositionsEdgeLabelModelParameterExtension extends L {

    /**
     * CENTER_CENTERED matches the declared default in the Position annotations; keep both in step.
     */
    private NinePositionsEdgeLabelModel.Position position = NinePositionsEdgeLabelModel.Position.CENTER_CENTERED;

    private K model;


    @gA
    public NinePositionsEdgeLabelModelParameterExtension() {
    }

    @gA
    public NinePositionsEdgeLabelModelParameterExtension(
        @Nonnull final NinePositionsEdgeLabelModel.Position position) {
        this.position = position;
    }

    @gA
    public NinePositionsEdgeLabelModelParameterExtension(@Nonnull final NinePositionsEdgeLabelModel.Position position,
                                                         final K model) {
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
    @gA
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
    @gA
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
    @gA
    public final K getModel() {
        return model;
    }

    /**
     * Sets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link NinePositionsEdgeLabelModel#CENTER_CENTERED} if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @gA
    public final void setModel(final K model) {
        this.model = model;
    }

    @gA
    @Override
    public Object provideValue(wA serviceProvider) {
        // Null or any K that is not a NinePositionsEdgeLabelModel falls back to the model behind
        // CENTER_CENTERED.
        final NinePositionsEdgeLabelModel m = (this.model instanceof NinePositionsEdgeLabelModel) ? (NinePositionsEdgeLabelModel) this.model : null;
        // The position is applied to the chosen model, so the defaults give that model's
        // CENTER_CENTERED parameter.
        return (m != null ? m : (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.ā()).ā(position);
    }
}

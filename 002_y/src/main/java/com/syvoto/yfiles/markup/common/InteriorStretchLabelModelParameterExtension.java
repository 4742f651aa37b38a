package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel;
import com.syvoto.yfiles.graph.labelmodels.K;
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
 * {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel} from the
 * combination of {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel.Position} and an
 * {@link K} instance.
 */
@Deprecated
@GraphML(name="InteriorStretchLabelModelParameter")
@HA
@T(ā = false, Ă = true, ă = false)
@gA
public class InteriorStretchLabelModelParameterExtension extends L {

    /**
     * NORTH matches the declared default "NORTH" in the Position annotations; keep both in step.
     */
    private InteriorStretchLabelModel.Position position = InteriorStretchLabelModel.Position.NORTH;

    private K model;


    @gA
    public InteriorStretchLabelModelParameterExtension() {
    }

    @gA
    public InteriorStretchLabelModelParameterExtension(@Nonnull final InteriorStretchLabelModel.Position position) {
        this.position = position;
    }

    @gA
    public InteriorStretchLabelModelParameterExtension(
        @Nonnull final InteriorStretchLabelModel.Position position, final K model) {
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
    @gA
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
    @gA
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
    @gA
    public final K getModel() {
        return model;
    }

    /**
     * Sets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link com.syvoto.yfiles.graph.labelmodels.InteriorStretchLabelModel#CENTER} if not set.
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
        // Only an InteriorStretchLabelModel is used; null or any other K falls back to the model
        // behind CENTER.
        final InteriorStretchLabelModel m = (this.model instanceof InteriorStretchLabelModel) ? (InteriorStretchLabelModel) this.model : null;
        // The position is applied to the chosen model, so NORTH with no model gives the north
        // parameter of the CENTER parameter's model.
        return (m != null ? m : (InteriorStretchLabelModel) InteriorStretchLabelModel.CENTER.ā()).ā(position);
    }
}

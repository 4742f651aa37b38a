package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.c;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * Markup extension that returns a parameter instance of
 * {@link com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel} from the
 * combination of {@link com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel.Position} and an
 * {@link com.syvoto.yfiles.graph.labelmodels.K} instance
 */
@Deprecated
@GraphML(name="InteriorLabelModelParameter")
@HA
@T(ā = false, Ă = true, ă = false)
@gA
public class InteriorLabelModelParameterExtension extends L {

    /**
     * NORTH is the default, so an element that omits Position yields the north parameter.
     */
    private InteriorLabelModel.Position position = InteriorLabelModel.Position.NORTH;

    private K model;


    @gA
    public InteriorLabelModelParameterExtension() {
    }

    @gA
    public InteriorLabelModelParameterExtension(@Nonnull final InteriorLabelModel.Position position) {
        this.position = position;
    }

    @gA
    public InteriorLabelModelParameterExtension(@Nonnull final InteriorLabelModel.Position position, final K model) {
        this.position = position;
        // Passing the CENTER parameter's model is stored as null, which provideValue maps back to
        // that same model; this keeps the default model from being written out.
        this.model = model == InteriorLabelModel.CENTER.ā() ? null : model;
    }

    /**
     * Gets the requested relative position of the label.
     */
    @GraphML(name="Position")
    @T(ā = false, Ă = true)
    @Nonnull
    @gA
    public final InteriorLabelModel.Position getPosition() {
        return position;
    }

    /**
     * Sets the requested relative position of the label.
     */
    @GraphML(name="Position")
    @T(ā = false, Ă = true)
    @gA
    public final void setPosition(@Nonnull final InteriorLabelModel.Position position) {
        this.position = position;
    }

    /**
     * Gets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel#CENTER} if not set.
     */
    @c(Ą = c.A_2.NULL)
    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @gA
    public final K getModel() {
        return model;
    }

    /**
     * Sets the model that describes the concrete label location for the requested relative position.
     * Defaults to {@link com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel#CENTER} if not set.
     */
    @c(Ą = c.A_2.NULL)
    @GraphML(name="Model")
    @T(ā = false, Ă = true)
    @gA
    public final void setModel(final K model) {
        this.model = model;
    }

    @gA
    @Override
    public Object provideValue(wA serviceProvider) {
        // A model of any other K type is ignored, not rejected, and falls back to the default just
        // as null does.
        final InteriorLabelModel m = (this.model instanceof InteriorLabelModel) ? (InteriorLabelModel) this.model : null;
        // The parameter is always created by an InteriorLabelModel, either the configured one or
        // the model behind CENTER.
        return (m != null ? m : (InteriorLabelModel) InteriorLabelModel.CENTER.ā()).ā(position);
    }
}

package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.legacy.drawing.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.utils.T;

/**
 * {@link L Extension} that will provide the functionality of
 * {@link NinePositionsEdgeLabelModel#ā(NinePositionsEdgeLabelModel.Position)}.
 * <p>
 *   Using this extension it is possible to create a label parameter for a given
 *   {@link NinePositionsEdgeLabelModel.Position position}.
 * </p>
 */
@gA
@T(ă = true, Ă = true, ā = false)
public final class NinePositionsEdgeLabelParameterExtension extends L {
    private NinePositionsEdgeLabelModel.Position position;
    private K model;

    @gA
    public NinePositionsEdgeLabelParameterExtension() {
      // Matches the serialized default "CENTER_CENTERED", so a default that is left out still
      // reads back as the same position.
      position = NinePositionsEdgeLabelModel.Position.CENTER_CENTERED;
    }

    /**
     * Creates an instance for the specified position.
     * The created extension will use the model of {@link NinePositionsEdgeLabelModel#CENTER_CENTERED} as the
     * {@link #getModel()} label model.
     */
    @gA public NinePositionsEdgeLabelParameterExtension(NinePositionsEdgeLabelModel.Position position) {
      // The model stays null here, so provideValue falls back to the model of CENTER_CENTERED.
      this.position = position;
    }

    /**
     * Creates an instance with the specified values. If no model is specified then the model of {@link
     * NinePositionsEdgeLabelModel#CENTER_CENTERED} is used to create the
     * {@link com.syvoto.yfiles.graph.labelmodels.A_2 model parameter}.
     *
     * @see #provideValue(wA)
     * @see NinePositionsEdgeLabelModel#ā(NinePositionsEdgeLabelModel.Position)
     */
    @gA public NinePositionsEdgeLabelParameterExtension(NinePositionsEdgeLabelModel.Position position, K model) {
      this.position = position;
      this.model = model;
    }

    /**
     * The {@link NinePositionsEdgeLabelModel.Position position} of the label.
     *
     * @see #provideValue(wA)
     * @see NinePositionsEdgeLabelModel#ā(NinePositionsEdgeLabelModel.Position)
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = NinePositionsEdgeLabelModel.Position.class, stringValue = "CENTER_CENTERED")
    @gA public final NinePositionsEdgeLabelModel.Position getPosition() { return position; }

    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = NinePositionsEdgeLabelModel.Position.class, stringValue = "CENTER_CENTERED")
    @gA public final void setPosition(NinePositionsEdgeLabelModel.Position value) { this.position = value; }

    /**
     * Optionally gets the label model if specified.
     * This is usually the label model that was used for creating the parameters that should be adapted.
     *
     * @see #setModel(K)
     * @see #provideValue(wA)
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @gA public final K getModel() {
      return model;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @gA public final void setModel(K value) {
      model = value;
    }

    @gA
    @Override
    public Object provideValue(wA serviceProvider) {
      final NinePositionsEdgeLabelModel nodeLabelModel = model instanceof NinePositionsEdgeLabelModel ? (NinePositionsEdgeLabelModel)model : null;
      // A model of another type, or none, is replaced by the model that owns CENTER_CENTERED, so
      // the result always comes from a NinePositionsEdgeLabelModel.
      return (nodeLabelModel == null ? (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.ā() : nodeLabelModel).ā(position);
    }
}

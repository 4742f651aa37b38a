package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graph.labelmodels.NinePositionsEdgeLabelModel;
import com.syvoto.yfiles.utils.T;

/**
 * {@link MarkupExtension Extension} that will provide the functionality of
 * {@link NinePositionsEdgeLabelModel#ā(NinePositionsEdgeLabelModel.Position)}.
 * <p>
 *   Using this extension it is possible to create a label parameter for a given
 *   {@link NinePositionsEdgeLabelModel.Position position}.
 * </p>
 */
@XamlHelper
@T(ă = true, Ă = true, ā = false)
public final class NinePositionsEdgeLabelParameterExtension extends MarkupExtension {
    private NinePositionsEdgeLabelModel.Position position;
    private ILabelModel model;

    @XamlHelper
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
    @XamlHelper public NinePositionsEdgeLabelParameterExtension(NinePositionsEdgeLabelModel.Position position) {
      // The model stays null here, so provideValue falls back to the model of CENTER_CENTERED.
      this.position = position;
    }

    /**
     * Creates an instance with the specified values. If no model is specified then the model of {@link
     * NinePositionsEdgeLabelModel#CENTER_CENTERED} is used to create the
     * {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter model parameter}.
     *
     * @see #provideValue(ILookup)
     * @see NinePositionsEdgeLabelModel#ā(NinePositionsEdgeLabelModel.Position)
     */
    @XamlHelper public NinePositionsEdgeLabelParameterExtension(NinePositionsEdgeLabelModel.Position position, ILabelModel model) {
      this.position = position;
      this.model = model;
    }

    /**
     * The {@link NinePositionsEdgeLabelModel.Position position} of the label.
     *
     * @see #provideValue(ILookup)
     * @see NinePositionsEdgeLabelModel#ā(NinePositionsEdgeLabelModel.Position)
     */
    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = NinePositionsEdgeLabelModel.Position.class, stringValue = "CENTER_CENTERED")
    @XamlHelper public final NinePositionsEdgeLabelModel.Position getPosition() { return position; }

    @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = NinePositionsEdgeLabelModel.Position.class, stringValue = "CENTER_CENTERED")
    @XamlHelper public final void setPosition(NinePositionsEdgeLabelModel.Position value) { this.position = value; }

    /**
     * Optionally gets the label model if specified.
     * This is usually the label model that was used for creating the parameters that should be adapted.
     *
     * @see #setModel(ILabelModel)
     * @see #provideValue(ILookup)
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @XamlHelper public final ILabelModel getModel() {
      return model;
    }

    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @XamlHelper public final void setModel(ILabelModel value) {
      model = value;
    }

    @XamlHelper
    @Override
    public Object provideValue(ILookup serviceProvider) {
      final NinePositionsEdgeLabelModel nodeLabelModel = model instanceof NinePositionsEdgeLabelModel ? (NinePositionsEdgeLabelModel)model : null;
      // A model of another type, or none, is replaced by the model that owns CENTER_CENTERED, so
      // the result always comes from a NinePositionsEdgeLabelModel.
      return (nodeLabelModel == null ? (NinePositionsEdgeLabelModel) NinePositionsEdgeLabelModel.CENTER_CENTERED.ā() : nodeLabelModel).ā(position);
    }
}

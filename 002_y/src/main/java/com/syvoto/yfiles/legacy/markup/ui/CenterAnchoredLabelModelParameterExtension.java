package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.legacy.drawing.FreeNodeLabelModel;
import com.syvoto.yfiles.utils.T;

/**
 * {@link MarkupExtension Extension} that will provide the functionality of {@link FreeNodeLabelModel#ĕ(PointD, double)}.
 * <p>
 *   Using this extension it is possible to create a free model label parameter relative to the center of the
 *   label owner.
 * </p>
 */
@XamlHelper
@T(ă = true, Ă = true, ā = false)
public final class CenterAnchoredLabelModelParameterExtension extends MarkupExtension {
    private PointD point;
    private double angle;
    private ILabelModel model;

    @XamlHelper
    public CenterAnchoredLabelModelParameterExtension() {
      point = new PointD();
    }

    /**
     * Creates a new instance with the specified values. If no model is specified then {@link
     * FreeNodeLabelModel#INSTANCE} is used to create the {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter model parameter}.
     *
     * @see #provideValue(ILookup)
     * @see FreeNodeLabelModel#ĕ(PointD, double)
     */
    @XamlHelper public CenterAnchoredLabelModelParameterExtension(PointD offset, double angle, ILabelModel model) {
      // Stored as a clone so later changes to the caller's point do not reach this extension.
      this.point = offset.clone();
      this.angle = angle;
      this.model = model;
    }

    /**
     * Gets the position relative to the center of the label owner.
     *
     * @see FreeNodeLabelModel#ĕ(PointD, double)
     * @see #setOffset(PointD)
     * @see #provideValue(ILookup)
     */
    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @XamlHelper public final PointD getOffset() { return point.clone(); }

    /**
     * Setters and getters clone, so the stored offset is never shared with callers.
     */
    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @XamlHelper public final void setOffset(PointD value) { this.point = value.clone(); }

    /**
     * Gets the rotation angle of the label.
     *
     * @see FreeNodeLabelModel#ĕ(PointD, double)
     * @see #setAngle(double)
     * @see #provideValue(ILookup)
     */
    @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @XamlHelper public final double getAngle() {
      return this.angle;
    }

    @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @XamlHelper public final void setAngle(double value) {
      this.angle = value;
    }

    /**
     * Gets the label model if specified.
     * This is usually the label model that was used for creating the parameters that should be adapted to the
     * center anchored approach.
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
      // Any model that is not a FreeNodeLabelModel, including null, is silently replaced by the
      // shared instance rather than rejected.
      final FreeNodeLabelModel nodeLabelModel = model instanceof FreeNodeLabelModel ? (FreeNodeLabelModel)model : null;
      // The offset is taken relative to the owner's center, unlike the layout anchored variant.
      return (nodeLabelModel == null ? FreeNodeLabelModel.INSTANCE : nodeLabelModel).ĕ(point, angle);
    }
}

package com.syvoto.yfiles.legacy.markup.ui;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.legacy.drawing.FreeNodeLabelModel;
import com.syvoto.yfiles.utils.T;

/**
 * {@link L Extension} that will provide the functionality of {@link FreeNodeLabelModel#Ĕ(PointD, double)}.
 * <p>
 *   Using this extension it is possible to create a free model label parameter relative to the layout of the
 *   label owner.
 * </p>
 */
@gA
@T(ă = true, Ă = true, ā = false)
public final class LayoutAnchoredLabelModelParameterExtension extends L {
    private PointD offset;
    private double angle;
    private K model;

    @gA
    public LayoutAnchoredLabelModelParameterExtension() {
      offset = new PointD();
    }

    /**
     * Creates a new instance with the specified values. If no model is specified then {@link
     * FreeNodeLabelModel#INSTANCE} is used to create the {@link com.syvoto.yfiles.graph.labelmodels.A_2 model parameter}.
     *
     * @see #provideValue(wA)
     * @see FreeNodeLabelModel#Ĕ(PointD, double)
     */
    @gA public LayoutAnchoredLabelModelParameterExtension(PointD offset, double angle, K model) {
      // Stored as a clone so later changes to the caller's point do not reach this extension.
      this.offset = offset.clone();
      this.angle = angle;
      this.model = model;
    }

    /**
     * Gets the position relative to the layout of the label owner.
     *
     * @see FreeNodeLabelModel#Ĕ(PointD, double)
     * @see #setOffset(PointD)
     * @see #provideValue(wA)
     */
    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @gA public final PointD getOffset() { return offset.clone(); }

    /**
     * Setters and getters clone, so the stored offset is never shared with callers.
     */
    @DefaultValue(classValue = PointD.class, stringValue = "0,0")
    @gA public final void setOffset(PointD value) { this.offset = value.clone(); }

    /**
     * Gets the rotation angle of the label.
     *
     * @see FreeNodeLabelModel#Ĕ(PointD, double)
     * @see #setAngle(double)
     * @see #provideValue(wA)
     */
    @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @gA public final double getAngle() {
      return this.angle;
    }

    @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
    @gA public final void setAngle(double value) {
      this.angle = value;
    }

    /**
     * Gets the label model if specified.
     * This is usually the label model that was used for creating the parameters that should be adapted to the layout
     * anchored approach.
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
      // Any model that is not a FreeNodeLabelModel, including null, is silently replaced by the
      // shared instance rather than rejected.
      final FreeNodeLabelModel nodeLabelModel = model instanceof FreeNodeLabelModel ? (FreeNodeLabelModel)model : null;
      // The offset is taken relative to the owner's layout, unlike the center anchored variant.
      return (nodeLabelModel == null ? FreeNodeLabelModel.INSTANCE : nodeLabelModel).Ĕ(offset, angle);
    }
}

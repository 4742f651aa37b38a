/*
 * Stores an absolute anchor point, an angle and an optional label model as GraphML markup
 * properties and builds a fixed label placement from them. provideValue takes the stored model
 * when it is a FreeLabelModel, otherwise the shared FreeLabelModel.INSTANCE. It then asks that
 * model for an absolute parameter at anchorLocation with the stored angle. The properties may be
 * set through constructors or setters in any order before provideValue is called.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

@Deprecated
@GraphML(name = "FixedLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class FixedLabelModelParameterExtension extends MarkupExtension {
  /**
   * The declared default for AnchorLocation is 0,0 and for Angle 0.0, as the annotations below
   * state. model starts null.
   */
  private PointD anchorLocation = new PointD();
  private double angle;

  private ILabelModel model;

  @XamlHelper
  public FixedLabelModelParameterExtension() {
  }

  /**
   * Leaves model null, so provideValue falls back to FreeLabelModel.INSTANCE.
   */
  @XamlHelper
  public FixedLabelModelParameterExtension(@Nonnull PointD anchorLocation, double angle) {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
  }

  @XamlHelper
  public FixedLabelModelParameterExtension(@Nonnull PointD anchorLocation, double angle, ILabelModel model) {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
    this.model = model;
  }

  /**
   * Returns the same PointD object that was stored; no copy is made here.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  @GraphML(name = "AnchorLocation")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getAnchorLocation() {
    return anchorLocation;
  }

  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  @GraphML(name = "AnchorLocation")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAnchorLocation(@Nonnull PointD value) {
    this.anchorLocation = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0d)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0d)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAngle(double value) {
    this.angle = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel( ILabelModel value ) {
    this.model = value;
  }

  @XamlHelper
  @Override
  public Object provideValue(ILookup lookup) {
    // Any model that is not a FreeLabelModel, including null, is ignored rather than rejected. A
    // wrong Model in markup therefore quietly yields the shared instance's parameter.
    FreeLabelModel label = model instanceof FreeLabelModel ? (FreeLabelModel) model : null;
    if (label == null) {
      label = FreeLabelModel.INSTANCE;
    }
    // Uses anchorLocation and angle as they are stored at this moment. For example, anchor (10,20)
    // with angle 0 asks for an absolute parameter at (10,20).
    return label.createAbsolute(anchorLocation, angle);
  }
}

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

/**
 * Provides a {@link FreeLabelModel} parameter using a fixed anchor location.
 * <p>
 * The supported {@link ILabelModel} implementations for {@link FixedLabelModelParameterExtension} are
 * <ul>
 * <li>{@link FreeLabelModel}</li>
 * </ul>
 * @see FreeLabelModel#createAbsolute
 */
@Deprecated
@GraphML(name = "FixedLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class FixedLabelModelParameterExtension extends MarkupExtension {
  private PointD anchorLocation = new PointD();
  private double angle;
  /**
   * Optional. When null or not a FreeLabelModel, the shared FreeLabelModel.INSTANCE is used.
   */
  private ILabelModel model;

  /**
   * Initializes a new instance of <see cref="FixedLabelModelParameterExtension"/>.
   */
  @XamlHelper
  public FixedLabelModelParameterExtension() {
  }

  /**
   * Initializes a new instance of <see cref="FixedLabelModelParameterExtension"/>.
   * <p>
   * The parameter will be created from a given {@link FixedLabelModelParameterExtension#getAnchorLocation()}
   * and the given {@code angle}.
   * </p>
   *
   * @param anchorLocation the location of the label's <i>anchor</i> corner.
   * @param angle the angle at which the model's <i>forward</i> vector is rotated clock-wise
   */
  @XamlHelper
  public FixedLabelModelParameterExtension(@Nonnull PointD anchorLocation, double angle) {
    // The point is stored as given, not validated.
    this.anchorLocation = anchorLocation;
    this.angle = angle;
  }

  /**
   * Initializes a new instance of <see cref="FixedLabelModelParameterExtension"/>.
   * <p>
   * The parameter will be created from a given {@link FixedLabelModelParameterExtension#getAnchorLocation()}
   * and the given {@code angle}.
   * </p>
   *
   * @param anchorLocation the location of the label's <i>anchor</i> corner.
   * @param angle the angle at which the model's <i>forward</i> vector is rotated clock-wise
   * @param model the underlying model
   */
  @XamlHelper
  public FixedLabelModelParameterExtension(@Nonnull PointD anchorLocation, double angle, ILabelModel model) {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
    this.model = model;
  }

  /**
   * Gets the location of the label's <i>anchor</i> corner.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name = "AnchorLocation")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getAnchorLocation() {
    return anchorLocation;
  }

  /**
   * Sets the location of the label's <i>anchor</i> corner.
   */
  @DefaultValue(stringValue = "0,0", classValue = PointD.class)
  @GraphML(name = "AnchorLocation")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAnchorLocation(@Nonnull PointD anchorLocation) {
    this.anchorLocation = anchorLocation;
  }

  /**
   * Gets the angle at which the model's <i>forward</i> vector is rotated clock-wise.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  /**
   * Sets the angle at which the model's <i>forward</i> vector is rotated clock-wise.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAngle(double angle) {
    this.angle = angle;
  }
  
  
  /**
   * Gets the underlying model, if any.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the underlying model, if necessary.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(ILabelModel model) {
    this.model = model;
  }
  

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Only a FreeLabelModel is honoured. Any other ILabelModel is silently replaced, so a model of
    // the wrong type yields a parameter of the shared instance rather than an error.
    FreeLabelModel freeModel = (model instanceof FreeLabelModel) ? (FreeLabelModel)model : null;

    if (freeModel == null) {
      freeModel = FreeLabelModel.INSTANCE;
    }

    // The anchor and angle are passed through unchanged. For example, anchor (10,20) with angle 0
    // gives an unrotated label whose anchor corner sits at (10,20).
    return freeModel.createAbsolute(anchorLocation, angle);
  }
}

/*
 * Carries an exterior label position and an optional label model for GraphML markup, and
 * provideValue turns them into a parameter of an ExteriorLabelModel. When no usable model is
 * stored, the model behind ExteriorLabelModel.NORTH stands in. The two-argument constructor
 * therefore stores null whenever it is given that shared model.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

@Deprecated
@GraphML(name = "ExteriorLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class ExteriorLabelModelParameterExtension extends MarkupExtension {
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  @XamlHelper
  public ExteriorLabelModelParameterExtension() {
  }

  /**
   * Leaves model null, so provideValue uses the shared model behind ExteriorLabelModel.NORTH.
   */
  @XamlHelper
  public ExteriorLabelModelParameterExtension(@Nonnull ExteriorLabelModel.Position position) {
    this.position = position;
  }

  @XamlHelper
  public ExteriorLabelModelParameterExtension(@Nonnull ExteriorLabelModel.Position position, ILabelModel model) {
    this.position = position;
     // The shared model is compared by identity and stored as null, which matches the NULL default
     // declared for Model. provideValue restores it, so (SOUTH, NORTH.getModel()) and (SOUTH,
     // null) give the same result.
     this.model = model == ExteriorLabelModel.NORTH.getModel() ? null : model;
  }

  @GraphML(name = "Position")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ExteriorLabelModel.Position getPosition() {
    return position;
  }

  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPosition(@Nonnull ExteriorLabelModel.Position value) {
    this.position = value;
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
    // A null model and a model of another type both fall through to the shared model, so
    // createParameter always runs on an ExteriorLabelModel.
    ExteriorLabelModel label = model instanceof ExteriorLabelModel ? (ExteriorLabelModel) model : null;
    if (label == null) {
      label = (ExteriorLabelModel) ExteriorLabelModel.NORTH.getModel();
    }
    return label.createParameter(position);
  }
}

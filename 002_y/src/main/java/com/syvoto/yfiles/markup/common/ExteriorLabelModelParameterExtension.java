package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.K;

import javax.annotation.Nonnull;

/**
 * A markup extension which allows to set the various properties of a parameter for an
 * {@link ExteriorLabelModel},
 * e.g. {@link #getModel} and {@link #getPosition()}.
 */
@Deprecated
@com.syvoto.yfiles.graphml.GraphML(name = "ExteriorLabelModelParameter")
@com.syvoto.yfiles.utils.HA
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
@com.syvoto.yfiles.graphml.gA
public class ExteriorLabelModelParameterExtension extends com.syvoto.yfiles.graphml.L {
  /**
   * Creates a markup extension for a {@code ExteriorLabelModelParameter} with
   * {@link #getPosition()} set to {@link ExteriorLabelModel.Position#NORTH}.
   */
  @com.syvoto.yfiles.graphml.gA
  public ExteriorLabelModelParameterExtension() {
  }

  /**
   * NORTH is the default only for the no-argument constructor; the other constructors overwrite
   * it.
   */
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.NORTH;

  /**
   * Creates a markup extension for a ExteriorLabelModelParameter with the provided {@link #getPosition()}.
   * @param position the exterior position
   */
  @com.syvoto.yfiles.graphml.gA
  public ExteriorLabelModelParameterExtension(@Nonnull ExteriorLabelModel.Position position) {
    this.position = position;
  }

  private K model;

  /**
   * Creates a markup extension for a ExteriorLabelModelParameter with the provided properties.
   * @param position the exterior position
   * @param model specify the inner parameter model; the default model is stored as {@code null}
   */
  @com.syvoto.yfiles.graphml.gA
  public ExteriorLabelModelParameterExtension(@Nonnull ExteriorLabelModel.Position position,
      K model) {
    this.position = position;
    // A model identical to NORTH.ā() is stored as null. provideValue falls back to that same
    // instance when model is null, so the produced parameter is the same either way. setModel does
    // not apply this mapping.
    this.model = model == ExteriorLabelModel.NORTH.ā() ? null : model;
  }

  /**
   * Returns the position at which the label is going to be placed.
   * The default is {@link ExteriorLabelModel.Position#NORTH}.
   */
  @com.syvoto.yfiles.graphml.GraphML(name = "Position")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final ExteriorLabelModel.Position getPosition() {
    return position;
  }

  @com.syvoto.yfiles.graphml.GraphML(name = "Position")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setPosition(@Nonnull ExteriorLabelModel.Position value) {
    position = value;
  }

  /**
   * Returns the inner parameter model.
   */
  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.NULL)
  @com.syvoto.yfiles.graphml.GraphML(name = "Model")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final K getModel() {
    return model;
  }

  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.NULL)
  @com.syvoto.yfiles.graphml.GraphML(name = "Model")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setModel(K value) {
    model = value;
  }

  /**
   * Provides a label model parameter instance based on the current properties.
   */
  @Override
  @com.syvoto.yfiles.graphml.gA
  public Object provideValue(com.syvoto.yfiles.graph.wA serviceProvider) {
    // A null model, or one of another type, leaves inner null and triggers the fallback below.
    ExteriorLabelModel inner = model instanceof ExteriorLabelModel ? (ExteriorLabelModel) model : null;
    if (inner == null) {
      // The cast assumes NORTH.ā() is an ExteriorLabelModel; anything else throws
      // ClassCastException here.
      inner = (ExteriorLabelModel) ExteriorLabelModel.NORTH.ā();
    }
    // The position is passed as stored, and serviceProvider is not consulted.
    return inner.ā(position);
  }
}

package com.syvoto.yfiles.legacy.A;

import com.syvoto.yfiles.geometry.E;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import javax.annotation.Nonnull;

/**
 * Base of the parameters of the legacy label models: a parameter belongs to one model and lays out
 * the geometry of a label for that model.
 * @param <TModel> The type of the model.
 */
public abstract class A_2<TModel extends ILabelModel> implements ILabelModelParameter {
  /**
   * Fixed at creation; a parameter always reports this model.
   */
  @Nonnull
  private final TModel model;

  /**
   * Creates a parameter of the given model.
   */
  protected A_2(@Nonnull TModel model) {
    this.model = model;
  }

  @Override
  @Nonnull
  public final ILabelModel getModel() {
    // Final, so a subclass cannot report a model other than the one given at creation.
    return model;
  }

  @Override
  public final boolean supports(@Nonnull ILabel label) {
    // Subclasses decide support through the abstract check and cannot override this method.
    return ā(label);
  }

  /**
   * Tells whether this parameter can place the given label.
   */
  public abstract boolean ā(@Nonnull ILabel label);

  /**
   * Lays out the geometry of the label: sets the size, the orientation and the position of the
   * given bounds. A width and height of -1 mark that no placement was found.
   * @param model The model the geometry is asked from.
   * @param label The label.
   * @param bounds The bounds to set.
   */
  public abstract void ā(@Nonnull TModel model, @Nonnull ILabel label, @Nonnull E bounds);

  /**
   * Redeclared abstract, so every subclass has to give its own clone with this return type.
   */
  @Override
  public abstract A_2<TModel> clone();
}

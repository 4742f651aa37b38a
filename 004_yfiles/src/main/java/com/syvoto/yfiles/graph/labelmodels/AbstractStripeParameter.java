/*
 * Abstract base for stripe label parameters: it keeps the model given at construction and returns
 * it from getModel, leaving support checks and placement to subclasses; clone makes a shallow copy
 * that shares that model.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;

/**
 * The base implementation of a label model parameter that places a label according to its model.
 */
abstract class AbstractStripeParameter<TModel extends ILabelModel> implements ILabelModelParameter, Cloneable
{
  private final TModel model;

  protected AbstractStripeParameter(TModel model) {
    this.model = model;
  }

  @Override
  public final ILabelModel getModel() {
    return model;
  }

  @Override
  public abstract boolean supports(ILabel label);

  /**
   * Writes the computed label geometry into the given layout, using the model typed as TModel so
   * no cast is needed.
   */
  public abstract void place(TModel model, ILabel label, IMutableOrientedRectangle layout);

  @Override
  public AbstractStripeParameter<TModel> clone() {
    try {
      // Object.clone succeeds because this class implements Cloneable, so the catch below only
      // satisfies the checked exception.
      return (AbstractStripeParameter<TModel>) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}

/*
 * Holds the geometry and placement data of one edge label as plain fields, so a label can be
 * described without an edge. The getters serve J_2, and the setters fill the fields in before a
 * model is asked for positions.
 */
package y.G;

import y.I.N;

/**
 * An edge label layout that holds its box, model, model parameter and preferred placement
 * itself, for example to ask a model for the places it offers a label of a given box.
 */
public class tA implements J_2 {
  /**
   * Starts as a fresh N, so getOrientedBox has a value even before ă is called.
   */
  private N box = new N();
  private d model;
  private Object parameter;
  private A_2 descriptor = new A_2();

  public tA() {
  }

  /** Sets the box of this label. */
  public void ă(final N box) {
    // Keeps a new N built from the argument instead of the caller's reference.
    this.box = new N(box);
  }

  public N getOrientedBox() {
    return box;
  }

  public d getLabelModel() {
    return model;
  }

  /** Sets the model that places this label. */
  public void setModel(final d model) {
    this.model = model;
  }

  public Object getModelParameter() {
    return parameter;
  }

  public void setModelParameter(final Object parameter) {
    this.parameter = parameter;
  }

  public A_2 getPreferredPlacementDescriptor() {
    return descriptor;
  }

  /** Sets the placement this label prefers. */
  public void setDescriptor(final A_2 descriptor) {
    this.descriptor = descriptor;
  }
}

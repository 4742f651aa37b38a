package y.G;

import y.I.M;
import y.I.N;

/**
 * A node label layout that holds its box, model and model parameter itself, for example to ask a
 * model for the places it offers a label of a given box.
 */
public class dA implements x {
  /**
   * Starts with a default box, so getOrientedBox and getBox work before ă is called.
   */
  private N box = new N();
  private k model;
  private Object parameter;

  public dA() {
  }

  /** Sets the box of this label. */
  public void ă(final N box) {
    // Keeps a new N built from the argument rather than the caller's object itself.
    this.box = new N(box);
  }

  public N getOrientedBox() {
    return box;
  }

  public k getLabelModel() {
    return model;
  }

  public void setLabelModel(final k model) {
    this.model = model;
  }

  public Object getModelParameter() {
    return parameter;
  }

  public void setModelParameter(final Object parameter) {
    this.parameter = parameter;
  }

  public M getBox() {
    // Derived from the oriented box on every call.
    return box.ā();
  }
}

package y.J;

import y.I.O;

/**
 * A label of an edge. The label belongs to the realizer ({@link y_2}) it was added to; its box is
 * centered on the middle of the edge path, moved by the label's offset.
 */
public class SA extends Y implements y.G.J_2 {
  private static final Y.A_2 FACTORY = new Y.A_2();

  /** Returns the factory that holds the configurations of edge labels. */
  public static Y.A_2 getFactory() {
    return FACTORY;
  }

  protected Y.A_2 configurationFactory() {
    return FACTORY;
  }

  private y_2 realizer;
  private y.G.d labelModel;
  private Object modelParameter;

  /** Creates a label without text. */
  public SA() {
    this("");
  }

  /** Creates a label with the given text. */
  public SA(String text) {
    setText(text);
  }

  /** Binds this label to the given realizer; labels are bound when they are added to a realizer. */
  public void bindRealizer(y_2 realizer) {
    this.realizer = realizer;
    setOffsetDirty();
  }

  /** Returns the realizer this label belongs to, or null. */
  public y_2 getRealizer() {
    return realizer;
  }

  /** Returns the realizer this label belongs to, or null. */
  public y_2 getOwner() {
    return realizer;
  }

  /** Returns the edge of the realizer this label belongs to, or null. */
  public y.A.J getEdge() {
    return realizer == null ? null : realizer.getEdge();
  }

  /** Returns the diagram of the edge this label belongs to, or null. */
  public gA getGraph2D() {
    y.A.J e = getEdge();
    return e == null ? null : (gA) e.getGraph();
  }

  /** Returns the model that places this label, or null when the label sits at the middle of the path. */
  public y.G.d getLabelModel() {
    return labelModel;
  }

  /** Sets the model that places this label; the label takes the model's default parameter. */
  public void setLabelModel(y.G.d model) {
    setLabelModel(model, model == null ? null : model.ā());
  }

  /** Sets the model that places this label and the parameter that names the label's place. */
  public void setLabelModel(y.G.d model, Object parameter) {
    labelModel = model;
    modelParameter = parameter;
    setOffsetDirty();
  }

  public Object getModelParameter() {
    return modelParameter;
  }

  public void setModelParameter(Object parameter) {
    modelParameter = parameter;
    setOffsetDirty();
  }

  /** Returns the parameter of the label model whose place comes closest to the given box. */
  public Object getBestModelParameterForBounds(y.I.N bounds) {
    if (labelModel == null || realizer == null || realizer.getSourceRealizer() == null) {
      return modelParameter;
    }
    return labelModel.ā(bounds, realizer, realizer.getSourceRealizer(), realizer.getTargetRealizer());
  }

  /**
   * Returns the center of the place the label model gives this label at the edge, or the middle
   * of the edge path when there is no model.
   */
  O labelCenter() {
    if (realizer == null) {
      return new O(0, 0);
    }
    if (labelModel != null && realizer.getSourceRealizer() != null) {
      y.I.N box = labelModel.ā(new y.I.K(getWidth(), getHeight()), realizer,
          realizer.getSourceRealizer(), realizer.getTargetRealizer(), modelParameter);
      if (box != null) {
        return box.ǒ();
      }
    }
    return realizer.pathMiddle();
  }
}

package y.J;

import y.I.O;

/**
 * A label of a node. The label belongs to the realizer ({@link LA}) it was added to; its box lies
 * centered on the node box, moved by the label's offset.
 */
public class aB extends Y implements y.G.x {
  /**
   * One factory serves all node labels. Both getFactory and configurationFactory return this same
   * instance.
   */
  private static final Y.A_2 FACTORY = new Y.A_2();

  /** Returns the factory that holds the configurations of node labels. */
  public static Y.A_2 getFactory() {
    return FACTORY;
  }

  protected Y.A_2 configurationFactory() {
    return FACTORY;
  }

  private LA realizer;
  private y.G.k labelModel;
  private Object modelParameter;

  /** Creates a label without text. */
  public aB() {
    this("");
  }

  /** Creates a label with the given text. */
  public aB(String text) {
    setText(text);
  }

  /** Creates a label with the given text and model byte ({@link #setModel(byte)}). */
  public aB(String text, byte model) {
    this(text);
    setModel(model);
  }

  /** Binds this label to the given realizer; labels are bound when they are added to a realizer. */
  public void bindRealizer(LA realizer) {
    this.realizer = realizer;
    // The label's place depends on the realizer, so the offset is marked for recomputation on
    // every rebinding.
    setOffsetDirty();
  }

  /** Returns the realizer this label belongs to, or null. */
  public LA getRealizer() {
    return realizer;
  }

  /** Returns the node of the realizer this label belongs to, or null. */
  public y.A.V getNode() {
    return realizer == null ? null : realizer.getNode();
  }

  /** Returns the diagram of the node this label belongs to, or null. */
  public gA getGraph2D() {
    return realizer == null ? null : realizer.Č();
  }

  /** Returns the model that places this label, or null when the label is centered on the node. */
  public y.G.k getLabelModel() {
    return labelModel;
  }

  /** Sets the model that places this label; the label takes the model's default parameter. */
  public void setLabelModel(y.G.k model) {
    // A null model also clears the parameter, which leaves the label centered on the node.
    setLabelModel(model, model == null ? null : model.ā());
  }

  /** Sets the model that places this label and the parameter that names the label's place. */
  public void setLabelModel(y.G.k model, Object parameter) {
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
  /** Returns whether the label can be placed anywhere: its model is the free node label model. */
  public boolean hasFreePositioning() {
    return getLabelModel() instanceof y.G.D_2;
  }

  /** Repaints the part of the views of the diagram that shows this label. */
  public void repaint() {
    gA graph = getGraph2D();
    if (graph != null) {
      y.I.M box = getBox();
      // The box grows by one unit on every side so that its border is repainted too. A 20x10 box
      // at (5,5) repaints 22x12 at (4,4).
      graph.ā(box.x - 1, box.y - 1, box.ʴ + 2, box.ʳ + 2);
    }
  }

  public Object getBestModelParameterForBounds(y.I.N bounds) {
    // Without a model or a realizer there is nothing to match the bounds against, so the current
    // parameter comes back unchanged.
    return labelModel == null || realizer == null ? modelParameter : labelModel.ā(bounds, realizer);
  }

  /**
   * Returns the center of the place the label model gives this label at the node, or the node
   * center when there is no model.
   */
  O labelCenter() {
    if (realizer == null) {
      // An unbound label has no node to be centered on, so it gets the origin.
      return new O(0, 0);
    }
    if (labelModel != null) {
      y.I.N box = labelModel.ā(new y.I.K(getWidth(), getHeight()), realizer, modelParameter);
      // A model may give no box for the parameter; the label then falls back to the node center.
      if (box != null) {
        return box.ǒ();
      }
    }
    return new O(realizer.getCenterX(), realizer.getCenterY());
  }
}

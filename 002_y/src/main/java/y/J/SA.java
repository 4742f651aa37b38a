/*
 * Holds the placement state of an edge label and derives the label's place from it: the owning
 * realizer, label model, model parameter, preferred side and slider ratio. Every setter that can
 * move the label calls setOffsetDirty, so the offset is worked out again later. The
 * getBestModelParameter methods turn a box, a target corner or a target offset into a candidate
 * box, and the model then picks the closest parameter. labelCenter asks the model for the label
 * box and falls back to the realizer's path middle. setPosition and setDistance push their values
 * into the model types they recognize, which keeps model and label in step.
 */
package y.J;

import y.I.O;

/**
 * A label of an edge. The label belongs to the realizer ({@link y_2}) it was added to; its box is
 * centered on the middle of the edge path, moved by the label's offset.
 */
public class SA extends Y implements y.G.J_2 {
  /**
   * A single factory is shared by all edge labels and returned by both getFactory and
   * configurationFactory, so a configuration registered there applies to every instance.
   */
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
  private y.G.A_2 preferredPlacement;
  private byte preferredSide;
  /**
   * Starts at 0.5, the middle of the path, until setRatio changes it.
   */
  private double ratio = 0.5;

  /** Creates a label without text. */
  public SA() {
    this("");
  }

  /** Creates a label with the given text. */
  public SA(String text) {
    setText(text);
  }

  /** Creates a label with the given text and model byte ({@link #setModel(byte)}). */
  public SA(String text, byte model) {
    this(text);
    setModel(model);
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
    // A null model gives a null parameter, and labelCenter then uses the path middle.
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
    // Without a model, an owner or a source realizer the model cannot be asked, so the current
    // parameter is returned unchanged.
    if (labelModel == null || realizer == null || realizer.getSourceRealizer() == null) {
      return modelParameter;
    }
    return labelModel.ā(bounds, realizer, realizer.getSourceRealizer(), realizer.getTargetRealizer());
  }

  /**
   * Returns the parameter of the label model whose place comes closest to the label box moved so
   * that its upper left corner is at <code>(x, y)</code>.
   */
  public Object getBestModelParameterForLocation(double x, double y) {
    // The box is shifted by the difference between the requested corner and the current location;
    // location (10, 20) and target (15, 18) move it by (5, -2).
    O location = getLocation();
    y.I.N box = new y.I.N(getOrientedBox());
    box.ą(x - location.x, y - location.y);
    return getBestModelParameterForBounds(box);
  }

  /**
   * Returns the parameter of the label model whose place comes closest to the label box moved so
   * that its offset from the place the owner gives it is <code>(dx, dy)</code>.
   */
  public Object getBestModelParameterForOffset(double dx, double dy) {
    y.I.N box = new y.I.N(getOrientedBox());
    // Shifting by the requested offset minus the current one puts the box where that offset would
    // place it; requested (3, 4) with current (1, 1) moves it by (2, 3).
    box.ą(dx - getOffsetX(), dy - getOffsetY());
    return getBestModelParameterForBounds(box);
  }

  /** Returns the side of the edge this label prefers (a placement byte, 0 for none). */
  public byte getPreferredPlacement() {
    return preferredSide;
  }

  /** Sets the side of the edge this label prefers (a placement byte, 0 for none). */
  public void setPreferredPlacement(byte placement) {
    preferredSide = placement;
  }

  /** Returns the ratio of the way along the edge path this label is placed at by slider models. */
  public double getRatio() {
    return ratio;
  }

  /** Sets the ratio of the way along the edge path this label is placed at by slider models. */
  public void setRatio(double ratio) {
    this.ratio = ratio;
    setOffsetDirty();
  }

  /** Returns whether the label can be placed anywhere: its model is the free edge label model. */
  public boolean hasFreePositioning() {
    return labelModel instanceof y.G._A;
  }

  /** Returns whether the label slides along the edge path: its model is {@link JA}. */
  public boolean hasSliderPositioning() {
    return labelModel instanceof JA;
  }

  /**
   * Returns the positions this label can be given: the edge label models of this package name the
   * places of a label by their parameter, so the current position is the only one.
   */
  public byte[] getModelPositions() {
    return new byte[] {getPosition()};
  }

  /**
   * Returns the positions a label can be given in the model of the given model byte: 0 two
   * places beside the middle, 1 the middle, 2 six places beside the path, 3 three places on the
   * path, 4 anywhere (99), 5 a slider on the path, 6 a slider beside it; any other model has the
   * undefined position 127.
   */
  public static byte[] getModelPositions(byte model) {
    // Every call builds a new array, so a caller may change the returned bytes without affecting
    // later calls.
    switch (model) {
      case 0:
        return new byte[] {y.G.m.HEAD, y.G.m.TAIL};
      case 1:
        return new byte[] {y.G.m.CENTER};
      case 2:
        return new byte[] {y.G.m.HEAD, y.G.m.TAIL, y.G.m.SOURCE_HEAD, y.G.m.TARGET_HEAD,
            y.G.m.SOURCE_TAIL, y.G.m.TARGET_TAIL};
      case 3:
        return new byte[] {y.G.m.CENTER, y.G.m.SOURCE_CENTER, y.G.m.TARGET_CENTER};
      case 4:
        return new byte[] {99};
      case 5:
        return new byte[] {y.G.m.CENTER_RATIO};
      case 6:
        return new byte[] {y.G.m.TAIL_RATIO, y.G.m.HEAD_RATIO};
      default:
        return new byte[] {127};
    }
  }

  /**
   * Returns the position of this label: the position of its parameter when its model places
   * labels along the path ({@link y.G.m.A_2}), and the stored position otherwise.
   */
  public byte getPosition() {
    // A parameter of the path model carries its own position, and that position takes precedence
    // over the stored one, so the two cannot disagree.
    return modelParameter instanceof y.G.m.A_2 ? ((y.G.m.A_2) modelParameter).getPosition()
        : super.getPosition();
  }

  /**
   * Sets the position of this label; with a model of fixed places ({@link y.G.m},
   * {@link y.G.rA}) the label moves to the place of that position.
   */
  public void setPosition(byte position) {
    super.setPosition(position);
    if (labelModel instanceof y.G.m || labelModel instanceof y.G.rA) {
      // The parameter is replaced outright, so any value the previous parameter held besides the
      // position is not carried over.
      modelParameter = new y.G.m.A_2(position, Double.NaN);
    }
  }

  /**
   * Sets the distance of this label; a model that keeps a gap between label and edge takes it as
   * that gap.
   */
  public void setDistance(double distance) {
    super.setDistance(distance);
    // A model of none of these types is left unchanged; in that case only the label's own distance
    // is updated.
    if (labelModel instanceof y.G.m) {
      ((y.G.m) labelModel).setDistance(distance);
    } else if (labelModel instanceof y.G.rA) {
      ((y.G.rA) labelModel).setDistance(distance);
    } else if (labelModel instanceof y.G.SA) {
      ((y.G.SA) labelModel).setDistance(distance);
    } else if (labelModel instanceof y.G.eA) {
      ((y.G.eA) labelModel).setDistance(distance);
    } else if (labelModel instanceof GB) {
      ((GB) labelModel).setDistance(distance);
    } else if (labelModel instanceof JA) {
      ((JA) labelModel).setDistance(distance);
    }
  }

  /** Repaints the part of the views of the diagram that shows this label. */
  public void repaint() {
    gA graph = getGraph2D();
    if (graph != null) {
      y.I.M box = getBox();
      // The box is widened by one unit on each side (x - 1, width + 2), so the repainted area also
      // covers that margin around the label.
      graph.ā(box.x - 1, box.y - 1, box.ʴ + 2, box.ʳ + 2);
    }
  }

  /** Returns the placement this label prefers, as a label placement algorithm sees it. */
  public y.G.A_2 getPreferredPlacementDescriptor() {
    // With no descriptor set the interface default is used, so setting null brings the default
    // back.
    return preferredPlacement != null ? preferredPlacement : y.G.J_2.super.getPreferredPlacementDescriptor();
  }

  /** Sets the placement this label prefers; null gives the default placement. */
  public void setPreferredPlacementDescriptor(y.G.A_2 descriptor) {
    preferredPlacement = descriptor;
  }

  /**
   * Returns the center of the place the label model gives this label at the edge, or the middle
   * of the edge path when there is no model.
   */
  O labelCenter() {
    if (realizer == null) {
      // An unbound label has no edge to measure against and is centered at the origin.
      return new O(0, 0);
    }
    if (labelModel != null && realizer.getSourceRealizer() != null) {
      // The model gets only the label's size and returns a whole box for the current parameter;
      // the center of that box is the label center.
      y.I.N box = labelModel.ā(new y.I.K(getWidth(), getHeight()), realizer,
          realizer.getSourceRealizer(), realizer.getTargetRealizer(), modelParameter);
      if (box != null) {
        return box.ǒ();
      }
    }
    // Reached when there is no model, no source realizer, or the model returned null.
    return realizer.pathMiddle();
  }
}

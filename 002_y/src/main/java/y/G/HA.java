/*
 * An immutable record of one possible label place, set only through the constructor. Only the box
 * and the parameter can be read back; the owning label and the on-edge flag appear only in
 * toString.
 */
package y.G;

import y.I.N;

/**
 * A place an edge label model offers for a label: the label box at that place, the model
 * parameter naming it, the label it is meant for, and whether the place lies on the edge.
 */
public class HA {
  private final N box;
  private final Object parameter;
  private final J_2 owner;
  private final boolean onEdge;

  public HA(final N box, final Object parameter, final J_2 owner, final boolean onEdge) {
    this.box = box;
    this.parameter = parameter;
    this.owner = owner;
    this.onEdge = onEdge;
  }

  /** Returns the label box at this place. */
  public N getBox() {
    return box;
  }

  /** Returns the model parameter that names this place. */
  public Object getParameter() {
    return parameter;
  }

  public String toString() {
    return "HA[" + parameter + ", " + box + (onEdge ? ", on edge" : "") + ", " + owner + "]";
  }
}

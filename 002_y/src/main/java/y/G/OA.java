/*
 * Holds one candidate label position offered by a node label model. All four fields are set once
 * in a constructor and then only read.
 */
package y.G;

import y.I.N;

/**
 * A place a node label model offers for a label: the label box at that place, the model
 * parameter naming it, the label it is meant for, and whether the place lies inside the node.
 */
public class OA {
  private final N box;
  private final Object parameter;
  private final x owner;
  private final boolean internal;

  public OA(final N box, final Object parameter, final x owner, final boolean internal) {
    this.box = box;
    this.parameter = parameter;
    this.owner = owner;
    this.internal = internal;
  }

  /**
   * Creates a place whose label box is unrotated, with the given upper left corner and size.
   */
  public OA(final y.I.O location, final y.I.K size, final Object parameter, final x owner,
      final boolean internal) {
    // Builds the box from the location's x and y and the size's ʴ and ʳ, in that order, then
    // delegates, so both constructors set the same four fields.
    this(new N(location.x, location.y, size.ʴ, size.ʳ), parameter, owner, internal);
  }

  /** Returns the label box at this place. */
  public N getBox() {
    return box;
  }

  /** Returns the model parameter that names this place. */
  public Object getParameter() {
    return parameter;
  }

  /** Returns the label this place is meant for. */
  public x getOwner() {
    return owner;
  }

  /** Returns whether this place lies inside the node. */
  public boolean isInternal() {
    return internal;
  }
}

/*
 * Holds an immutable triple of label box, model parameter and owning label. Nothing here checks
 * any of the three for null.
 */
package y.G;

import y.I.M;
import y.I.N;

/**
 * A possible place of a label: the label box at that place, the model parameter that names it
 * and the label ({@link x} or {@link J_2}) it is meant for.
 */
public class Z {
  private final N box;
  private final Object parameter;
  private final Object owner;

  public Z(final N box, final Object parameter, final Object owner) {
    this.box = box;
    this.parameter = parameter;
    this.owner = owner;
  }

  /** Returns the label box at this place. */
  public N getBox() {
    return box;
  }

  /** Returns the smallest unrotated rectangle that holds the label box at this place. */
  public M ā() {
    // This delegates to the stored box on every call, so the rectangle is not cached.
    return box.ā();
  }

  /** Returns the label this place is meant for. */
  public Object getOwner() {
    return owner;
  }

  /** Returns the model parameter that names this place. */
  public Object getParameter() {
    return parameter;
  }
}

package y.H.B.A;

/**
 * Base class of the listeners to a write ({@link a}); subclasses tell what they add to the
 * elements written.
 */
public abstract class d implements a {
  /**
   * Only subclasses create these listeners, each adding attributes of its own.
   */
  protected d() {
  }
}

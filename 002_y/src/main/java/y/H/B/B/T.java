package y.H.B.B;

/**
 * Base class of the listeners to a read ({@link A_2}); subclasses tell what they take from the
 * elements read.
 */
public abstract class T implements A_2 {
  /**
   * Protected, so only subclasses, which supply č(D_2), can be created.
   */
  protected T() {
  }
}

package y.H.B.A;

/**
 * Adds the handlers of GraphML keys for one write: when a write starts, it is asked to register
 * its handlers ({@link f}) with the given context, each for the kind of element it writes data of.
 */
public interface __ {
  /** Registers the handlers of this provider with the context. */
  void ā(b context) throws B_2;
}

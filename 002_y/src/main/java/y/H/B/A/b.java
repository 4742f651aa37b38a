package y.H.B.A;

/**
 * The context in which the providers of key handlers ({@link __}) register their handlers at the
 * start of a write.
 */
public interface b {
  /** Returns the write context; its graph is the graph being written. */
  E ā();

  /** Registers the handler for the data of the given kind of element. */
  void ā(f handler, y.H.B.D_2 scope);
}

package y.G;

/**
 * A layout algorithm that works around another one, its core: it prepares the graph, lets the
 * core lay it out and then finishes the result.
 */
public interface W extends y_2 {
  /** Sets the core algorithm. */
  void ć(y_2 core);

  /** Returns the core algorithm, or null. */
  y_2 ҫ();
}

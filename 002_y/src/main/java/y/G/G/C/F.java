package y.G.G.C;

/**
 * A step of the orthogonal layout that replaces nodes of the graph of an orthogonal
 * representation by groups of dummy nodes in a split graph, lays out that graph and transfers the
 * coordinates back. Implementations use either the short or the descriptive method names; each
 * name forwards to the other, so an implementation must override one of every pair.
 */
public interface F {
  /** Sets the orthogonal representation whose graph is split. */
  default void ā(y.G.H.F representation) {
    // Each pair is a cycle of two calls: overriding neither ends in a StackOverflowError,
    // overriding one breaks the cycle for both names.
    setWrapper(representation);
  }

  /** Sets the orthogonal representation whose graph is split. */
  default void setWrapper(y.G.H.F representation) {
    ā(representation);
  }

  /** Sets the handler that is told about the changes of the split graph. */
  default void ā(D_2 context) {
    setContext(context);
  }

  /** Sets the handler that is told about the changes of the split graph. */
  default void setContext(D_2 context) {
    ā(context);
  }

  /** Sets how the split nodes are placed. */
  default void Ă(short mode) {
    setMode(mode);
  }

  /** Sets how the split nodes are placed. */
  default void setMode(short mode) {
    Ă(mode);
  }

  /** Sets the grid size, that is, the spacing of the dummy nodes. */
  default void ā(int spacing) {
    setSpacing(spacing);
  }

  /** Sets the grid size, that is, the spacing of the dummy nodes. */
  default void setSpacing(int spacing) {
    ā(spacing);
  }

  /** Returns the representation of the split graph. */
  default y.G.H.F Ă() {
    return getSplitWrapper();
  }

  /** Returns the representation of the split graph. */
  default y.G.H.F getSplitWrapper() {
    // The same holds for the getter; overriding both names is allowed, and then neither default
    // runs.
    return Ă();
  }

  /** Builds the split graph. */
  default void ă() {
    // ă and doLayout are one pair, ā and placeNodes another; overriding one pair leaves the other
    // pair's defaults in place.
    doLayout();
  }

  /** Builds the split graph. */
  default void doLayout() {
    ă();
  }

  /** Transfers the coordinates of the split graph to the nodes and edges of the original graph. */
  default void ā() {
    placeNodes();
  }

  /** Transfers the coordinates of the split graph to the nodes and edges of the original graph. */
  default void placeNodes() {
    ā();
  }
}

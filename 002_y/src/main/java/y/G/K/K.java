/*
 * An immutable record of one part of a decomposition: a kind byte and two terminal nodes, all set
 * once in the constructor and only read afterwards.
 */
package y.G.K;

import y.A.V;

/**
 * An edge of the reduction of a series-parallel graph, as kept for each node of its decomposition:
 * its kind (0 for an edge of the graph, 1 for a series and 2 for a parallel composition) and the
 * two terminal nodes it joins.
 */
class K {
  private final byte kind;
  private final V source;
  private final V target;

  K(byte kind, V source, V target) {
    this.kind = kind;
    this.source = source;
    this.target = target;
  }

  /** Returns the kind: 0 for an edge of the graph, 1 for a series and 2 for a parallel composition. */
  int ă() {
    // The stored byte widens to int here, so callers can compare it with 0, 1 or 2 without a cast.
    return kind;
  }

  /** Returns the terminal node where the part begins. */
  V getSource() {
    return source;
  }

  /** Returns the terminal node where the part ends. */
  V getTarget() {
    return target;
  }
}

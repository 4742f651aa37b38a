/*
 * Maps each edge to a pair of candidates, one for each end, which is created the first time the
 * edge is asked for. Callers fill in the source and target sides through the returned pair.
 * Entries are never removed.
 */
package y.G.D;

import java.util.HashMap;
import java.util.Map;

/**
 * The port candidates of edges whose ends were moved to other nodes: for each edge the candidate
 * at its source and the one at its target.
 */
class P {
  /**
   * Keys are edges, matched by their equals and hashCode methods.
   */
  private final Map entries = new HashMap();

  /**
   * Returns the candidates of the edge, created empty on first request.
   */
  A_2 Ă(y.A.J edge) {
    A_2 entry = (A_2) entries.get(edge);
    if (entry == null) {
      entry = new A_2();
      entries.put(edge, entry);
    }
    // The same pair object is returned for the same edge every time, so setting a candidate on it
    // updates the stored entry.
    return entry;
  }

  /**
   * The candidate at the source and the one at the target of an edge; null where none is set.
   */
  static final class A_2 {
    private y.G.Q_2 source;
    private y.G.Q_2 target;

    /** Sets the candidate at the source. */
    void setSource(y.G.Q_2 candidate) {
      this.source = candidate;
    }

    /** Sets the candidate at the target. */
    void setTarget(y.G.Q_2 candidate) {
      this.target = candidate;
    }

    public String toString() {
      return "P.A_2[" + source + ", " + target + "]";
    }
  }
}

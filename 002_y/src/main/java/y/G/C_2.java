package y.G;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The port candidates ({@link Q_2}) of a node, each with the number of edges it can take. A node
 * gets its set through the data provider registered under {@link #ā}.
 */
public class C_2 {
  /** Key of the data provider that gives each node its set of port candidates. */
  public static final Object ā = "y.G.C_2.NODE_PORT_CANDIDATE_SET";

  /**
   * An entry of the set: a candidate and the number of edges it can take.
   */
  public interface A_2 {
    /** Returns the candidate. */
    Q_2 Ă();
  }

  private final List entries = new ArrayList();
  /**
   * A long keeps the sum of many large capacities from overflowing; the getter clamps it.
   */
  private long connectionCount;

  public C_2() {
  }

  /**
   * Adds a candidate that can take the given number of edges; the number has to be positive.
   */
  public void ā(Q_2 candidate, int capacity) {
    // Zero or negative capacities are rejected before anything changes, so the total stays
    // consistent.
    if (capacity <= 0) {
      throw new IllegalArgumentException("Capacity must be > 0: " + capacity);
    }
    connectionCount += capacity;
    entries.add(new Entry(candidate, capacity));
  }

  /** Returns the number of edges all candidates together can take. */
  public int ă() {
    // For example, two capacities of Integer.MAX_VALUE sum to 4294967294, which is returned as
    // Integer.MAX_VALUE.
    return connectionCount > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) connectionCount;
  }

  /** Returns an iterator over the entries ({@link A_2}) of the set. */
  public Iterator ā() {
    // The iterator runs over the live list; removing through it does not lower the total.
    return entries.iterator();
  }

  private static final class Entry implements A_2 {
    private final Q_2 candidate;
    private final int capacity;

    Entry(Q_2 candidate, int capacity) {
      this.candidate = candidate;
      this.capacity = capacity;
    }

    public Q_2 Ă() {
      return candidate;
    }

    public String toString() {
      return "C_2.Entry(" + candidate + ", " + capacity + ")";
    }
  }
}

package y.G.C.A;

import java.util.ArrayList;
import java.util.List;

/**
 * A path found for an edge: the cell entrances ({@link a}) from the source to the target, in
 * order, and the costs of the path.
 */
class QA {
  private final y.A.J edge;
  private final ArrayList entrances;
  private final double cost;

  /**
   * Creates the path of the given edge through the given entrances. An ArrayList argument is kept
   * as is, not copied.
   */
  QA(y.A.J edge, List entrances, double cost) {
    this.edge = edge;
    // Only a list that is not an ArrayList is copied. For an ArrayList, later changes by the
    // caller show in this path, and ā(int, a) writes into the caller's list.
    this.entrances = entrances instanceof ArrayList ? (ArrayList) entrances : new ArrayList(entrances);
    this.cost = cost;
  }

  /**
   * The number of entrances.
   */
  int Ă() {
    return entrances.size();
  }

  /**
   * The entrance at the given position.
   */
  a ā(int index) {
    return (a) entrances.get(index);
  }

  /**
   * The position of the given entrance, -1 if it is not part of the path.
   */
  int ā(a entrance) {
    // indexOf compares with equals and returns the first match.
    return entrances.indexOf(entrance);
  }

  /**
   * Replaces the entrance at the given position.
   */
  void ā(int index, a entrance) {
    // An index outside 0 to size - 1 throws IndexOutOfBoundsException.
    entrances.set(index, entrance);
  }

  /**
   * The entrances as an array list of its own.
   */
  y.E.M ă() {
    return new y.E.M(entrances);
  }

  public String toString() {
    return "QA[" + edge + ", " + entrances.size() + " entrances, costs " + cost + "]";
  }
}

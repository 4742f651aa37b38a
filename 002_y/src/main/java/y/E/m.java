package y.E;

import java.util.HashSet;

/**
 * A set of objects, typically nodes or edges, for marking elements.
 */
public class m {
  /**
   * Membership goes by equals and hashCode; adding twice keeps one entry, and removing an absent
   * element does nothing.
   */
  private final HashSet items = new HashSet();

  public m() {
  }

  /** Adds the element to the set. */
  public void ā(Object o) {
    items.add(o);
  }

  /** Removes the element from the set. */
  public void Ă(Object o) {
    items.remove(o);
  }

  /** Removes all elements. */
  public void Ă() {
    items.clear();
  }

  /** Returns whether the set holds the element. */
  public boolean ă(Object o) {
    return items.contains(o);
  }
}

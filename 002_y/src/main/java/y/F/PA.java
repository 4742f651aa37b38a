/*
 * Holds only an upward link and one public flag per tree node. A tree is walked from any node
 * toward its root by following getParent until null; there is no way down from a node.
 */
package y.F;

/**
 * A node of a tree that is linked to its parent only, used to record nested groupings of graph
 * nodes. Each tree node carries one flag whose meaning is up to the algorithm using it.
 */
public class PA {
  /** The flag of this tree node. */
  public boolean ą;

  private PA parent;

  /** Creates a tree node below the given parent (null for a root), with the flag cleared. */
  public PA(final PA parent) {
    this(parent, false);
  }

  /** Creates a tree node below the given parent (null for a root) with the given flag. */
  public PA(final PA parent, final boolean flag) {
    this.parent = parent;
    this.ą = flag;
  }

  /** Returns the parent of this tree node, or null for a root. */
  public PA getParent() {
    return parent;
  }

  /** Moves this tree node below the given parent; null makes it a root. */
  public void setParent(final PA parent) {
    this.parent = parent;
  }
}

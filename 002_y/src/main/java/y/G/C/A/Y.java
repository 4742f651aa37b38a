/*
 * Keeps the partition handed over by the two-argument ā call and drops it again in Č, so
 * getPartition returns a value only between those two calls. The four cell callbacks are empty, so
 * a subclass overrides only the events it needs.
 */
package y.G.C.A;

import java.util.List;

/**
 * A base for extensions of the graph partition. It keeps the partition while it is in use; the
 * cell events do nothing unless a subclass handles them.
 */
abstract class Y implements C_2, JA.A_2 {
  private RoutingStage partition;

  public void ā(L context, RoutingStage partition) {
    this.partition = partition;
  }

  public void Č() {
    // Clearing the reference ends the period of use; getPartition returns null afterwards until
    // the next ā call.
    this.partition = null;
  }

  /**
   * Returns the partition while it is in use, null otherwise.
   */
  protected RoutingStage getPartition() {
    return partition;
  }

  /**
   * Does nothing by default; subclasses override it to handle new cells.
   */
  public void ā(e cell) {
    // no reaction by default
  }

  /**
   * Does nothing by default; subclasses override it to handle subdivided cells.
   */
  public void ā(e cell, List newCells) {
    // no reaction by default
  }

  /**
   * Does nothing by default; subclasses override it to handle final cells.
   */
  public void Ă(e cell) {
    // no reaction by default
  }

  /**
   * Does nothing by default; subclasses override it to handle cells that are about to change.
   */
  public void ă(e cell) {
    // no reaction by default
  }
}

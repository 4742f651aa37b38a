package com.syvoto.yfiles.algorithms;

/**
 * A cell of a doubly linked {@link YList}. It holds one element of the list and links to its
 * neighbor cells.
 */
public class ListCell {
  /**
   * These fields are package-private so the list can relink cells directly. succ and pred are null
   * at the list ends.
   */
  Object info;
  ListCell succ;
  ListCell pred;

  /**
   * Creates a cell that is not part of a list yet.
   */
  ListCell(Object info) {
    // Both links stay null until the cell is inserted into a list.
    this.info = info;
  }

  /**
   * Returns the element stored in this cell.
   */
  public final Object getInfo() {
    return info;
  }

  /**
   * Replaces the element stored in this cell.
   */
  public final void setInfo(Object value) {
    this.info = value;
  }

  /**
   * Returns the following cell of the list, or <code>null</code> if this is the last cell.
   */
  public final ListCell succ() {
    return succ;
  }

  /**
   * Returns the preceding cell of the list, or <code>null</code> if this is the first cell.
   */
  public final ListCell pred() {
    return pred;
  }

  @Override
  public String toString() {
    return String.valueOf(info);
  }
}

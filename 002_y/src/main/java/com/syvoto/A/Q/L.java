package com.syvoto.A.Q;

import javax.swing.table.TableModel;

/**
 * Table model whose rows are objects of one type, so that rows can be created, copied, inserted,
 * removed and moved by an {@link EntryTablePanel} panel.
 */
public interface L<R> extends TableModel {
  /**
   * Returns a new, not yet added row.
   */
  R ā();

  /**
   * Returns a copy of the given row; the copy is not added.
   */
  R ā(R row);

  /**
   * Returns the row at the given index.
   */
  R ā(int index);

  /**
   * Appends the given row.
   */
  void Ă(R row);

  /**
   * Inserts the given row at the given index.
   */
  void ā(int index, R row);

  /**
   * Removes the row at the given index.
   */
  void Ă(int index);

  /**
   * Swaps the rows at the two indices.
   */
  void ā(int first, int second);
}

package com.syvoto.A.Q;

import javax.swing.ListModel;

/**
 * List model whose elements can be inserted, removed and moved by a {@link KA} panel.
 */
public interface y_2 extends ListModel {
  /**
   * Inserts the given element at the given index.
   */
  void ā(int index, Object element);

  /**
   * Removes the element at the given index and returns it.
   */
  Object Ă(int index);

  /**
   * Swaps the elements at the two indices.
   */
  void ā(int first, int second);
}

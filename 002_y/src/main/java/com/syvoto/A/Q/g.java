package com.syvoto.A.Q;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model backed by a list of elements.
 */
public class g extends AbstractListModel implements y_2 {
  private final List<Object> elements = new ArrayList<Object>();

  public int getSize() {
    return elements.size();
  }

  public Object getElementAt(int index) {
    return elements.get(index);
  }

  /**
   * Appends the given element.
   */
  public void ā(Object element) {
    elements.add(element);
    // The new element is the last one, at index size - 1.
    fireIntervalAdded(this, elements.size() - 1, elements.size() - 1);
  }

  public void ā(int index, Object element) {
    elements.add(index, element);
    // index may equal the size to append; any other index outside the list makes ArrayList throw
    // before anything is fired.
    fireIntervalAdded(this, index, index);
  }

  public Object Ă(int index) {
    final Object removed = elements.remove(index);
    fireIntervalRemoved(this, index, index);
    return removed;
  }

  public void ā(int first, int second) {
    Collections.swap(elements, first, second);
    // One event covers both positions and everything between them.
    fireContentsChanged(this, Math.min(first, second), Math.max(first, second));
  }

  /**
   * Removes all elements.
   */
  public void ā() {
    final int size = elements.size();
    // An empty list fires nothing, since the range 0 to -1 would be empty.
    if (size > 0) {
      elements.clear();
      fireIntervalRemoved(this, 0, size - 1);
    }
  }

  /**
   * Notifies the listeners that the elements changed, for example that one was renamed.
   */
  public void Ă() {
    // As with clearing, an empty list fires no event.
    if (!elements.isEmpty()) {
      fireContentsChanged(this, 0, elements.size() - 1);
    }
  }
}

package y.E;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Helpers that bridge cursors ({@link y.A.I}) and Java collections.
 */
public class S {
  private S() {
  }

  /**
   * Returns a cursor over a snapshot of the given collection; later changes of the collection do
   * not show through the cursor. The cursor starts at the first element.
   */
  public static y.A.I Ă(final Collection collection) {
    // Copying now makes the cursor a snapshot and fixes the size that Ć() reports.
    final List items = new ArrayList(collection);
    return new y.A.I() {
      private int position;

      public boolean ă() {
        // The position may move past either end. The cursor is then invalid, and Ą() throws
        // IndexOutOfBoundsException there.
        return position >= 0 && position < items.size();
      }

      public void Ă() {
        position++;
      }

      public void ć() {
        position--;
      }

      public void ą() {
        position = 0;
      }

      public void ā() {
        position = items.size() - 1;
      }

      public Object Ą() {
        return items.get(position);
      }

      public int Ć() {
        return items.size();
      }
    };
  }

  /**
   * Returns an iterator over the elements of the cursor from its current position on; the
   * iterator moves the cursor. Removal is not supported.
   */
  public static Iterator ā(final y.A.I cursor) {
    return new Iterator() {
      public boolean hasNext() {
        return cursor.ă();
      }

      public Object next() {
        if (!cursor.ă()) {
          throw new NoSuchElementException();
        }
        // The element is read before the cursor moves, so the first one returned is the element at
        // the cursor's starting position.
        final Object o = cursor.Ą();
        cursor.Ă();
        return o;
      }
    };
  }
}

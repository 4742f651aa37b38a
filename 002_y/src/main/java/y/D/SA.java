/*
 * Holds a private copy of an editor's choice list: the constructor and ā copy the array they are
 * given, and Ğ hands out a copy, so callers never share the stored array. ą searches the list by
 * equality.
 */
package y.D;

/**
 * The choices of an enumeration editor: a list of objects that can be replaced as a whole and
 * searched by equality.
 */
final class SA {
  private Object[] items;

  /** Creates the list with a copy of the given choices. */
  SA(final Object[] items) {
    // A null array becomes an empty list, so ą then returns -1 and Ğ returns an empty array.
    this.items = items == null ? new Object[0] : items.clone();
  }

  /** Returns the index of the first choice equal to the value (null matches null), or -1. */
  int ą(final Object value) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] == null ? value == null : items[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  /** Returns a copy of the choices. */
  Object[] Ğ() {
    return items.clone();
  }

  /** Replaces the choices with a copy of the given ones. */
  void ā(final Object[] items) {
    this.items = items == null ? new Object[0] : items.clone();
  }
}

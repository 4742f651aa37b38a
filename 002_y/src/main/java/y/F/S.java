/*
 * Stores entries in a growing array ordered as a binary min-heap by their double priority. ā sifts
 * a new entry up; Ă takes the root and sifts the last entry down from it. Ć and ā(int) read
 * without changing the order.
 */
package y.F;

/**
 * A binary min-heap of values with double priorities, kept in an array: the entry at position
 * <code>i</code> is never smaller than the one at position <code>(i - 1) / 2</code>, so the
 * children of position <code>i</code> are at <code>2i + 1</code> and <code>2i + 2</code>.
 * {@link #ā(int)} gives access to the positions, which lets callers walk the heap as a tree.
 */
class S
{
  /** An entry of the heap: a value with its priority. */
  static final class Entry
  {
    private final double key;
    private final Object value;

    Entry(double key, Object value)
    {
      this.key = key;
      this.value = value;
    }

    /** Returns the value. */
    Object getValue()
    {
      return value;
    }
  }

  /**
   * Starts with room for 8 and doubles when full.
   */
  private Entry[] entries = new Entry[8];
  private int size;

  /** Adds the value with the given priority. */
  void ā(double key, Object value)
  {
    if (size == entries.length)
    {
      Entry[] larger = new Entry[size * 2];
      System.arraycopy(entries, 0, larger, 0, size);
      entries = larger;
    }
    int i = size++;
    Entry e = new Entry(key, value);
    // sift up
    while (i > 0)
    {
      // Parents larger than the new key move down a level, and the entry is written once at its
      // final slot; for keys 1,4,3, adding 2 moves 4 to slot 3 and stores 2 in slot 1. An equal
      // parent stops the climb.
      int parent = (i - 1) / 2;
      if (entries[parent].key <= key)
      {
        break;
      }
      entries[i] = entries[parent];
      i = parent;
    }
    entries[i] = e;
  }

  /** Returns whether the heap is empty. */
  boolean ă()
  {
    return size == 0;
  }

  /** Returns the entry with the smallest priority without removing it; null when empty. */
  Entry Ć()
  {
    return size == 0 ? null : entries[0];
  }

  /** Returns the entry at the given position of the heap array. */
  Entry ā(int index)
  {
    if (index < 0 || index >= size)
    {
      throw new IndexOutOfBoundsException("Heap position " + index + " of " + size);
    }
    return entries[index];
  }

  /** Removes and returns the entry with the smallest priority; null when empty. */
  Entry Ă()
  {
    if (size == 0)
    {
      return null;
    }
    Entry min = entries[0];
    Entry last = entries[--size];
    // Clears the vacated slot so the array keeps no reference to a removed entry.
    entries[size] = null;
    if (size > 0)
    {
      // sift down
      int i = 0;
      while (true)
      {
        int child = 2 * i + 1;
        if (child >= size)
        {
          break;
        }
        // Takes the smaller child, so the entry moved up is not larger than its sibling; the last
        // entry settles where no child is smaller.
        if (child + 1 < size && entries[child + 1].key < entries[child].key)
        {
          child++;
        }
        if (entries[child].key >= last.key)
        {
          break;
        }
        entries[i] = entries[child];
        i = child;
      }
      entries[i] = last;
    }
    return min;
  }
}

/*
 * Keeps values in ascending comparator order in a stack of doubly linked levels: the bottom level
 * holds every item, and each higher level holds a random subset, so searches can skip ahead on
 * upper levels and then drop down through up/down links. Each level is framed by a head and a tail
 * sentinel cell, and the sentinel columns are joined vertically, with topHead and topTail marking
 * where searches start. Insertions return bottom-level Cell handles, and callers later pass those
 * same handles to remove2, removeRange, successor or predecessor instead of looking items up by
 * value. Levels grow when an inserted item draws a taller column, and dropEmptyLevel shrinks them
 * again after removals.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.Internal;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * A SkipList is a probabilistic data structure that has expected logarithmic search time. It consists of
 * multiple stacked linked lists.
 *
 * This implementation of a skip list supports cell removal by cell rather than requiring
 * identification of list cells by value.
 * The list's cells are sorted by value according to the specified comparator.
 */
final class SkipList<T> {
  /**
   * Bottom-level sentinels: head has no prev and tail has no next, which is how compareToCell,
   * successor and predecessor recognise them.
   */
  private final Cell<T> head;
  private final Cell<T> tail;
  /**
   * Sentinels of the highest level, reached from head and tail by following up links; searches
   * start here.
   */
  private Cell<T> topHead, topTail;
  /**
   * Number of levels including the bottom one, never below 1, and equal to the height of the
   * sentinel columns.
   */
  private int levels;
  private final Comparator<T> comparator;
  /**
   * Number of items, counted once per bottom-level cell, not once per level.
   */
  private int count;
  /**
   * The fixed seed makes the sequence of column heights, and so the shape of the list, repeat
   * identically across runs.
   */
  private final Random random = new Random(42);

  public SkipList(Comparator<T> comparator) {
    head = topHead = new Cell<T>();
    tail = topTail = new Cell<T>();
    head.next = tail;
    tail.prev = head;
    this.comparator = comparator;
    this.count = 0;
    this.levels = 1;
  }

  public SkipList() {
    this(new NaturalOrderComparator<T>());
  }

  /**
   * Returns the new bottom-level cell. Because the search only moves right while the value is
   * strictly greater, the new item lands before any cells that compare equal to it.
   */
  public Cell<T> insert(T t) {
    int level = randomLevel();
    boolean cont = MultiplexingInputMode.c();

    Cell<T> p = topHead;

    while (compareToCell(t, p.next) > 0) {
      p = p.next;
      if (!cont) {
        break;
      }
    }

    // Level number that p currently stands on, counted from the bottom as 1.
    int levelLimit = this.levels;
    // the new item's cell on the level above the one currently being filled
    Cell<T> above = null;
    Cell<T> prev = null;
    Cell<T> cell = null;
    boolean link = false;
    while (true) {
      // The item is taller than the list, so new levels are stacked on top until levels equals
      // level; the first one created becomes `above`, the lowest new cell, and later ones are
      // linked above it.
      if (this.levels < level) {
        // open a new top level that holds only the new item
        cell = new Cell<T>();
        cell.info = t;
        Cell<T> h = new Cell<T>();
        Cell<T> t2 = new Cell<T>();
        h.down = topHead;
        topHead.up = h;
        topHead = h;
        t2.down = topTail;
        topTail.up = t2;
        topTail = t2;
        t2.prev = cell;
        h.next = cell;
        cell.prev = h;
        cell.next = t2;
        if (!cont) {
          link = true;
          break;
        }
        if (prev == null) {
          above = cell;
        } else {
          cell.down = prev;
          prev.up = cell;
        }
        prev = cell;
        this.levels++;
        continue;
      }
      // descend to the highest existing level the new item occupies
      while (levelLimit > level) {
        p = p.down;
        levelLimit--;
        while (compareToCell(t, p.next) > 0) {
          p = p.next;
          if (!cont) {
            levelLimit--;
          }
        }
      }
      break;
    }

    // insert the item on every remaining level from top to bottom
    while (true) {
      if (!link) {
        cell = new Cell<T>();
        cell.info = t;
        cell.prev = p;
        cell.next = p.next;
        p.next.prev = cell;
        p.next = cell;
        link = true;
        continue;
      }
      Cell<T> down;
      // When cont is set, the new cell is joined under the previous level's cell, and p drops one
      // level; reaching p.down == null means the bottom cell was just placed, and that cell is
      // returned.
      if (above != null && !cont) {
        cell.up = above;
        down = above;
      } else {
        if (above != null) {
          cell.up = above;
          above.down = cell;
        }
        above = cell;
        p = p.down;
        down = p;
      }
      if (down == null) {
        count++;
        return cell;
      }
      link = false;
      while (compareToCell(t, p.next) > 0) {
        p = p.next;
        if (!cont) {
          link = true;
          break;
        }
      }
    }
  }

  // each further level is taken with probability 1/2, with at most 12 levels
  private int randomLevel() {
    int retval = 1;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    retval++;
    if ((random.nextInt() & 1) != 0) {
      return retval;
    }
    else {
      return ++retval;
    }
  }

  /**
   * c1 and c2 must be bottom-level cells, with c1 at or before c2 in the list. Every cell from c1
   * through c2 is spliced out of every level in one pass instead of being removed one at a time.
   */
  public void removeRange(Cell<T> c1, Cell<T> c2) {
    boolean cont = MultiplexingInputMode.c();
    if (c1 == c2) {
      remove2(c1);
      if (cont) {
        return;
      }
    }

    Cell<T>p = c1.prev;
    Cell<T>q = c2.next;

    // unlink the range on every level it occupies
    for (int i = 0; i < levels; i++) {
      p.next = q;
      q.prev = p;
      if (!cont) {
        break;
      }
      if (i != levels - 1) {
        while (p.up == null) {
          p = p.prev;
        }
        p = p.up;

        while (q.up == null) {
          q = q.next;
        }
        q = q.up;
      }
    }
    if (cont) {
      dropEmptyLevel();
    }
    // The removed cells keep their own next links, so walking from c1 to c2 counts them; for a
    // range of 3 cells the loop subtracts 2 and the line after it subtracts the last 1.
    while(c1 != c2) {
      c1 = c1.next;
      count--;
      if (!cont) {
        return;
      }
    }
    count--;
  }

  /**
   * Places item by position, not by comparator, so the caller must choose a location that keeps
   * the order find, floor and ceiling depend on. A null loc means the front of the list, and in an
   * empty list the item is placed by value.
   */
  public Cell<T> insertAfter(Cell<T> loc, T item) {
    if (loc == null) {
      if (count == 0)
        return insert(item);
      return insertBefore(first(), item);
    }
    Cell<T> nxt = loc.next;
    return insertBetween(item, loc, nxt);
  }

  /**
   * Mirror of insertAfter: a null loc appends after the last cell, and the comparator is not
   * consulted.
   */
  public Cell<T> insertBefore(Cell<T> loc, T item) {
    if (loc == null) {
      if (count == 0)
        return insert(item);
      return insertAfter(last(), item);
    }
    Cell<T> prev = loc.prev;
    return insertBetween(item, prev, loc);
  }

  /**
   * Builds a column of the drawn height between prev and nxt, which must be adjacent on the bottom
   * level, and returns its bottom cell. Any missing upper levels are first added empty, with head
   * linked straight to tail.
   */
  private Cell<T> insertBetween(T item, Cell<T> prev, Cell<T> nxt) {
    int level = randomLevel();
    boolean cont = MultiplexingInputMode.c();
    int i;
    Cell<T> cur = null;
    while (levels < level) {
      Cell<T> h2 = new Cell<T>();
      Cell<T> t2 = new Cell<T>();
      h2.down = topHead;
      topHead.up = h2;
      topHead = h2;
      t2.down = topTail;
      topTail.up = t2;
      topTail = t2;
      h2.next = t2;
      t2.prev = h2;
      levels++;
      if (!cont) break;
    }

    i = 0;
    Cell<T> ret = null;
    Cell<T> cell = null;
    while (true) {
      cell = new Cell<T>();
      cell.info = item;
      cell.prev = prev;
      cell.next = nxt;
      prev.next = cell;
      nxt.prev = cell;
      if (ret == null) {
        ret = cell;
        if (!cont) {
          cur.up = cell;
        }
      }
      else {
        if (cur != null) {
          cur.up = cell;
        }
        cell.down = cur;
      }
      cur = cell;
      if (++i >= level) break;
      // To go one level up, prev walks left until it finds a cell with an up link; head sentinels
      // have one on every level below the top.
      while (true) {
        if (prev.up != null) {
          prev = prev.up;
          break;
        }
        prev = prev.prev;
        if (cont) continue;
        break;
      }
      // nxt likewise walks right until it finds a cell with an up link, so the new cell on the
      // next level is placed between the nearest taller neighbours.
      while (true) {
        if (nxt.up != null) {
          nxt = nxt.up;
          break;
        }
        nxt = nxt.next;
        if (cont) continue;
        break;
      }
      if (!cont) break;
    }
    count++;
    return ret;
  }

  // checks the order of the bottom level and the links of all levels, throws on a violation
  private void verify() {
    boolean stop = MultiplexingInputMode.b();
    Cell<T> t = head.next;
    Cell<T> t2;
    Cell<T> down1;

    while (true) {
      if (t != tail) {
        Cell<T> succ = t.next;
        if (stop) {
          t2 = succ;
          down1 = succ;
          break;
        }

        if (succ != null && succ.next != null) {
          int compare = comparator.compare(t.info, succ.info);
          if (compare > 0) {
            throw new RuntimeException();
          }
        }

        t = t.next;
        continue;
      }
      t = head;
      t2 = tail;
      down1 = t.down;
      break;
    }
    if (down1 != null) {
      throw new RuntimeException();
    }
    if (t2.down != null) {
      throw new RuntimeException();
    }

    int i;
    for (i = 0; i < levels; i++) {
      if (stop) {
        break;
      }
      Cell<T> cc = t;
      while (true) {
        if (cc == null) break;
        Cell<T> pp = cc.prev;
        if (pp != null && cc.prev.next != cc) {
          throw new RuntimeException();
        }
        Cell<T> pc = cc;
        for (int j = 0; j < i; j++) {
          if (pc.up != null && pc.up.down != pc) {
            throw new RuntimeException();
          }
          pc = pc.down;
        }
        cc = cc.next;
      }


      if (i < levels - 1) {
        Cell<T> t3 = t.up;
        if (t3.down != t) {
          throw new RuntimeException();
        }
        t = t3;
        Cell<T> t4 = t2.up;
        if (t4.down != t2) {
          throw new RuntimeException();
        }
        t2 = t4;
      }
    }
    Cell<T> top = (i < levels) ? t : t.up;
    if (top != null) {
      throw new RuntimeException();
    }
    if (t2.up != null) {
      throw new RuntimeException();
    }
    if (t != topHead) {
      throw new RuntimeException();
    }
    if (t2 != topTail) {
      throw new RuntimeException();
    }
  }

  public int size() {
    return count;
  }

  /**
   * c must be a bottom-level cell, because only up links are followed. Each cell of its column is
   * unlinked, and its pointers are nulled so the handle no longer reaches into the list.
   */
  public void remove2(Cell<T> c) {
    boolean stop = MultiplexingInputMode.b();
    do {
      Cell<T> p = c.prev, n = c.next;
      Cell<T> d = c.up;
      c.up = null;
      c.down = null;
      c.next = null;
      c.prev = null;
      p.next = n;
      n.prev = p;
      if (d == null) {
        break;
      }
      c = d;
    } while (!stop);
    dropEmptyLevel();
    count--;
  }

  /**
   * Removes top levels whose head links straight to its tail, but keeps at least the bottom level,
   * so searches do not start on levels with nothing in them.
   */
  private void dropEmptyLevel() {
    boolean cont = MultiplexingInputMode.c();
    while ((levels > 1) && (topHead.next == topTail)) {
      topTail = topTail.down;
      topHead = topHead.down;
      topTail.up = null;
      topHead.up = null;
      levels--;
      if (!cont) {
        break;
      }
    }
  }

  /**
   * Only the bottom sentinels are reset; dropping their up links detaches every upper level at
   * once.
   */
  public void clear() {
    count = 0;
    levels = 1;
    head.next = tail;
    tail.prev = head;
    tail.up = null;
    head.up = null;
    topTail = tail;
    topHead = head;
  }

  /**
   * c must be a data cell or head, since c.next must exist. Returns null when the neighbour is the
   * tail sentinel, so an empty list gives null from first().
   */
  public Cell<T> successor(Cell<T> c) {
    Cell<T>n = c.next;
    return (n.next == null) ? null : n;
  }

  /**
   * Returns null when the neighbour is the head sentinel, so an empty list gives null from last().
   */
  public Cell<T> predecessor(Cell<T> c) {
    Cell<T>p = c.prev;
    return (p.prev == null) ? null : p;
  }

  public Cell<T> first() {
    return successor(head);
  }

  public Cell<T> last() {
    return predecessor(tail);
  }

  public IEnumerator iterator() {
    return new SkipListEnumerator<T>(this);
  }

  /**
   * Returns the bottom cell of the leftmost item equal to t, or null. At the bottom, p.next is the
   * first cell not smaller than t, and the tail compares as larger than any value.
   */
  public Cell<T> find(T t) {
    Cell<T>p = topHead;
    while (true) {
      if (compareToCell(t, p.next) > 0) {
        p = p.next;
        continue;
      }
      if (p.down == null) {
        if (compareToCell(t, p.next) != 0) {
          return null;
        }
        return p.next;
      }

      p = p.down;
    }
  }

  /**
   * Returns the last bottom cell strictly smaller than t, or null when none is; example: with 1, 3
   * and 5, floor(3) gives the cell of 1, and floor(4) gives the cell of 3.
   */
  public Cell<T> floor(T t) {
    Cell<T>p = topHead;
    while (true) {
      if (compareToCell(t, p.next) > 0) {
        p = p.next;
        continue;
      }
      if (p.down != null) {
        p = p.down;
        continue;
      }
      if (p.next == null) return null;
      if (p.prev == null) return null;
      return p;
    }
  }

  /**
   * Searches leftward from topTail and returns the first bottom cell strictly greater than t, or
   * null; example: with 1, 3 and 5, ceiling(3) gives the cell of 5.
   */
  public Cell<T> ceiling(T t) {
    Cell<T>p = topTail;
    while (true) {
      if (compareToCell(t, p.prev) < 0) {
        p = p.prev;
        continue;
      }
      if (p.down != null) {
        p = p.down;
        continue;
      }
      if (p.next == null) return null;
      if (p.prev == null) return null;
      return p;
    }
  }

  /**
   * Treats a head sentinel as smaller than any value and a tail sentinel as larger, so a walk in
   * either direction stops at the sentinels without reading their empty info.
   */
  private int compareToCell(T t, Cell<T> c) {
    if (c.prev == null) return 1;
    if (c.next == null) return -1;
    return comparator.compare(t, c.info);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    boolean stop = MultiplexingInputMode.b();
    // Produces text such as "SkipList{ size: 2; a, b, }", including the comma after the last item.
    sb.append("SkipList{ size: ").append(size()).append("; ");
    for (IEnumerator it = iterator(); it.moveNext();) {
      T t = (T) it.current();
      sb.append(t).append(", ");
      if (stop) {
        return sb.toString();
      }
    }
    sb.append("}");
    return sb.toString();
  }

  @Deprecated
  @Internal
  public static final class Cell<T> {
    @Deprecated
    @Internal
    public Cell<T> prev;

    @Deprecated
    @Internal
    public Cell<T> next;

    /**
     * Links to the same item's cell on the level directly above or below; they are null at the top
     * and bottom of a column.
     */
    Cell<T> up;
    Cell<T> down;

    /**
     * Set only on data cells; sentinel cells leave it null.
     */
    T info;

    public Cell() {
    }

    public Cell<T> succ() {
      Cell<T>n = next;
      return (n.next == null) ? null : n;
    }

    public Cell<T> pred() {
      Cell<T>p = prev;
      return (p.prev == null) ? null : p;
    }

    public T getInfo() {
      return info;
    }
  }


  private static class NaturalOrderComparator<T> implements Comparator<T> {
    @Override
    public int compare(T o1, T o2) {
      // T must implement Comparable, otherwise the cast fails with a ClassCastException when
      // compare is called.
      final int cmp = ((Comparable<T>) o1).compareTo(o2);
      return cmp;
    }
  }


  private static class SkipListEnumerator<T> implements IEnumerator<T>, Iterator<T> {
    private final SkipList<T> list;
    /**
     * A null here with finished false means iteration has not started, so the next moveNext begins
     * at first().
     */
    private Cell<T> c;
    private boolean finished;
    private boolean cachedHasNext;
    private boolean peeked;

    public SkipListEnumerator(SkipList<T> list) {
      this.list = list;
      this.finished = false;
      this.c = null;
    }

    @Override
    public final boolean moveNext() {
      if (finished) {
        return false;
      }
      else if (c == null) {
        c = list.first();
      }
      else {
        c = list.successor(c);
      }
      if (c != null) {
        return true;
      }
      finished = true;
      return false;
    }

    @Override
    public final void reset() {
      finished = false;
      c = null;
    }

    public final Object currentObject() {
      return current();
    }

    /**
     * Valid only after moveNext has returned true, since c is null before the first move and after
     * the end.
     */
    @Override
    public final T current() {
      return c.info;
    }

    @Override
    public final void dispose() {
      finished = true;
      c = null;
    }

    /**
     * hasNext and next share the peeked flag, so hasNext can be called repeatedly without
     * advancing, and next consumes the cached step.
     */
    @Override
    public T next() {
      if (!peeked) {
        peeked = true;
        cachedHasNext = moveNext();
      }
      if (cachedHasNext) {
        peeked = false;
        return current();
      }
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      if (!peeked) {
        peeked = true;
        cachedHasNext = moveNext();
      }
      return cachedHasNext;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

}

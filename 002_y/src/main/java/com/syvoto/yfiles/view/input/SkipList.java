package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.r;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Auxiliary class to handle a sorted list.
 * This class handles it using a Skip List, which is an adaption of a linked list to be able to get an entry within
 * O(log n).
 * @param <T> the type of the object that this list contains.
 */
final class SkipList<T>
{
  /**
   * head and tail are the bottom sentinels and are never removed. Every level has its own sentinel
   * pair, linked vertically through up and down.
   */
  private final SkipListNode<T> head; /* ^ first node */

  private final SkipListNode<T> tail; /* ^ last node */
  //The top head and tail are used together with the levels to keep
  //track of the used levels on the list.
  private SkipListNode<T> topHead; /* ^ first linked list on higher level */

  private SkipListNode<T> topTail; /* ^ last linked list on higher level */

  private int levels;
  /**
   * The fixed seed makes the level choices, and so the list shape, repeat from run to run.
   */
  private final Random random = new Random(42);
  private final Comparator<T> comparator;
  private int size;

  /**
   * Creates a new SkipList with the specified Comparator for objects of type T.
   * @param comparator A Comparator for objects of type T.
   */
  public SkipList(Comparator<T> comparator)
  {
    //Create:  /\ HEAD /\  <--------> /\ TAIL /\
    //         ||      ||  <->  <->  ||      ||
    //
    head = topHead = new SkipListNode();
    tail = topTail = new SkipListNode();

    head.next = tail;
    tail.prev = head;

    this.comparator = comparator;
    //Initial size as zero
    size = 0;
    //The SkipList starts with one level
    levels = 1;
  }

  /**
   * Creates a new SkipList that uses the natural order of the SkipListNode
   * values as Comparator.
   */
  public SkipList()
  {
    this(new NaturalOrderComparator<T>());
  }

  /**
   * Adds a new element at the correct location on the skip list.
   * @param value New value to be added to the skip list. A new
   *              SkipListNode link will be created to contain the value.
   * @return A new SkipListNode with value inside it.
   */
  public final SkipListNode<T> add(T value)
  {
    // The level is drawn before the walk so the walk can start at the current top head; any levels
    // added below are new and hold only this value, so they need no search.
    int nodeLevels = randomLevel();
    SkipListNode<T> current = topHead;
    //Walks the list from the beginning of the upper level.
    while (compareWith(value, current.next) > 0) {
      current = current.next;
    }

    // x keeps the level count from before new levels were added, so that the descent below only
    // goes through levels that already existed.
    int x = levels;
    SkipListNode<T> prev = null;
    SkipListNode<T> firstNew = null;
    //These loops will add as many levels as necessary
    //to allow insert the new value into the proper list.
    while (levels < nodeLevels) {
      //Create new LLs for a new level, holding a node for the value.
      SkipListNode<T> newNode = new SkipListNode();
      newNode.value = value;
      SkipListNode<T> h = new SkipListNode();
      SkipListNode<T> t = new SkipListNode();
      h.down = topHead;
      topHead.up = h;
      topHead = h;
      t.down = topTail;
      topTail.up = t;
      topTail = t;
      t.prev = newNode;
      h.next = newNode;
      newNode.prev = h;
      newNode.next = t;
      //Only add a link to the previous node if there's one to link.
      if (prev != null) {
        newNode.down = prev;
        prev.up = newNode;
      }
      else {
        // The lowest newly created node is kept so that the first node inserted into an existing
        // level can be linked up to it.
        firstNew = newNode;
      }
      prev = newNode;
      levels++;
    }
    while (x > nodeLevels) {
      //Moves down a level as we do not want to add new nodes here.
      current = current.down;
      x--;
      // Each lower level is searched from the predecessor found one level up, so the walk stays
      // logarithmic; on the bottom level current ends as the last node whose value is not greater
      // than value.
      while (compareWith(value, current.next) > 0) {
        current = current.next;
      }
    }
    //Inserts a node on each remaining level, from top to bottom.
    SkipListNode<T> upper = firstNew;
    while (true) {
      SkipListNode<T> newNode = new SkipListNode();
      newNode.value = value;
      newNode.prev = current;
      newNode.next = current.next;
      current.next.prev = newNode;
      current.next = newNode;
      if (upper != null) {
        newNode.up = upper;
        upper.down = newNode;
      }
      upper = newNode;
      current = current.down;
      if (current == null) {
        size++;
        return newNode;
      }
      while (compareWith(value, current.next) > 0) {
        current = current.next;
      }
    }
  }

  /**
   * Generates a random level to be added into the SkipList.
   * @return The level that a node should be created on the SkipList.
   */
  private int randomLevel()
  {
    int r = 1;
    // Each further level is granted with probability one half, so level k has probability 2^-k.
    // For example, level 1 comes half the time and level 3 an eighth of the time. The nesting caps
    // the result at 12.
    if ((random.nextInt() & 0x1) != 0) {
      return r;
    }
    r++;
    if ((random.nextInt() & 0x1) == 0) {
      r++;
      if ((random.nextInt() & 0x1) == 0) {
        r++;
        if ((random.nextInt() & 0x1) == 0) {
          r++;
          if ((random.nextInt() & 0x1) == 0) {
            r++;
            if ((random.nextInt() & 0x1) == 0) {
              r++;
              if ((random.nextInt() & 0x1) == 0) {
                r++;
                if ((random.nextInt() & 0x1) == 0) {
                  r++;
                  if ((random.nextInt() & 0x1) == 0) {
                    r++;
                    if ((random.nextInt() & 0x1) == 0) {
                      r++;
                      if ((random.nextInt() & 0x1) == 0) {
                        r++;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return r;
  }

  /**
   * Removes all the elements between (and including) two nodes
   * within the skip list.
   * @param from First element to be removed.
   * @param to Last element to be removed.
   */
  public final void removeRange(SkipListNode<T> from, SkipListNode<T> to)
  {
    if (from == to) {
      remove(from);
      return;
    }
    // start and end are the surviving neighbours on the bottom level. On each higher level they
    // are replaced by the nearest neighbours that reach up, and those are relinked directly. This
    // relies on from coming before to in the list and on both being bottom-level nodes.
    SkipListNode<T> start = from.prev;
    SkipListNode<T> end = to.next;

    for (int i = 0; i < levels; i++) {
      start.next = end;
      end.prev = start;
      if (i != levels - 1) {
        //Skip up a bit if there's a chance.
        while (start.up == null) {
          start = start.prev;
        }
        start = start.up;
        while (end.up == null) {
          end = end.next;
        }
        end = end.up;
      }
    }
    //Trims the top level if needed.
    trimLevels();
    //Updates the size.
    SkipListNode<T> tmp = from;
    // Each element from from to to, inclusive, takes one off the size. For example, a range of 3
    // nodes takes 2 here and 1 after the loop.
    while (tmp != to) {
      tmp = tmp.next;
      size--;
    }
    //Updates last
    size--;
  }

  /**
   * Inserts a node right after another one. If the <code>node</code> is
   * <code>null</code>, the value is inserted before the first node, or
   * forwarded to {@link #add(Object)} if the list is empty.
   *
   * @param node Node to be inserted after.
   * @param value Value to be inserted in a new node.
   * @return The new inserted node.
   */
  public final SkipListNode<T> insertAfter(SkipListNode<T> node, T value)
  {
    if (node == null) {
      // With a null node and an empty list, both insertAfter and insertBefore go to add, so the
      // two never call each other in a loop.
      return (size == 0) ? add(value) : insertBefore(first(), value);
    }
    return insertBetween(value, node, node.next);
  }

  /**
   * Inserts a node right before another one. If the <code>node</code> is
   * <code>null</code>, the value is inserted after the last node, or
   * forwarded to {@link #add(Object)} if the list is empty.
   *
   * @param node Node to be inserted before.
   * @param value Value to be inserted in a new node.
   * @return The new inserted node.
   */
  public final SkipListNode<T> insertBefore(SkipListNode<T> node, T value)
  {
    if (node == null) {
      return (size == 0) ? add(value) : insertAfter(last(), value);
    }
    // Ordering is not checked here. The caller must make sure value belongs between the
    // neighbours, or later searches that use the comparator will miss it.
    return insertBetween(value, node.prev, node);
  }

  /**
   * Helper method that inserts a node between two other existing nodes.
   *
   * @param value Value to be inserted in the new node.
   * @param left Node to be positioned before the new node.
   * @param right Node to be positioned after the new node.
   * @return The new inserted node.
   */
  private SkipListNode<T> insertBetween(T value, SkipListNode<T> left, SkipListNode<T> right)
  {
    final int nodeLevels = randomLevel();

    // New top levels start empty, holding only head and tail. The climb below then links the new
    // node into them from the sentinels.
    while (levels < nodeLevels) {
      //Create new LLs for a new level.
      SkipListNode<T> h = new SkipListNode();
      SkipListNode<T> t = new SkipListNode();
      h.down = topHead;
      topHead.up = h;
      topHead = h;
      t.down = topTail;
      topTail.up = t;
      topTail = t;
      h.next = t;
      t.prev = h;
      levels++;
    }

    int x = 0;
    SkipListNode<T> downNode = null;
    SkipListNode<T> result = null;
    while (true) {
      SkipListNode<T> newNode = new SkipListNode();
      newNode.value = value;
      newNode.prev = left;
      newNode.next = right;
      left.next = newNode;
      right.prev = newNode;
      if (downNode == null) {
        result = newNode;
      }
      else {
        newNode.down = downNode;
        downNode.up = newNode;
      }
      downNode = newNode;
      // x counts the levels the value now spans. When x reaches nodeLevels, the nodes are stacked
      // from bottom to top.
      if (++x < nodeLevels) {
        // head
        while (left.up == null) {
          // Handles cases where there's more than one increase on levels.
          left = left.prev;
        }
        left = left.up;
        // tail
        while (right.up == null) {
          right = right.next;
        }
        right = right.up;
        continue;
      }
      break;
    }
    //Updates size
    size++;
    return result;
  }

  /**
   * Checks the invariants needed on the SkipList implementation.
   */
  private void checkInvariants()
  {
    //Checking the linked lists on the first level (all the values)
    SkipListNode<T> current = head.next;
    SkipListNode<T> next;
    while (current != tail) {
      next = current.next;
      if (next != null && next.next != null) {
        if (comparator.compare(current.value, next.value) > 0) {
          throw new RuntimeException();
        }
      }
      current = current.next;
    }
    current = head;
    next = this.tail;

    if (current.down != null || next.down != null) {
      throw new RuntimeException();
    }

    //Checking the linked lists of every level
    for (int x = 0; x < levels; x++) {
      SkipListNode<T> node = current;
      while (node != null) {
        if (node.prev != null && node.prev.next != node) {
          throw new RuntimeException();
        }
        //Checks the vertical links below the node
        SkipListNode<T> below = node;
        for (int y = 0; y < x; y++) {
          if (below.up != null && below.up.down != below) {
            throw new RuntimeException();
          }
          below = below.down;
        }
        node = node.next;
      }
      if (x < levels - 1) {
        SkipListNode<T> upperHead = current.up;
        if (upperHead.down != current) {
          throw new RuntimeException();
        }
        current = upperHead;
        SkipListNode<T> upperTail = next.up;
        if (upperTail.down != next) {
          throw new RuntimeException();
        }
        next = upperTail;
      }
    }
    if (current.up != null || next.up != null) {
      throw new RuntimeException();
    }
    //Checks the first and last nodes
    if (current != this.topHead || next != this.topTail) {
      throw new RuntimeException();
    }
  }

  /**
   * Returns the size of the skip list (number of objects it holds).
   * @return Number of elements on the skip list.
   */
  public final int size()
  {
    return size;
  }

  /**
   * Removes a node from the Skip list.
   * @param x Node to be removed from the list.
   */
  public final void remove(SkipListNode<T> x)
  {
    // Removal starts on the bottom level and follows up links. A node passed in at a higher level
    // would not be removed below it.
    do {
      SkipListNode<T> prev = x.prev;
      SkipListNode<T> next = x.next;
      //Clean references to favor GC
      SkipListNode<T> up = x.up;
      //Removes the reference to the upper list.
      x.up = null;
      x.down = null;
      x.next = null;
      x.prev = null;

      // prev and next are never null here, because the sentinels bound every level.
      prev.next = next;
      next.prev = prev;
      //Check the operation for the upper node
      if (up == null) {
        //There's no upper node.
        break;
      }
      x = up;
    } while (true);

    //Removes any upper level that might have been emptied.
    trimLevels();

    //Updates size
    size--;
  }

  /**
   * Removes the top level(s) that might have been emptied after a removal.
   */
  private void trimLevels()
  {
    //Removes top levels that are empty.
    while (levels > 1 && topHead.next == topTail) {
      //Update the linked list pointers
      this.topTail = this.topTail.down;
      topHead = topHead.down;

      //Update the up / down references
      topHead.up = topTail.up = null;
      levels--;
    }
  }

  /**
   * Removes all the elements from the SkipList.
   */
  public final void clear()
  {
    // Only the bottom sentinels are reset. Nodes that were present are not unlinked, so any node
    // handles held outside the list become detached.
    size = 0;
    levels = 1;
    //Reset back
    head.next = tail;
    tail.prev = head;
    //Remove top parts reference
    tail.up = head.up = null;
    topTail = tail;
    topHead = head;
  }

  /**
   * Returns the previous node on the list.
   * @param node Node in the list
   * @return node previous to the one specified, if it exists. Returns <code>null</code> if no previous node exists.
   */
  public final SkipListNode<T> previous(SkipListNode<T> node)
  {
    final SkipListNode<T> prevNode = node.prev;
    // A node whose prev is null can only be the head sentinel, so a node directly after it is the
    // first real element.
    return (prevNode.prev == null) ? null : prevNode;
  }

  /**
   * Returns the next node on the list.
   * @param node Node in the list
   * @return node next to the one specified, if it exists. Returns <code>null</code> if no next node exists.
   */
  public final SkipListNode<T> next(SkipListNode<T> node)
  {
    SkipListNode<T> nextNode = node.next;
    return (nextNode.next == null) ? null : nextNode;
  }

  /**
   * Returns the first node on the list.
   * @return The first node or null if the list is empty.
   */
  public final SkipListNode<T> first()
  {
    return next(head);
  }

  /**
   * Returns the last node on the list.
   * @return The last node or null if the list is empty.
   */
  public final SkipListNode<T> last()
  {
    return previous(tail);
  }

  /**
   * Returns an iterator over this list.
   * @return Iterator<T> over this skip list.
   */
  public final r iterator()
  {
    return new SkipListIterator<T>(this);
  }

  /**
   * Iterator that helps to iterate over a SkipList.
   * @param <T> Type of the object that this iterator will traverse.
   */
  static private class SkipListIterator<T> implements r<T>, Iterator<T>
  {
    private final SkipList<T> list;
    private boolean finished;
    private SkipListNode<T> current;
    private boolean peeked;
    private boolean peekResult;

    /**
     * Creates a new iterator for a given SkipList.
     * @param list list that should be iterated.
     */
    public SkipListIterator(SkipList<T> list)
    {
      this.list = list;
      finished = false;
      current = null;
    }

    /**
     * Advances the iterator to the next element of the iterated collection.
     * This method returns <code>true</code> if there is really a next element, and
     * <code>false</code> if there is no next element.
     *
     * @return <code>true</code> if there is another element, <code>false</code> otherwise
     */
    public final boolean У()
    {
      if (finished) {
        return false;
      }
      // The first call to this method starts at first(), and later calls step along the bottom
      // level.
      current = (current == null) ? list.first() : list.next(current);
      if (current == null) {
        finished = true;
        return false;
      }
      return true;
    }

    /**
     * Resets this iterator to the beginning so it iterates over the collection again.
     */
    public final void С()
    {
      current = null;
      finished = false;
    }

    public final Object е()
    {
      return Т();
    }

    /**
     * Returns the current element.
     *
     * @return The current element of this iterator.
     */
    public final T Т()
    {
      return current.value;
    }

    /**
     * Ends the iteration and drops the reference to the current element.
     */
    public final void Р()
    {
      current = null;
      finished = true;
    }

    public T next()
    {
      // hasNext advances ahead of time and stores the result, so that calling it more than once
      // does not skip elements.
      if (!peeked) {
        peeked = true;
        peekResult = У();
      }
      if (peekResult) {
        peeked = false;
        return Т();
      }
      throw new NoSuchElementException();
    }

    public boolean hasNext()
    {
      if (!peeked) {
        peeked = true;
        peekResult = У();
      }
      return peekResult;
    }

    public void remove()
    {
      //No need to implement.
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Finds an object on the skip list.
   * @param value Value to be found.
   * @return The element if it was in the list, null otherwise.
   */
  public final SkipListNode<T> find(T value)
  {
    SkipListNode<T> node = topHead;
    //Two walkings, first going down levels and then inside. This walking
    //will stop when the value is found or the searched value is between
    //the node's next and prev values.
    do {
      while (compareWith(value, node.next) > 0) {
        node = node.next;
      }
      if (node.down == null) {
        if (compareWith(value, node.next) == 0) {
          return node.next;
        }
        return null;
      }
      //Node is set to down to keep moving forward the search
      node = node.down;
    } while (true);
  }

  /**
   * Finds the greatest node whose value is smaller than the one being searched.
   * @param value Value to be searched in the skip list.
   * @return The greatest node with a smaller value, or null if there's no
   *         smaller node than the one being searched.
   */
  public final SkipListNode<T> floor(T value)
  {
    SkipListNode<T> node = topHead;
    //Two walkings, first going down levels and then inside. This walking
    //will stop when the value is found or the searched value is between
    //the node's next and prev values.
    do {
      while (compareWith(value, node.next) > 0) {
        node = node.next;
      }
      if (node.down == null) {
        // If the search stops on the head sentinel, there is no such node.
        if (node.next == null || node.prev == null) {
          return null;
        }
        return node;
      }
      //Node is set to down to keep moving forward the search
      node = node.down;
    } while (true);
  }

  /**
   * Finds the lowest node whose value is greater than the one being searched.
   * @param value Value to be searched in the skip list.
   * @return The lowest node with a greater value, or null if there's no
   *         greater node than the one being searched.
   */
  public final SkipListNode<T> ceiling(T value)
  {
    SkipListNode<T> node = topTail;
    //Two walkings, first going down levels and then inside. This walking
    //will stop when the value is found or the searched value is between
    //the node's next and prev values.
    do {
      while (compareWith(value, node.prev) < 0) {
        node = node.prev;
      }
      if (node.down == null) {
        if (node.next == null || node.prev == null) {
          return null;
        }
        return node;
      }
      //Node is set to down to keep moving forward the search
      node = node.down;
    } while (true);
  }

  /**
   * Compare correctly a value with a node.
   * It checks if the node is the head or tail of the SkipList before compare.
   * @param value Value to find.
   * @param node Node to be check.
   * @return Zero if the values are equal, &#060;0 if the value is smaller than
   *         node's and &#062;0 is the value is greater.
   */
  private int compareWith(T value, SkipListNode<T> node)
  {
        // The head sentinel (prev null) counts as smaller than every value, and the tail sentinel
        // (next null) counts as larger. Searches therefore stop at the tail without comparing null
        // values.
        return (node.prev == null) ? 1 : ((node.next == null) ? -1 : comparator.compare(value, node.value));
  }

  /**
   * Compares values by their natural order.
   */
  private static class NaturalOrderComparator<T> implements Comparator<T>
  {
    public final int compare(Object o1, Object o2)
    {
      // Both values must be Comparable. Otherwise the cast throws ClassCastException.
      return ((Comparable) o1).compareTo(o2);
    }
  }

  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("SkipList{ size: ").append(size()).append("; ");
    for (r it = iterator(); it.У();) {
      Object current = it.Т();
      buf.append(current).append(", ");
    }
    buf.append("}");
    return buf.toString();
  }

  //Node classes
  /**
   * Skip List Node used by the SkipList implementation.
   * @param <T> Any type of node.
   */
  @Deprecated
  @HA
  public static final class SkipListNode<T>
  {
    @Deprecated
    @HA
    public SkipListNode<T> next;
    @Deprecated
    @HA
    public SkipListNode<T> prev;
    SkipListNode<T> up;
    SkipListNode<T> down;
    T value;

    public final SkipListNode<T> nextNode()
    {
      // Returns null at either end of the level, because only the sentinels have a null next or
      // prev.
      return (next.next == null) ? null : next;
    }

    public final SkipListNode<T> previousNode()
    {
      return (prev.prev == null) ? null : prev;
    }

    public final T value()
    {
      return value;
    }
  }
}

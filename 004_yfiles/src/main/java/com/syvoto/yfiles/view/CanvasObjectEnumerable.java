/*
 * Enumerates the visible leaf objects below a canvas object group in depth-first order, following
 * getNext, or getPrevious when reversed. Groups themselves are never returned, and an invisible
 * group is skipped along with its whole subtree. Each enumerator() call builds a fresh enumerator,
 * which also works as a java.util.Iterator through a one-step look-ahead.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.Iterator;
import java.util.NoSuchElementException;

class CanvasObjectEnumerable implements IEnumerable<ICanvasObject> {
  private final ICanvasObjectGroup group;
  private final boolean reverse;

  public CanvasObjectEnumerable(ICanvasObjectGroup group,
                         boolean reverse)
  {
    this.group = group;
    this.reverse = reverse;
  }

  
  @Override
  public final IEnumerator<ICanvasObject> enumerator() {
    return new CanvasObjectEnumerator(group, reverse);
  }

  private static final class CanvasObjectEnumerator implements IEnumerator<ICanvasObject>, Iterator<ICanvasObject> {
    private final ICanvasObjectGroup group;
    private final boolean reverse;
    /**
     * Groups the walk has entered but not yet left. After a group's last child, the walk pops that
     * group and continues with the group's sibling.
     */
    private ICanvasObject[] stack;
    private int stackSize;
    private ICanvasObject current;
    private boolean hasPeeked;
    private boolean hasNextValue;

    public CanvasObjectEnumerator(ICanvasObjectGroup group,
                           boolean reverse)
    {
      this.group = group;
      this.reverse = reverse;
      this.reset();
    }

    
    @Override
    public final ICanvasObject current() {
      return this.current;
    }

    
    @Override
    public final void dispose() {
      this.stack = null;
      this.stackSize = 0;
      this.current = null;
    }

    
    @Override
    public final boolean moveNext() {
      ICanvasObject next;
      // current equals the root group only before the first step, so the walk starts at the root's
      // first child, or last when reversed. After that it moves on from the leaf returned last.
      if (this.current == group) {
        next = getFirstOrLastChild(group);
      } else {
        next = getAdjacentObject(current);
      }

      // depth-first walk over visible objects, descending into groups
      while (true) {
        if (next == null) {
          // An empty stack means the root's children are exhausted. The root is never pushed, so
          // its own siblings are never visited.
          if (this.stackSize == 0) {
            this.current = null;
            return false;
          }
          next = getAdjacentObject(this.stack[--this.stackSize]);
        } else if (!next.isVisible()) {
          next = getAdjacentObject(next);
        } else if (!(
                next instanceof ICanvasObjectGroup
        )) {
          this.current = next;
          break;
        } else {
          // Doubles the stack, which starts with 64 slots, whenever the nesting gets deeper than
          // its length, so the nesting depth has no fixed limit.
          if (this.stackSize == this.stack.length) {
            ICanvasObject[] newStack = new ICanvasObject[this.stack.length * 2];
            System.arraycopy(this.stack, 0, newStack, 0, this.stack.length);
            this.stack = newStack;
          }
          this.stack[this.stackSize++] = next;

          next = getFirstOrLastChild((ICanvasObjectGroup) next);
        }
      }

      return true;
    }

    private ICanvasObject getAdjacentObject(ICanvasObject obj) {
      return reverse ? obj.getPrevious() : obj.getNext();
    }

    private ICanvasObject getFirstOrLastChild(ICanvasObjectGroup parent) {
      return reverse ? parent.getLast() : parent.getFirst();
    }

    
    @Override
    public final void reset() {
      this.stack = new ICanvasObject[0x40];
      this.stackSize = 0;
      this.current = this.group;
    }

    
    public final Object currentAsObject() {
      return this.current;
    }

    
    @Override
    public ICanvasObject next() {
      // hasNext and next share one look-ahead. Whichever runs first calls moveNext and records the
      // result, and next clears the flag so the following call advances again.
      if (!hasPeeked) {
        hasPeeked = true;
        hasNextValue = moveNext();
      }
      if (hasNextValue) {
        hasPeeked = false;
        return current();
      } else {
        throw new NoSuchElementException();
      }
    }

    
    @Override
    public boolean hasNext() {
      if (!hasPeeked) {
        hasPeeked = true;
        hasNextValue = moveNext();
      }
      return hasNextValue;
    }

    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}

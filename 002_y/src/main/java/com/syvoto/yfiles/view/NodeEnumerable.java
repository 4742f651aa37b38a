/*
 * Hands out a new NodeEnumerator per enumerator() call, so each walk keeps its own state. The
 * enumerator walks depth-first without recursion: an array stack holds the groups it has entered,
 * and У() advances from current to the next match. С() restarts the walk at root, and the
 * constructor calls it. hasNext() and next() wrap У() with a fetched flag, so a lookahead result
 * is used once and never recomputed.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.r;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Enumerates the nodes below a group node that pass Ў(), descending into such
// group nodes, optionally in reverse sibling order.
class NodeEnumerable implements GA<__> {
  private final GB root;
  private final boolean reverse;

  public NodeEnumerable(final GB root, final boolean reverse) {
    this.root = root;
    this.reverse = reverse;
  }

  @Override
  public final r<__> enumerator() {
    return new NodeEnumerator(root, reverse);
  }

  private static final class NodeEnumerator implements r<__>, Iterator<__> {
    private final GB root;
    private final boolean reverse;
    /**
     * Groups whose children are being walked; popping one resumes the walk at that group's next
     * sibling.
     */
    private __[] stack;

    private int stackSize;

    private __ current;

    /**
     * When true, hasNextValue holds the result of a У() call that next() has not yet consumed.
     */
    private boolean fetched;
    private boolean hasNextValue;

    public NodeEnumerator(final GB root, final boolean reverse) {
      this.root = root;
      this.reverse = reverse;
      this.С();
    }

    @Override
    public final __ Т() {
      return current;
    }

    @Override
    public final void Р() {
      stack = null;
      stackSize = 0;
      current = null;
    }

    @Override
    public final boolean У() {
      __ node;
      // current equals root only right after С(), so the walk starts at root's first child instead
      // of root's sibling.
      if (current == root) {
        node = getFirstChild(root);
        if (CanvasComponent.Ἰ) {
          node = getNextSibling(current);
        }
      } else {
        node = getNextSibling(current);
      }
      while (true) {
        if (node == null) {
          // No node and an empty stack means every subtree is done; current becomes null, so Т()
          // returns null after the end.
          if (stackSize == 0) {
            current = null;
            return false;
          } else {
            // Takes the popped group's sibling, climbing one level; if that is null too, the loop
            // climbs again.
            node = getNextSibling(stack[--stackSize]);
            if (!CanvasComponent.Ἰ) {
              continue;
            }
          }
        }
        if (node.Ў()) {
          // A passing group is pushed, so its siblings can be resumed later, and the walk moves on
          // to its first child.
          if (node instanceof GB) {
            // The stack doubles when full (64, then 128, then 256), so nesting depth is not
            // limited by the initial size.
            if (stackSize == stack.length) {
              final __[] arr = new __[stack.length * 2];
              System.arraycopy(stack, 0, arr, 0, stack.length);
              stack = arr;
            }
            stack[stackSize++] = node;
            node = getFirstChild((GB)node);
            if (!CanvasComponent.Ἰ) {
              continue;
            }
          }
          current = node;
          return true;
        }
        // A node failing Ў() is skipped with its whole subtree, because it is never pushed.
        node = getNextSibling(node);
      }
    }

    private __ getNextSibling(final __ b) {
      return reverse ? b.А() : b.Ж();
    }

    private __ getFirstChild(final GB b) {
      return reverse ? b.Л() : b.Й();
    }

    @Override
    public final void С() {
      stack = new __[64]; // initial stack size
      stackSize = 0;
      current = root;
    }

    public final Object getCurrentObject() {
      return current;
    }

    @Override
    public __ next() {
      if (!fetched) {
        fetched = true;
        hasNextValue = У();
      }
      if (hasNextValue) {
        // Clearing fetched makes the following hasNext() or next() call У() again.
        fetched = false; // mark this one consumed
        return Т();
      }
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      if (!fetched) {
        fetched = true;
        hasNextValue = У();
      }
      return hasNextValue;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}

/*
 * An AVL tree that orders values with the comparator held by the base class. Each node keeps a
 * byte balance equal to right subtree height minus left subtree height, kept in -1..1. Insertion
 * and removal change a leaf, then walk up through parent links, fixing balances and rotating where
 * a balance would reach ±2. Rotations leave the top node object in place and swap values into it,
 * so the node above never needs relinking and the root reference changes only when the tree
 * becomes or stops being empty. The remaining methods are debugging checks and printers.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * A self-balancing binary search tree.
 * 
 * <b>This class is not intended for general use.</b>
 * 
 */
class AvlTree extends AbstractOrderedCollection {
  /**
   * Ordering and equality both come only from this comparator; two values it reports as equal
   * count as the same element.
   */
  public AvlTree(Comparator<Object> comparator) {
    super(comparator);
  }

  /**
   * Validates the tree structure and ordering.
   */
  void validate() {
    // The empty case is skipped because height dereferences its argument without a null check.
    if (!(isEmpty())) {
      height(root);
      checkOrder(root);
    }
  }

  /**
   * Checks that a lookup by each stored value finds something, so it catches nodes placed where
   * the search path cannot reach them.
   */
  void checkContainment(TreeLayoutCore current) {
    if (current == null) {
      return;
    }
    if (!(contains(current.value))) {
      throw new RuntimeException("Internal error: containment trouble" + current.value);
    }
    checkContainment(current.left);
    checkContainment(current.right);
  }

  void checkOrder(TreeLayoutCore current) {
    if (current == null) {
      return;
    }
    // Only each node and its direct children are compared, strictly, so equal neighbours fail.
    if ((current.left != null) && (compare(current.left.value, current.value) >= 0) || (current.right != null) && (compare(current.right.value, current.value) <= 0)) {
      throw new IllegalStateException("Internal error: compare values trouble");
    }
    checkOrder(current.left);
    checkOrder(current.right);
  }

  /**
   * Prints the path from a node to the root, telling at each step whether the node hangs left or
   * right of its parent.
   */
  void printUpwards(TreeLayoutCore current) {
    if (current.parent == null) {
      return;
    }
    if (current.parent.left == current) {
      System.out.println("left up " + current.parent);
    } else {
      System.out.println("right up " + current.parent);
    }
    printUpwards(current.parent);
  }

  /**
   * Pre-order print; each level adds one space of indent, and [l] or [r] marks the child side,
   * read from the parent's left link.
   */
  void dump(TreeLayoutCore current, String indent) {
    if (current == null) {
      return;
    }
    if (current != root) {
      System.out.println(indent + ((current.parent.left == current) ? "[l] " : "[r] ") + current);
    } else {
      System.out.println(indent + current);
    }
    dump(current.left, indent + " ");
    dump(current.right, indent + " ");
  }

  /**
   * Returns the height of the subtree and checks that each balance equals
   * the right subtree height minus the left subtree height.
   */
  int height(TreeLayoutCore current) {
    int hl = 0;
    int hr = 0;
    // A leaf has height 1 and must have balance 0.
    if ((current.left == null) && (current.right == null)) {
      if (current.balance == 0) {
        return 1;
      }
      throw new RuntimeException("Internal error: balance trouble");
    }
    // With only a left child, that child must be a leaf (height at most 1) and balance must be -1,
    // giving height 2; the right-only branch mirrors this.
    if (current.right == null) {
      hl = height(current.left);
      if ((hl <= 1) && (current.balance == -1)) {
        return hl + 1;
      }
      throw new RuntimeException("Internal error: balance trouble");
    } else if (current.left == null) {
      hr = height(current.right);
      if ((hr <= 1) && (current.balance == 1)) {
        return hr + 1;
      }
      throw new RuntimeException("Internal error: balance trouble");
    } else {
      hl = height(current.left);
      hr = height(current.right);
      // For example, hl 2 and hr 3 require balance 1, and the result is 4.
      if (hr - hl != current.balance) {
        throw new RuntimeException("Internal error: balance trouble " + hl + " " + hr);
      }
      return Math.max(hl, hr) + 1;
    }
  }

  /**
   * Walks down from the root to an empty link, attaches a new leaf there and adjusts the new
   * leaf's parent's balance. If that balance becomes 0 the parent's height is unchanged and
   * nothing more is done; otherwise its height grew and rebalanceAfterInsert carries the change
   * upward.
   */
  @Override
  public void add(Object object) {
    TreeLayoutCore parent = null;
    TreeLayoutCore current = root;
    if (current == null) {
      root = new TreeLayoutCore(object);
    } else {
      while (current != null) {
        parent = current;
        if (compare(object, current.value) < 0) {
          current = current.left;
        } else if (compare(object, current.value) > 0) {
          current = current.right;
        } else {
          // An equal key replaces the stored value and returns before size is incremented, so
          // duplicates never grow the collection.
          current.value = object;
          return;
        }
      }
      current = new TreeLayoutCore(object);
      int cmp = compare(object, parent.value);
      if (cmp < 0) {
        parent.setLeft(current);
        if (parent.balance == 1) {
          parent.balance = 0;
        } else {
          parent.balance = -1;
          rebalanceAfterInsert(parent);
        }
      } else {
        parent.setRight(current);
        if (parent.balance == -1) {
          parent.balance = 0;
        } else {
          parent.balance = 1;
          rebalanceAfterInsert(parent);
        }
      }
    }
    size++;
  }

  /**
   * The node's subtree has just grown by one level. Walking up ends when a parent's balance
   * becomes 0, when a rotation restores the old height, or at the root.
   */
  void rebalanceAfterInsert(TreeLayoutCore node) {
    if (node.parent == null) {
      return;
    }
    TreeLayoutCore parent = node.parent;
    if (parent.left == node) {
      // The parent's balance is read before the growth is counted: 1 becomes 0, 0 becomes -1 and
      // passes the growth on, and -1 would become -2, so a rotation is needed.
      switch (parent.balance) {
        case 1:
          parent.balance = 0;
          break;
        case 0:
          parent.balance = -1;
          rebalanceAfterInsert(parent);
          break;
        case -1:
          // A left-heavy child needs one right rotation, and the rotated pair both end balanced; a
          // right-heavy child needs the double rotation below.
          switch (node.balance) {
            case -1:
              rotateRight(parent);
              parent.balance = parent.right.balance = 0;
              break;
            case 1:
              // The grandchild's balance is saved first because rotateLeftRight moves its value up
              // into parent. Example: bal -1 means the grandchild's left part was taller, so the
              // old child becomes balanced and the node that now holds the old parent value leans
              // right (1).
              byte bal = parent.left.right.balance;
              rotateLeftRight(parent);
              parent.balance = 0;
              switch (bal) {
                case 0:
                  parent.left.balance = parent.right.balance = 0;
                  break;
                case -1:
                  parent.left.balance = 0;
                  parent.right.balance = 1;
                  break;
                case 1:
                  parent.left.balance = -1;
                  parent.right.balance = 0;
                  break;
              }
              break;
          }
          break;
      }
    } else if (parent.right == node) {
      // Mirror of the left-child branch with the signs swapped.
      switch (parent.balance) {
        case -1:
          parent.balance = 0;
          break;
        case 0:
          parent.balance = 1;
          rebalanceAfterInsert(parent);
          break;
        case 1:
          switch (node.balance) {
            case 1:
              rotateLeft(parent);
              parent.balance = parent.left.balance = 0;
              break;
            case -1:
              byte bal = parent.right.left.balance;
              rotateRightLeft(parent);
              parent.balance = 0;
              switch (bal) {
                case 0:
                  parent.right.balance = parent.left.balance = 0;
                  break;
                case -1:
                  parent.right.balance = 1;
                  parent.left.balance = 0;
                  break;
                case 1:
                  parent.right.balance = 0;
                  parent.left.balance = -1;
                  break;
              }
              break;
          }
          break;
      }
    }
  }

  /**
   * Removes the corresponding object from the collection.
   */
  @Override
  public void remove(Object object) {
    // Size is decremented only when a node holding an equal key exists.
    TreeLayoutCore node = findNode(object);
    if (node != null) {
      removeNode(node);
      size--;
    }
  }

  /**
   * A node with one child must, by the AVL rule, have a leaf as that child, so the child's value
   * is pulled up and the node becomes a leaf. A node with two children trades values with its
   * in-order successor, which has no left child, and that node is removed instead.
   */
  void removeNode(TreeLayoutCore current) {
    TreeLayoutCore parent = current.parent;
    if ((current.left == null) && (current.right == null)) {
      if (parent == null) {
        root = null;
        return;
      }
      // Balances are fixed while the leaf is still attached, treating its subtree as one level
      // shorter. The unlink re-reads current.parent instead of the local parent, because a
      // rotation during rebalancing can move the leaf under another node.
      rebalanceAfterRemove(current);
      if (current.parent.left == current) {
        current.parent.left = null;
      } else {
        current.parent.right = null;
      }
    } else {
      if ((current.left == null) || (current.right == null)) {
        if (current.left != null) {
          current.value = current.left.value;
        } else {
          current.value = current.right.value;
        }
        current.right = null;
        current.left = null;
        // The node has dropped from height 2 to a leaf, so it is rebalanced as a shrunk subtree.
        current.balance = 0;
        rebalanceAfterRemove(current);
        return;
      }
      TreeLayoutCore successor = minimumNode(current.right);
      AbstractOrderedCollection.swapValues(current, successor);
      removeNode(successor);
    }
  }

  /**
   * The node's subtree has just lost one level. Walking up ends when a parent goes from 0 to ±1,
   * which keeps its height, when a rotation leaves the height unchanged, or at the root.
   */
  void rebalanceAfterRemove(TreeLayoutCore node) {
    if (node.parent == null) {
      return;
    }
    TreeLayoutCore parent = node.parent;
    if (parent.left == node) {
      switch (parent.balance) {
        case 0:
          parent.balance = 1;
          return;
        case 1:
          switch (parent.right.balance) {
            case 0:
              // A balanced sibling gives a single rotation that keeps the subtree height, so the
              // walk stops here without recursing.
              rotateLeft(parent);
              parent.balance = -1;
              parent.left.balance = 1;
              break;
            case -1:
              byte bal = parent.right.left.balance;
              rotateRightLeft(parent);
              parent.balance = 0;
              switch (bal) {
                case -1:
                  parent.left.balance = 0;
                  parent.right.balance = 1;
                  break;
                case 0:
                  // Only the right side is reset here: parent.left is the node that held the
                  // grandchild, whose balance of 0 is untouched by the rotation.
                  parent.right.balance = 0;
                  break;
                case 1:
                  parent.left.balance = -1;
                  parent.right.balance = 0;
                  break;
              }
              // Double rotations, and single rotations with a leaning sibling, shorten the subtree
              // by one, so the shrink is passed upward.
              rebalanceAfterRemove(parent);
              break;
            case 1:
              rotateLeft(parent);
              parent.balance = parent.left.balance = 0;
              rebalanceAfterRemove(parent);
              break;
          }
          break;
        case -1:
          parent.balance = 0;
          rebalanceAfterRemove(parent);
          break;
      }
    } else if (parent.right == node) {
      // Mirror of the left-child branch with the signs swapped.
      switch (parent.balance) {
        case 0:
          parent.balance = -1;
          return;
        case -1:
          switch (parent.left.balance) {
            case 0:
              rotateRight(parent);
              parent.balance = 1;
              parent.right.balance = -1;
              break;
            case 1:
              byte bal = parent.left.right.balance;
              rotateLeftRight(parent);
              parent.balance = 0;
              switch (bal) {
                case -1:
                  parent.right.balance = 1;
                  parent.left.balance = 0;
                  break;
                case 0:
                  parent.left.balance = 0;
                  break;
                case 1:
                  parent.right.balance = 0;
                  parent.left.balance = -1;
                  break;
              }
              rebalanceAfterRemove(parent);
              break;
            case -1:
              rotateRight(parent);
              parent.balance = 0;
              parent.right.balance = 0;
              rebalanceAfterRemove(parent);
              break;
          }
          break;
        case 1:
          parent.balance = 0;
          rebalanceAfterRemove(parent);
          break;
      }
    }
  }

  /**
   * Rotates left without moving n1: its right child takes n1's left subtree and old value and
   * becomes n1's left child, and n1 takes the child's value. A parent link or root pointing at n1
   * stays valid.
   */
  void rotateLeft(TreeLayoutCore n1) {
    TreeLayoutCore n2 = n1.right;
    n1.setRight(n2.right);
    n2.setRight(n2.left);
    n2.setLeft(n1.left);
    n1.setLeft(n2);
    AbstractOrderedCollection.swapValues(n1, n2);
  }

  void rotateRight(TreeLayoutCore n1) {
    TreeLayoutCore n2 = n1.left;
    n1.setLeft(n2.left);
    n2.setLeft(n2.right);
    n2.setRight(n1.right);
    n1.setRight(n2);
    AbstractOrderedCollection.swapValues(n1, n2);
  }

  /**
   * Right-left double rotation in one step: the right child's left child n3 becomes n1's left
   * child and keeps n1's left subtree. After the value swap, n1 holds the grandchild's value and
   * n3 holds n1's old value.
   */
  void rotateRightLeft(TreeLayoutCore n1) {
    TreeLayoutCore n2 = n1.right;
    TreeLayoutCore n3 = n2.left;
    n2.setLeft(n3.right);
    n3.setRight(n3.left);
    n3.setLeft(n1.left);
    n1.setLeft(n3);
    AbstractOrderedCollection.swapValues(n1, n3);
  }

  /**
   * Mirror of rotateRightLeft: n3 becomes n1's right child, and after the swap n1 holds the
   * grandchild's value.
   */
  void rotateLeftRight(TreeLayoutCore n1) {
    TreeLayoutCore n2 = n1.left;
    TreeLayoutCore n3 = n2.right;
    n2.setRight(n3.left);
    n3.setLeft(n3.right);
    n3.setRight(n1.right);
    n1.setRight(n3);
    AbstractOrderedCollection.swapValues(n1, n3);
  }
}

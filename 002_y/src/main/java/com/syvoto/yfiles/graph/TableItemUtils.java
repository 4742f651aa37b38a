package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods for table columns ({@link com.syvoto.yfiles.graph.wB}) and rows ({@link com.syvoto.yfiles.graph.H}).
 */
@Deprecated
@com.syvoto.yfiles.utils.Internal
public final class TableItemUtils {

  // Private constructor to inhibit instantiation of this class.
  private TableItemUtils() {
  }

  /**
   * @param column the column
   * @return whether the column is a root leaf column
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final boolean isRootLeafColumn(final wB column) {
    // Only a parentless column of type uA.P counts; a parentless column of any other type is not a
    // root leaf.
    return column.Ә() == null && (column instanceof uA.P);
  }

  /**
   * @param row the row
   * @return whether the row is a root leaf row
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final boolean isRootLeafRow(final H row) {
    return row.ӗ() == null && (row instanceof uA.P);
  }

  /**
   * @param item the item
   * @return the inset at the left side for columns or at the top for rows
   */
  static final double getStartInset(final TC item) {
    // Start means the side where the item begins along its own axis: left for columns, top for
    // rows. Any other item contributes 0.
    if (item instanceof wB) {
      return item.ӂ().left;
    } else if (item instanceof H) {
      return item.ӂ().top;
    } else {
      return 0.0;
    }
  }

  /**
   * @param item the item
   * @return the inset at the right side for columns or at the bottom for rows
   */
  static final double getEndInset(final TC item) {
    if (item instanceof wB) {
      return item.ӂ().right;
    } else if (item instanceof H) {
      return item.ӂ().bottom;
    } else {
      return 0.0;
    }
  }

  /**
   * @param item the item
   * @return the inset at the top for columns or at the left side for rows
   */
  static final double getCrossStartInset(final TC item) {
    // Cross insets lie on the perpendicular axis, so the sides are swapped relative to
    // getStartInset.
    if (item instanceof wB) {
      return item.ӂ().top;
    } else if (item instanceof H) {
      return item.ӂ().left;
    } else {
      return 0.0;
    }
  }

  /**
   * @param item the item
   * @return the inset at the bottom for columns or at the right side for rows
   */
  static final double getCrossEndInset(final TC item) {
    if (item instanceof wB) {
      return item.ӂ().bottom;
    } else if (item instanceof H) {
      return item.ӂ().right;
    } else {
      return 0.0;
    }
  }

  /**
   * @param item the item
   * @return whether the item is a root leaf item; <code>true</code> if it is neither a column nor a row
   */
  public static final boolean isRootLeaf(@Nonnull final TC item) {
    if (item instanceof wB) {
      return isRootLeafColumn((wB) item);
    }
    if (item instanceof H) {
      return isRootLeafRow((H) item);
    }
    // This returns true for an item that is neither a column nor a row, while findRootLeaf returns
    // null for the same item.
    return true;
  }

  /**
   * Returns the index of the item among the children of its parent.
   * @param item the item
   * @return the <code>item</code>'s index in its parent table item, or <code>-1</code> if it is not found
   */
  public static final int getIndexInParent(@Nonnull final TC item) {
    final TC parent = getParent(item);
    // A parentless item throws here instead of returning -1. -1 only means the parent's children
    // did not contain this item.
    if (parent == null) {
      throw new IllegalArgumentException("Can't determine index of a table item without a parent");
    }
    int index = 0;
    for (final TC child : getChildren(parent)) {
      // The item is matched by identity, not equals, so only the exact instance is found.
      if (child == item) {
        return index;
      }
      ++index;
    }
    return -1;
  }

  /**
   * Returns the minimum size of the item, taking into consideration its insets and minimum size.
   *
   * @param item the item
   * @return the minimum size of the item
   */
  public static final double getMinimumSize(@Nonnull final TC item) {
    if (item instanceof wB) {
      final wB column = (wB) item;
      // The result is the larger of the stored minimum and the inset sum. For example, a minimum
      // of 10 with insets summing to 25 yields 25.
      return Math.max(column.ӈ(), column.ӂ().getVerticalInsets());
    } else if (item instanceof H) {
      final H row = (H) item;
      return Math.max(row.ӈ(), row.ӂ().getHorizontalInsets());
    } else {
      return item.ӈ();
    }
  }

  /**
   * Gets the children of <code>item</code> or an empty collection if <code>item</code> is neither a column nor a row.
   */
  @Nonnull
  public static final <T extends TC> com.syvoto.yfiles.utils.GA<T> getChildren(@Nonnull final T item) {
    if (item instanceof wB) {
      // Children are converted to the caller's type parameter; the caller must pass a column or
      // row whose children fit T.
      return com.syvoto.yfiles.utils.Q.ā((Iterable<T>) (Iterable) ((wB)item).ә());
    } else if (item instanceof H) {
      return com.syvoto.yfiles.utils.Q.ā((Iterable<T>) (Iterable) ((H)item).Ӗ());
    } else {
      return com.syvoto.yfiles.utils.GA.EMPTY;
    }
  }

  /**
   * Returns the parent table item.
   * @return the parent, or <code>null</code> if there is none
   */
  @Nullable
  public static final TC getParent(@Nonnull final TC item) {
    if (item instanceof wB) {
      return ((wB)item).Ә();
    } else if (item instanceof H) {
      return ((H)item).ӗ();
    } else {
      return null;
    }
  }

  static final com.syvoto.yfiles.utils.GA<wB> getSiblings(final wB column) {
    // The result includes the column itself. A parentless column gets an empty collection, not a
    // collection holding itself.
    final wB parent = column.Ә();
    if (parent != null) {
      return parent.ә();
    }
    return com.syvoto.yfiles.utils.GA.EMPTY;
  }

  static final com.syvoto.yfiles.utils.GA<H> getSiblings(final H row) {
    final H parent = row.ӗ();
    if (parent != null) {
      return parent.Ӗ();
    }
    return com.syvoto.yfiles.utils.GA.EMPTY;
  }

  /**
   * Returns the siblings of the given item or an empty collection if the item has no parent.
   * @param item the item to query
   * @return the siblings of this item, including the item itself
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final com.syvoto.yfiles.utils.GA<TC> getSiblings(final TC item) {
    if (item instanceof wB) {
      return com.syvoto.yfiles.utils.Q.ā(getSiblings((wB) item));
    } else if (item instanceof H) {
      return com.syvoto.yfiles.utils.Q.ā(getSiblings((H) item));
    } else {
      return com.syvoto.yfiles.utils.GA.EMPTY;
    }
  }

  static final com.syvoto.yfiles.utils.GA<wB> getLeafItemsOfRoot(final wB column) {
    // The walk starts at the topmost ancestor, so every column in the same tree yields the same
    // leaves.
    return getLeafDescendants(findRootLeafColumn(column));
  }

  static final com.syvoto.yfiles.utils.GA<H> getLeafItemsOfRoot(final H row) {
    return getLeafDescendants(findRootLeafRow(row));
  }

  /**
   * Returns the leaf descendants of the root leaf of the given <code>item</code>.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final com.syvoto.yfiles.utils.GA<TC> getLeafItemsOfRoot(final TC item) {
    if (item instanceof wB) {
      return com.syvoto.yfiles.utils.Q.ā(getLeafItemsOfRoot((wB) item));
    } else if (item instanceof H) {
      return com.syvoto.yfiles.utils.Q.ā(getLeafItemsOfRoot((H) item));
    } else {
      return com.syvoto.yfiles.utils.GA.EMPTY;
    }
  }

  static final wB findRootLeafColumn(final wB column) {
    wB result = column;
    // The loop climbs to the topmost ancestor; a parentless column is its own result.
    for (wB current = column.Ә(); current != null; current = current.Ә()) {
      result = current;
    }

    // This returns null when the topmost ancestor fails the root-leaf test, even though an
    // ancestor was found.
    return isRootLeafColumn(result) ? result : null;
  }

  static final H findRootLeafRow(final H row) {
    H result = row;
    for (H current = row.ӗ(); current != null; current = current.ӗ()) {
      result = current;
    }
    return isRootLeafRow(result) ? result : null;
  }

  /**
   * Returns the root leaf item for the item.
   * @param item the item to start at.
   * @return <code>null</code> if the topmost ancestor of <code>item</code> is not a root leaf
   * @see #isRootLeaf(TC)
   */
  @Nullable
  public static final TC findRootLeaf(@Nonnull final TC item) {
    if (item instanceof wB) {
      return findRootLeafColumn((wB) item);
    } else if (item instanceof H) {
      return findRootLeafRow((H) item);
    } else {
      return null;
    }
  }

  /**
   * Moves the item <code>item</code> in its table to the given <code>newParent</code> at position
   * <code>index</code>.
   *
   * @param item the source item
   * @param newParent the target parent in the table
   * @param index the target index in <code>newParent</code>.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final void moveItem(final TC item, final TC newParent, final int index) {
    // Nothing happens when the item has no table or when item and newParent are not both rows or
    // both columns.
    final o table = item.ӌ();
    if (item instanceof H && newParent instanceof H && table != null) {
      table.ā((H)item, (H)newParent, index);
    } else {
      if (item instanceof wB && newParent instanceof wB && table != null) {
        table.ā((wB)item, (wB)newParent, index);
      }
    }
  }

  /**
   * Gets the leaf descendants of <code>item</code>.
   * @see #getLeafDescendants(wB)
   */
  @Nonnull
  public static final com.syvoto.yfiles.utils.GA<TC> getLeafDescendants(@Nonnull final TC item) {
    if (item instanceof wB) {
      return com.syvoto.yfiles.utils.Q.ā(getLeafDescendants((wB) item));
    } else if (item instanceof H) {
      return com.syvoto.yfiles.utils.Q.ā(getLeafDescendants((H) item));
    } else {
      return com.syvoto.yfiles.utils.GA.EMPTY;
    }
  }

  /**
   * Finds the leaf descendants of the given item.
   * @param column the column to query
   * @return the leaf descendants of the column; empty if the column has no children
   * @see #getLeafDescendants(TC)
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final com.syvoto.yfiles.utils.GA<wB> getLeafDescendants(final wB column) {
    final ArrayList<wB> result = new ArrayList<wB>();
    for (final wB child : column.ә()) {
      // A child without children is a leaf. Recursion keeps child order, so leaves come out
      // depth-first from left to right. The column itself is never included.
      if (!child.ә().iterator().hasNext()) {
        result.add(child);
      } else {
        com.syvoto.yfiles.utils.B_2.ā(result, getLeafDescendants(child));
      }
    }
    return com.syvoto.yfiles.utils.Q.Ă(result);
  }

  /**
   * Gets all of the descendants of the given item.
   * 
   * @param column the column to query
   * @return all descendants of the column, not including the column itself
   * @see #getAllDescendants(TC)
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final com.syvoto.yfiles.utils.GA<wB> getAllDescendants(final wB column) {
    final ArrayList<wB> result = new ArrayList<wB>();

    // we abuse it as a stack (since removing the last element in ArrayList is way faster than removing the first)
    final ArrayList<wB> queue = new ArrayList<wB>();
    // enqueue the children of the item
    com.syvoto.yfiles.utils.B_2.ā(queue, column.ә());

    // traverse all descendants, depth first
    while (queue.size() > 0) {
      // take last element
      final wB current = queue.get(queue.size() - 1); // removing the last is way faster than first
      // Children are pushed in order and popped from the end, so the last child is visited first.
      // For children A and B, where A has A1, the result is B, A, A1. This order differs from
      // getLeafDescendants.
      queue.remove(queue.size() - 1);
      // we visit the node now
      result.add(current);
      // push the current item's children
      final com.syvoto.yfiles.utils.GA<wB> children = current.ә();
      // Only non-empty child lists are pushed; the loop ends once every pushed item has been
      // popped.
      if (com.syvoto.yfiles.utils.B_2.ā(children).У()) {
        com.syvoto.yfiles.utils.B_2.ā(queue, children);
      }
    }
    return com.syvoto.yfiles.utils.Q.Ă(result);
  }

  /**
   * Gets all of the descendants of the given item.
   * 
   * @param row the row to query
   * @return all descendants of the row, not including the row itself
   * @see #getAllDescendants(TC)
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final com.syvoto.yfiles.utils.GA<H> getAllDescendants(final H row) {
    final ArrayList<H> result = new ArrayList<H>();

    // we abuse it as a stack (since removing the last element in ArrayList is way faster than
    // removing the first)
    final ArrayList<H> queue = new ArrayList<H>();
    // enqueue the children of the item
    com.syvoto.yfiles.utils.B_2.ā(queue, row.Ӗ());

    // traverse all descendants, depth first
    while (queue.size() > 0) {
      // take last element
      final H current = queue.get(queue.size() - 1); // removing the last is way faster than first
      // This follows the same stack order as the column variant: the last child is visited first,
      // then its own children.
      queue.remove(queue.size() - 1);
      // we visit the node now
      result.add(current);
      // push the current item's children
      final com.syvoto.yfiles.utils.GA<H> children = current.Ӗ();
      if (com.syvoto.yfiles.utils.B_2.ā(children).У()) {
        com.syvoto.yfiles.utils.B_2.ā(queue, children);
      }
    }
    return com.syvoto.yfiles.utils.Q.Ă(result);
  }

  /**
   * Gets all descendants of <code>item</code>.
   * @see #getAllDescendants(wB)
   */
  @Nonnull
  public static final com.syvoto.yfiles.utils.GA<TC> getAllDescendants(@Nonnull final TC item) {
    if (item instanceof wB) {
      return com.syvoto.yfiles.utils.Q.ā(getAllDescendants((wB) item));
    } else if (item instanceof H) {
      return com.syvoto.yfiles.utils.Q.ā(getAllDescendants((H) item));
    } else {
      return com.syvoto.yfiles.utils.GA.EMPTY;
    }
  }

  /**
   * Finds the leaf descendants of the given item.
   * @param row the row to query
   * @return the leaf descendants of the row; empty if the row has no children
   * @see #getLeafDescendants(TC)
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final com.syvoto.yfiles.utils.GA<H> getLeafDescendants(final H row) {
    final ArrayList<H> result = new ArrayList<H>();
    for (final H child : row.Ӗ()) {
      if (!child.Ӗ().iterator().hasNext()) {
        result.add(child);
      } else {
        com.syvoto.yfiles.utils.B_2.ā(result, getLeafDescendants(child));
      }
    }
    return com.syvoto.yfiles.utils.Q.Ă(result);
  }

  /**
   * Checks whether <code>ancestor</code> is an ancestor of <code>item</code>.
   * Note that every item is an ancestor of itself.
   * @param ancestor the item to query as being the ancestor
   * @param item the item to start checking from (and possibly a child of <code>ancestor</code>)
   * @return <b>true</b> iff <code>ancestor</code> is an ancestor of <code>item</code>
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final boolean isAncestor(final TC ancestor, final TC item) {
    // Identity comes first, so an item is its own ancestor even without a parent.
    if (ancestor == item) {
      return true;
    }

    // The walk ends at a parentless item. An item that is neither row nor column has no parent, so
    // only identity can match it.
    for (TC current = getParent(item); current != null; current = getParent(current)) {
      if (current == ancestor) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the bounds of the item, using its looked up renderer if available, else its layout.
   * @param item the item to return the layout for
   * @param context a canvas context
   * @return the bounds of the item
   */
  @Nonnull
  static final RectD getBounds(@Nonnull final TC item, @Nonnull final com.syvoto.yfiles.view.input.IInputModeContext context) {
    final com.syvoto.yfiles.view.IBoundsProvider renderer = item.lookup(com.syvoto.yfiles.view.IBoundsProvider.class);
    if (renderer != null) {
      // The renderer receives a null canvas context when the input context provides none.
      return renderer.getBounds(context.getCanvasComponent() != null ? context.getCanvasComponent().getCanvasContext() : null);
    }
    // Without a renderer, the bounds come from the item's layout alone.
    return com.syvoto.yfiles.geometry.b.Ć(item.ҿ());
  }

  /**
   * Returns the layout of the item relative to the world.
   * @param item the item to return the layout for
   * @param parentNode the node to lay the item out at
   * @param context a canvas context
   * @return the layout in world coordinates 
   * @see #getBounds(TC, com.syvoto.yfiles.view.input.IInputModeContext)
   * @see #getBounds(TC, com.syvoto.yfiles.graph.INode)
   */
  @Nonnull
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final RectD getBounds(@Nonnull final TC item, @Nonnull final INode parentNode,
                               final com.syvoto.yfiles.view.input.IInputModeContext context) {
    // Unlike the two-argument overload, this uses renderer-based bounds when a renderer is found.
    return getBounds(item, context).Ķ(com.syvoto.yfiles.geometry.b.Ą(parentNode.getLayout()));
  }

  /**
   * Returns the layout of the item offset by the node's layout.
   * @param item the item to return the layout for
   * @param parentNode the node to lay the item out at
   * @return the layout in world coordinates
   * @see #getBounds(TC, com.syvoto.yfiles.view.input.IInputModeContext)
   * @see #getBounds(TC, com.syvoto.yfiles.graph.INode, com.syvoto.yfiles.view.input.IInputModeContext)
   */
  @Nonnull
  public static final RectD getBounds(@Nonnull final TC item, @Nonnull final INode parentNode) {
    final com.syvoto.yfiles.geometry.N itemLayout = item.ҿ();
    final com.syvoto.yfiles.geometry.N parentLayout = parentNode.getLayout();
    // The item layout is relative to the node. The offsets are added and the size is kept. An item
    // at (10, 20) sized 50x30 in a node at (100, 200) gives (110, 220, 50, 30).
    return new RectD(itemLayout.ڊ() + parentLayout.ڊ(),
                     itemLayout.ڈ() + parentLayout.ڈ(),
                     itemLayout.ڛ(),
                     itemLayout.ڜ());
  }

  /**
   * Returns the insets that will be used when laying out a table item.
   * <p>
   * It includes the layout insets of the item but also the border space that 
   * is specified by the item's parent table.
   * </p> 
   * @return the effective insets that will be used when laying out the given item.
   */
  @Nonnull
  public static final InsetsD getEffectiveInsets(@Nonnull final TC item) {
    final o table = item.ӌ();
    // Without a table, no border space applies and the item's own insets are returned.
    if (table == null) {
      return item.ӂ();
    }

    final InsetsD tableInsets = D_2.ą(table);
    final com.syvoto.yfiles.geometry.N tableLayout = table.ব();
    final com.syvoto.yfiles.geometry.N itemLayout = item.ҿ();
    final InsetsD itemInsets = item.ӂ();

    // On each side, the table's border inset minus the item's distance from that table edge is
    // compared with the item's own inset, and the larger wins. With a table left inset of 15, an
    // item starting 5 from the table edge, and an own left inset of 4, the result is 10. An item
    // farther in than the border gets a negative value, so its own inset wins.
    final double left = Math.max(itemInsets.left, tableInsets.left - (itemLayout.ڊ() - tableLayout.ڊ()));
    final double right = Math.max(itemInsets.right, tableInsets.right - (com.syvoto.yfiles.geometry.b.Ă(tableLayout) - com.syvoto.yfiles.geometry.b.Ă(itemLayout)));
    final double top = Math.max(itemInsets.top, tableInsets.top - (itemLayout.ڈ() - tableLayout.ڈ()));
    final double bottom = Math.max(itemInsets.bottom, tableInsets.bottom - (com.syvoto.yfiles.geometry.b.ā(tableLayout) - com.syvoto.yfiles.geometry.b.ā(itemLayout)));
    return InsetsD.ć(left, top, right, bottom);
  }

  /**
   * Determines the required layout size of the given row / column.
   * Returns <code>-1</code> if the item is neither a row nor a column.
   */
  public static final double getRequiredSize(@Nonnull final TC item) {
    if (item instanceof H) {
      return getRequiredSize((H)item);
    } else if (item instanceof wB) {
      return getRequiredSize((wB)item);
    }
    // -1 is a sentinel for items that are neither rows nor columns; callers must check before
    // using it as a size.
    return -1.0;
  }

  /**
   * Determines the required layout size of the given column: the sum of its children's required sizes
   * plus its vertical insets, or its own size if it has no children.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final double getRequiredSize(@Nonnull final wB column) {
    final com.syvoto.yfiles.utils.r it = com.syvoto.yfiles.utils.B_2.ā(column.ә());
    // A column with children sums the children recursively and adds its insets; only a childless
    // column uses its own size. For children of 30 and 40 with insets summing to 10, the result is
    // 80.
    if (it.У()) {
      // The first child is read before the loop because the emptiness check has already advanced
      // the iterator.
      double result = getRequiredSize((wB) it.Т());
      while (it.У()) {
        result += getRequiredSize((wB) it.Т());
      }
      result += column.ӂ().getVerticalInsets();
      return result;
    }
    return column.ӕ();
  }

  /**
   * Determines the required layout size of the given row: the sum of its children's required sizes
   * plus its horizontal insets, or its own size if it has no children.
   */
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public static final double getRequiredSize(@Nonnull final H row) {
    final com.syvoto.yfiles.utils.r it = com.syvoto.yfiles.utils.B_2.ā(row.Ӗ());
    if (it.У()) {
      // This mirrors the column case: for children of 30 and 40 with insets summing to 10, the
      // result is 80.
      double result = getRequiredSize((H) it.Т());
      while (it.У()) {
        result += getRequiredSize((H) it.Т());
      }
      result += row.ӂ().getHorizontalInsets();
      return result;
    }
    return row.ӕ();
  }
}

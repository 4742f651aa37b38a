package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.EmptyEnumerable;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes","unchecked"})
@Deprecated
@Internal
public final class StripeExtensions 
{
  private StripeExtensions()
  {
  }

  @Deprecated
  @Internal/**
   * Gets a value indicating whether this row is a root row, which always represents the whole table.
   * @param row The row.
   * @return The value <code>true</code> if this row is a root row, <code>false</code> otherwise.
   */
  public static final boolean isRoot(IRow row)
  {
    // Having no parent is not enough to count as root. A detached row also has no parent and still
    // fails this test.
    return row.getParentRow() == null && row instanceof Table.RootStripe;
  }

  @Deprecated
  @Internal/**
   * Gets a value indicating whether this column is a root column, which always represents the whole table.
   * @param column The column.
   * @return The value <code>true</code> if this column is a root column, <code>false</code> otherwise.
   */
  public static final boolean isRoot(IColumn column)
  {
    return column.getParentColumn() == null && column instanceof Table.RootStripe;
  }

  /**
   * Gets the start inset of the specified stripe.
   * @param stripe The stripe.
   * @return The start inset of the specified stripe.
   */
  static double getStartInset(IStripe stripe) {
    // Rows run horizontally, so a row's start inset is its left inset and a column's is its top
    // inset.
    if (stripe instanceof IRow) {
      return stripe.getInsets().left;
    } else if (stripe instanceof IColumn) {
      return stripe.getInsets().top;
    }

    // A stripe that is neither a row nor a column has no defined orientation, so every inset
    // getter returns 0 for it.
    return 0d;
  }

  /**
   * Gets the end inset of the specified stripe.
   * @param stripe The stripe.
   * @return The end inset of the specified stripe.
   */
  static double getEndInset(IStripe stripe) {
    if (stripe instanceof IRow) {
      return stripe.getInsets().right;
    } else if (stripe instanceof IColumn) {
      return stripe.getInsets().bottom;
    }

    return 0d;
  }

  /**
   * Gets the cross-start inset of the specified stripe.
   * @param stripe The stripe.
   * @return The cross-start inset of the specified stripe.
   */
  static double getCrossStartInset(IStripe stripe) {
    // The cross axis is perpendicular to the stripe's extent, so a row's cross-start inset is its
    // top inset.
    if (stripe instanceof IRow) {
      return stripe.getInsets().top;
    } else if (stripe instanceof IColumn) {
      return stripe.getInsets().left;
    }

    return 0d;
  }

  /**
   * Gets the cross-end inset of the specified stripe.
   * @param stripe The stripe.
   * @return The cross-end inset of the specified stripe.
   */
  static double getCrossEndInset(IStripe stripe) {
    if (stripe instanceof IRow) {
      return stripe.getInsets().bottom;
    } else if (stripe instanceof IColumn) {
      return stripe.getInsets().right;
    }

    return 0d;
  }

  /**
   * Gets a value indicating whether this stripe is a root stripe, which always represents the whole table.
   * @param stripe The stripe.
   * @return The value <code>true</code> if this stripe is a root stripe, <code>false</code> otherwise.
   */
  public static boolean isRoot(IStripe stripe) {
    if (stripe instanceof IRow) {
      return StripeExtensions.isRoot((IRow)stripe);
    } else if (stripe instanceof IColumn) {
      return StripeExtensions.isRoot((IColumn)stripe);
    }

    // A stripe that is neither a row nor a column is reported as a root, unlike the typed
    // overloads, which require a Table.RootStripe.
    return true;
  }

  /**
   * Gets the position of the item in its parent.
   * Returns -1 if the item is not found among the children of its parent.
   * @param stripe The stripe to return the index of.
   * @return The index relative to the parent.
   * @throws IllegalArgumentException if the stripe has no parent.
   */
  public static int getIndex(IStripe stripe) {
    // A detached stripe or a root stripe throws here. A stripe whose parent does not list it as a
    // child returns -1 instead.
    IStripe parent = StripeExtensions.getParentStripe(stripe);
    if (parent == null) {
      throw new IllegalArgumentException("Can't determine index of a table item without a parent");
    }

    int count = 0;
    // Identity comparison, so an equal but distinct instance is not matched.
    for (IStripe childStripe : StripeExtensions.getChildStripes(parent)) {
      if (childStripe == stripe) {
        return count;
      }

      ++count;
    }

    return -1;
  }

  /**
   * Gets the actual minimum size of the stripe, taking into account the minimum size and the insets.
   * @param stripe The stripe.
   * @return The actual minimum size of the stripe.
   */
  public static double getActualMinSize(IStripe stripe) {
    if (stripe instanceof IRow) {
      IRow row = (IRow)stripe;
      // The insets must fit inside the stripe. For example, a row with minimum size 10 and insets
      // top 8 and bottom 5 gets 13.
      return Math.max(row.getMinimumSize(), row.getInsets().getVerticalInsets());
    }

    if (stripe instanceof IColumn) {
      IColumn column = (IColumn)stripe;
      return Math.max(column.getMinimumSize(), column.getInsets().getHorizontalInsets());
    }

    return stripe.getMinimumSize();
  }

  public static <T extends IStripe> IEnumerable<T> getChildStripes(T stripe) {
    if (stripe instanceof IRow) {
      // The cast is unchecked. It is sound because T is the runtime type of the stripe, and rows
      // only have row children, columns only column children.
      return Bridge.castEnumerable2(((IRow)stripe).getChildRows());
    }

    if (stripe instanceof IColumn) {
      return Bridge.castEnumerable2(((IColumn)stripe).getChildColumns());
    }

    return EmptyEnumerable.getInstance();
  }

  /**
   * Gets the parent stripe or <code>null</code> if there is no parent stripe.
   * @param stripe The stripe.
   * @return The parent stripe or <code>null</code> if there is no parent stripe.
   */
  public static IStripe getParentStripe(IStripe stripe) {
    if (stripe instanceof IRow) {
      return ((IRow)stripe).getParentRow();
    }

    if (stripe instanceof IColumn) {
      return ((IColumn)stripe).getParentColumn();
    }

    return null;
  }

  /**
   * Gets all sibling rows of the specified row including the row itself.
   * @param row The row.
   * @return The rows.
   */
  static IEnumerable<IRow> getSiblingRows(IRow row) {
    // A stripe without a parent, such as a root, reports no siblings at all, not even itself.
    IRow parent = row.getParentRow();
    if (parent != null) {
      return parent.getChildRows();
    }

    return EmptyEnumerable.getInstance();
  }

  /**
   * Gets all sibling columns of the specified column including the column itself.
   * @param column The column.
   * @return The columns.
   */
  static IEnumerable<IColumn> getSiblingColumns(IColumn column) {
    IColumn parent = column.getParentColumn();
    if (parent != null) {
      return parent.getChildColumns();
    }

    return EmptyEnumerable.getInstance();
  }

  @Deprecated
  @Internal/**
   * Gets all sibling stripes of the specified stripe including the stripe itself.
   * @param stripe The stripe.
   * @return The stripes.
   */
  public static IEnumerable<IStripe> getSiblings(IStripe stripe) {
    if (stripe instanceof IRow) {
      return Bridge.castEnumerable2(getSiblingRows((IRow)stripe));
    } else if (stripe instanceof IColumn) {
      return Bridge.castEnumerable2(getSiblingColumns((IColumn)stripe));
    }

    return EmptyEnumerable.getInstance();
  }

  /**
   * Gets all the leaf rows descending from the specified row's root.
   * @param row The row.
   * @return The leaf rows.
   */
  static IEnumerable<IRow> getRootLeafRows(IRow row) {
    // findRootRow returns null when the top of the chain is not a root stripe. getLeaves would
    // then fail, so this helper only suits rows attached to a table.
    IRow root = StripeExtensions.findRootRow(row);
    return StripeExtensions.getLeaves(root);
  }

  /**
   * Gets all the leaf columns descending from the specified columns's root.
   * @param column The column.
   * @return The leaf columns.
   */
  static IEnumerable<IColumn> getRootLeafColumns(IColumn column) {
    IColumn root = StripeExtensions.findRootColumn(column);
    return StripeExtensions.getLeaves(root);
  }

  /**
   * Gets all the leaf stripes descending from the specified stripe's root.
   * @param stripe The stripe.
   * @return The leaf stripes.
   */
  @Deprecated
  @Internal
  public static IEnumerable<IStripe> getSiblingLeafs(IStripe stripe) {
    if (stripe instanceof IRow) {
      return Bridge.castEnumerable2(getRootLeafRows((IRow)stripe));
    }

    if (stripe instanceof IColumn) {
      return Bridge.castEnumerable2(getRootLeafColumns((IColumn)stripe));
    }

    return EmptyEnumerable.getInstance();
  }

  /**
   * Gets the root row for the given row.
   * @param row The row for which to lookup the root data.
   * @return The root row or <code>null</code> if none could be found.
   */
  static IRow findRootRow(IRow row) {
    // Walks up to the topmost ancestor. The result counts only if that ancestor is the table's
    // root stripe.
    IRow p = row;
    IRow parent = row.getParentRow();
    while (parent != null) {
      p = parent;
      parent = parent.getParentRow();
    }

    if (StripeExtensions.isRoot(p)) {
      return p;
    }

    return null;
  }

  /**
   * Gets the root column of the given column.
   * @param column The column for which to lookup the root data.
   * @return The root column or <code>null</code> if none could be found.
   */
  static IColumn findRootColumn(IColumn column) {
    IColumn p = column;
    IColumn parent = column.getParentColumn();
    while (parent != null) {
      p = parent;
      parent = parent.getParentColumn();
    }

    if (StripeExtensions.isRoot(p)) {
      return p;
    }

    return null;
  }

  /**
   * Gets the root stripe of the given stripe.
   * @param stripe The stripe for which to lookup the root data.
   * @return The root stripe or <code>null</code> if none could be found.
   */
  public static IStripe getRoot(IStripe stripe) {
    if (stripe instanceof IRow) {
      return StripeExtensions.findRootRow((IRow)stripe);
    } else if (stripe instanceof IColumn) {
      return StripeExtensions.findRootColumn((IColumn)stripe);
    }

    return null;
  }

  @Deprecated
  @Internal/**
   * Adds the specified child to this stripe.
   * @param parent The parent to insert it into.
   * @param child The stripe to insert.
   * @param index The index to insert it at.
   */
  public static void insertChild(IStripe parent, IStripe child, int index) {
    ITable table = parent.getTable();
    // Does nothing when the stripe kinds differ or the parent has no table. A row cannot go under
    // a column, and no error is raised.
    if (parent instanceof IColumn && child instanceof IColumn && table != null) {
      table.setParent((IColumn)parent, (IColumn)child, index);
    } else if (parent instanceof IRow && child instanceof IRow && table != null) {
      table.setParent((IRow)parent, (IRow)child, index);
    }
  }

  /**
   * Gets the leaf stripes of the subtree rooted at the given stripe.
   * @param stripe The stripe.
   * @return The leaf stripes of the subtree.
   */
  public static IEnumerable<IStripe> getLeaves(IStripe stripe) {
    if (stripe instanceof IRow) {
      return Bridge.castEnumerable2(getLeaves((IRow)stripe));
    }

    if (stripe instanceof IColumn) {
      return Bridge.castEnumerable2(getLeaves((IColumn)stripe));
    }

    return EmptyEnumerable.getInstance();
  }

  @Deprecated
  @Internal/**
   * Gets the leaf rows of the subtree rooted at the given row.
   * @param row The row.
   * @return The leaves of the subtree.
   */
  public static IEnumerable<IRow> getLeaves(IRow row) {
    // Leaves are collected depth first, in child order, so the result lists leaves in their visual
    // order. The stripe itself is never included, even when it has no children.
    ArrayList queue = new ArrayList();
    for (IRow subRow : row.getChildRows()) {
      // Only the first element is checked, to tell a leaf from an inner stripe without counting
      // the children.
      if (!subRow.getChildRows().iterator().hasNext()) {
        queue.add(subRow);
      } else {
        CollectionExtensions.addAll(queue, getLeaves(subRow));
      }
    }

    return Bridge.wrapIterable(queue);
  }

  @Deprecated
  @Internal/**
   * Gets all descendant rows of the given row.
   * @param row The row.
   * @return The descendant rows.
   */
  public static IEnumerable<IRow> getDescendants(IRow row) {
    // An explicit stack, the last element popped first, rather than recursion. Results therefore
    // come in pre-order, but siblings appear in reverse order. Callers must not depend on visual
    // order here.
    ArrayList results = new ArrayList();
    ArrayList queue = new ArrayList();
    CollectionExtensions.addAll(queue, row.getChildRows());
    while (queue.size() > 0) {
      IRow next = (IRow)queue.get(queue.size() - 1);
      queue.remove(queue.size() - 1);
      results.add(next);
      IEnumerable<IRow> children = next.getChildRows();
      // Skips addAll for leaves. The result is the same either way.
      if (CollectionExtensions.getEnumerator(children).moveNext()) {
        CollectionExtensions.addAll(queue, children);
      }
    }

    return Bridge.wrapIterable(results);
  }

  @Deprecated
  @Internal/**
   * Gets all descendant columns of the given column.
   * @param column The column.
   * @return The descendant columns.
   */
  public static IEnumerable<IColumn> getDescendants(IColumn column) {
    ArrayList results = new ArrayList();
    ArrayList queue = new ArrayList();
    CollectionExtensions.addAll(queue, column.getChildColumns());
    while (queue.size() > 0) {
      IColumn next = (IColumn)queue.get(queue.size() - 1);
      queue.remove(queue.size() - 1);
      results.add(next);
      IEnumerable<IColumn> children = next.getChildColumns();
      if (CollectionExtensions.getEnumerator(children).moveNext()) {
        CollectionExtensions.addAll(queue, children);
      }
    }

    return Bridge.wrapIterable(results);
  }

  /**
   * Gets the descendant stripes of the given stripe.
   * @param stripe The stripe.
   * @return The descendant stripes.
   */
  public static IEnumerable<IStripe> getDescendants(IStripe stripe) {
    if (stripe instanceof IRow) {
      return Bridge.castEnumerable2(getDescendants((IRow)stripe));
    }

    if (stripe instanceof IColumn) {
      return Bridge.castEnumerable2(getDescendants((IColumn)stripe));
    }

    return EmptyEnumerable.getInstance();
  }

  @Deprecated
  @Internal/**
   * Gets the leaf columns of the subtree rooted at the given column.
   * @param column The column.
   * @return The leaves of the subtree.
   */
  public static IEnumerable<IColumn> getLeaves(IColumn column) {
    ArrayList queue = new ArrayList();
    for (IColumn subColumn : column.getChildColumns()) {
      if (!subColumn.getChildColumns().iterator().hasNext()) {
        queue.add(subColumn);
      } else {
        CollectionExtensions.addAll(queue, getLeaves(subColumn));
      }
    }

    return Bridge.wrapIterable(queue);
  }

  @Deprecated
  @Internal/**
   * Gets whether the given stripe is an ancestor of the given descendant stripe or the stripe itself.
   * @param ancestor The potential ancestor.
   * @param descendant The potential descendant of {@code ancestor}.
   * @return The value <code>true</code> if {@code ancestor} and {@code descendant} are the same instance or {@code ancestor} lies on the parent path.
   */
  public static boolean isAncestor(IStripe ancestor, IStripe descendant) {
    // A stripe counts as its own ancestor. Rows and columns never match each other, since parent
    // chains stay within one kind.
    if (ancestor == descendant) {
      return true;
    }

    IStripe p = getParentStripe(descendant);
    while (null != p) {
      if (p == ancestor) {
        return true;
      }

      p = getParentStripe(p);
    }

    return false;
  }

  /**
   * Returns the bounds from the stripe's bounds provider or the stripe's layout if no bounds provider is registered.
   * @param stripe The stripe.
   * @param inputModeContext The input mode context.
   * @return The stripe bounds.
   */
  static RectD getStripeBounds(IStripe stripe, IInputModeContext inputModeContext) {
    // A registered IBoundsProvider wins over the plain layout. It may report bounds larger than
    // the stripe itself.
    IBoundsProvider boundsProvider = LookupExtensions.lookup(IBoundsProvider.class, stripe);
    if (boundsProvider != null) {
      ICanvasContext context = null;
      // The provider is given a null context when there is no canvas component. Providers reached
      // this way must accept null.
      if (inputModeContext.getCanvasComponent() != null) {
        context = inputModeContext.getCanvasComponent().getCanvasContext();
      }

      return boundsProvider.getBounds(context);
    } else {
      return RectangleExtensions.toRectD(stripe.getLayout());
    }
  }

  @Deprecated
  @Internal/**
   * Gets the layout of a stripe in world coordinates.
   * In addition to the layout returned by {@link IStripe#getLayout()} this method takes
   * into account any additional bounds
   * that may be provided from some arbitrary object using the {@link IBoundsProvider}.
   * @param stripe The stripe.
   * @param parent The parent (node or group).
   * @param inputModeContext The input mode context.
   * @return The absolute layout.
   */
  public static RectD getAbsoluteBounds(IStripe stripe, INode parent, IInputModeContext inputModeContext) {
    RectD bounds = getStripeBounds(stripe, inputModeContext);
    // Stripe layouts are relative to the table node, so shifting by the node's top-left gives
    // world coordinates.
    return bounds.getTranslated(RectangleExtensions.getTopLeft(parent.getLayout()));
  }

  /**
   * Gets the layout of a stripe in world coordinates, based only on the layout returned by
   * {@link IStripe#getLayout()}.
   * @param stripe The stripe.
   * @param parent The parent (node or group).
   * @return The absolute layout.
   */
  public static RectD getAbsoluteBounds(IStripe stripe, INode parent) {
    IRectangle bounds = stripe.getLayout();
    IRectangle parentLayout = parent.getLayout();
    // Same translation as the overload above, but it ignores any bounds provider, so no input mode
    // context is needed.
    return new RectD(bounds.getX() + parentLayout.getX(), bounds.getY() + parentLayout.getY(), bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Returns the insets of the stripe, enlarged where the accumulated insets of the table overlap the stripe.
   * @param stripe The stripe.
   * @return The adjusted insets.
   */
  public static InsetsD getActualInsets(IStripe stripe) {
    ITable table = stripe.getTable();
    if (table == null) {
      return stripe.getInsets();
    }

    // The table's accumulated insets occupy a band along each edge of the table. A stripe lying
    // within that band must reserve the overlap as its own inset.
    InsetsD accumulatedInsets = TableExtensions.getAccumulatedInsets(table);
    IRectangle tableLayout = table.getLayout();
    IRectangle stripeLayout = stripe.getLayout();
    InsetsD insets = stripe.getInsets();
    // The distance from the table's left edge to the stripe's left edge is subtracted. For
    // example, accumulated left 30, stripe 10 from the edge, own inset 5 gives max(5, 20) = 20.
    // Stripes away from the edge get a negative value here and keep their own inset.
    double left = Math.max(insets.left, accumulatedInsets.left - (stripeLayout.getX() - tableLayout.getX()));
    double top = Math.max(insets.top, accumulatedInsets.top - (stripeLayout.getY() - tableLayout.getY()));
    // The right and bottom sides measure from the far edges, using the max coordinates of the
    // table and stripe layouts.
    double right = Math.max(insets.right, accumulatedInsets.right - (RectangleExtensions.getMaxX(tableLayout) - RectangleExtensions.getMaxX(stripeLayout)));
    double bottom = Math.max(insets.bottom, accumulatedInsets.bottom - (RectangleExtensions.getMaxY(tableLayout) - RectangleExtensions.getMaxY(stripeLayout)));
    return InsetsD.fromLTRB(left, top, right, bottom);
  }

  /**
   * Gets the actual size of the stripe (including its insets).
   * @param stripe The stripe.
   * @return The actual size of the stripe.
   */
  public static double getActualSize(IStripe stripe) {
    if (stripe instanceof IColumn) {
      return getActualSize((IColumn)stripe);
    } else if (stripe instanceof IRow) {
      return getActualSize((IRow)stripe);
    }

    // -1 marks a stripe that is neither a row nor a column. It is not a valid size.
    return -1d;
  }

  @Deprecated
  @Internal/**
   * Gets the actual size of the row (including its insets).
   * @param row The row.
   * @return The actual size of the row including its insets.
   */
  public static double getActualSize(IRow row) {
    // A row with children is as tall as its children plus its own top and bottom insets. For
    // example, children of 40 and 60 with insets 5 and 5 give 110. Only leaves use their stored
    // size.
    IEnumerator<IRow> enumerator = CollectionExtensions.getEnumerator(row.getChildRows());
    if (enumerator.moveNext()) {
      double sum = getActualSize(enumerator.current());
      while (enumerator.moveNext()) {
        sum += getActualSize(enumerator.current());
      }

      sum += row.getInsets().getVerticalInsets();
      return sum;
    } else {
      // For a leaf, getSize is returned without adding the insets. The insets are taken to be
      // included in the size already.
      return row.getSize();
    }
  }

  @Deprecated
  @Internal/**
   * Gets the actual size of the column (including its insets).
   * @param column The column.
   * @return The actual size of the column including its insets.
   */
  public static double getActualSize(IColumn column) {
    // Same rule as for rows, along the horizontal axis. The children's sizes are summed
    // recursively, then the left and right insets are added.
    IEnumerator<IColumn> enumerator = CollectionExtensions.getEnumerator(column.getChildColumns());
    if (enumerator.moveNext()) {
      double sum = getActualSize(enumerator.current());
      while (enumerator.moveNext()) {
        sum += getActualSize(enumerator.current());
      }

      sum += column.getInsets().getHorizontalInsets();
      return sum;
    } else {
      return column.getSize();
    }
  }
}

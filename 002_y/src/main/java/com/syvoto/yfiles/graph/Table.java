package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The default {@link ITable}: a grid of nested rows and columns below an invisible root row and
 * root column.
 * <p>
 * The size of a stripe that has children is the sum of the sizes of its children; only leaf stripes
 * keep a size of their own. Layouts are relative to the table's layout: rows are stacked from top to
 * bottom below the {@link #qn() accumulated insets} at the top and span the table's width, narrowed
 * on both sides by the insets of their parent rows; columns are placed from left to right after the
 * accumulated insets at the left and span the table's height, narrowed by the insets of their parent
 * columns.
 * </p>
 */
public class Table implements ITable {
  /**
   * Implemented by labels whose lookup the table answers: the table asks
   * {@link #innerLookup(Class)} for the label's own results.
   */
  public interface _s {
    /**
     * Returns what the label itself provides for <code>type</code>.
     */
    @Nullable
    Object innerLookup(@Nonnull Class type);
  }

  /**
   * Marks the invisible root row and root column of a table.
   */
  public interface RootStripe extends IStripe {
  }

  /**
   * The roots are created with the table and can't be removed; every row hangs below rootRow and
   * every column below rootColumn.
   */
  @Nonnull
  private final RootRow rootRow = new RootRow(this);
  @Nonnull
  private final RootColumn rootColumn = new RootColumn(this);
  @Nonnull
  private InsetsD insets = new InsetsD();
  @Nonnull
  private PointD relativeLocation = PointD.ORIGIN;
  @Nonnull
  private StripeDefaults rowDefaults = new StripeDefaults();
  @Nonnull
  private StripeDefaults columnDefaults = new StripeDefaults();
  /**
   * Null while no listener is registered; checked before each event is raised.
   */
  @Nullable
  private IEventListener.Delegate<LabelEventArgs> labelRemovedListeners;
  @Nullable
  private IEventListener.Delegate<StripeEventArgs> stripeRemovedListeners;

  /**
   * Creates an empty table.
   */
  public Table() {
  }

  @Nonnull
  @Override
  public IRow getRootRow() {
    return rootRow;
  }

  @Nonnull
  @Override
  public IColumn getRootColumn() {
    return rootColumn;
  }

  /**
   * Gets the top-level columns: the children of the {@link #getRootColumn() root column}.
   */
  @Nonnull
  public IEnumerable<IColumn> getColumns() {
    return rootColumn.getChildColumns();
  }

  /**
   * Gets the top-level rows: the children of the {@link #getRootRow() root row}.
   */
  @Nonnull
  public IEnumerable<IRow> getRows() {
    return rootRow.getChildRows();
  }

  /**
   * Gets the layout of the table, relative to its owner: it starts at the
   * {@link #getRelativeLocation() relative location} and encloses all stripes and the accumulated
   * insets.
   */
  @Nonnull
  @Override
  public IRectangle getLayout() {
    // Recomputes the accumulated insets on every call by walking all stripes. Example: accumulated
    // left 10, right 5 and a root column of size 100 give width 115; height likewise from the
    // rows.
    InsetsD accumulated = qn();
    return new RectD(relativeLocation.getX(), relativeLocation.getY(),
        accumulated.left + rootColumn.getSize() + accumulated.right,
        accumulated.top + rootRow.getSize() + accumulated.bottom);
  }

  @Nonnull
  @Override
  public InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets of the table.
   */
  public void setInsets(@Nonnull InsetsD insets) {
    // Explicit check because the annotation does not stop a null at run time; the other setters
    // follow the same pattern.
    if (insets == null) {
      throw ExceptionHelper.createArgumentNullException("insets");
    }
    this.insets = insets;
  }

  @Nonnull
  @Override
  public PointD getRelativeLocation() {
    return relativeLocation;
  }

  /**
   * Sets the location of the table's upper left corner relative to its owner node.
   */
  public void setRelativeLocation(@Nonnull PointD location) {
    if (location == null) {
      throw ExceptionHelper.createArgumentNullException("location");
    }
    this.relativeLocation = location;
  }

  @Nonnull
  @Override
  public StripeDefaults getRowDefaults() {
    return rowDefaults;
  }

  /**
   * Sets the defaults for new rows.
   */
  public void setRowDefaults(@Nonnull StripeDefaults defaults) {
    if (defaults == null) {
      throw ExceptionHelper.createArgumentNullException("defaults");
    }
    this.rowDefaults = defaults;
  }

  @Nonnull
  @Override
  public StripeDefaults getColumnDefaults() {
    return columnDefaults;
  }

  /**
   * Sets the defaults for new columns.
   */
  public void setColumnDefaults(@Nonnull StripeDefaults defaults) {
    if (defaults == null) {
      throw ExceptionHelper.createArgumentNullException("defaults");
    }
    this.columnDefaults = defaults;
  }

  /**
   * Gets the insets of the table plus, on each side, the largest sum of stripe insets along a path
   * of nested stripes: rows add their left and right insets, columns their top and bottom insets.
   */
  @Nonnull
  public InsetsD qn() {
    // Example: table left inset 5, a row with left inset 2 holding a child with left inset 3, and
    // a sibling row with left inset 4: left side is max(2 + 3, 4) + 5 = 10.
    double[] leftRight = measure(rootRow, true);
    double[] topBottom = measure(rootColumn, false);
    return InsetsD.fromLTRB(leftRight[0] + insets.left, topBottom[0] + insets.top,
        leftRight[1] + insets.right, topBottom[1] + insets.bottom);
  }

  /**
   * Gets the insets the table's layout reserves around its stripes; the same as {@link #qn()}.
   */
  @Nonnull
  public InsetsD getInsetsOverride() {
    return qn();
  }

  /**
   * Returns the largest inset sums below <code>stripe</code>, including its own insets unless it is
   * a root; {left, right} for rows, {top, bottom} for columns.
   */
  private static double[] measure(Stripe stripe, boolean rows) {
    // Leaves contribute only their own insets; a root adds none, so the table's own insets are
    // added by qn instead.
    double start = 0;
    double end = 0;
    // Recursion depth equals the nesting depth of the stripes.
    for (Stripe child : stripe.children) {
      double[] childInsets = measure(child, rows);
      start = Math.max(start, childInsets[0]);
      end = Math.max(end, childInsets[1]);
    }
    if (!(stripe instanceof RootStripe)) {
      start += rows ? stripe.insets.left : stripe.insets.top;
      end += rows ? stripe.insets.right : stripe.insets.bottom;
    }
    return new double[]{start, end};
  }

  @Nonnull
  @Override
  public IRow createRow(@Nonnull IRow parent, int index, double size, double minimumSize, @Nonnull InsetsD insets,
      @Nullable IStripeStyle style, @Nullable Object tag) {
    // The parent must be a stripe of this table; the row is attached only after it is fully
    // initialized.
    Stripe owner = checkStripe(parent, "parent");
    Row row = new Row(this);
    // A null style takes an instance from the row defaults; columns below do the same with the
    // column defaults.
    initialize(row, size, minimumSize, insets, style != null ? style : rowDefaults.getStyleInstance(), tag);
    owner.insertChild(row, index);
    return row;
  }

  @Nonnull
  @Override
  public IColumn createColumn(@Nonnull IColumn parent, int index, double size, double minimumSize,
      @Nonnull InsetsD insets, @Nullable IStripeStyle style, @Nullable Object tag) {
    Stripe owner = checkStripe(parent, "parent");
    ColumnStripe column = new ColumnStripe(this);
    initialize(column, size, minimumSize, insets, style != null ? style : columnDefaults.getStyleInstance(), tag);
    owner.insertChild(column, index);
    return column;
  }

  private static void initialize(Stripe stripe, double size, double minimumSize, InsetsD insets, IStripeStyle style,
      Object tag) {
    stripe.minimumSize = minimumSize;
    // The minimum wins: size 10 with minimum 20 stores 20. A null insets argument becomes empty
    // insets rather than null.
    stripe.size = Math.max(size, minimumSize);
    stripe.insets = insets != null ? insets : new InsetsD();
    stripe.style = style;
    stripe.tag = tag;
  }

  /**
   * Removes the stripe together with its descendants and their labels; roots can't be removed.
   */
  @Override
  public void remove(@Nonnull IStripe stripe) {
    Stripe item = checkStripe(stripe, "stripe");
    if (item instanceof RootStripe) {
      throw ExceptionHelper.createIllegalArgumentException("The root of a table can't be removed.", "stripe");
    }
    // A stripe that was already removed has no parent; removing it again does nothing and fires no
    // event.
    Stripe parent = item.parent;
    if (parent == null) {
      return;
    }
    // Copies because removing a child or label changes the list being walked. Children go first,
    // each with its own event, so listeners see descendants removed before their ancestor.
    for (Stripe child : new ArrayList<Stripe>(item.children)) {
      remove(child);
    }
    for (ILabel label : new ArrayList<ILabel>(item.labels)) {
      removeLabel(label);
    }
    // Detached only after its children and labels are gone, so this stripe's event comes last and
    // carries the former parent, which may be a root.
    parent.children.remove(item);
    item.parent = null;
    if (stripeRemovedListeners != null) {
      stripeRemovedListeners.onEvent(this, new StripeEventArgs(item, parent, this));
    }
  }

  /**
   * Removes a label of a stripe of this table.
   */
  public void removeLabel(@Nonnull ILabel label) {
    ILabelOwner owner = label.getOwner();
    // Labels of other tables, of non-stripe owners, or already removed are ignored; the event
    // fires only when the label really left the list.
    if (owner instanceof Stripe && ((Stripe) owner).table == this && ((Stripe) owner).labels.remove(label)) {
      if (labelRemovedListeners != null) {
        labelRemovedListeners.onEvent(this, new LabelEventArgs(label, owner));
      }
    }
  }

  @Override
  public void setParent(@Nonnull IRow parent, @Nonnull IRow row, int index) {
    // Both stripes must belong to this table; the overload types keep rows under rows and columns
    // under columns.
    move(checkStripe(parent, "parent"), checkStripe(row, "row"), index);
  }

  @Override
  public void setParent(@Nonnull IColumn parent, @Nonnull IColumn column, int index) {
    move(checkStripe(parent, "parent"), checkStripe(column, "column"), index);
  }

  private static void move(Stripe parent, Stripe stripe, int index) {
    // Walks up from the new parent; meeting the stripe itself means the move would create a cycle,
    // including making a stripe its own parent.
    for (Stripe ancestor = parent; ancestor != null; ancestor = ancestor.parent) {
      if (ancestor == stripe) {
        throw ExceptionHelper.createIllegalArgumentException("A stripe can't become a child of itself or of a descendant.", "parent");
      }
    }
    // Detach before inserting; within the same parent the index refers to the list without the
    // stripe. Example: children A, B, C, moving A to index 2 yields B, C, A.
    if (stripe.parent != null) {
      stripe.parent.children.remove(stripe);
      stripe.parent = null;
    }
    parent.insertChild(stripe, index);
  }

  @Nonnull
  @Override
  public ILabel addLabel(@Nonnull IStripe stripe, @Nonnull String text, @Nullable ILabelModelParameter layoutParameter,
      @Nullable ILabelStyle style, @Nullable SizeD preferredSize, @Nullable Object tag) {
    Stripe owner = checkStripe(stripe, "stripe");
    // Rows, the root row included, use the row defaults; every other stripe uses the column
    // defaults.
    StripeDefaults defaults = owner instanceof IRow ? rowDefaults : columnDefaults;
    ILabelModelParameter parameter = layoutParameter != null ? layoutParameter
        : defaults.getLabels().getLayoutParameterInstance(owner);
    ILabelStyle labelStyle = style != null ? style : defaults.getLabels().getStyleInstance(owner);
    // The label is created and styled before it is measured, since the renderer is given this
    // label to compute its preferred size.
    SimpleLabel label = new SimpleLabel(owner, text, parameter);
    label.setStyle(labelStyle);
    label.setTag(tag);
    // Without an explicit size the style's renderer measures the label; without a style the size
    // is 0 by 0.
    label.setPreferredSize(preferredSize != null ? preferredSize
        : labelStyle != null ? labelStyle.getRenderer().getPreferredSize(label, labelStyle) : new SizeD());
    owner.labels.add(label);
    return label;
  }

  @Override
  public void setLabelPreferredSize(@Nonnull ILabel label, @Nonnull SizeD preferredSize) {
    // Only labels made by addLabel of this table qualify: a SimpleLabel owned by a stripe of this
    // table.
    if (!(label instanceof SimpleLabel) || !(label.getOwner() instanceof Stripe)
        || ((Stripe) label.getOwner()).table != this) {
      throw ExceptionHelper.createIllegalArgumentException("The label does not belong to this table.", "label");
    }
    ((SimpleLabel) label).setPreferredSize(preferredSize);
  }

  /**
   * Sets the size of a leaf stripe; for a stripe with children the last leaf below it takes the
   * difference, so that the children still add up. A size below the minimum size is raised to it.
   */
  @Override
  public void setSize(@Nonnull IStripe stripe, double size) {
    Stripe item = checkStripe(stripe, "stripe");
    // Example: children of size 20 and 30, set to 80: the last child becomes 30 + 80 - 50 = 60. If
    // that child has children itself, the difference passes further down. If a leaf's minimum
    // raises the value, the sum ends above the requested size.
    if (item.children.isEmpty()) {
      item.size = Math.max(size, item.minimumSize);
    } else {
      Stripe last = item.children.get(item.children.size() - 1);
      setSize(last, last.getSize() + size - item.getSize());
    }
  }

  @Override
  public void setStripeInsets(@Nonnull IStripe stripe, @Nonnull InsetsD insets) {
    if (insets == null) {
      throw ExceptionHelper.createArgumentNullException("insets");
    }
    // Layouts and accumulated insets are computed on demand, so the new insets take effect on the
    // next query.
    checkStripe(stripe, "stripe").insets = insets;
  }

  /**
   * Sets the minimum size of a stripe; a smaller size of a leaf stripe is raised to it.
   */
  public void setMinimumSize(@Nonnull IStripe stripe, double minimumSize) {
    Stripe item = checkStripe(stripe, "stripe");
    // On a stripe with children the stored size is ignored by getSize until the children are gone.
    item.minimumSize = minimumSize;
    item.size = Math.max(item.size, minimumSize);
  }

  /**
   * Sets the style of a stripe.
   */
  public void setStyle(@Nonnull IStripe stripe, @Nonnull IStripeStyle style) {
    if (style == null) {
      throw ExceptionHelper.createArgumentNullException("style");
    }
    checkStripe(stripe, "stripe").style = style;
  }

  /**
   * Answers a lookup of a label of one of this table's stripes: the label's own results.
   */
  @Nullable
  public Object d(@Nonnull _s label, @Nonnull Class type) {
    // The table adds nothing of its own; the result is whatever the label provides.
    return label.innerLookup(type);
  }

  @Override
  public void addLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener) {
    labelRemovedListeners = IEventListener.Delegate.combine(labelRemovedListeners, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeLabelRemovedListener(@Nonnull IEventListener<LabelEventArgs> listener) {
    labelRemovedListeners = IEventListener.Delegate.remove(labelRemovedListeners, IEventListener.Delegate.create(listener));
  }

  @Override
  public void addStripeRemovedListener(@Nonnull IEventListener<StripeEventArgs> listener) {
    stripeRemovedListeners = IEventListener.Delegate.combine(stripeRemovedListeners, IEventListener.Delegate.create(listener));
  }

  @Override
  public void removeStripeRemovedListener(@Nonnull IEventListener<StripeEventArgs> listener) {
    stripeRemovedListeners = IEventListener.Delegate.remove(stripeRemovedListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * Returns this table for {@link ITable}, and nothing else.
   */
  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type.isInstance(this) ? type.cast(this) : null;
  }

  private Stripe checkStripe(IStripe stripe, String name) {
    // A null stripe fails the instanceof check too, so it gets the same IllegalArgumentException
    // as a stripe of another table.
    if (!(stripe instanceof Stripe) || ((Stripe) stripe).table != this) {
      throw ExceptionHelper.createIllegalArgumentException("The stripe does not belong to this table.", name);
    }
    return (Stripe) stripe;
  }

  /**
   * The common part of rows and columns.
   */
  private abstract static class Stripe implements IStripe {
    final Table table;
    Stripe parent;
    /**
     * Children of a row are always rows and those of a column always columns, since only the typed
     * create and setParent methods add children; the casts in getChildRows and getChildColumns
     * rely on this.
     */
    final List<Stripe> children = new ArrayList<>();
    final List<ILabel> labels = new ArrayList<>();
    /**
     * Only meaningful for leaves; see getSize.
     */
    double size;
    double minimumSize;
    InsetsD insets = new InsetsD();
    IStripeStyle style;
    Object tag;

    Stripe(Table table) {
      this.table = table;
    }

    final void insertChild(Stripe child, int index) {
      // An index below zero or past the end appends: with three children, index -1 or 5 inserts at
      // position 3.
      int position = index < 0 || index > children.size() ? children.size() : index;
      children.add(position, child);
      child.parent = this;
    }

    /**
     * The sum of the sizes of the children, or the own size of a leaf.
     */
    @Override
    public final double getSize() {
      // Recomputed recursively on every call; no sizes are cached, so edits below show at once.
      if (children.isEmpty()) {
        return size;
      }
      double sum = 0;
      for (Stripe child : children) {
        sum += child.getSize();
      }
      return sum;
    }

    @Override
    public final double getMinimumSize() {
      return minimumSize;
    }

    @Nonnull
    @Override
    public final InsetsD getInsets() {
      return insets;
    }

    @Nonnull
    @Override
    public final IStripeStyle getStyle() {
      return style;
    }

    @Override
    public final ITable getTable() {
      return table;
    }

    @Nonnull
    @Override
    public final IListEnumerable<ILabel> getLabels() {
      return IListEnumerable.create(labels);
    }

    @Override
    public final Object getTag() {
      return tag;
    }

    @Override
    public final void setTag(@Nullable Object tag) {
      this.tag = tag;
    }

    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      return type.isInstance(this) ? type.cast(this) : null;
    }

    /**
     * The offset of this stripe along its axis from the first stripe of its root.
     */
    final double getOffset() {
      // Roots and removed stripes have offset 0.
      if (parent == null) {
        return 0;
      }
      // Example: parent offset 10 and earlier siblings of size 20 and 30 give 60. Cost grows with
      // depth times siblings, each sibling summing its own subtree.
      double offset = parent.getOffset();
      for (Stripe sibling : parent.children) {
        if (sibling == this) {
          break;
        }
        offset += sibling.getSize();
      }
      return offset;
    }

    /**
     * The sum of the start and end insets of the ancestors across the axis, roots excluded.
     */
    final double[] getAncestorInsets(boolean rows) {
      double start = 0;
      double end = 0;
      // Stops at the root, so root insets never count; the table insets are added by the callers.
      for (Stripe ancestor = parent; ancestor != null && !(ancestor instanceof RootStripe); ancestor = ancestor.parent) {
        start += rows ? ancestor.insets.left : ancestor.insets.top;
        end += rows ? ancestor.insets.right : ancestor.insets.bottom;
      }
      return new double[]{start, end};
    }
  }

  /**
   * A row: its layout spans the table's width, narrowed by the insets of its parent rows.
   */
  private static class Row extends Stripe implements IRow {
    Row(Table table) {
      super(table);
    }

    @Nullable
    @Override
    public IRow getParentRow() {
      // A top-level row's parent is the root row, which is an IRow, so this returns null only for
      // a removed row.
      return parent instanceof IRow ? (IRow) parent : null;
    }

    @Nonnull
    @Override
    public IEnumerable<IRow> getChildRows() {
      List<IRow> rows = new ArrayList<>();
      for (Stripe child : children) {
        rows.add((IRow) child);
      }
      return IListEnumerable.create(rows);
    }

    @Nonnull
    @Override
    public IRectangle getLayout() {
      // The cast holds because Table.getLayout always returns a new RectD.
      RectD tableLayout = (RectD) table.getLayout();
      InsetsD accumulated = table.qn();
      double[] ancestorInsets = getAncestorInsets(true);
      // The row starts at the table's own left inset plus its ancestors' left insets, not at the
      // accumulated left inset used for the table's width.
      double x = table.insets.left + ancestorInsets[0];
      // Example: table width 100, table insets 5 and 5, ancestor insets 2 and 3: width 85. Insets
      // larger than the width give 0, not a negative width.
      double width = tableLayout.getWidth() - table.insets.left - table.insets.right - ancestorInsets[0] - ancestorInsets[1];
      // Rows start below the accumulated top inset, shifted by the sizes of the rows before them.
      return new RectD(x, accumulated.top + getOffset(), Math.max(0, width), getSize());
    }
  }

  /**
   * A column: its layout spans the table's height, narrowed by the insets of its parent columns.
   */
  private static class ColumnStripe extends Stripe implements IColumn {
    ColumnStripe(Table table) {
      super(table);
    }

    @Nullable
    @Override
    public IColumn getParentColumn() {
      return parent instanceof IColumn ? (IColumn) parent : null;
    }

    @Nonnull
    @Override
    public IEnumerable<IColumn> getChildColumns() {
      List<IColumn> columns = new ArrayList<>();
      for (Stripe child : children) {
        columns.add((IColumn) child);
      }
      return IListEnumerable.create(columns);
    }

    @Nonnull
    @Override
    public IRectangle getLayout() {
      RectD tableLayout = (RectD) table.getLayout();
      InsetsD accumulated = table.qn();
      double[] ancestorInsets = getAncestorInsets(false);
      // Mirrors the row layout across the axes: y from the table's top inset and the ancestors'
      // top insets, x from the accumulated left inset plus the offset.
      double y = table.insets.top + ancestorInsets[0];
      double height = tableLayout.getHeight() - table.insets.top - table.insets.bottom - ancestorInsets[0] - ancestorInsets[1];
      return new RectD(accumulated.left + getOffset(), y, getSize(), Math.max(0, height));
    }
  }

  /**
   * The invisible root row.
   */
  private static final class RootRow extends Row implements RootStripe {
    /**
     * Only its RootStripe marker sets it apart: remove rejects it and inset sums skip it.
     */
    RootRow(Table table) {
      super(table);
    }
  }

  /**
   * The invisible root column.
   */
  private static final class RootColumn extends ColumnStripe implements RootStripe {
    RootColumn(Table table) {
      super(table);
    }
  }
}

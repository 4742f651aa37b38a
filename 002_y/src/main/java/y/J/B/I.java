/*
 * Draws a group node as a table whose columns and rows may hold further columns and rows, all
 * reachable from the one C_2 that each realizer owns. Sizes are derived recursively: a column or
 * row without children keeps its own size, and one with children sums theirs plus its two insets
 * along that axis. Every change walks up the parent chain to the realizer's changed(), which
 * refits the node through ĭ while automatic resizing is on. Bounds are never stored; Č recomputes
 * them from the realizer's position, the header offsets and the preceding siblings, and the label
 * models M and N use them to place labels in headers.
 */
package y.J.B;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.ToDoubleFunction;

import y.I.S;
import y.J.LA;
import y.J.aB;

/**
 * A group node realizer that shows a table: columns side by side and rows stacked on top of each
 * other, both of which may be nested. The table itself ({@link C_2}) holds the top-level columns
 * ({@link K}) and rows ({@link L}). Every column and row has insets; the top inset of a column and
 * the left inset of a row are its header. The columns start right of the widest row headers and
 * the rows start below the highest column headers, so that both lie over the same area:
 * <pre>
 *   x + Ģ() | columns ...                    | ħ()
 *   y + Ġ() | rows ...                       | Ğ()
 * </pre>
 * While the table resizes automatically ({@link #isAutoResizeTable()}), every change of a column or row makes the
 * node as large as its columns and rows.
 */
public class I extends y.J.A.T {
  /** Guard value read by the loops of the table layout code; it stays 0. */
  public static int ĵ;

  /**
   * One shared zero instance. orNone puts it in place of null, so the insets of the table and of
   * every column and row are never null and the size code reads them unchecked.
   */
  private static final S NO_INSETS = new S(0, 0, 0, 0);

  private C_2 table;
  /**
   * These defaults are read only when a column or row is created; changing them leaves existing
   * columns and rows as they are.
   */
  private double defaultColumnWidth = 80;
  private double defaultMinimumColumnWidth = 20;
  private double defaultRowHeight = 80;
  private double defaultMinimumRowHeight = 20;
  private S defaultColumnInsets = NO_INSETS;
  private S defaultRowInsets = NO_INSETS;
  private boolean autoResizeTable = true;

  /**
   * Creates a table with one column and one row of the default sizes.
   */
  public I() {
    // The field must be set before the appends, because each append calls changed() and ĭ reads
    // it; with the defaults the node ends up 80 by 80 (0 + 0 + 80 each way).
    table = new C_2(this);
    table.đ();
    table.ă();
    ĭ();
  }

  /**
   * Creates a table with the settings and a copy of the columns and rows of the given realizer (if
   * it is a table), else a table with one column and one row.
   */
  public I(final LA prototype) {
    super(prototype);
    table = new C_2(this);
    // Defaults and table insets are taken over by reference. Columns and rows are copied deeply,
    // each copy pointing to the new table, but their selection flags start false.
    if (prototype instanceof y.J.B.I) {
      final y.J.B.I other = (y.J.B.I) prototype;
      defaultColumnWidth = other.defaultColumnWidth;
      defaultMinimumColumnWidth = other.defaultMinimumColumnWidth;
      defaultRowHeight = other.defaultRowHeight;
      defaultMinimumRowHeight = other.defaultMinimumRowHeight;
      defaultColumnInsets = other.defaultColumnInsets;
      defaultRowInsets = other.defaultRowInsets;
      autoResizeTable = other.autoResizeTable;
      table.insets = other.table.insets;
      // The copies go straight into the lists instead of through đ and ă, so no changed() and no
      // refit run while copying.
      for (int i = 0; i < other.table.columns.size(); i++) {
        table.columns.add(((K) other.table.columns.get(i)).copy(table));
      }
      for (int i = 0; i < other.table.rows.size(); i++) {
        table.rows.add(((L) other.table.rows.get(i)).copy(table));
      }
    } else {
      table.đ();
      table.ă();
      ĭ();
    }
  }

  public LA createCopy(final LA prototype) {
    return new y.J.B.I(prototype);
  }

  /** Returns the table of this realizer. */
  public C_2 getTable() {
    return table;
  }

  /** Returns the table realizer that holds the given row. */
  public static y.J.B.I Ă(final L row) {
    // Climbs through the enclosing rows. The first container that is not a row is the table, or
    // null when this row or one of its ancestors was removed, and null is then returned.
    F container = row.getParent();
    while (container instanceof L) {
      container = ((L) container).getParent();
    }
    return container != null ? ((C_2) container).getRealizer() : null;
  }

  /** Returns the table realizer that holds the given column. */
  public static y.J.B.I ā(final K column) {
    Q container = column.getParent();
    while (container instanceof K) {
      container = ((K) container).getParent();
    }
    return container != null ? ((C_2) container).getRealizer() : null;
  }

  /**
   * Places the label, which belongs to this realizer, in the header of the given row with the row
   * label model ({@link M}).
   */
  public void ā(final aB label, final L row, final boolean inside, final double horizontalPosition) {
    label.setLabelModel(new M(), M.ā(row, inside, horizontalPosition));
  }

  /**
   * Places the label, which belongs to this realizer, in the header of the given column with the
   * column label model ({@link N}).
   */
  public void ā(final aB label, final K column, final boolean inside, final double verticalPosition) {
    label.setLabelModel(new N(), N.ā(column, inside, verticalPosition));
  }

  // ---- defaults for new columns and rows ----

  /** Returns the width of new columns. */
  public double getDefaultColumnWidth() {
    return defaultColumnWidth;
  }

  public void setDefaultColumnWidth(final double width) {
    defaultColumnWidth = width;
  }

  /** Returns the minimum width of new columns. */
  public double getDefaultMinimumColumnWidth() {
    return defaultMinimumColumnWidth;
  }

  public void setDefaultMinimumColumnWidth(final double width) {
    defaultMinimumColumnWidth = width;
  }

  /** Returns the height of new rows. */
  public double getDefaultRowHeight() {
    return defaultRowHeight;
  }

  public void setDefaultRowHeight(final double height) {
    defaultRowHeight = height;
  }

  /** Returns the minimum height of new rows. */
  public double getDefaultMinimumRowHeight() {
    return defaultMinimumRowHeight;
  }

  public void setDefaultMinimumRowHeight(final double height) {
    defaultMinimumRowHeight = height;
  }

  /** Returns the insets of new columns. */
  public S getDefaultColumnInsets() {
    return defaultColumnInsets;
  }

  /** Sets the insets of new columns; <code>null</code> stands for no insets. */
  public void setDefaultColumnInsets(final S insets) {
    defaultColumnInsets = insets;
  }

  /** Returns the insets of new rows. */
  public S getDefaultRowInsets() {
    return defaultRowInsets;
  }

  /** Sets the insets of new rows; <code>null</code> stands for no insets. */
  public void setDefaultRowInsets(final S insets) {
    defaultRowInsets = insets;
  }

  /** Returns whether the node follows the size of its columns and rows. */
  public boolean isAutoResizeTable() {
    return autoResizeTable;
  }

  /** Sets whether the node follows the size of its columns and rows; switching it on fits it. */
  public void Ă(final boolean autoResize) {
    autoResizeTable = autoResize;
    if (autoResize) {
      ĭ();
    }
  }

  // ---- geometry ----

  /** Returns the space left of the columns: the table's left inset and the widest row headers. */
  public double Ģ() {
    // Example: table left inset 10, one row with header 30 and another with header 20 whose nested
    // row has header 15 give 10 + max(30, 35) = 45.
    double max = maxOf(table.rows, s -> ((L) s).lead());
    return table.insets.ă + max;
  }

  /** Returns the space right of the columns: the table's right inset and the row insets there. */
  public double ħ() {
    double max = maxOf(table.rows, s -> ((L) s).trail());
    return table.insets.Ă + max;
  }

  /** Returns the space above the rows: the table's top inset and the highest column headers. */
  public double Ġ() {
    // Same rule as Ģ, applied to columns. Top-level rows begin at this offset, while top-level
    // columns begin right below the table's top inset.
    double max = maxOf(table.columns, s -> ((K) s).lead());
    return table.insets.Ą + max;
  }

  /** Returns the space below the rows: the table's bottom inset and the column insets there. */
  public double Ğ() {
    double max = maxOf(table.columns, s -> ((K) s).trail());
    return table.insets.ā + max;
  }

  /**
   * Makes the node exactly as large as its columns and rows with all insets; the upper left corner
   * stays where it is.
   */
  public void ĭ() {
    // Only top-level columns are summed, since each already includes its nested columns and
    // insets. Example: Ģ 45, ħ 0 and columns of 80 and 40 give width 165.
    double width = Ģ() + ħ();
    for (int i = 0; i < table.columns.size(); i++) {
      width += ((K) table.columns.get(i)).ė();
    }
    double height = Ġ() + Ğ();
    for (int i = 0; i < table.rows.size(); i++) {
      height += ((L) table.rows.get(i)).ą();
    }
    setSize(width, height);
  }

  /** Called after every change of the columns and rows. */
  void changed() {
    // Every change to the table funnels here. With automatic resizing off, the node keeps its size
    // whatever the columns and rows add up to.
    if (autoResizeTable) {
      ĭ();
    }
  }

  /**
   * Adds a new column with the default settings to the container at the given index; an index
   * outside the columns appends it.
   */
  static K insertColumn(final Q container, final int index) {
    // The column is appended first, which already triggers changed(), and then moved. With three
    // columns, index 1 passes 1 < 3, so the new last entry is removed and put at 1. Index 3, a
    // negative index or one beyond the end leaves it appended.
    final K column = container.đ();
    final List columns = container instanceof K ? ((K) container).children : ((C_2) container).columns;
    if (index >= 0 && index < columns.size() - 1) {
      columns.remove(columns.size() - 1);
      columns.add(index, column);
    }
    return column;
  }

  /**
   * Same append-then-move rule as insertColumn, applied to the row list of a row or of the table.
   */
  static L insertRow(final F container, final int index) {
    final L row = container.ă();
    final List rows = container instanceof L ? ((L) container).children : ((C_2) container).rows;
    if (index >= 0 && index < rows.size() - 1) {
      rows.remove(rows.size() - 1);
      rows.add(index, row);
    }
    return row;
  }

  private static S orNone(final S insets) {
    return insets != null ? insets : NO_INSETS;
  }

  /** Returns the largest value of the given measure over the given columns or rows, at least 0. */
  private static double maxOf(final List stripes, final ToDoubleFunction<Object> measure) {
    // Starts at 0, so an empty list gives 0 and negative measures never lower the result.
    double max = 0;
    for (int i = 0; i < stripes.size(); i++) {
      max = Math.max(max, measure.applyAsDouble(stripes.get(i)));
    }
    return max;
  }

  /** Returns the given start plus the sum of the given measure over the given columns or rows. */
  private static double sumOf(final double start, final List stripes, final ToDoubleFunction<Object> measure) {
    double sum = start;
    for (int i = 0; i < stripes.size(); i++) {
      sum += measure.applyAsDouble(stripes.get(i));
    }
    return sum;
  }

  /**
   * Holds columns: the table and every column.
   */
  public interface Q {
    /** Returns the columns held directly, in order. */
    List Ē();

    /** Returns the number of columns held directly. */
    int Đ();

    /** Returns the column at the given index. */
    K ą(int index);

    /** Appends a new column with the default settings and returns it. */
    K đ();
  }

  /**
   * Holds rows: the table and every row.
   */
  public interface F {
    /** Returns the rows held directly, in order. */
    List ā();

    /** Returns the number of rows held directly. */
    int Ă();

    /** Returns the row at the given index. */
    L ā(int index);

    /** Appends a new row with the default settings and returns it. */
    L ă();
  }

  /**
   * The table: the top-level columns and rows of a table realizer and the insets around them.
   */
  public static class C_2 implements Q, F {
    private final y.J.B.I realizer;
    private S insets = NO_INSETS;
    private final List columns = new ArrayList();
    private final List rows = new ArrayList();

    C_2(final y.J.B.I realizer) {
      this.realizer = realizer;
    }

    /** Returns the realizer that shows this table. */
    public y.J.B.I getRealizer() {
      return realizer;
    }

    /** Returns the insets around the columns and rows. */
    public S getInsets() {
      return insets;
    }

    /** Sets the insets around the columns and rows; <code>null</code> stands for none. */
    public void ă(final S insets) {
      this.insets = orNone(insets);
      realizer.changed();
    }

    public List Ē() {
      // A read-only view: it follows later changes to the table, and adding or removing through it
      // throws, so all edits go through đ, ě and insertColumn.
      return Collections.unmodifiableList(columns);
    }

    public int Đ() {
      return columns.size();
    }

    public K ą(final int index) {
      return (K) columns.get(index);
    }

    public K đ() {
      // orNone is needed because the default insets may have been set to null.
      final K column = new K(this, realizer.defaultColumnWidth, realizer.defaultMinimumColumnWidth, orNone(realizer.defaultColumnInsets));
      columns.add(column);
      realizer.changed();
      return column;
    }

    public List ā() {
      return Collections.unmodifiableList(rows);
    }

    public int Ă() {
      return rows.size();
    }

    public L ā(final int index) {
      return (L) rows.get(index);
    }

    public L ă() {
      final L row = new L(this, realizer.defaultRowHeight, realizer.defaultMinimumRowHeight, orNone(realizer.defaultRowInsets));
      rows.add(row);
      realizer.changed();
      return row;
    }

    /** Returns a list of the top-level columns that the caller may change. */
    public List ē() {
      // A snapshot: later changes to the table do not show in it, and changes to it do not reach
      // the table.
      return new ArrayList(columns);
    }

    /** Returns a list of the top-level rows that the caller may change. */
    public List ĕ() {
      return new ArrayList(rows);
    }

    /** Returns all columns of the table, nested ones included, parents before their children. */
    List allColumns() {
      // Pre-order: each column comes before its nested columns. The label models scan this list
      // backwards so that they meet inner columns first.
      final List result = new ArrayList();
      for (int i = 0; i < columns.size(); i++) {
        ((K) columns.get(i)).collect(result);
      }
      return result;
    }

    /** Returns all rows of the table, nested ones included, parents before their children. */
    List allRows() {
      final List result = new ArrayList();
      for (int i = 0; i < rows.size(); i++) {
        ((L) rows.get(i)).collect(result);
      }
      return result;
    }

    /**
     * Returns the innermost row whose bounds hold the given world point, or <code>null</code>.
     */
    public L Ă(final double x, final double y) {
      // Descends one level per pass. The first row at the current level whose bounds hold the
      // point becomes the result, and its rows become the next level; this repeats until no row at
      // a level matches. A row's bounds include its own header while its rows start right of it,
      // so a point in a header returns that row itself. Rectangle2D.contains includes the left and
      // top edges but not the right and bottom ones, so a point on the border between two stacked
      // rows lands in the lower one.
      List candidates = rows;
      L found = null;
      boolean descend = true;
      while (descend) {
        descend = false;
        for (int i = 0; i < candidates.size(); i++) {
          final L row = (L) candidates.get(i);
          if (row.Č().contains(x, y)) {
            found = row;
            candidates = row.children;
            descend = true;
            break;
          }
        }
      }
      return found;
    }

    /**
     * Returns the innermost column whose bounds hold the given world point, or <code>null</code>.
     */
    public K ā(final double x, final double top) {
      // Same descent as for rows; here top is just the y coordinate of the point. A point in a
      // column's header returns that column, since its nested columns begin below the header.
      List candidates = columns;
      K found = null;
      boolean descend = true;
      while (descend) {
        descend = false;
        for (int i = 0; i < candidates.size(); i++) {
          final K column = (K) candidates.get(i);
          if (column.Č().contains(x, top)) {
            found = column;
            candidates = column.children;
            descend = true;
            break;
          }
        }
      }
      return found;
    }
  }

  /**
   * A column. Its width is its own width, or, if it holds columns, the sum of their widths and its
   * left and right insets. Its top inset is its header.
   */
  public static class K implements Q {
    private Q parent;
    private final List children = new ArrayList();
    /**
     * Counts only while children is empty. A column holding columns derives its width from them
     * and keeps this value for when they are gone.
     */
    private double width;
    private double minimumWidth;
    private S insets;
    private boolean selected;

    K(final Q parent, final double width, final double minimumWidth, final S insets) {
      this.parent = parent;
      this.minimumWidth = minimumWidth;
      // Example: width 10 with minimum 20 starts at 20.
      this.width = Math.max(width, minimumWidth);
      this.insets = insets;
    }

    /**
     * Recursive deep copy. The copy's columns point to the copy and are added without changed().
     */
    K copy(final Q newParent) {
      final K copy = new K(newParent, width, minimumWidth, insets);
      for (int i = 0; i < children.size(); i++) {
        copy.children.add(((K) children.get(i)).copy(copy));
      }
      return copy;
    }

    void collect(final List result) {
      result.add(this);
      for (int i = 0; i < children.size(); i++) {
        ((K) children.get(i)).collect(result);
      }
    }

    /**
     * Climbs through the enclosing columns to the table; the result is null for a detached column
     * or for one inside a detached column.
     */
    private C_2 table() {
      Q container = parent;
      while (container instanceof K) {
        container = ((K) container).parent;
      }
      return (C_2) container;
    }

    /**
     * A detached column has no realizer to refit, so its changes stay local.
     */
    private void changed() {
      final C_2 table = table();
      if (table != null) {
        table.realizer.changed();
      }
    }

    /** Returns the table or column that holds this column, or <code>null</code> once removed. */
    public Q getParent() {
      return parent;
    }

    /** Returns the index of this column in its container. */
    public int Ě() {
      // -1 once removed, because the parent reference is then null.
      return parent != null ? parent.Ē().indexOf(this) : -1;
    }

    /** Returns the width of this column. */
    public double ė() {
      if (children.isEmpty()) {
        return width;
      }
      // Example: insets left 5 and right 5 with nested columns of 80 and 40 give 5 + 5 + 80 + 40 =
      // 130.
      return sumOf(insets.ă + insets.Ă, children, s -> ((K) s).ė());
    }

    /** Returns the minimum width of this column. */
    public double Ę() {
      if (children.isEmpty()) {
        return minimumWidth;
      }
      // Derived the same way, so the stored minimum of a column that holds columns is not
      // consulted.
      return sumOf(insets.ă + insets.Ă, children, s -> ((K) s).Ę());
    }

    /**
     * Sets the width, at least the minimum width; a column that holds columns gives the change to
     * its last column.
     */
    public void ą(final double width) {
      if (children.isEmpty()) {
        this.width = Math.max(width, minimumWidth);
      } else {
        // The difference goes to the last nested column. At 130 with nested 80 and 40, asking for
        // 100 sets the last to 40 + 100 - 130 = 10, which its minimum of 20 raises to 20, so the
        // column ends at 110, not 100. If that column holds columns too, the rule repeats one
        // level down.
        final K last = (K) children.get(children.size() - 1);
        last.ą(last.ė() + width - ė());
      }
      changed();
    }

    /** Sets the minimum width; a narrower column is widened to it. */
    public void Ć(final double minimumWidth) {
      // Raises the own width but never lowers it. A column holding columns does not change size
      // here, because its ė and Ę come from its children.
      this.minimumWidth = minimumWidth;
      if (width < minimumWidth) {
        width = minimumWidth;
      }
      changed();
    }

    /** Returns the insets; the top inset is the header of the column. */
    public S getInsets() {
      return insets;
    }

    /** Sets the insets; <code>null</code> stands for none. */
    public void ā(final S insets) {
      this.insets = orNone(insets);
      changed();
    }

    /** Returns whether this column is selected. */
    public boolean isSelected() {
      return selected;
    }

    public void setSelected(final boolean selected) {
      this.selected = selected;
    }

    public List Ē() {
      return Collections.unmodifiableList(children);
    }

    public int Đ() {
      return children.size();
    }

    public K ą(final int index) {
      return (K) children.get(index);
    }

    public K đ() {
      final C_2 table = table();
      final y.J.B.I realizer = table != null ? table.realizer : null;
      final K column = realizer != null
          ? new K(this, realizer.defaultColumnWidth, realizer.defaultMinimumColumnWidth, orNone(realizer.defaultColumnInsets))
          : new K(this, width, minimumWidth, NO_INSETS);
      // Without a table, the new column copies this column's width and minimum and gets no insets.
      // Once a leaf gains its first column, its width becomes that column's width plus its side
      // insets: a leaf of 80 with no insets stays 80 with one default column and becomes 160 with
      // a second.
      children.add(column);
      changed();
      return column;
    }

    /** Removes this column with its columns from its container. */
    public void ě() {
      // The table is looked up before the parent is cleared, because table() climbs through parent
      // and would find nothing afterwards, which would skip the refit. Nested columns stay with
      // this column.
      final C_2 table = table();
      if (parent instanceof K) {
        ((K) parent).children.remove(this);
      } else if (parent instanceof C_2) {
        ((C_2) parent).columns.remove(this);
      }
      parent = null;
      if (table != null) {
        table.realizer.changed();
      }
    }

    /** Returns the header height of this column and its nested columns. */
    double lead() {
      // The deepest chain of top insets below this column: top inset 20 over a nested column with
      // top inset 15 gives 35. Ġ takes the largest of these over the top-level columns.
      double max = maxOf(children, s -> ((K) s).lead());
      return insets.Ą + max;
    }

    /** Returns the bottom insets of this column and its nested columns. */
    double trail() {
      double max = maxOf(children, s -> ((K) s).trail());
      return insets.ā + max;
    }

    /**
     * Returns the bounds of this column in world coordinates: it reaches from its container's top
     * (below the container's header) to the bottom of the container.
     */
    public Rectangle2D Č() {
      // A nested column starts right of its owner's left inset plus the widths of its preceding
      // siblings, and below its owner's header. It runs down to the owner's bottom, the owner's
      // bottom inset included.
      if (parent instanceof K) {
        final K owner = (K) parent;
        final Rectangle2D outer = owner.Č();
        double x = outer.getX() + owner.insets.ă;
        final int index = owner.children.indexOf(this);
        for (int i = 0; i < index; i++) {
          x += ((K) owner.children.get(i)).ė();
        }
        final double top = outer.getY() + owner.insets.Ą;
        return new Rectangle2D.Double(x, top, ė(), outer.getHeight() - owner.insets.Ą);
      }
      final C_2 table = (C_2) parent;
      // A detached column has no position, so it gets zero height at the origin.
      if (table == null) {
        return new Rectangle2D.Double(0, 0, ė(), 0);
      }
      final y.J.B.I realizer = table.realizer;
      // Top-level columns start right of the row headers, at realizer x + Ģ plus the widths before
      // them: x 100, Ģ 45 and one column of 80 before give 225.
      double x = realizer.getX() + realizer.Ģ();
      final int index = table.columns.indexOf(this);
      for (int i = 0; i < index; i++) {
        x += ((K) table.columns.get(i)).ė();
      }
      // Unlike rows, they start below the table's top inset rather than below Ġ, so each top-level
      // column's bounds include its own header. They end at the table's bottom inset.
      final double top = realizer.getY() + table.insets.Ą;
      return new Rectangle2D.Double(x, top, ė(), realizer.getHeight() - table.insets.Ą - table.insets.ā);
    }
  }

  /**
   * A row. Its height is its own height, or, if it holds rows, the sum of their heights and its top
   * and bottom insets. Its left inset is its header.
   */
  public static class L implements F {
    private F parent;
    private final List children = new ArrayList();
    /**
     * Counts only while children is empty, as for columns.
     */
    private double height;
    private double minimumHeight;
    private S insets;
    private boolean selected;

    L(final F parent, final double height, final double minimumHeight, final S insets) {
      this.parent = parent;
      this.minimumHeight = minimumHeight;
      this.height = Math.max(height, minimumHeight);
      this.insets = insets;
    }

    L copy(final F newParent) {
      final L copy = new L(newParent, height, minimumHeight, insets);
      for (int i = 0; i < children.size(); i++) {
        copy.children.add(((L) children.get(i)).copy(copy));
      }
      return copy;
    }

    void collect(final List result) {
      result.add(this);
      for (int i = 0; i < children.size(); i++) {
        ((L) children.get(i)).collect(result);
      }
    }

    private C_2 table() {
      F container = parent;
      while (container instanceof L) {
        container = ((L) container).parent;
      }
      return (C_2) container;
    }

    private void changed() {
      final C_2 table = table();
      if (table != null) {
        table.realizer.changed();
      }
    }

    /** Returns the table or row that holds this row, or <code>null</code> once removed. */
    public F getParent() {
      return parent;
    }

    /** Returns the index of this row in its container. */
    public int Ć() {
      return parent != null ? parent.ā().indexOf(this) : -1;
    }

    /** Returns the height of this row. */
    public double ą() {
      if (children.isEmpty()) {
        return height;
      }
      // Example: insets top 10 and bottom 0 with nested rows of 80 and 80 give 170.
      return sumOf(insets.Ą + insets.ā, children, s -> ((L) s).ą());
    }

    /** Returns the minimum height of this row. */
    public double ć() {
      if (children.isEmpty()) {
        return minimumHeight;
      }
      return sumOf(insets.Ą + insets.ā, children, s -> ((L) s).ć());
    }

    /**
     * Sets the height, at least the minimum height; a row that holds rows gives the change to its
     * last row.
     */
    public void ā(final double height) {
      if (children.isEmpty()) {
        this.height = Math.max(height, minimumHeight);
      } else {
        final L last = (L) children.get(children.size() - 1);
        // The change goes to the last nested row. A request below what that row's minimum allows
        // leaves this row higher than asked.
        last.ā(last.ą() + height - ą());
      }
      changed();
    }

    /** Sets the minimum height; a lower row is heightened to it. */
    public void Ă(final double minimumHeight) {
      // Only a row without rows changes height here. ą and ć of a row holding rows derive from its
      // children, so this setting shows there only once they are gone.
      this.minimumHeight = minimumHeight;
      if (height < minimumHeight) {
        height = minimumHeight;
      }
      changed();
    }

    /** Returns the insets; the left inset is the header of the row. */
    public S getInsets() {
      return insets;
    }

    /** Sets the insets; <code>null</code> stands for none. */
    public void ā(final S insets) {
      this.insets = orNone(insets);
      changed();
    }

    /** Returns whether this row is selected. */
    public boolean isSelected() {
      return selected;
    }

    public void setSelected(final boolean selected) {
      this.selected = selected;
    }

    public List ā() {
      return Collections.unmodifiableList(children);
    }

    public int Ă() {
      return children.size();
    }

    public L ā(final int index) {
      return (L) children.get(index);
    }

    public L ă() {
      final C_2 table = table();
      final y.J.B.I realizer = table != null ? table.realizer : null;
      // Without a table, the new row copies this row's height and minimum and gets no insets.
      final L row = realizer != null
          ? new L(this, realizer.defaultRowHeight, realizer.defaultMinimumRowHeight, orNone(realizer.defaultRowInsets))
          : new L(this, height, minimumHeight, NO_INSETS);
      children.add(row);
      changed();
      return row;
    }

    /** Removes this row with its rows from its container. */
    public void Ĉ() {
      // Looked up before parent is cleared, for the same reason as in ě.
      final C_2 table = table();
      if (parent instanceof L) {
        ((L) parent).children.remove(this);
      } else if (parent instanceof C_2) {
        ((C_2) parent).rows.remove(this);
      }
      parent = null;
      if (table != null) {
        table.realizer.changed();
      }
    }

    /** Returns the header width of this row and its nested rows. */
    double lead() {
      // The chain of left insets: a row with left inset 30 over a row with left inset 15 gives 45.
      // Ģ takes the largest of these over the top-level rows.
      double max = maxOf(children, s -> ((L) s).lead());
      return insets.ă + max;
    }

    /** Returns the right insets of this row and its nested rows. */
    double trail() {
      double max = maxOf(children, s -> ((L) s).trail());
      return insets.Ă + max;
    }

    /**
     * Returns the bounds of this row in world coordinates: it reaches from its container's left
     * (right of the container's header) to the right of the container.
     */
    public Rectangle2D Č() {
      // A nested row starts below its owner's top inset plus the heights of its preceding
      // siblings, and right of the owner's header. It reaches to the owner's right edge.
      if (parent instanceof L) {
        final L owner = (L) parent;
        final Rectangle2D outer = owner.Č();
        double top = outer.getY() + owner.insets.Ą;
        final int index = owner.children.indexOf(this);
        for (int i = 0; i < index; i++) {
          top += ((L) owner.children.get(i)).ą();
        }
        final double x = outer.getX() + owner.insets.ă;
        return new Rectangle2D.Double(x, top, outer.getWidth() - owner.insets.ă, ą());
      }
      final C_2 table = (C_2) parent;
      if (table == null) {
        return new Rectangle2D.Double(0, 0, 0, ą());
      }
      final y.J.B.I realizer = table.realizer;
      // Top-level rows start below the column headers, at realizer y + Ġ, but horizontally at the
      // table's left inset, so their bounds include the row headers. Example: y 50, Ġ 35 and one
      // row of 80 before give 165.
      double top = realizer.getY() + realizer.Ġ();
      final int index = table.rows.indexOf(this);
      for (int i = 0; i < index; i++) {
        top += ((L) table.rows.get(i)).ą();
      }
      final double x = realizer.getX() + table.insets.ă;
      return new Rectangle2D.Double(x, top, realizer.getWidth() - table.insets.ă - table.insets.Ă, ą());
    }
  }

  /**
   * The model parameter of the row and column label models: the row or column, whether the label
   * lies inside its header, and the position along the header (0 at the start, 1 at the end).
   */
  private static final class Placement {
    /**
     * The row or column, or null in the default parameter; null makes getLabelBox center the label
     * on the node.
     */
    final Object owner;
    final boolean inside;
    /**
     * Fraction from 0 to 1 of the free space in the header, which is the header size minus the
     * label size.
     */
    final double position;

    Placement(final Object owner, final boolean inside, final double position) {
      this.owner = owner;
      this.inside = inside;
      this.position = position;
    }
  }

  /**
   * Returns the labels of the given realizer whose model is of the given kind and whose parameter
   * names the given row or column.
   */
  private static Collection labelsOf(final y.J.B.I realizer, final Class model, final Object owner) {
    final List result = new ArrayList();
    // A detached row or column has no realizer, so it yields an empty list.
    if (realizer == null) {
      return result;
    }
    for (int i = 0; i < realizer.labelCount(); i++) {
      final aB label = realizer.getLabel(i);
      // The owner is matched by identity and the model by isInstance, so labels placed by
      // subclasses of the model count too.
      if (model.isInstance(label.getLabelModel()) && label.getModelParameter() instanceof Placement
          && ((Placement) label.getModelParameter()).owner == owner) {
        result.add(label);
      }
    }
    return result;
  }

  /** Returns the bounds of a row or column moved from its realizer to the given node layout. */
  private static Rectangle2D boundsAt(final Rectangle2D bounds, final y.J.B.I realizer, final y.G.GA node) {
    // Moves the bounds by the offset between the realizer's and the node's positions and keeps
    // their size: realizer x 100, node x 300 and a row at x 110 give 310.
    return new Rectangle2D.Double(bounds.getX() - realizer.getX() + node.getX(), bounds.getY() - realizer.getY() + node.getY(),
        bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Label model for row labels: a label lies in the header (the left inset) of its row, at its
   * horizontal position across the header and centered along the row; outside labels lie left of
   * the row, the offset away from it.
   */
  public static class M implements y.G.k {
    /**
     * Used only for labels outside the header.
     */
    private final double offset;

    public M() {
      this(0);
    }

    public M(final double offset) {
      this.offset = offset;
    }

    /** Returns the distance of outside labels from their row. */
    public double getOffset() {
      return offset;
    }

    /** Returns the labels of the given row. */
    public static Collection ā(final L row) {
      return labelsOf(y.J.B.I.Ă(row), M.class, row);
    }

    /** Returns the row of a label placed by this model, or <code>null</code>. */
    public static L ā(final aB label) {
      final Object parameter = label.getModelParameter();
      if (parameter instanceof Placement && ((Placement) parameter).owner instanceof L) {
        return (L) ((Placement) parameter).owner;
      }
      return null;
    }

    /** Returns the parameter for a label of the row at the given position. */
    public static Object ā(final L row, final boolean inside, final double horizontalPosition) {
      return new Placement(row, inside, horizontalPosition);
    }

    /** Returns whether the parameter places its label inside the header. */
    public static boolean ă(final Object parameter) {
      // The parameter must be a Placement; any other object makes the cast throw
      // ClassCastException.
      return ((Placement) parameter).inside;
    }

    /** Returns the horizontal position of the parameter. */
    public static double Ą(final Object parameter) {
      return ((Placement) parameter).position;
    }

    public Object getDefaultModelParameter() {
      // With no owner, getLabelBox centers the label on the node.
      return new Placement(null, true, 0);
    }

    public y.I.N getLabelBox(final y.I.K labelSize, final y.G.GA node, final Object parameter) {
      final Placement placement = (Placement) parameter;
      final double w = labelSize.ʴ;
      final double h = labelSize.ʳ;
      final L row = placement.owner instanceof L ? (L) placement.owner : null;
      final y.J.B.I realizer = row != null ? y.J.B.I.Ă(row) : null;
      // With no row, or with a row that is no longer in a table, the label is centered on the node
      // instead.
      if (row == null || realizer == null) {
        final double cx = node.getX() + node.getWidth() / 2;
        final double cy = node.getY() + node.getHeight() / 2;
        // As in the placed case, the second coordinate given is the box's top plus its height.
        return new y.I.N(cx - w / 2, cy + h / 2, w, h, 0, -1);
      }
      final Rectangle2D bounds = boundsAt(row.Č(), realizer, node);
      final double top = bounds.getY() + (bounds.getHeight() - h) / 2;
      final double x;
      if (placement.inside) {
        // Example: a header 60 wide, a label 20 wide and position 0.5 give x = left + 0.5 × 40 =
        // left + 20, which centers the label. A label wider than the header stays at the left
        // edge.
        x = bounds.getX() + placement.position * Math.max(0, row.getInsets().ă - w);
      } else {
        // The row's bounds already begin at its header, so an outside label lies wholly left of
        // the row.
        x = bounds.getX() - offset - w;
      }
      return new y.I.N(x, top + h, w, h, 0, -1);
    }

    /** Offers the start, the middle and the end of the header of the label's row. */
    public y.A.b getCandidates(final y.G.x label, final y.G.GA node) {
      final y.A.b candidates = new y.A.b();
      // Keeps the current row so that the candidates stay in it. A label without a Placement gets
      // owner null, so all three candidates are centered on the node.
      final Object current = label instanceof aB ? ((aB) label).getModelParameter() : null;
      final Object owner = current instanceof Placement ? ((Placement) current).owner : null;
      for (int i = 0; i <= 2; i++) {
        // Positions 0, 0.5 and 1 mark the header's start, middle and end, always inside the
        // header.
        final Placement parameter = new Placement(owner, true, i * 0.5);
        candidates.add(new y.G.OA(getLabelBox(label.getBox(), node, parameter), parameter, label, true));
      }
      return candidates;
    }

    /** Returns the parameter for the row that holds the center of the box. */
    public Object getModelParameter(final y.I.N box, final y.G.GA node) {
      final y.I.O center = box.ǒ();
      if (node instanceof y.J.B.I) {
        final List rows = ((y.J.B.I) node).getTable().allRows();
        // Scans the pre-order list backwards, so nested rows come before the rows that hold them
        // and the innermost row containing the center is chosen. The bounds come from the node's
        // own table, so box and bounds share coordinates.
        for (int i = rows.size() - 1; i >= 0; i--) {
          final L row = (L) rows.get(i);
          final Rectangle2D bounds = row.Č();
          if (bounds.contains(center.x, center.y)) {
            final double free = row.getInsets().ă - box.getWidth();
            // The inverse of getLabelBox: a header 60 wide and a box 20 wide whose left edge is 20
            // right of the row's left give 20 / 40 = 0.5, clamped to 0..1. With no free space the
            // position is 0.
            final double position = free > 0 ? Math.min(1, Math.max(0, (center.x - box.getWidth() / 2 - bounds.getX()) / free)) : 0;
            return new Placement(row, true, position);
          }
        }
      }
      return getDefaultModelParameter();
    }
  }

  /**
   * Label model for column labels: a label lies in the header (the top inset) of its column, at its
   * vertical position across the header and centered along the column; outside labels lie above
   * the column, the offset away from it.
   */
  public static class N implements y.G.k {
    /**
     * Used only for labels outside the header.
     */
    private final double offset;

    public N() {
      this(0);
    }

    public N(final double offset) {
      this.offset = offset;
    }

    /** Returns the distance of outside labels from their column. */
    public double getOffset() {
      return offset;
    }

    /** Returns the labels of the given column. */
    public static Collection ā(final K column) {
      return labelsOf(y.J.B.I.ā(column), N.class, column);
    }

    /** Returns the column of a label placed by this model, or <code>null</code>. */
    public static K Ă(final aB label) {
      final Object parameter = label.getModelParameter();
      if (parameter instanceof Placement && ((Placement) parameter).owner instanceof K) {
        return (K) ((Placement) parameter).owner;
      }
      return null;
    }

    /** Returns the parameter for a label of the column at the given position. */
    public static Object ā(final K column, final boolean inside, final double verticalPosition) {
      return new Placement(column, inside, verticalPosition);
    }

    /** Returns whether the parameter places its label inside the header. */
    public static boolean ă(final Object parameter) {
      return ((Placement) parameter).inside;
    }

    /** Returns the vertical position of the parameter. */
    public static double ą(final Object parameter) {
      return ((Placement) parameter).position;
    }

    public Object getDefaultModelParameter() {
      return new Placement(null, true, 0);
    }

    public y.I.N getLabelBox(final y.I.K labelSize, final y.G.GA node, final Object parameter) {
      final Placement placement = (Placement) parameter;
      final double w = labelSize.ʴ;
      final double h = labelSize.ʳ;
      final K column = placement.owner instanceof K ? (K) placement.owner : null;
      final y.J.B.I realizer = column != null ? y.J.B.I.ā(column) : null;
      // With no column, or with a column that is no longer in a table, the label is centered on
      // the node instead.
      if (column == null || realizer == null) {
        final double cx = node.getX() + node.getWidth() / 2;
        final double cy = node.getY() + node.getHeight() / 2;
        return new y.I.N(cx - w / 2, cy + h / 2, w, h, 0, -1);
      }
      final Rectangle2D bounds = boundsAt(column.Č(), realizer, node);
      final double x = bounds.getX() + (bounds.getWidth() - w) / 2;
      final double top;
      if (placement.inside) {
        // Example: a header 30 high, a label 10 high and position 1 give top = column top + 20, so
        // the label touches the bottom of the header.
        top = bounds.getY() + placement.position * Math.max(0, column.getInsets().Ą - h);
      } else {
        // Outside labels sit above the column's bounds, the offset away from them.
        top = bounds.getY() - offset - h;
      }
      return new y.I.N(x, top + h, w, h, 0, -1);
    }

    /** Offers the start, the middle and the end of the header of the label's column. */
    public y.A.b getCandidates(final y.G.x label, final y.G.GA node) {
      final y.A.b candidates = new y.A.b();
      final Object current = label instanceof aB ? ((aB) label).getModelParameter() : null;
      final Object owner = current instanceof Placement ? ((Placement) current).owner : null;
      for (int i = 0; i <= 2; i++) {
        final Placement parameter = new Placement(owner, true, i * 0.5);
        candidates.add(new y.G.OA(getLabelBox(label.getBox(), node, parameter), parameter, label, true));
      }
      return candidates;
    }

    /** Returns the parameter for the column that holds the center of the box. */
    public Object getModelParameter(final y.I.N box, final y.G.GA node) {
      final y.I.O center = box.ǒ();
      if (node instanceof y.J.B.I) {
        final List columns = ((y.J.B.I) node).getTable().allColumns();
        // Scans backwards over the pre-order list, so the innermost column holding the center
        // wins.
        for (int i = columns.size() - 1; i >= 0; i--) {
          final K column = (K) columns.get(i);
          final Rectangle2D bounds = column.Č();
          if (bounds.contains(center.x, center.y)) {
            final double free = column.getInsets().Ą - box.getHeight();
            // The inverse of the vertical placement in getLabelBox, clamped to 0..1. The position
            // is 0 when the label is as high as the header or higher.
            final double position = free > 0 ? Math.min(1, Math.max(0, (center.y - box.getHeight() / 2 - bounds.getY()) / free)) : 0;
            return new Placement(column, true, position);
          }
        }
      }
      return getDefaultModelParameter();
    }
  }
}

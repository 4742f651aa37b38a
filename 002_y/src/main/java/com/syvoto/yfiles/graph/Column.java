/*
 * A table column keeps a parent link and an ordered list of child columns, and it works out its
 * own placement. Ӛ takes its starting point from the parent, or from ӌ() when FA.Ć reports true
 * for the parent, and moves along the parent's child list past each earlier sibling until it
 * reaches itself. lookup sends type requests to ӌ() when that is a uA, and otherwise to
 * lookupInternal, which hands out hit tests and bounds helpers. clone copies the child columns
 * too.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.L;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.DA;
import com.syvoto.yfiles.view.T;
import com.syvoto.yfiles.view.TB;
import com.syvoto.yfiles.view.input.VC;
import com.syvoto.yfiles.view.input.d;
import com.syvoto.yfiles.view.input.l;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@Deprecated
@com.syvoto.yfiles.utils.HA
@GraphML(markupExtensionConverter = HA.class)
public class Column extends SB implements IColumn, uA.R
{

  @Override
  public final IColumn ӗ()
  {
    return parent;
  }

  /**
   * Package-private, so the parent link changes only through addColumn, insertColumn and
   * removeColumn, which keeps it in step with the parent's list.
   */
  final void setParent(IColumn value)
  {
    parent = value;
  }

  private IColumn parent;
  /**
   * columnsView wraps this list, so the two must be rebuilt together whenever the list is
   * replaced.
   */
  private List<IColumn> columns = new ArrayList<IColumn>();

  public Column()
  {
    columnsView = IListEnumerable.create(columns);
  }

  @Override
  @GraphML(visibility = GraphMLMemberVisibility.CONTENT)
  public final GA<IColumn> Ӗ()
  {
    return columnsView;
  }

  private IListEnumerable<IColumn> columnsView;


  @com.syvoto.yfiles.utils.HA
  @Deprecated
  public final void addColumn(IColumn child)
  {
    ((com.syvoto.yfiles.graph.Column)child).setParent(this);
    // The cast throws ClassCastException for any IColumn that is not a Column. A child that is
    // already in another column's list stays in that list.
    columns.add(child);
  }

  final void removeColumn(IColumn child)
  {
    ((com.syvoto.yfiles.graph.Column)child).setParent(null);
    // If child is not in the list, the list is left unchanged but the child's parent is still
    // cleared.
    columns.remove(child);


  }

  final void insertColumn(IColumn child, int index)
  {
    ((com.syvoto.yfiles.graph.Column)child).setParent(this);
    // index must lie in 0..size, or ArrayList.add throws IndexOutOfBoundsException.
    columns.add(index, child);
  }

  @Override
  protected void Ӛ()
  {
    // These defaults stay in use when FA.Ć is true and ӌ() is null.
    N bounds = new com.syvoto.yfiles.geometry.D_2(RectD.EMPTY);
    InsetsD insets = new InsetsD();
    // A column without a parent gets the empty size and keeps its position.
    if (ӗ() == null) {
      b.ā(ཕ, SizeD.EMPTY);
      return;
    }
    if (!FA.Ć(ӗ())) {
      bounds = ӗ().ҿ();
      insets = ӗ().ӂ();
    } else if (ӌ() != null) {
      bounds = ӌ().ব();
      insets = D_2.ą(ӌ());

      // Keeps the left and right insets from D_2.ą but takes top and bottom from ӌ().ভ().
      insets = InsetsD.ć(insets.left, ӌ().ভ().top, insets.right, ӌ().ভ().bottom);
    }
    PointD offsetToTable = PointD.đ(
        b.Ą(bounds),
        new PointD(insets.left, insets.top));

    PointD currentRelativeOffset = offsetToTable;
    double width = FA.Ą(this);

    // the column is placed after all of its preceding siblings
    for (IColumn column : ӗ().Ӗ()) {
      if (column == this) {
        L.ā(ཕ, currentRelativeOffset);
        // If bounds.ڜ() is 200 and the vertical insets add up to 30, the size becomes (width,
        // 170).
        b.ā(ཕ, new SizeD(width, bounds.ڜ() - insets.getVerticalInsets()));
        return;
      }
      // With siblings A, B and this one, the FA.Ą values of A and B are folded into the x part in
      // that order (y is 0), and the loop stops at this column.
      currentRelativeOffset =
          PointD.đ(currentRelativeOffset, new PointD(FA.Ą(column), 0d));
    }
  }

  @Override
  public <TLookup> TLookup lookup(final Class<TLookup> type)
  {
    // A uA in ӌ() gets the first chance to answer. Otherwise lookupInternal answers.
    uA dec = ӌ() instanceof uA ? (uA) ӌ() : null;
    return dec != null ? (TLookup) dec.ā(this, type) : (TLookup) lookupInternal(type);
  }

  @Override
  public final Object lookupInternal(final Class c)
  {
    // Exact class matches are checked first, and input, bounds and z helpers are created anew on
    // each call. After that, any type this column is an instance of returns the column itself.
    if (c == d.class) {
      return new InputLookup(this);
    }
    if (c == T.class) {
      return new BoundsProvider(this);
    }
    if (c == TB.class) {
      return Ӝ();
    }
    if (c == TC.class) {
      return this;
    }
    if (c == z.class) {
      return new SB.A_2(this);
    }
    if (c == com.syvoto.yfiles.graph.styles.Y.class) {
      return Ӏ();
    }
    if (c == qA.class) {
      return this;
    }
    if (c.isInstance(this)) {
      return this;
    }
    return super.lookup(c);
  }

  @Override
  public String toString()
  {
    // The first label's text is used when there is one. Otherwise the text is built from the
    // rectangle of ҿ().
    if (getLabels().size() > 0) {
      return getLabels().getItem(0).getText();
    }
    RectD r = b.Ć(ҿ());
    return "IColumn [" + r.x + ", " + r.y + ", " + r.width + ", " + r.height + "]";
  }

  /**
   * Creates a copy of the column, including copies of its child columns.
   */
  @Override
  public Column clone()
  {
    Column clone = (Column)super.clone();
    clone.ė(ӕ());
    clone.Ė(ӈ());
    // A fresh list is needed here so the clone does not share the original's children.
    clone.columns = new ArrayList<IColumn>();
    for (IColumn column : Ӗ()) {
      // Each child is copied with Ć and added through addColumn, so the copy's parent is the
      // clone.
      clone.addColumn((IColumn) Ć(column));
    }
    clone.columnsView = IListEnumerable.create(clone.columns);
    return clone;
  }

  static class BoundsProvider implements T
  {
    private final IColumn column;

    public BoundsProvider(final IColumn column)
    {
      this.column = column;
    }

    @Override
    @Nonnull
    public final RectD getBounds(final DA context)
    {
      // Bounds are read again from the column on each call, so they follow later changes.
      return b.Ć(column.ҿ());
    }
  }

  static final class InputLookup implements d
  {
    private final IColumn column;

    public InputLookup(final IColumn column)
    {
      this.column = column;
    }

    @Override
    public final VC ą()
    {
      return new HeaderHitTest(this.column, true);
    }

    @Override
    public final VC ā()
    {
      return new HeaderHitTest(this.column, false);
    }

    @Override
    public final VC ă()
    {
      return new BoundsHitTest(this.column);
    }

    @Override
    public final VC Ă()
    {
      return new EdgeHitTest(this.column, true);
    }

    @Override
    public final VC Ą()
    {
      return new EdgeHitTest(this.column, false);
    }

    private static final class BoundsHitTest implements VC
    {
      private final IColumn column;

      public BoundsHitTest(final IColumn column)
      {
        this.column = column;
      }

      @Override
      public final boolean isHit(final l context, @Nonnull final PointD location)
      {
        // The body test uses zero tolerance, while the edge and header tests use context.ض().
        return b.Ć(this.column.ҿ()).ď(location, 0);
      }
    }

    private static final class EdgeHitTest implements VC
    {
      private final boolean left;
      private final IColumn column;

      public EdgeHitTest(final IColumn column, final boolean left)
      {
        this.column = column;
        this.left = left;
      }

      @Override
      public final boolean isHit(final l context, @Nonnull final PointD location)
      {
        RectD bounds = b.Ć(this.column.ҿ());
        // Only the left or the right side segment of the bounds is tested.
        return left ?
            location.Ă(bounds.getTopLeft(), bounds.getBottomLeft(), context.ض()) :
            location.Ă(bounds.getTopRight(), bounds.getBottomRight(), context.ض());
      }

    }

    private static final class HeaderHitTest implements VC
    {
      private final boolean top;
      private final IColumn column;

      public HeaderHitTest(final IColumn column, final boolean top)
      {
        this.column = column;
        this.top = top;
      }

      @Override
      public final boolean isHit(final l context, @Nonnull final PointD location)
      {
        RectD bounds = b.Ć(this.column.ҿ());
        // With a width of 100 and a top value of 20, the top header is a 100×20 band at the
        // top-left. The bottom band uses the bottom value, placed from the bottom-left point by
        // PointD.Ċ.
        RectD headerBounds = top ?
            new RectD(bounds.getTopLeft(), new SizeD(bounds.width, FA.Ĉ(this.column).top)) :
            new RectD(
                PointD.Ċ(bounds.getBottomLeft(), new PointD(0, FA.Ĉ(this.column).bottom)),
                new SizeD(bounds.width, FA.Ĉ(this.column).bottom));
        return headerBounds.ď(location, context.ض());
      }
    }
  }
}

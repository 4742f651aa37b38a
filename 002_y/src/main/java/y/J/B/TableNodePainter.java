/*
 * Paints a node as a table: an overall table area, then columns laid out left to right and rows
 * laid out top to bottom, each drawn by a pluggable painter kept in a map keyed by PainterType,
 * followed by ports and labels. For each paint call, a scratch shape is built from a shared
 * template and given the node's frame, colors and style properties. The node, its table and the
 * current column or row are stored on that shape as style properties, and the inner painters read
 * them back through the static accessors. Painting runs in two passes, first with the
 * TABLE/COLUMN/ROW painters and then with the *_SELECTED ones, and nested columns and rows are
 * reached by recursion. The insets bit mask decides whether a parent's insets are added into its
 * children or cut away from them.
 */
package y.J.B;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.I.S;
import y.J.LA;
import y.J.TA;
import y.J.vA;
import y.J.wB;

public class TableNodePainter implements TA.L {

  /**
   * Style lookup keys. A value stored under one of these keys in the node's style properties
   * reaches the scratch shape through copyAppearance, and getStyleOf casts it to SimpleStyleInfo.
   * When a key is absent the painters fall back to DefaultCellStyle or DefaultTableStyle.
   */
  public static final String TABLE_SELECTION_STYLE = "y.view.tabular.TableNodePainter.TABLE_SELECTION_STYLE";
  public static final String TABLE_STYLE = "y.view.tabular.TableNodePainter.TABLE_STYLE";
  public static final String ALTERNATE_COLUMN_SELECTION_STYLE = "y.view.tabular.TableNodePainter.ALTERNATE_COLUMN_SELECTION_STYLE";
  public static final String ALTERNATE_COLUMN_STYLE = "y.view.tabular.TableNodePainter.ALTERNATE_COLUMN_STYLE";
  public static final String COLUMN_SELECTION_STYLE = "y.view.tabular.TableNodePainter.COLUMN_SELECTION_STYLE";
  public static final String COLUMN_STYLE = "y.view.tabular.TableNodePainter.COLUMN_STYLE";
  public static final String ROW_SELECTION_STYLE = "y.view.tabular.TableNodePainter.ROW_SELECTION_STYLE";
  public static final String ROW_STYLE = "y.view.tabular.TableNodePainter.ROW_STYLE";
  public static final String ALTERNATE_ROW_SELECTION_STYLE = "y.view.tabular.TableNodePainter.ALTERNATE_ROW_SELECTION_STYLE";
  public static final String ALTERNATE_ROW_STYLE = "y.view.tabular.TableNodePainter.ALTERNATE_ROW_STYLE";

  /**
   * Keys for the painters map. paintTable picks the plain constant in its first pass and the
   * *_SELECTED constant in its second pass.
   */
  public static final PainterType TABLE_SELECTED = new PainterType(0);
  public static final PainterType TABLE = new PainterType(1);
  public static final PainterType COLUMN_SELECTED = new PainterType(2);
  public static final PainterType COLUMN = new PainterType(3);
  public static final PainterType ROW_SELECTED = new PainterType(4);
  public static final PainterType ROW = new PainterType(5);

  /**
   * Private keys that attach per-paint context to the scratch shape; paintTableNode sets them
   * before painting and the static getters read them.
   */
  private static final String BOUNDS_KEY = "y.view.tabular.TableNodePainter.BOUNDS";
  private static final String COLUMN_KEY = "y.view.tabular.TableNodePainter.COLUMN";
  private static final String CONTEXT_KEY = "y.view.tabular.TableNodePainter.CONTEXT";
  private static final String ROW_KEY = "y.view.tabular.TableNodePainter.ROW";
  private static final String TABLE_KEY = "y.view.tabular.TableNodePainter.TABLE";
  /**
   * Holds the insets a parent column or row hands to the child being painted. It is set only
   * around each recursive call, so top-level columns and rows see no value here.
   */
  private static final String ACCUMULATED_INSETS_KEY = "y.view.tabular.TableNodePainter.ACCUMULATED_INSETS_ID";

  /**
   * Shared starting point for every scratch shape: placed at the origin, with no fill or line
   * colors and no labels.
   */
  private static final LA TEMPLATE = createTemplate();

  /**
   * Bits for the insets mask tested by hasInset. ALL_INSETS (-1) has every bit set and NO_INSETS
   * has none. COLUMN_INSETS is 1|2|4|8 = 15 and ROW_INSETS is 16|32|64|128 = 240.
   */
  public static final int ALL_INSETS = -1;
  public static final int NO_INSETS = 0;
  public static final int COLUMN_TOP = 1;
  public static final int COLUMN_LEFT = 2;
  public static final int COLUMN_BOTTOM = 4;
  public static final int COLUMN_RIGHT = 8;
  public static final int ROW_TOP = 16;
  public static final int ROW_LEFT = 32;
  public static final int ROW_BOTTOM = 64;
  public static final int ROW_RIGHT = 128;
  public static final int COLUMN_INSETS = COLUMN_TOP | COLUMN_LEFT | COLUMN_BOTTOM | COLUMN_RIGHT;
  public static final int ROW_INSETS = ROW_TOP | ROW_LEFT | ROW_BOTTOM | ROW_RIGHT;

  /**
   * Maps each PainterType to its painter. A missing key and a key mapped to null both make
   * getPainter return null, and paintTable then skips that layer.
   */
  private final Map painters = new HashMap();
  /**
   * Bit mask built from the inset constants above. It starts at 0, which is NO_INSETS, so by
   * default inherited insets are cut away from child columns and rows instead of being added into
   * them.
   */
  private int insets;

  /**
   * A plain new instance has an empty painter map, so it paints no table, column or row layers
   * until setPainter fills them.
   */
  protected TableNodePainter() {
  }

  /**
   * The boolean passed to TablePainter, and the first boolean passed to ColumnPainter and
   * RowPainter, becomes drawBorder. The plain types therefore fill areas and the *_SELECTED types
   * stroke outlines. Neither layer alternates styles here.
   */
  public static TableNodePainter createPlain() {
    TableNodePainter result = new TableNodePainter();
    result.painters.put(TABLE, new TablePainter(false));
    result.painters.put(TABLE_SELECTED, new TablePainter(true));
    result.painters.put(COLUMN, new ColumnPainter(false, false));
    result.painters.put(COLUMN_SELECTED, new ColumnPainter(true, false));
    result.painters.put(ROW, new RowPainter(false, false));
    result.painters.put(ROW_SELECTED, new RowPainter(true, false));
    return result;
  }

  /**
   * Same layout as createPlain, but both columns and rows switch between the regular and
   * ALTERNATE_* style keys by index parity. The next two factories turn alternation on for only
   * one axis.
   */
  public static TableNodePainter createAlternating() {
    TableNodePainter result = new TableNodePainter();
    result.painters.put(TABLE, new TablePainter(false));
    result.painters.put(TABLE_SELECTED, new TablePainter(true));
    result.painters.put(COLUMN, new ColumnPainter(false, true));
    result.painters.put(COLUMN_SELECTED, new ColumnPainter(true, true));
    result.painters.put(ROW, new RowPainter(false, true));
    result.painters.put(ROW_SELECTED, new RowPainter(true, true));
    return result;
  }

  public static TableNodePainter createAlternatingColumns() {
    TableNodePainter result = new TableNodePainter();
    result.painters.put(TABLE, new TablePainter(false));
    result.painters.put(TABLE_SELECTED, new TablePainter(true));
    result.painters.put(COLUMN, new ColumnPainter(false, true));
    result.painters.put(COLUMN_SELECTED, new ColumnPainter(true, true));
    result.painters.put(ROW, new RowPainter(false, false));
    result.painters.put(ROW_SELECTED, new RowPainter(true, false));
    return result;
  }

  public static TableNodePainter createAlternatingRows() {
    TableNodePainter result = new TableNodePainter();
    result.painters.put(TABLE, new TablePainter(false));
    result.painters.put(TABLE_SELECTED, new TablePainter(true));
    result.painters.put(COLUMN, new ColumnPainter(false, false));
    result.painters.put(COLUMN_SELECTED, new ColumnPainter(true, false));
    result.painters.put(ROW, new RowPainter(false, true));
    result.painters.put(ROW_SELECTED, new RowPainter(true, true));
    return result;
  }

  /**
   * Only the *_SELECTED slots get painters, so the first pass of paintTable draws nothing and the
   * whole BPMN outline comes from the second pass.
   */
  public static TableNodePainter createBpmn() {
    TableNodePainter result = new TableNodePainter();
    result.painters.put(TABLE, null);
    result.painters.put(TABLE_SELECTED, new BpmnTablePainter());
    result.painters.put(COLUMN, null);
    result.painters.put(COLUMN_SELECTED, new BpmnColumnPainter());
    result.painters.put(ROW, null);
    result.painters.put(ROW_SELECTED, new BpmnRowPainter());
    return result;
  }

  /**
   * Returns null both for unset types and for types explicitly set to null.
   */
  public TA.L getPainter(final PainterType type) {
    return (TA.L)painters.get(type);
  }

  /**
   * A null painter is accepted and disables that layer; only a null type is rejected.
   */
  public void setPainter(final PainterType type, final TA.L painter) {
    if (type == null) throw new IllegalArgumentException("Type may not be null.");
    painters.put(type, painter);
  }

  public int getInsets() {
    return this.insets;
  }

  /**
   * Takes a combination of the bit constants; the value is read by hasInset while columns and rows
   * are being laid out.
   */
  public void setInsets(int insets) {
    this.insets = insets;
  }

  /**
   * Runs paintNodeInternal with false: hot spots first when allowed, then both table passes, which
   * call the inner painters' Ă, then ports and labels as the rendering hints permit.
   */
  public void Ă(final LA painter, final Graphics2D gfx) {
    paintNodeInternal(painter, gfx, false);
  }

  protected void paintHotSpotsIfNeeded(LA painter, Graphics2D gfx) {
    if (shouldPaintHotSpots(painter, gfx)) {
      painter.paintHotSpots(gfx);
    }
  }

  /**
   * Also decides whether the scratch shape is marked selected, which makes TablePainter pick
   * TABLE_SELECTION_STYLE.
   */
  static boolean shouldPaintHotSpots(final LA painter,
                                     final Graphics2D gfx) {
    return painter.isSelected() && wB.ą(gfx);
  }

  /**
   * Reads the hint stored on the graphics under wB.Đ. With after true, text is painted only when
   * the hint equals wB.Ė; with after false, it is painted unless the hint equals wB.Č.
   */
  static boolean shouldPaintText(Graphics2D gfx, boolean after) {
    Object hint = gfx.getRenderingHint(wB.Đ);
    if(after){
      return wB.Ė.equals(hint);
    }
    else{
      return !wB.Č.equals(hint);
    }
  }

  /**
   * Same pattern as shouldPaintText, using the hint under wB.Ĝ and the values wB.ď and wB.ċ.
   */
  static boolean shouldPaintPorts(Graphics2D gfx, boolean after) {
    Object hint = gfx.getRenderingHint(wB.Ĝ);
    if(after){
      return wB.ď.equals(hint);
    }
    else{
      return !wB.ċ.equals(hint);
    }
  }

  protected void paintPorts(LA painter, Graphics2D gfx) {
    painter.paintPorts(gfx);
  }

  /**
   * Skips the text call when the node has no labels.
   */
  protected void paintLabels(LA painter, Graphics2D gfx) {
    if (painter.labelCount() > 0) {
      painter.paintText(gfx);
    }
  }

  /**
   * Runs paintNodeInternal with true: no hot spots, and the inner painters are called through ā.
   */
  public void ā(LA painter, Graphics2D gfx) {
    paintNodeInternal(painter, gfx, true);
  }

  /**
   * Does nothing unless the painter is an I, since the table and its column and row lists come
   * from that type.
   */
  protected void paintTableNode(LA painter, Graphics2D gfx, boolean before) {
    if (painter instanceof I) {
      // Works on a copy of the graphics, so stroke and color changes made by the inner painters do
      // not leak to the caller; the copy is disposed at the end.
      final Graphics2D g = (Graphics2D)gfx.create();
      final TA shape = new TA(TEMPLATE);
      final I tableNode = (I)painter;
      // Copying the node's style properties is what makes the *_STYLE keys readable from the
      // scratch shape by getStyleOf.
      copyAppearance(tableNode, shape);
      shape.setSelected(shouldPaintHotSpots(painter, gfx));
      // One rectangle per paint, reused by getBounds on every inner painter call to avoid
      // allocating a new one each time.
      shape.setStyleProperty(BOUNDS_KEY, new Rectangle2D.Double());
      shape.setStyleProperty(CONTEXT_KEY, tableNode);
      shape.setStyleProperty(TABLE_KEY, tableNode.getTable());
      paintTableNormal(shape, g, before);
      // The first pass leaves the shape framed on the last column or row it painted, so the frame
      // is reset to the node before the second pass.
      shape.setFrame(tableNode.getX(), tableNode.getY(), tableNode.getWidth(), tableNode.getHeight());
      paintTableSelected(shape, g, before);
      g.dispose();
    }
  }

  protected void paintTableNormal(TA shape, Graphics2D gfx, boolean before) {
    paintTable(shape, gfx, before, false);
  }

  protected void paintTableSelected(TA shape, Graphics2D gfx, boolean before) {
    paintTable(shape, gfx, before, true);
  }

  /**
   * The selected flag is passed on as the "before" flag of paintTableNode, which picks ā or Ă on
   * each inner painter, and it also selects the after variant of the port and text hint checks.
   */
  private void paintNodeInternal(LA painter, Graphics2D gfx, boolean selected) {
    if(!selected) paintHotSpotsIfNeeded(painter, gfx);
    paintTableNode(painter, gfx, selected);
    if(shouldPaintPorts(gfx, selected)){
      paintPorts(painter, gfx);
    }
    if(shouldPaintText(gfx, selected)){
      paintLabels(painter, gfx);
    }
  }

  /**
   * Draws three layers in a fixed order: the table over the node's full frame, then every
   * top-level column, then every top-level row. Rows come after columns and so are drawn over
   * them. The same shape is reframed for each element before its painter runs.
   */
  private void paintTable(final TA shape, final Graphics2D g, final boolean before, final boolean paintSelected) {
    final I node = getTableNode(shape);
    final I.C_2 table = node.getTable();
    double x = node.getX();
    double y = node.getY();
    double width = node.getWidth();
    double height = node.getHeight();

    final TA.L tablePainter = getPainter(paintSelected ? TABLE_SELECTED : TABLE);
    if (tablePainter != null) {
      shape.setFrame(x, y, width, height);
      if (before) {
        tablePainter.ā(shape, g);
      } else {
        tablePainter.Ă(shape, g);
      }
    }
    TA.L columnPainter = getPainter(paintSelected ? COLUMN_SELECTED : COLUMN);
    if (columnPainter != null) {
      // Columns start at the offset given by node.Ģ() and span the table height minus the table's
      // top and bottom insets. For example, a node at y = 0 with height 100 and table insets top
      // 20 and bottom 5 gives columns y0 = 20 and height0 = 75; each column then advances x0 by
      // its own width.
      double x0 = x + node.Ģ();
      final S tableInsets = table.getInsets();
      double y0 = y + tableInsets.Ą;
      double height0 = height - (tableInsets.Ą + tableInsets.ā);
      for (Iterator iterator = table.Ē().iterator(); iterator.hasNext();) {
        I.K column = (I.K)iterator.next();
        shape.setStyleProperty(COLUMN_KEY, column);
        double width0 = column.ė();
        shape.setFrame(x0, y0, width0, height0);
        paintColumn(shape, g, before, columnPainter);
        x0 += width0;
      }
      // Removed so that the row layer and later passes find no stale column under COLUMN_KEY.
      shape.removeStyleProperty(COLUMN_KEY);
    }
    TA.L rowPainter = getPainter(paintSelected ? ROW_SELECTED : ROW);
    if (rowPainter != null) {
      // Rows mirror columns: they start at the offset node.Ġ(), are narrowed by the table's left
      // and right insets, and advance y by each row's height.
      y += node.Ġ();
      final S tableInsets = table.getInsets();
      double x0 = x + tableInsets.ă;
      double width0 = width - (tableInsets.ă + tableInsets.Ă);
      for (Iterator iterator = table.ā().iterator(); iterator.hasNext();) {
        I.L row = (I.L)iterator.next();
        shape.setStyleProperty(ROW_KEY, row);
        double height0 = row.ą();
        shape.setFrame(x0, y, width0, height0);
        paintRow(shape, g, before, rowPainter);
        y += height0;
      }
      shape.removeStyleProperty(ROW_KEY);
    }
  }

  /**
   * The caller has already framed the shape on this column, and the painter draws that frame as it
   * is. The y and height adjustments below only position the child columns. The frame values are
   * copied into locals up front because the recursive calls overwrite the shape's frame.
   */
  private void paintColumn(final TA shape, final Graphics2D g, final boolean before, final TA.L columnPainter) {
    I.K column = getColumn(shape);
    double x = shape.getX();
    double y = shape.getY();
    double height = shape.getHeight();
    // Combines this column's own insets with those handed down by its parent, when there is one.
    S accumulatedInsets = accumulateColumnInsets(shape, column.getInsets());
    // When a side's bit is not in the mask, that side's accumulated inset is cut from the
    // children's area. For example, with top 10 and COLUMN_TOP unset, children start 10 lower and
    // are 10 shorter.
    if (lacksInset(COLUMN_TOP)) {
      y = y + accumulatedInsets.Ą;
      height = height - accumulatedInsets.Ą;
    }
    if (lacksInset(COLUMN_BOTTOM)) {
      height = height - accumulatedInsets.ā;
    }
    if (before) {
      columnPainter.ā(shape, g);
    } else {
      columnPainter.Ă(shape, g);
    }
    // child columns are painted recursively with the insets accumulated so far
    for (Iterator iterator = column.Ē().iterator(); iterator.hasNext();) {
      I.K cell = (I.K)iterator.next();
      shape.setStyleProperty(COLUMN_KEY, cell);
      double width = cell.ė();
      double leftInset = 0;
      double rightInset = 0;
      if (cell.Ě() == 0) {
        if (hasInset(COLUMN_LEFT)) {
          width += accumulatedInsets.ă;
          leftInset = accumulatedInsets.ă;
        } else {
          x += accumulatedInsets.ă;
        }
      }
      // Only the child whose index is one less than the parent's Đ() count receives the right
      // inset, and only when COLUMN_RIGHT is set.
      if (cell.Ě() + 1 == column.Đ() && hasInset(COLUMN_RIGHT)) {
        width += accumulatedInsets.Ă;
        rightInset = accumulatedInsets.Ă;
      }
      shape.setFrame(x, y, width, height);
      // The child receives the full top and bottom values, but left and right only where it
      // absorbed them. accumulateInsets then adds these to the child's own insets for the sides
      // whose bits are set.
      shape.setStyleProperty(ACCUMULATED_INSETS_KEY, new S(accumulatedInsets.Ą, leftInset, accumulatedInsets.ā, rightInset));
      paintColumn(shape, g, before, columnPainter);
      shape.removeStyleProperty(ACCUMULATED_INSETS_KEY);
      // Advancing by the widened width keeps siblings next to each other after the first child has
      // absorbed the left inset.
      x += width;
    }
  }

  /**
   * Mirror of paintColumn with the axes swapped: left and right insets are cut or kept along the
   * row, and top and bottom insets go to the first and last child rows.
   */
  private void paintRow(final TA shape, final Graphics2D g, final boolean before, final TA.L rowPainter) {
    I.L row = getRow(shape);
    double x = shape.getX();
    double y = shape.getY();
    double width = shape.getWidth();
    S accumulatedInsets = accumulateRowInsets(shape, row.getInsets());
    if (lacksInset(ROW_LEFT)) {
      x = x + accumulatedInsets.ă;
      width = width - accumulatedInsets.ă;
    }
    if (lacksInset(ROW_RIGHT)) {
      width = width - accumulatedInsets.Ă;
    }
    if (before) {
      rowPainter.ā(shape, g);
    } else {
      rowPainter.Ă(shape, g);
    }
    // child rows are painted recursively with the insets accumulated so far
    for (Iterator iterator = row.ā().iterator(); iterator.hasNext();) {
      I.L cell = (I.L)iterator.next();
      shape.setStyleProperty(ROW_KEY, cell);
      double height = cell.ą();
      double topInset = 0;
      double bottomInset = 0;
      // For the first child row, with ROW_TOP set the top inset is added to its height; otherwise
      // the row is pushed down past the inset.
      if (cell.Ć() == 0) {
        if (hasInset(ROW_TOP)) {
          height += accumulatedInsets.Ą;
          topInset = accumulatedInsets.Ą;
        } else {
          y += accumulatedInsets.Ą;
        }
      }
      // The last child is found by comparing Ć() + 1 with the parent's Ă() count.
      if (cell.Ć() + 1 == row.Ă() && hasInset(ROW_BOTTOM)) {
        height += accumulatedInsets.ā;
        bottomInset = accumulatedInsets.ā;
      }
      shape.setFrame(x, y, width, height);
      shape.setStyleProperty(ACCUMULATED_INSETS_KEY, new S(topInset, accumulatedInsets.ă, bottomInset, accumulatedInsets.Ă));
      paintRow(shape, g, before, rowPainter);
      shape.removeStyleProperty(ACCUMULATED_INSETS_KEY);
      y += height;
    }
  }

  private S accumulateColumnInsets(TA shape, S insets) {
    return accumulateInsets(shape, insets, new int[] {COLUMN_TOP, COLUMN_LEFT, COLUMN_BOTTOM, COLUMN_RIGHT});
  }

  private S accumulateRowInsets(TA shape, S insets) {
    return accumulateInsets(shape, insets, new int[] {ROW_TOP, ROW_LEFT, ROW_BOTTOM, ROW_RIGHT});
  }

  /**
   * Without a parent value on the shape, the cell's own insets object is returned unchanged.
   * Otherwise each side adds the parent's value only if that side's bit, taken in the order top,
   * left, bottom, right from offsets, is set. For example, own top 4, parent top 10 and the top
   * bit set give 14; with the bit unset the result is 4.
   */
  private S accumulateInsets(TA shape, S insets, int[] offsets) {
    final Object value = shape.getStyleProperty(ACCUMULATED_INSETS_KEY);
    if (value instanceof S) {
      double top = insets.Ą;
      if (hasInset(offsets[0])) {
        top += ((S)value).Ą;
      }
      double left = insets.ă;
      if (hasInset(offsets[1])) {
        left += ((S)value).ă;
      }
      double bottom = insets.ā;
      if (hasInset(offsets[2])) {
        bottom += ((S)value).ā;
      }
      double right = insets.Ă;
      if (hasInset(offsets[3])) {
        right += ((S)value).Ă;
      }
      return new S(top, left, bottom, right);
    } else {
      return insets;
    }
  }

  /**
   * Every bit passed in must be set, so a combined mask such as COLUMN_INSETS tests all four bits
   * at once.
   */
  private boolean hasInset(final int bit) {
    return (insets & bit) == bit;
  }

  private boolean lacksInset(final int bit) {
    return !hasInset(bit);
  }

  /**
   * Removes labels by repeatedly taking the one at index 0 until none remain, so scratch shapes
   * start with no labels.
   */
  private static LA createTemplate() {
    final TA shape = new TA();
    shape.setLocation(0, 0);
    shape.setFillColor(null);
    shape.setFillColor2(null);
    shape.setLineColor(null);
    while (shape.labelCount() > 0) {
      shape.removeLabel(shape.getLabel(0));
    }

    return shape;
  }

  /**
   * Copies frame, colors, line type and every style property entry. The property keys are cast to
   * String.
   */
  private void copyAppearance(final TA shape, final TA result) {
    result.setFrame(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
    result.setFillColor(shape.getFillColor());
    result.setFillColor2(shape.getFillColor2());
    result.setLineColor(shape.getLineColor());
    result.setLineType(shape.getLineType());
    for (Iterator it = shape.getStyleProperties().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      result.setStyleProperty((String)entry.getKey(), entry.getValue());
    }
  }

  /**
   * These getters cast the painter to TA and read context stored by paintTableNode and paintTable.
   * A painter that is not a TA causes a ClassCastException.
   */
  public static I getTableNode(final LA painter) {
    return (I)((TA)painter).getStyleProperty(CONTEXT_KEY);
  }

  public static I.C_2 getTable(final LA painter) {
    return (I.C_2)((TA)painter).getStyleProperty(TABLE_KEY);
  }

  public static I.K getColumn(final LA painter) {
    return (I.K)((TA)painter).getStyleProperty(COLUMN_KEY);
  }

  public static I.L getRow(final LA painter) {
    return (I.L)((TA)painter).getStyleProperty(ROW_KEY);
  }

  /**
   * Relies on BOUNDS_KEY having been set by paintTableNode. It overwrites the shared rectangle
   * with the current frame, so callers must not keep the result across painter calls.
   */
  private static Rectangle2D getBounds(final LA painter) {
    Rectangle2D result = (Rectangle2D)((TA)painter).getStyleProperty(BOUNDS_KEY);
    result.setFrame(painter.getX(), painter.getY(), painter.getWidth(), painter.getHeight());
    return result;
  }

  /**
   * A style property stored under this name must be a SimpleStyleInfo, otherwise the cast throws.
   */
  private static y.J.B.SimpleStyleInfo getStyleOf(final LA painter, final String name) {
    return (y.J.B.SimpleStyleInfo)((TA)painter).getStyleProperty(name);
  }

  /**
   * Base for the table, column and row painters: optionally an inset band, then the inner area,
   * all styled by getCellStyle and measured by getCellInsets.
   */
  private static abstract class AbstractTablePainter extends y.J.G {

    /**
     * When true, outlines are stroked with the line styles; when false, areas are filled with the
     * fill colors.
     */
    private final boolean drawBorder;

    AbstractTablePainter(boolean drawBorder) {
      this.drawBorder = drawBorder;
    }

    /**
     * Draws only visible painters. ă(gfx) sits in a finally block, so it runs even if the painting
     * throws.
     */
    public void Ă(final LA painter, final Graphics2D gfx) {
      if (painter.isVisible()) {
        ā(gfx);
        try {
          ā(painter, gfx, false);
        }
        finally {
          ă(gfx);
        }
      }
    }

    /**
     * The before argument does not change the drawing. When any inset is positive and the style
     * has a border fill, or both a border stroke and a border color, the outer rectangle gets the
     * border treatment and the remaining drawing uses the inner rectangle.
     */
    protected void ā(final LA painter, final Graphics2D gfx, final boolean before) {
      final Rectangle2D bounds = getBounds(painter);
      double x = bounds.getX();
      double y = bounds.getY();
      double width = bounds.getWidth();
      double height = bounds.getHeight();

      final I contextNode = getTableNode(painter);
      final y.J.B.SimpleStyleInfo style = getCellStyle(painter);
      final S insets = getCellInsets(painter);
      // For example, bounds (0, 0, 100, 50) with top inset 20 give the inner rectangle (0, 20,
      // 100, 30). The fill mode paints the 100×20 band with the border fill, then the 100×30 area
      // with the fill color.
      if (insets.Ą > 0 || insets.ă > 0 || insets.ā > 0 || insets.Ă > 0) {
        if (style.getBorderFillColor(contextNode) != null || (style.getBorderLine(contextNode) != null && style.getBorderLineColor(contextNode) != null)) {
          double x0 = x + insets.ă;
          double y0 = y + insets.Ą;
          double width0 = width - insets.ă - insets.Ă;
          double height0 = height - insets.Ą - insets.ā;
          // The border outline is drawn around the full outer bounds, and the inner outline
          // follows below using the line stroke.
          if (drawBorder) {
            if (style.getBorderLine(contextNode) != null && style.getBorderLineColor(contextNode) != null) {
              bounds.setFrame(x, y, width, height);
              gfx.setStroke(style.getBorderLine(contextNode));
              gfx.setColor(style.getBorderLineColor(contextNode));
              gfx.draw(bounds);
            }
          } else if (style.getBorderFillColor(contextNode) != null) {
            // Fills only the ring between the outer and inner rectangles, computed by subtracting
            // one Area from the other.
            final Area shape = new Area(bounds);
            bounds.setFrame(x0, y0, width0, height0);
            shape.subtract(new Area(bounds));
            gfx.setColor(style.getBorderFillColor(contextNode));
            gfx.fill(shape);
          }
          // Shrinks the shared rectangle to the inner area whenever the border branch was entered,
          // even if nothing was drawn in it.
          bounds.setFrame(x0, y0, width0, height0);
        }
      }
      // Without insets, or without any border style, this uses the full cell bounds.
      if (drawBorder) {
        if (style.getLine(contextNode) != null && style.getLineColor(contextNode) != null) {
          gfx.setStroke(style.getLine(contextNode));
          gfx.setColor(style.getLineColor(contextNode));
          gfx.draw(bounds);
        }
      } else if (style.getFillColor(contextNode) != null) {
        gfx.setColor(style.getFillColor(contextNode));
        gfx.fill(bounds);
      }
    }

    abstract S getCellInsets(LA painter);

    abstract y.J.B.SimpleStyleInfo getCellStyle(LA painter);

  }

  private static class ColumnPainter extends AbstractTablePainter {

    private final boolean alternating;

    ColumnPainter(boolean selected, boolean alternating) {
      super(selected);
      this.alternating = alternating;
    }

    S getCellInsets(final LA painter) {
      return getColumn(painter).getInsets();
    }

    y.J.B.SimpleStyleInfo getCellStyle(final LA painter) {
      final y.J.B.SimpleStyleInfo result = getColumnStyle(painter);
      if (result == null) {
        // With no configured style, fill and line come from the table node's colors and stroke,
        // and the stroke is thickened when the column reports itself selected.
        return new DefaultCellStyle(getColumn(painter).isSelected());
      } else {
        return result;
      }
    }

    /**
     * With alternation, an even index Ě() uses the regular key and an odd index uses the
     * ALTERNATE_* key. For example, unselected column 3 reads ALTERNATE_COLUMN_STYLE. The
     * selection state of the column picks the *_SELECTION_* variant.
     */
    private y.J.B.SimpleStyleInfo getColumnStyle(final LA painter) {
      if (alternating) {
        if (getColumn(painter).Ě() % 2 == 0) {
          return getStyleOf(painter, getColumn(painter).isSelected() ? COLUMN_SELECTION_STYLE : COLUMN_STYLE);
        } else {
          return getStyleOf(painter, getColumn(painter).isSelected() ? ALTERNATE_COLUMN_SELECTION_STYLE : ALTERNATE_COLUMN_STYLE);
        }
      } else {
        return getStyleOf(painter, getColumn(painter).isSelected() ? COLUMN_SELECTION_STYLE : COLUMN_STYLE);
      }
    }

  }

  private static class RowPainter extends AbstractTablePainter {

    private final boolean alternating;

    RowPainter(boolean selected, boolean alternating) {
      super(selected);
      this.alternating = alternating;
    }

    S getCellInsets(final LA painter) {
      return getRow(painter).getInsets();
    }

    y.J.B.SimpleStyleInfo getCellStyle(final LA painter) {
      final y.J.B.SimpleStyleInfo result = getRowStyle(painter);
      if (result == null) {
        // Same default as for columns, using the row's selection state.
        return new DefaultCellStyle(getRow(painter).isSelected());
      } else {
        return result;
      }
    }

    /**
     * Same parity rule as columns, using the row index Ć().
     */
    private y.J.B.SimpleStyleInfo getRowStyle(final LA painter) {
      if (alternating) {
        if (getRow(painter).Ć() % 2 == 0) {
          return getStyleOf(painter, getRow(painter).isSelected() ? ROW_SELECTION_STYLE : ROW_STYLE);
        } else {
          return getStyleOf(painter, getRow(painter).isSelected() ? ALTERNATE_ROW_SELECTION_STYLE : ALTERNATE_ROW_STYLE);
        }
      } else {
        return getStyleOf(painter, getRow(painter).isSelected() ? ROW_SELECTION_STYLE : ROW_STYLE);
      }
    }

  }

  private static final class TablePainter extends AbstractTablePainter {

    TablePainter(boolean selected) {
      super(selected);
    }

    S getCellInsets(final LA painter) {
      return getTable(painter).getInsets();
    }

    /**
     * The scratch shape's selected flag, set in paintTableNode from shouldPaintHotSpots, chooses
     * between TABLE_SELECTION_STYLE and TABLE_STYLE, and the flag is passed into the default
     * style.
     */
    y.J.B.SimpleStyleInfo getCellStyle(final LA painter) {
      final y.J.B.SimpleStyleInfo result = getTableStyle(painter);
      if (result == null) {
        return new DefaultTableStyle(painter.isSelected());
      } else {
        return result;
      }
    }

    private y.J.B.SimpleStyleInfo getTableStyle(final LA painter) {
      return getStyleOf(painter, painter.isSelected() ? TABLE_SELECTION_STYLE : TABLE_STYLE);
    }

  }

  /**
   * Default for columns and rows: no border parts at all, the node's line color, and the node's
   * second fill color.
   */
  private static class DefaultCellStyle implements y.J.B.SimpleStyleInfo {

    private final boolean selected;

    DefaultCellStyle(boolean selected) {
      this.selected = selected;
    }

    public Stroke getBorderLine(LA node) {
      return null;
    }

    public Color getBorderLineColor(LA node) {
      return null;
    }

    public Color getBorderFillColor(LA node) {
      return null;
    }

    public Stroke getLine(LA node) {
      final vA defaultStroke = node.getLineType();
      // When selected, the stroke is rebuilt by vA.Ă with the same style and a width of
      // ceil(width) + 2; for example, a width of 1.5 becomes 4.
      return selected ? vA.Ă((int)Math.ceil(defaultStroke.getLineWidth()) + 2, defaultStroke.getStyle()) : defaultStroke;
    }

    public Color getLineColor(LA node) {
      return node.getLineColor();
    }

    public Color getFillColor(LA node) {
      return node.getFillColor2();
    }

  }

  /**
   * Default for the table: the node's first fill color for both the band and the inner area. The
   * outline is moved to the outer border when the table has insets, so exactly one outline is
   * drawn in either case.
   */
  private static class DefaultTableStyle implements y.J.B.SimpleStyleInfo {

    private final boolean selected;

    DefaultTableStyle(boolean selected) {
      this.selected = selected;
    }

    public Stroke getBorderLine(final LA node) {
      if (hasInsets(node)) {
        return createStroke(node);
      } else {
        return null;
      }
    }

    public Color getBorderLineColor(final LA node) {
      if (hasInsets(node)) {
        return node.getLineColor();
      } else {
        return null;
      }
    }

    public Color getBorderFillColor(final LA node) {
      return node.getFillColor();
    }

    /**
     * Returns null when the table has insets, so the stroke pass draws only the outer border
     * outline from getBorderLine.
     */
    public Stroke getLine(final LA node) {
      if (hasInsets(node)) {
        return null;
      } else {
        return createStroke(node);
      }
    }

    public Color getLineColor(final LA node) {
      if (hasInsets(node)) {
        return null;
      } else {
        return node.getLineColor();
      }
    }

    public Color getFillColor(final LA node) {
      return node.getFillColor();
    }

    private Stroke createStroke(final LA node) {
      final vA defaultStroke = node.getLineType();
      return selected ? vA.Ă((int)Math.ceil(defaultStroke.getLineWidth()) + 2, defaultStroke.getStyle()) : defaultStroke;
    }

    private boolean hasInsets(final LA node) {
      S insets = getNodeInsets(node);
      return insets.Ą > 0 || insets.ă > 0 || insets.ā > 0 || insets.Ă > 0;
    }

    /**
     * Reads the table insets when the node is an I; other node types get null here.
     */
    private S getNodeInsets(final LA node) {
      if (node instanceof I) {
        final I tableNode = (I)node;
        return tableNode.getTable().getInsets();
      } else {
        return null;
      }
    }

  }

  /**
   * Outline-only painters for the BPMN style: they never fill. Both entry points reduce to setting
   * a color and stroke, then drawing a path.
   */
  private static abstract class AbstractBpmnPainter implements TA.L {

    private static final String BPMN_INFO_KEY = "y.view.tabular.C_2.AbstractBpmnPainter.BPMN_INFO";

    /**
     * Geometry shared by the table, column and row outlines of one scratch shape. x is where the
     * arrow column begins, top and bottom are the node's vertical extent, and the arrow is drawn
     * only when both of its sizes are positive.
     */
    static final class BpmnInfo {
      final GeneralPath path;
      final double x;
      final double top;
      final double bottom;
      final double arrowWidth;
      final double arrowHeight;
      final boolean arrow;

      BpmnInfo(final double x, final double top, final double bottom, final double arrowWidth, final double arrowHeight) {
        this.x = x;
        this.top = top;
        this.bottom = bottom;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.arrow = arrowWidth > 0 && arrowHeight > 0;
        this.path = new GeneralPath();
      }

    }

    public void Ă(final LA painter, final Graphics2D gfx) {
      paintWithStyle(painter, gfx, false);
    }

    public void ā(final LA painter, final Graphics2D gfx) {
      paintWithStyle(painter, gfx, true);
    }

    /**
     * Prefers the style's border stroke and color, falling back for each of them separately to the
     * regular line stroke and color. Without a style, the node's own line color and type are used.
     */
    private void paintWithStyle(final LA painter, final Graphics2D gfx, boolean selection) {
      Color lineColor = null;
      Stroke lineType = null;

      final I node = getTableNode(painter);
      final y.J.B.SimpleStyleInfo style = getStyle(painter);
      if (style == null) {
        lineColor = node.getLineColor();
        lineType = node.getLineType();
      } else {
        lineColor = style.getBorderLineColor(node);
        lineType = style.getBorderLine(node);
        if (lineColor == null) {
          lineColor = style.getLineColor(node);
        }
        if (lineType == null) {
          lineType = style.getLine(node);
        }
      }
      // Draws nothing when either the color or the stroke is still missing.
      if (lineColor == null || lineType == null) {
        return;
      }
      gfx.setColor(lineColor);
      gfx.setStroke(lineType);
      paintShape(painter, gfx, selection);
    }

    abstract void paintShape(LA painter, Graphics2D gfx, boolean selection);

    abstract y.J.B.SimpleStyleInfo getStyle(LA painter);

    /**
     * Computed on first use and cached on the scratch shape, so every painter in both passes of
     * one paint call shares the same geometry and path object.
     */
    static BpmnInfo getBpmnInfo(final LA painter) {
      BpmnInfo result = (BpmnInfo)((TA)painter).getStyleProperty(BPMN_INFO_KEY);
      if (result == null) {
        final I node = getTableNode(painter);
        final S tableInsets = node.getTable().getInsets();
        // The arrow width is the table's right inset and its height is the top inset. For example,
        // a node at (0, 0) with size 200×100 and insets right 20 and top 30 gives x = 180, top 0,
        // bottom 100 and an arrow 20 wide and 30 tall.
        result = new BpmnInfo(node.getX() + node.getWidth() - tableInsets.Ă, node.getY(), node.getY() + node.getHeight(), tableInsets.Ă, tableInsets.Ą);
        ((TA)painter).setStyleProperty(BPMN_INFO_KEY, result);
      }
      return result;
    }

  }

  private static final class BpmnTablePainter extends AbstractBpmnPainter {

    /**
     * Outlines the table as three sides of a box plus, when there is an arrow, a point at the top
     * right. The vertical extent comes from BpmnInfo rather than from the frame.
     */
    void paintShape(final LA painter, final Graphics2D gfx, boolean selection) {
      final BpmnInfo bpmnInfo = getBpmnInfo(painter);
      final Rectangle2D bounds = getBounds(painter);
      final double x = bounds.getX();
      // Pulls the right edge in by the arrow width, so the point ends exactly at the frame's right
      // edge. In the example above, x0 is 180 and the tip is at (200, 15).
      final double x0 = x + bounds.getWidth() - (bpmnInfo.arrow ? bpmnInfo.arrowWidth : 0);
      final double y = bpmnInfo.top;
      final double y0 = bpmnInfo.bottom;
      final GeneralPath path = bpmnInfo.path;
      path.reset();
      path.moveTo((float)x0, (float)y0);
      path.lineTo((float)x, (float)y0);
      path.lineTo((float)x, (float)y);
      path.lineTo((float)x0, (float)y);
      // The tip sits halfway down the arrow height, and the path returns to x0 at the arrow's
      // lower end; closePath then runs down to the bottom corner.
      if (bpmnInfo.arrow) {
        path.lineTo((float)(x0 + bpmnInfo.arrowWidth), (float)(y + bpmnInfo.arrowHeight * 0.5));
        path.lineTo((float)x0, (float)(y + bpmnInfo.arrowHeight));
      }
      path.closePath();
      gfx.draw(path);
    }

    y.J.B.SimpleStyleInfo getStyle(final LA painter) {
      return getStyleOf(painter, painter.isSelected() ? TABLE_SELECTION_STYLE : TABLE_STYLE);
    }

  }

  private static final class BpmnColumnPainter extends AbstractBpmnPainter {

    /**
     * Each column is outlined over the full node height from BpmnInfo, not over its own frame.
     */
    void paintShape(final LA painter, final Graphics2D gfx, boolean selection) {
      final BpmnInfo bpmnInfo = getBpmnInfo(painter);
      final Rectangle2D bounds = getBounds(painter);
      final double x = bounds.getX();
      final double x0 = x + bounds.getWidth();
      final double y = bpmnInfo.top;
      final double y0 = bpmnInfo.bottom;
      final GeneralPath path = bpmnInfo.path;
      path.reset();
      path.moveTo((float)x0, (float)y0);
      path.lineTo((float)x, (float)y0);
      // The first top-level column is a closed box with the arrow point on its right edge, or a
      // plain box when there is no arrow.
      if (isFirstColumn(painter)) {
        path.lineTo((float)x, (float)y);
        path.lineTo((float)x0, (float)y);
        if (!bpmnInfo.arrow) {
          path.closePath();
          gfx.draw(path);
          return;
        }
        path.lineTo((float)(x0 + bpmnInfo.arrowWidth), (float)(y + bpmnInfo.arrowHeight * 0.5));
        path.lineTo((float)x0, (float)(y + bpmnInfo.arrowHeight));
        path.closePath();
        gfx.draw(path);
        return;
      }
      // Later columns are cut at their left edge by a notch pointing right by the arrow width, the
      // same shape as the point on their right edge. The notch meets the tip of the previous
      // column's point when that column is exactly one arrow width narrower than its frame.
      if (bpmnInfo.arrow) {
        final double midY = y + bpmnInfo.arrowHeight * 0.5;
        final double y1 = y + bpmnInfo.arrowHeight;
        path.lineTo((float)x, (float)y1);
        path.lineTo((float)(x + bpmnInfo.arrowWidth), (float)midY);
        path.lineTo((float)x, (float)y);
        path.lineTo((float)x0, (float)y);
        path.lineTo((float)(x0 + bpmnInfo.arrowWidth), (float)midY);
        path.lineTo((float)x0, (float)y1);
      } else {
        path.lineTo((float)x, (float)y);
        path.lineTo((float)x0, (float)y);
      }
      path.closePath();
      gfx.draw(path);
    }

    y.J.B.SimpleStyleInfo getStyle(final LA painter) {
      return getStyleOf(painter, getColumn(painter).isSelected() ? COLUMN_SELECTION_STYLE : COLUMN_STYLE);
    }

    private static boolean isFirstColumn(final LA painter) {
      final I.K column = getColumn(painter);
      // The parent must be an I.C_2, the type getTable returns, so nested columns with index 0 do
      // not count as first.
      return column.getParent() instanceof I.C_2 && column.Ě() == 0;

    }

  }

  private static final class BpmnRowPainter extends AbstractBpmnPainter {

    /**
     * Rows run from their frame's left edge to BpmnInfo.x, the start of the arrow column. The last
     * row extends down to the node's bottom edge.
     */
    void paintShape(final LA painter, final Graphics2D gfx, boolean selection) {
      final BpmnInfo bpmnInfo = getBpmnInfo(painter);
      final Rectangle2D bounds = getBounds(painter);
      final double x = bounds.getX();
      final double x0 = bpmnInfo.x;
      final double y = isLastRow(painter) ? bpmnInfo.bottom : bounds.getY() + bounds.getHeight();
      final GeneralPath path = bpmnInfo.path;
      path.reset();
      // The first top-level row draws from the node's top edge with the arrow point, using the
      // arrow sizes even when they are zero, in which case the point collapses.
      if (isFirstRow(painter)) {
        final double y0 = bpmnInfo.top;
        path.moveTo((float)x0, (float)y);
        path.lineTo((float)x, (float)y);
        path.lineTo((float)x, (float)y0);
        path.lineTo((float)x0, (float)y0);
        path.lineTo((float)(x0 + bpmnInfo.arrowWidth), (float)(y0 + bpmnInfo.arrowHeight * 0.5));
        path.lineTo((float)x0, (float)(y0 + bpmnInfo.arrowHeight));
        path.closePath();
        gfx.draw(path);
        return;
      }
      final double y0 = bounds.getY();
      path.moveTo((float)x0, (float)y);
      path.lineTo((float)x, (float)y);
      path.lineTo((float)x, (float)y0);
      path.lineTo((float)x0, (float)y0);
      path.closePath();
      gfx.draw(path);
    }

    y.J.B.SimpleStyleInfo getStyle(final LA painter) {
      return getStyleOf(painter, getRow(painter).isSelected() ? ROW_SELECTION_STYLE : ROW_STYLE);
    }

    private static boolean isFirstRow(final LA painter) {
      final I.L row = getRow(painter);
      return row.getParent() instanceof I.C_2 && row.Ć() == 0;
    }

    /**
     * The row counts as last only when it is the final entry of its parent's ā() list and the
     * parent is an I.C_2.
     */
    private static boolean isLastRow(final LA painter) {
      final I.L row = getRow(painter);
      final I.F container = row.getParent();
      final List rows = container.ā();
      return container instanceof I.C_2 && rows.indexOf(row) == rows.size() - 1;
    }

  }

  /**
   * Painter slot identifiers. The private constructor limits instances to the six constants
   * declared in the enclosing class.
   */
  public static final class PainterType {

    private final int id;

    private PainterType(int id) {
      this.id = id;
    }

    /**
     * Compares by id, which matches hashCode, so the constants work as HashMap keys.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final PainterType painterType = (PainterType)o;

      if (id != painterType.id) return false;

      return true;
    }

    public int hashCode() {
      return id;
    }

  }

}

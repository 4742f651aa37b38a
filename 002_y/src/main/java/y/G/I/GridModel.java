package y.G.I;

/**
 * A rowCount x colCount grid of cells with rowCount+1 row borders and colCount+1 column borders.
 * Border i lies before lane i and border i+1 after it. createGrid() must run before arrange() or
 * layout(), which read the grid and border arrays.
 */
abstract class GridModel {

    private final y.E.M fixedCells = new y.E.M(); // of Cell
    private final y.E.M borders = new y.E.M(); // of Border
    private final Cell[][] grid;
    private final y.G.B.D_2[] rows;
    private final y.G.B.B_2[] cols;
    protected Border[] rowBorders;
    protected Border[] colBorders;
    private final int rowCount;
    private final int colCount;

    protected y.E.M extra = new y.E.M();

    private y.G.R.A.A_2.S strategy;

    // initialize grid model
    GridModel(y.G.B.D_2[] rows, y.G.B.B_2[] cols) {
	this.rows = rows;
	this.cols = cols;

	this.rowCount = rows.length;
	this.colCount = cols.length;

	grid = new Cell[rowCount][colCount];
    }

    // selection strategy handed to the layouter
    public void setStrategy(y.G.R.A.A_2.S strategy) {
	this.strategy = strategy;
    }

    // factory methods

    protected abstract Cell createCell(int row, int col);

    protected abstract Border createRowBorder(int row);

    protected abstract Border createColBorder(int col);

    // query methods

    protected int getRowCount() {
	return rowCount;
    }

    int getColCount() {
	return colCount;
    }

    Cell cellAt(int row, int col) {
	return grid[row][col];
    }

    // perform layouting
    void arrange(boolean mixed) {

	// unite borders and extras
	y.E.M elements = new y.E.M();
	elements.ā(borders);
	elements.ā(extra);

	// unite cells if requested
	if (mixed) {
	    addCells(elements, fixedCells);
	}

	// With no borders, extras or fixed cells, no layouter is built at all.
	if (!elements.Ą()) {
	    // configure layouter
	    y.G.R.A.A_2 layouter = new y.G.R.A.A_2(elements);

	    layouter.setStrategy(strategy);

	    // link borders
	    linkBorders(layouter);

	    // link cells if requested
	    if (mixed) {
		linkCells(layouter);
	    }

	    layouter.Ă();
	}
    }

    // filter out moveable cells
    private void addCells(y.E.M list, y.E.M cells) {
	for (int i = 0; (i < cells.ă()); i++) {
	    Cell c = (Cell) cells.Ă(i);
	    // Only cells whose ē() is false count as fixed; the same test picks the fixed cells in
	    // linkCells and the first/last real rows and columns.
	    if (!c.ē()) {
		list.Ą(c);
	    }

	    if (E.ओ) {
		break;
	    }
	}
    }

    // construct grid model
    void createGrid() {
	// initialize grid nodes
	for (int lastRow = 0; lastRow < rowCount; lastRow++) {
	    for (int c = 0; c < colCount; c++) {
		grid[lastRow][c] = createCell(lastRow, c);
		fixedCells.Ą(grid[lastRow][c]);

		if (E.ओ) {
		    break;
		}
	    }
	    if (E.ओ) {
		break;
	    }
	}

	// initialize borders
	rowBorders = new Border[rowCount + 1];
	colBorders = new Border[colCount + 1];

	// row borders
	for (int i = 0; (i < rowCount + 1); i++) {
	    rowBorders[i] = createRowBorder(i);
	    borders.Ą(rowBorders[i]);

	    if (E.ओ) {
		break;
	    }
	}

	// column borders
	for (int i = 0; (i < colCount + 1); i++) {
	    colBorders[i] = createColBorder(i);
	    borders.Ą(colBorders[i]);

	    if (E.ओ) {
		break;
	    }
	}
    }

    private y.E.M singleton(y.G.R.A.C_2 node) {
	y.E.M list = new y.E.M();
	list.Ą(node);
	return list;
    }

    // connects upper and lower borders
    private void linkBorder(y.G.R.A.A_2 layouter, Border border, byte dir) {
	// connect upper border with border
	if (border.before != null) {
	    layouter.ā(singleton(border.before),
		       singleton(border), dir, 0.0);
	}

	// connect lower border with border
	if (border.after != null) {
	    layouter.ā(singleton(border),
		       singleton(border.after), dir, 0.0);
	}
    }

    // connect all borders with each other
    private void linkBorders(y.G.R.A.A_2 layouter) {
	// connect all row borders
	for (int i = 0; (i < rowCount); i++) {
	    Border border = rowBorders[i];

	    // configure edge between top and bottom border
	    layouter.ā(singleton(rowBorders[i]),
			       singleton(rowBorders[i + 1]),
			       (byte) 1, rows[i].getMinimumHeight());

	    // configure border linkage
	    linkBorder(layouter, border, (byte) 1);

	    if (E.ओ) {
		break;
	    }
	}

	// connect all column borders
	for (int i = 0; (i < colCount); i++) {
	    Border border = colBorders[i];

	    // configure edge between left and right border
	    layouter.ā(singleton(colBorders[i]),
			       singleton(colBorders[i + 1]),
			       (byte) 0, cols[i].getMinimumWidth());

	    // configure border linkage
	    linkBorder(layouter, border, (byte) 0);

	    if (E.ओ) {
		break;
	    }
	}
    }

    // link borders with fixed cells
    private void linkCells(y.G.R.A.A_2 layouter) {
	// rows
	for (int rIdx = 0; (rIdx < rowCount); rIdx++) {
	    // list of nodes
	    y.E.M upper = singleton(rowBorders[rIdx]);
	    y.E.M lower = singleton(rowBorders[rIdx + 1]);
	    y.E.M cells = new y.E.M();
	    for (int cIdx = 0; cIdx < colCount; cIdx++) {
		Cell cell = grid[rIdx][cIdx];
		if (!cell.ē()) {
		    cells.Ą(cell);
		}

		if (E.ओ) {
		    break;
		}
	    }

	    if (!cells.Ą()) {
		// place the fixed cells between the row borders
		y.G.B.D_2 row = rows[rIdx];

		layouter.ā(upper, cells, (byte) 1,
				   row.getTopInset());

		layouter.ā(cells, lower, (byte) 1,
				   row.getBottomInset());
	    }

	    if (E.ओ) {
		break;
	    }
	}

	// columns
	for (int cIdx = 0; (cIdx < colCount); cIdx++) {
	    // list of nodes
	    y.E.M left = singleton(colBorders[cIdx]);
	    y.E.M right = singleton(colBorders[cIdx + 1]);
	    y.E.M cells = new y.E.M();
	    for (int rIdx = 0; rIdx < rowCount; rIdx++) {
		Cell cell = grid[rIdx][cIdx];
		if (!cell.ē()) {
		    cells.Ą(cell);
		}

		if (E.ओ) {
		    break;
		}
	    }

	    if (!cells.Ą()) {
		// place the fixed cells between the column borders
		y.G.B.B_2 col = cols[cIdx];

		layouter.ā(left, cells, (byte) 0,
				   col.getLeftInset());

		layouter.ā(cells, right, (byte) 0,
				   col.getRightInset());
	    }

	    if (E.ओ) {
		return;
	    }
	}
    }

    // first row holding a fixed cell, rowCount if there is none
    private int firstRealRow() {
	for (int row = 0; (row < rowCount); row++) {
	    for (int col = 0; (col < colCount); col++) {
		if (!grid[row][col].ē()) {
		    return row;
		}

		if (E.ओ) {
		    return 0;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	return rowCount;
    }

    // last row holding a fixed cell, rowCount if there is none
    private int lastRealRow() {
	// Returns rowCount, not -1, when no row holds a fixed cell, so callers test lastRow <
	// rowCount.
	for (int row = rowCount - 1; (row >= 0); row--) {
	    for (int col = 0; (col < colCount); col++) {
		if (!grid[row][col].ē()) {
		    return row;
		}

		if (E.ओ) {
		    return 0;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	return rowCount;
    }

    // first column holding a fixed cell, colCount if there is none
    private int firstRealCol() {
	for (int col = 0; (col < colCount); col++) {
	    for (int row = 0; (row < rowCount); row++) {
		if (!grid[row][col].ē()) {
		    return col;
		}

		if (E.ओ) {
		    return 0;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	return colCount;
    }

    // last column holding a fixed cell, colCount if there is none
    private int lastRealCol() {
	for (int col = colCount - 1; (col >= 0); col--) {
	    for (int row = 0; (row < rowCount); row++) {
		if (!grid[row][col].ē()) {
		    return col;
		}

		if (E.ओ) {
		    return 0;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	return colCount;
    }

    // perform final layout
    private void layoutRows() {
	// dimensions of actual chart
	int firstRow = firstRealRow();
	int lastRow = lastRealRow();
	double lastBottom = 0;

	// bounds-compute all row lanes
	for (int r = firstRow; ((r <= lastRow)
				&& (r < rowCount));
	     r++) {
	    y.G.B.D_2 row = rows[r];
	    // height holds the bottom coordinate until row.Ă(height - top) turns it into a size.
	    // Example: top 10 and bottom 50 give 40. Interior lanes start at these extremes and take
	    // both values from the borders below.
	    double top = Double.MAX_VALUE;
	    double height = -Double.MAX_VALUE;

	    // outermost non-empty lanes
	    if ((r == firstRow) || (r == lastRow)) {
		// consider preferred height of all nodes in lane
		for (int c = 0; (c < colCount); c++) {
		    y.I.M b = grid[r][c].ā();
		    top = Math.min(b.ǂ() - row.getTopInset(), top);
		    height = Math.max(b.ǂ()
				      + b.ǀ()
				      + row.getBottomInset(), height);

		    if (E.ओ) {
			break;
		    }
		}

		// enforce minimum lane height
		if (height - top < row.getMinimumHeight()) {
		    // The first lane grows upward and the last downward. If the chart has a single lane,
		    // the first-lane branch wins.
		    if (r == firstRow) {
			top = height - row.getMinimumHeight();
		    } else {
			height = top + row.getMinimumHeight();
		    }
		}
	    }

	    // adjust bounds according to upper border

	    if (r > firstRow) {
		// row.ă() indexes the border before this lane and +1 the one after; their centers become
		// the lane edges.
		y.I.M b = rowBorders[row.getIndex()].ā();
		top = b.ʷ + b.ʳ / 2.0;
		height = Math.max(height, top + row.getMinimumHeight());
	    }

	    // adjust bounds according to lower border
	    if (r < lastRow) {
		y.I.M b = rowBorders[row.getIndex() + 1].ā();
		height = b.ʷ + b.ʳ / 2.0;
		top = Math.min(top, height - row.getMinimumHeight());
	    }

	    // set bounds
	    row.setComputedPosition(top);
	    row.setComputedHeight(height - top);
	    lastBottom = height;

	    if (E.ओ) {
		break;
	    }
	}

	if (firstRow < rowCount) {		// at least 1 row is non-empty
	    double nextPos = rows[firstRow].getComputedPosition();

	    // compute empty lanes above origin
	    for (int r = firstRow - 1; (r >= 0); r--) {
		y.G.B.D_2 row = rows[r];
		// Empty lanes take the larger of the minimum height and the two cell offsets. Example:
		// minimum 30 with offsets 5 and 10 gives 30.
		double height = Math.max(row.getMinimumHeight(),
					 row.getTopInset() + row.getBottomInset());
		row.setComputedPosition(nextPos -= height);
		row.setComputedHeight(height);

		if (E.ओ) {
		    break;
		}
	    }
	} else {				// chart is empty
	    // With no fixed cells at all, lanes are stacked from 0 in order.
	    double pos = 0;

	    // place empty lanes from origin onwards
	    for (int r = 0; (r < rowCount); r++) {
		y.G.B.D_2 row = rows[r];
		double height = Math.max(row.getMinimumHeight(),
					 row.getTopInset() + row.getBottomInset());
		row.setComputedPosition(pos);
		row.setComputedHeight(height);
		pos += height;

		if (E.ओ) {
		    return;
		}

		if (E.ओ) {
		    break;
		}
	    }
	}

	// compute empty lanes below origin
	if (lastRow < rowCount) {
	    double pos = lastBottom;
	    for (int r = lastRow + 1; (r < rowCount); r++) {
		y.G.B.D_2 row = rows[r];
		double height = Math.max(row.getMinimumHeight(),
					 row.getTopInset() + row.getBottomInset());
		row.setComputedPosition(pos);
		row.setComputedHeight(height);
		pos += height;

		if (E.ओ) {
		    break;
		}
	    }
	}
    }

    // perform final layout
    private void layoutCols() {
	// dimensions of actual chart
	int firstCol = firstRealCol();
	int lastCol = lastRealCol();
	double lastRight = 0;

	// bounds-compute all column lanes
	for (int c = firstCol; ((c <= lastCol)
				&& (c < colCount));
	     c++) {
	    y.G.B.B_2 col = cols[c];
	    double x = Double.MAX_VALUE;
	    double width = -Double.MAX_VALUE;

	    // outermost non-empty lanes
	    if ((c == firstCol) || (c == lastCol)) {
		// consider preferred width of all nodes in lane
		for (int r = 0; (r < rowCount); r++) {
		    y.I.M b = grid[r][c].ā();
		    x = Math.min(b.ǁ() - col.getLeftInset(), x);
		    width = Math.max(b.ǁ()
				     + b.ƿ()
				     + col.getRightInset(), width);

		    if (E.ओ) {
			break;
		    }
		}

		// enforce minimum lane width (extension direction
		// depends on position)
		if (width - x < col.getMinimumWidth()) {
		    if (c == firstCol) {
			x = width - col.getMinimumWidth();
		    } else {
			width = x + col.getMinimumWidth();
		    }
		}
	    }

	    // adjust bounds according to left border
	    if (c > firstCol) {
		// col.ā() indexes the border before this column and +1 the one after.
		y.I.M b = colBorders[col.getIndex()].ā();
		x = b.ʵ + b.ʴ / 2.0;
		width = Math.max(width, x + col.getMinimumWidth());
	    }

	    // adjust bounds according to right border
	    if (c < lastCol) {
		y.I.M b = colBorders[col.getIndex() + 1].ā();
		width = b.ʵ + b.ʴ / 2.0;
		x = Math.min(x, width - col.getMinimumWidth());
	    }

	    // set bounds
	    col.setComputedPosition(x);
	    col.setComputedWidth(width - x);
	    lastRight = width;

	    if (E.ओ) {
		break;
	    }
	}

	if (firstCol < colCount) {		// at least 1 column is non-empty
	    double nextPos = cols[firstCol].getComputedPosition();

	    // place empty boxes before origin
	    for (int c = firstCol - 1; (c >= 0); c--) {
		y.G.B.B_2 col = cols[c];
		double width = Math.max(col.getMinimumWidth(),
					col.getLeftInset() + col.getRightInset());
		col.setComputedPosition(nextPos -= width);
		col.setComputedWidth(width);

		if (E.ओ) {
		    break;
		}
	    }
	} else {				// all columns are empty
	    double pos = 0;

	    // place empty boxes from origin onwards
	    for (int c = 0; (c < colCount); c++) {
		y.G.B.B_2 col = cols[c];
		double width = Math.max(col.getMinimumWidth(),
					col.getLeftInset() + col.getRightInset());
		col.setComputedPosition(pos);
		col.setComputedWidth(width);
		pos += width;

		if (E.ओ) {
		    return;
		}

		if (E.ओ) {
		    break;
		}
	    }
	}

	// place empty boxes after origin
	if (lastCol < colCount) {
	    double pos = lastRight;
	    for (int c = lastCol + 1; (c < colCount); c++) {
		y.G.B.B_2 col = cols[c];
		double width = Math.max(col.getMinimumWidth(),
					col.getLeftInset() + col.getRightInset());
		col.setComputedPosition(pos);
		col.setComputedWidth(width);
		pos += width;

		if (E.ओ) {
		    break;
		}
	    }
	}
    }

    // perform layout of rows and columns
    void layout() {
	// Rows and columns are computed independently, so their order does not matter here.
	layoutRows();
	layoutCols();
    }

    class Wrapper extends y.G.R.C_2 {

	private y.G.I.A_2.A_3 source;

	protected Wrapper(y.G.I.A_2.A_3 source) {
	    super(source.ğ(), source.Ě(),
		  source.getWeight());
	    this.source = source;
	}

	public boolean ě() {
	    return false;
	}

	public boolean Ĝ() {
	    return false;
	}

	public y.I.M ā() {
	    return source.getBox();
	}

	/**
	 * Ignores the given value, so bounds always come from the wrapped source.
	 */
	public void ā(y.I.M registrar) {
	    // do nothing
	}
    }

    abstract static class Cell implements y.G.R.A.C_2 {

	int row;
	int col;
	y.I.M bounds;

	Cell(int row, int col) {
	    this.row = row;
	    this.col = col;
	}

	/**
	 * Null until ā(y.I.M) has been called.
	 */
	y.I.M getBounds() {
	    return bounds;
	}

	public abstract boolean ē();

	public void ā(y.I.M registrar) {
	    bounds = registrar;
	}

	public double ć() {
	    return 1;
	}

	public y.I.S Ď() {
	    return new y.I.S(0.0, 0.0, 0.0, 0.0);
	}

	public y.I.K Ă() {
	    return new y.I.K(0.0, 0.0);
	}

	public y.G.R.A.C_2 ċ() {
	    return null;
	}

	public y.E.M ĉ() {
	    return new y.E.M();
	}

	public boolean ď() {
	    return false;
	}

	public boolean Ĉ() {
	    return false;
	}

	public boolean Č() {
	    return false;
	}

	public boolean đ() {
	    return false;
	}

	public boolean Ċ() {
	    return true;
	}

	/**
	 * Cells report -1, unlike borders, which report their border index.
	 */
	public int ą() {
	    return -1;
	}
    }

    abstract static class Border implements y.G.R.A.C_2 {

	int index;

	y.G.R.A.C_2 before;
	y.G.R.A.C_2 after;

	Border(int index) {
	    this.index = index;
	}

	public double ć() {
	    return 1;
	}

	/**
	 * layoutRows and layoutCols read fields of the returned value, so borders used there need a
	 * subclass that returns non-null.
	 */
	public y.I.M ā() {
	    return null;
	}

	public y.I.S Ď() {
	    return new y.I.S(0.0, 0.0, 0.0, 0.0);
	}

	public y.I.K Ă() {
	    return new y.I.K(0.0, 0.0);
	}

	public y.G.R.A.C_2 ċ() {
	    return null;
	}

	public y.E.M ĉ() {
	    return new y.E.M();
	}

	public boolean ď() {
	    return false;
	}

	public boolean Ĉ() {
	    return false;
	}

	public boolean Č() {
	    return false;
	}

	public boolean đ() {
	    return false;
	}

	public boolean Ċ() {
	    return true;
	}

	public int getIndex() {
	    return index;
	}
    }
}

/*
 * Carries the state of one path search: the edges to route, the current edge and part, and the
 * source and target cells that the finder reads. Making an edge current also picks its part from
 * the edge layout, and setting a part changes the edge too, so these setters keep edge and part
 * together. Source and target cells are kept free of duplicates and can be merged into one cell by
 * their bounding box.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.List;

/**
 * The context of the search for the path of the current edge: the path search, the data of the
 * run, the edges to route, the current edge with its layout and current part, and the source and
 * target cells of the search.
 */
class KA {
  private final DA pathSearch;
  private final L configuration;
  /**
   * Starts as an empty collection and is never null, so the cursor can always be taken.
   */
  private y.A.A_2 edges = new y.A.A_2();
  private y.A.J currentEdge;
  private EdgeLayout currentPart;
  private final List sourceCells = new ArrayList();
  private final List targetCells = new ArrayList();
  private double cellScale = 1.0;
  private P labels;

  /**
   * Creates the context of the given path search for the given run.
   */
  KA(final DA pathSearch, final L configuration) {
    this.pathSearch = pathSearch;
    this.configuration = configuration;
  }

  /**
   * Returns the path search.
   */
  DA getPathSearch() {
    return pathSearch;
  }

  /**
   * Returns the data of the run.
   */
  L getConfiguration() {
    return configuration;
  }

  /**
   * Returns the paths found in the run and their path data.
   */
  eA Ē() {
    return configuration.getResults();
  }

  /**
   * Returns a cursor over the edges to route.
   */
  y.A.X ĉ() {
    return edges.ƕ();
  }

  /**
   * Sets the edges to route; <code>null</code> means none.
   */
  void ā(final y.A.A_2 edges) {
    this.edges = edges != null ? edges : new y.A.A_2();
  }

  /**
   * Returns the current edge.
   */
  y.A.J getCurrentEdge() {
    return currentEdge;
  }

  /**
   * Makes the edge the current one; its first part becomes the current part.
   */
  void ā(final y.A.J edge) {
    this.currentEdge = edge;
    // A null edge clears the part as well; otherwise the layout is looked up for the router's
    // partition.
    this.currentPart = edge != null ? Ă(edge).Ĕ() : null;
  }

  /**
   * Makes the part the current one, and its edge the current edge.
   */
  void ā(final EdgeLayout part) {
    // The part must not be null, because it is dereferenced to get its edge.
    this.currentEdge = part.getEdge();
    this.currentPart = part;
  }

  /**
   * Returns the layout of the edge in the partition of the router.
   */
  s Ă(final y.A.J edge) {
    return configuration.getState().ā(edge, configuration.getRouter().getPartition());
  }

  /**
   * Returns the layout of the current edge.
   */
  s Č() {
    return Ă(currentEdge);
  }

  /**
   * Returns the current part of the layout of the current edge.
   */
  EdgeLayout getCurrentPart() {
    return currentPart;
  }

  /**
   * Returns the settings of the current edge.
   */
  BA ď() {
    return configuration.getState().Ċ(currentEdge);
  }

  /**
   * Adds a source cell of the search; a cell is added once.
   */
  void ā(final e cell) {
    // List.contains compares with equals and scans the whole list, so each add takes time linear
    // in the number of cells.
    if (!sourceCells.contains(cell)) {
      sourceCells.add(cell);
    }
  }

  /**
   * Returns the number of source cells.
   */
  int ċ() {
    return sourceCells.size();
  }

  /**
   * Returns the source cell with the given index.
   */
  e ā(final int index) {
    return (e) sourceCells.get(index);
  }

  /**
   * Whether the cell is a source cell.
   */
  boolean Ą(final e cell) {
    return sourceCells.contains(cell);
  }

  /**
   * Adds a target cell of the search; a cell is added once.
   */
  void ă(final e cell) {
    if (!targetCells.contains(cell)) {
      targetCells.add(cell);
    }
  }

  /**
   * Returns the number of target cells.
   */
  int Ć() {
    return targetCells.size();
  }

  /**
   * Returns the target cell with the given index.
   */
  e Ą(final int index) {
    return (e) targetCells.get(index);
  }

  /**
   * Whether the cell is a target cell.
   */
  boolean Ă(final e cell) {
    return targetCells.contains(cell);
  }

  /**
   * Returns the source cell of the search: the only source cell, or a cell covering all source
   * cells; <code>null</code> without source cells.
   */
  e ē() {
    return combine(sourceCells);
  }

  /**
   * Returns the target cell of the search: the only target cell, or a cell covering all target
   * cells; <code>null</code> without target cells.
   */
  e đ() {
    return combine(targetCells);
  }

  static e combine(final List cells) {
    if (cells.isEmpty()) {
      return null;
    }
    // A single cell is returned as it is, not copied.
    if (cells.size() == 1) {
      return (e) cells.get(0);
    }
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    // Starts at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double and
    // could not be undercut by negative coordinates.
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (int i = 0; i < cells.size(); i++) {
      final e cell = (e) cells.get(i);
      minX = Math.min(minX, cell.Ą());
      minY = Math.min(minY, cell.Ć());
      maxX = Math.max(maxX, cell.ć());
      maxY = Math.max(maxY, cell.Ĉ());
    }
    // Example: cells 0..10 × 0..10 and 20..30 × 5..25 merge into the rectangle at (0, 0) of size
    // 30 by 25, which also covers the gap between them. The result takes the first cell's
    // partition.
    return new e(new y.I.M(minX, minY, maxX - minX, maxY - minY), ((e) cells.get(0)).getPartition());
  }

  /**
   * Returns the view of the node labels the current edge meets, created on first use.
   */
  P Ċ() {
    if (labels == null) {
      // Created on the first request and kept for the life of this context.
      labels = new P(this);
    }
    return labels;
  }

  /**
   * Returns the length unit by which distance penalties are divided; 1 unless set.
   */
  double getCellScale() {
    return cellScale;
  }

  /**
   * Sets the length unit by which distance penalties are divided.
   */
  void setCellScale(final double cellScale) {
    this.cellScale = cellScale;
  }
}

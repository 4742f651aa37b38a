package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the path search while a group of edges is routed: the edges, the current edge and
 * its current path request, the source and target cells of the request, the result so far and the
 * time left for the search.
 */
public class PathSearchContext {
  private final PathSearch pathSearch;
  private final PathSearchConfiguration configuration;
  private EdgeList edges = new EdgeList();
  private Edge currentEdge;
  private PathRequest currentRequest;
  private PathSearchResult pathSearchResult;
  private PreRoutingResult preRoutingResult;
  private final List<PartitionCell> sourceCells = new ArrayList<>();
  private final List<PartitionCell> targetCells = new ArrayList<>();
  private boolean groupAsSource;
  private boolean groupAsTarget;
  private double cellScale = 1;
  private long edgeDeadline = Long.MAX_VALUE;
  private long totalDeadline = Long.MAX_VALUE;
  private boolean rerouting;

  public PathSearchContext(PathSearch pathSearch, PathSearchConfiguration configuration) {
    this.pathSearch = pathSearch;
    this.configuration = configuration;
  }

  public PathSearch getPathSearch() {
    return pathSearch;
  }

  public PathSearchConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Returns a cursor over the edges that are routed together.
   */
  public IEdgeCursor getEdges() {
    return edges.edges();
  }

  public void setEdges(EdgeList edges) {
    // A null list is replaced by an empty one, so getEdges always returns a cursor; it is just
    // empty when there are no edges.
    this.edges = edges != null ? edges : new EdgeList();
  }

  public Edge getCurrentEdge() {
    return currentEdge;
  }

  public void setCurrentEdge(Edge edge) {
    this.currentEdge = edge;
  }

  /**
   * Returns the layout descriptor of the current edge.
   */
  public EdgeLayoutDescriptor getCurrentEdgeLayoutDescriptor() {
    // Returns null instead of throwing when there is no current edge, no configuration or no edge
    // router.
    if (currentEdge == null || configuration == null || configuration.getEdgeRouter() == null) {
      return null;
    }
    return configuration.getEdgeRouter().getEdgeLayoutDescriptor(currentEdge);
  }

  public PathRequest getCurrentRequest() {
    return currentRequest;
  }

  public void setCurrentRequest(PathRequest request) {
    this.currentRequest = request;
  }

  public PathSearchResult getPathSearchResult() {
    return pathSearchResult;
  }

  public void setPathSearchResult(PathSearchResult result) {
    this.pathSearchResult = result;
  }

  /**
   * Returns the result of a first, rough routing of the current edge, or <code>null</code>.
   */
  public PreRoutingResult getPreRoutingResult() {
    return preRoutingResult;
  }

  public void setPreRoutingResult(PreRoutingResult result) {
    this.preRoutingResult = result;
  }

  // ---------------------------------------------------------------------------------------------
  // source and target cells

  public void addSourceCell(PartitionCell cell) {
    // Duplicates are ignored, so the count and the combined cell see each cell once. Because
    // contains is a linear scan, adding n cells costs time quadratic in n.
    if (!sourceCells.contains(cell)) {
      sourceCells.add(cell);
    }
  }

  public int sourceCellCount() {
    return sourceCells.size();
  }

  public PartitionCell getSourceCell(int index) {
    return sourceCells.get(index);
  }

  public boolean isSourceCell(PartitionCell cell) {
    return sourceCells.contains(cell);
  }

  public void clearSourceCells() {
    sourceCells.clear();
  }

  public void addTargetCell(PartitionCell cell) {
    if (!targetCells.contains(cell)) {
      targetCells.add(cell);
    }
  }

  public int targetCellCount() {
    return targetCells.size();
  }

  public PartitionCell getTargetCell(int index) {
    return targetCells.get(index);
  }

  public boolean isTargetCell(PartitionCell cell) {
    return targetCells.contains(cell);
  }

  public void clearTargetCells() {
    targetCells.clear();
  }

  /**
   * Returns a cell whose bounds enclose all source cells, or <code>null</code> if there is none.
   */
  public PartitionCell getCombinedSourceCell() {
    return combine(sourceCells);
  }

  /**
   * Returns a cell whose bounds enclose all target cells, or <code>null</code> if there is none.
   */
  public PartitionCell getCombinedTargetCell() {
    return combine(targetCells);
  }

  private static PartitionCell combine(List<PartitionCell> cells) {
    if (cells.isEmpty()) {
      return null;
    }
    if (cells.size() == 1) {
      // A single cell is returned as the same object, not a new cell.
      return cells.get(0);
    }
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    // The start is -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double
    // and would be wrong for negative coordinates.
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (PartitionCell cell : cells) {
      minX = Math.min(minX, cell.getMinX());
      minY = Math.min(minY, cell.getMinY());
      maxX = Math.max(maxX, cell.getMaxX());
      maxY = Math.max(maxY, cell.getMaxY());
    }
    // For example, cells spanning (0,0)-(10,10) and (20,5)-(30,15) give x 0, y 0, width 30 and
    // height 15. The partition is taken from the first cell only.
    return new PartitionCell(new YRectangle(minX, minY, maxX - minX, maxY - minY), cells.get(0).getPartition());
  }

  /**
   * Makes the cells at the border of the source group node the source cells of the request.
   */
  public void useGroupAsSource() {
    // The two group flags exclude each other; setting one clears the other.
    groupAsSource = true;
    groupAsTarget = false;
  }

  /**
   * Makes the cells at the border of the target group node the target cells of the request.
   */
  public void useGroupAsTarget() {
    groupAsTarget = true;
    groupAsSource = false;
  }

  public boolean isGroupAsSource() {
    return groupAsSource;
  }

  public boolean isGroupAsTarget() {
    return groupAsTarget;
  }

  /**
   * Returns the factor by which the sizes of the cells are scaled for the costs.
   */
  public double getCellScale() {
    return cellScale;
  }

  public void setCellScale(double cellScale) {
    this.cellScale = cellScale;
  }

  /**
   * Returns the path request data that the router state keeps for the edge in the partition of
   * the edge router, or <code>null</code> outside of a routing run.
   */
  EdgePathRequest b(Edge edge) {
    final PolylineRouterState state = configuration.b();
    // Gives null when configuration.b() gives null. The configuration and its edge router must be
    // set, or this throws.
    return state != null ? state.getEdgePartition(edge, configuration.getEdgeRouter().getPartition()) : null;
  }

  /**
   * Returns the state of the search for the current path request.
   */
  public SearchState getSearchState() {
    // Each call makes a new SearchState. It reads the fields of this context live, so it always
    // reflects the current request and cells.
    return new SearchState();
  }

  /**
   * The state of the search for the current path request of the context.
   */
  public class SearchState {
    /**
     * Whether there is a current request with source and target cells to search between.
     */
    public boolean isSearchable() {
      return currentRequest != null && !sourceCells.isEmpty() && !targetCells.isEmpty();
    }

    /**
     * Whether the current edge is kept as it is, that is, the routing state does not route it.
     */
    public boolean isBlocked() {
      final PolylineRouterState state = configuration.b();
      // Without a current edge or without a state this is false.
      return currentEdge != null && state != null && !state.isFlagged(currentEdge);
    }
  }

  /**
   * Marks whether the edges of this context are being rerouted, that is, searched again after
   * they already had a path.
   */
  void b(boolean rerouting) {
    this.rerouting = rerouting;
  }

  /**
   * Tells whether the edges of this context are being rerouted.
   */
  public boolean isRerouting() {
    return rerouting;
  }

  // ---------------------------------------------------------------------------------------------
  // time

  /**
   * Allows the search for the current edge to take <code>duration</code> milliseconds from now.
   */
  public void b(long duration) {
    edgeDeadline = deadline(duration);
  }

  /**
   * Allows the search for all edges to take <code>duration</code> milliseconds from now.
   */
  public void c(long duration) {
    totalDeadline = deadline(duration);
  }

  private static long deadline(long duration) {
    long now = System.currentTimeMillis();
    // Compares against MAX_VALUE - now instead of adding first, so a huge duration gives MAX_VALUE
    // rather than a wrapped negative time. A negative duration gives a deadline in the past, so
    // isDone is true at once.
    return duration >= Long.MAX_VALUE - now ? Long.MAX_VALUE : now + duration;
  }

  /**
   * Tells whether the time for the current edge or for all edges is up.
   */
  public boolean isDone() {
    long now = System.currentTimeMillis();
    // Either deadline ends the search. With the default MAX_VALUE deadlines it never ends on time.
    return now >= edgeDeadline || now >= totalDeadline;
  }
}

package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link SnapContext} for graphs. When the drag is initialized it collects snap lines at the borders and centers
 * of the nodes and along the horizontal and vertical segments of edges whose bends do not move, and it offers them,
 * together with the grid settings, to the snap result providers of the moved items.
 */
public class GraphSnapContext extends SnapContext
{
  private boolean snappingBendsToSnapLinesEnabled = true;
  private boolean snappingSegmentsToSnapLinesEnabled = true;
  private GridSnapTypes gridSnapType = GridSnapTypes.NONE;
  /**
   * This is a counter rather than a flag, so nested suppressions each need their own release
   * before grid snapping comes back.
   */
  private int gridSnapSuppressionCount;
  private IGridConstraintProvider<IBend> bendGridConstraintProvider;
  private IGridConstraintProvider<INode> nodeGridConstraintProvider;

  /**
   * It is filled by addBendToBeMoved during initialization, read by collectSnapLines and emptied
   * by resetState.
   */
  private final List<MovementInfo> movedBends = new ArrayList<>();
  private final List<OrthogonalSnapLine> fixedNodeSnapLines = new ArrayList<>();
  private final List<OrthogonalSnapLine> fixedSegmentSnapLines = new ArrayList<>();
  /**
   * Neither resetState nor collectSnapLines clears this list, so additional lines stay in it from
   * one drag to the next.
   */
  private final List<OrthogonalSnapLine> additionalSnapLines = new ArrayList<>();
  private final List<RectD> fixedNodeBounds = new ArrayList<>();

  /**
   * Returns whether moved bends snap to the snap lines of nodes and segments.
   */
  public final boolean isSnappingBendsToSnapLinesEnabled() {
    return snappingBendsToSnapLinesEnabled;
  }

  public final void setSnappingBendsToSnapLinesEnabled(boolean enabled) {
    this.snappingBendsToSnapLinesEnabled = enabled;
  }

  /**
   * Returns whether moved edge segments snap to the snap lines of nodes and segments.
   */
  public final boolean isSnappingSegmentsToSnapLinesEnabled() {
    return snappingSegmentsToSnapLinesEnabled;
  }

  public final void setSnappingSegmentsToSnapLinesEnabled(boolean enabled) {
    this.snappingSegmentsToSnapLinesEnabled = enabled;
  }

  /**
   * Returns to what of the grid items snap; {@link GridSnapTypes#NONE} turns grid snapping off.
   */
  @Nonnull
  public final GridSnapTypes getGridSnapType() {
    return gridSnapType;
  }

  public final void setGridSnapType(@Nonnull GridSnapTypes gridSnapType) {
    this.gridSnapType = gridSnapType;
  }

  /**
   * Returns how often grid snapping is currently suppressed; grid results are only created while this is 0.
   */
  public final int getGridSnapSuppressionCount() {
    return gridSnapSuppressionCount;
  }

  /**
   * Suppresses grid snapping until a matching call of {@link #releaseGridSnapSuppression()}.
   */
  public final void suppressGridSnapping() {
    gridSnapSuppressionCount++;
  }

  /**
   * Ends one suppression of grid snapping.
   */
  public final void releaseGridSnapSuppression() {
    // The count never goes below 0, so a release without a matching suppression is ignored and
    // cannot cancel a later suppression early.
    if (gridSnapSuppressionCount > 0) {
      gridSnapSuppressionCount--;
    }
  }

  @Nullable
  public final IGridConstraintProvider<IBend> getBendGridConstraintProvider() {
    return bendGridConstraintProvider;
  }

  public final void setBendGridConstraintProvider(@Nullable IGridConstraintProvider<IBend> provider) {
    this.bendGridConstraintProvider = provider;
  }

  @Nullable
  public final IGridConstraintProvider<INode> getNodeGridConstraintProvider() {
    return nodeGridConstraintProvider;
  }

  public final void setNodeGridConstraintProvider(@Nullable IGridConstraintProvider<INode> provider) {
    this.nodeGridConstraintProvider = provider;
  }

  /**
   * Registers a bend that moves in the drag; segments at moved bends do not give snap lines. Must be called while
   * the context {@link #isInitializing() is initializing}.
   */
  public void addBendToBeMoved(@Nonnull MovementInfo info) {
    // Snap lines are collected when the drag is initialized, so a bend added after that would not
    // be kept out of the lines that already exist.
    if (!isInitializing()) {
      throw new IllegalStateException("Bends can only be added while the context is initializing.");
    }
    movedBends.add(info);
  }

  /**
   * Adds a snap line that is offered in addition to the lines of nodes and segments.
   */
  public final void addAdditionalSnapLine(@Nonnull OrthogonalSnapLine line) {
    additionalSnapLines.add(line);
  }

  /**
   * Collects the snap lines of the graph once all moved items are known.
   */
  @Override
  public void dragInitialized() {
    // The lines are collected before the base call, from the bends registered while initializing.
    collectSnapLines();
    super.dragInitialized();
  }

  @Override
  protected void resetState() {
    super.resetState();
    movedBends.clear();
    fixedNodeSnapLines.clear();
    fixedSegmentSnapLines.clear();
    fixedNodeBounds.clear();
  }

  private void collectSnapLines() {
    // The lists are cleared here as well, so initializing twice without a reset does not double
    // the lines.
    fixedNodeSnapLines.clear();
    fixedSegmentSnapLines.clear();
    fixedNodeBounds.clear();
    final IGraph graph = GraphExtensions.getGraph(getContext());
    // Without a graph in the context, no node or segment lines are offered.
    if (graph == null) {
      return;
    }
    for (INode node : graph.getNodes()) {
      // A node at x 0..100, y 0..50 gives horizontal lines at y 0, 50 and 25 that span x 0..100,
      // and vertical lines at x 0, 100 and 50 that span y 0..50.
      final RectD r = RectangleExtensions.toRectD(node.getLayout());
      fixedNodeBounds.add(r);
      // A border carries two snap types, so either side of a moved item can snap to it.
      // addNodeLine splits such a border into one line per type, which gives 10 lines per node.
      final SnapLineSnapTypes rows = SnapLineSnapTypes.TOP.or(SnapLineSnapTypes.BOTTOM);
      final SnapLineSnapTypes columns = SnapLineSnapTypes.LEFT.or(SnapLineSnapTypes.RIGHT);
      addNodeLine(SnapLineOrientation.HORIZONTAL, rows, new PointD(r.getCenterX(), r.getMinY()), r.getMinX(), r.getMaxX(), node);
      addNodeLine(SnapLineOrientation.HORIZONTAL, rows, new PointD(r.getCenterX(), r.getMaxY()), r.getMinX(), r.getMaxX(), node);
      addNodeLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.CENTER, r.getCenter(), r.getMinX(), r.getMaxX(), node);
      addNodeLine(SnapLineOrientation.VERTICAL, columns, new PointD(r.getMinX(), r.getCenterY()), r.getMinY(), r.getMaxY(), node);
      addNodeLine(SnapLineOrientation.VERTICAL, columns, new PointD(r.getMaxX(), r.getCenterY()), r.getMinY(), r.getMaxY(), node);
      addNodeLine(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.CENTER, r.getCenter(), r.getMinY(), r.getMaxY(), node);
    }

    // Bends are matched by equals and hashCode, so checking each bend against the moved ones is a
    // set lookup.
    final HashSet<Object> moved = new HashSet<>();
    for (MovementInfo info : movedBends) {
      moved.add(info.getMovedItem());
    }
    for (IEdge edge : graph.getEdges()) {
      final List<PointD> points = new ArrayList<>();
      final List<Boolean> fixed = new ArrayList<>();
      // Port ends count as fixed, so the segment between a port and a bend that does not move
      // still gives a line.
      points.add(GraphExtensions.getLocation(edge.getSourcePort()));
      fixed.add(Boolean.TRUE);
      for (IBend bend : edge.getBends()) {
        points.add(new PointD(bend.getLocation()));
        fixed.add(!moved.contains(bend));
      }
      points.add(GraphExtensions.getLocation(edge.getTargetPort()));
      fixed.add(Boolean.TRUE);
      for (int i = 0; i + 1 < points.size(); i++) {
        // A segment gives a line only if both of its ends stay in place. A moved bend removes both
        // segments next to it.
        if (!fixed.get(i) || !fixed.get(i + 1)) {
          continue;
        }
        final PointD p = points.get(i);
        final PointD q = points.get(i + 1);
        // The comparison is exact, so only exactly axis-parallel segments count, and a zero-length
        // segment gives no line. A segment from (0,10) to (40,10) gives a horizontal line at y 10,
        // anchored at (20,10), that spans x 0..40.
        if (p.y == q.y && p.x != q.x) {
          fixedSegmentSnapLines.add(new OrthogonalSnapLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.HORIZONTAL,
              SnapLine.SNAP_LINE_EDGE_SEGMENT_KEY, new PointD((p.x + q.x) / 2, p.y), Math.min(p.x, q.x),
              Math.max(p.x, q.x), edge, getSnapDistance()));
        } else if (p.x == q.x && p.y != q.y) {
          fixedSegmentSnapLines.add(new OrthogonalSnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.VERTICAL,
              SnapLine.SNAP_LINE_EDGE_SEGMENT_KEY, new PointD(p.x, (p.y + q.y) / 2), Math.min(p.y, q.y),
              Math.max(p.y, q.y), edge, getSnapDistance()));
        }
      }
    }
  }

  private void addNodeLine(SnapLineOrientation orientation, SnapLineSnapTypes types, PointD location, double from,
      double to, INode node) {
    // The snap result providers tell the sides that snap to a line by its type alone, so a border both sides can snap
    // to gives one line for each side.
    for (SnapLineSnapTypes type : new SnapLineSnapTypes[] {SnapLineSnapTypes.TOP, SnapLineSnapTypes.BOTTOM,
        SnapLineSnapTypes.LEFT, SnapLineSnapTypes.RIGHT, SnapLineSnapTypes.CENTER}) {
      // A type is kept if it shares any bit with the given types.
      if (!SnapLineSnapTypes.NONE.equals(types.and(type))) {
        fixedNodeSnapLines.add(new OrthogonalSnapLine(orientation, type, SnapLine.SNAP_LINE_FIXED_LINE_KEY, location, from,
            to, node, getSnapDistance()));
      }
    }
  }

  /**
   * Returns the lines of the given list that have the orientation, share a snap type with the given types and whose
   * coordinate lies within the given bounds.
   */
  private static List<OrthogonalSnapLine> filter(List<OrthogonalSnapLine> lines, SnapLineOrientation orientation,
      SnapLineSnapTypes types, RectD bounds) {
    final List<OrthogonalSnapLine> result = new ArrayList<>();
    for (OrthogonalSnapLine line : lines) {
      // Lines are tested by one coordinate only: y for horizontal lines and x for vertical ones,
      // with both bounds inclusive. Their extent along the line is not checked against the bounds.
      if (line.getOrientation() != orientation || SnapLineSnapTypes.NONE.equals(line.getSnapType().and(types))) {
        continue;
      }
      final PointD c = line.getCoordinates();
      final boolean inside = orientation == SnapLineOrientation.HORIZONTAL
          ? c.y >= bounds.getMinY() && c.y <= bounds.getMaxY()
          : c.x >= bounds.getMinX() && c.x <= bounds.getMaxX();
      if (inside) {
        result.add(line);
      }
    }
    return result;
  }

  /**
   * Returns the snap lines of the segments of fixed bends with the given orientation and snap types within the
   * given bounds.
   */
  @Nonnull
  public IEnumerable<OrthogonalSnapLine> getFixedSegmentSnapLines(@Nonnull SnapLineOrientation orientation,
      @Nonnull SnapLineSnapTypes snapTypes, @Nonnull RectD bounds) {
    // Every call builds a new list from the lines collected at initialization.
    return new ListEnumerable<OrthogonalSnapLine>(filter(fixedSegmentSnapLines, orientation, snapTypes, bounds));
  }

  /**
   * Returns the snap lines of the nodes with the given orientation and snap types within the given bounds.
   */
  @Nonnull
  public IEnumerable<SnapLine> getFixedNodeSnapLines(@Nonnull SnapLineOrientation orientation,
      @Nonnull SnapLineSnapTypes snapTypes, @Nonnull RectD bounds) {
    // The list is copied into a list of the supertype because a List of OrthogonalSnapLine is not
    // a List of SnapLine in Java.
    return new ListEnumerable<SnapLine>(new ArrayList<SnapLine>(filter(fixedNodeSnapLines, orientation, snapTypes, bounds)));
  }

  /**
   * Returns the {@link #addAdditionalSnapLine(OrthogonalSnapLine) additional snap lines} with the given orientation
   * and snap types within the given bounds. The elements are {@link OrthogonalSnapLine}s; the enumerable is raw so
   * that callers can use it as an enumerable of {@link SnapLine}s as well.
   */
  @Nonnull
  @SuppressWarnings("rawtypes")
  public IEnumerable getAdditionalSnapLines(@Nonnull SnapLineOrientation orientation,
      @Nonnull SnapLineSnapTypes snapTypes, @Nonnull RectD bounds) {
    return new ListEnumerable<OrthogonalSnapLine>(filter(additionalSnapLines, orientation, snapTypes, bounds));
  }

  /**
   * Returns the bounds of the nodes whose width lies between the given minimum and maximum, the closest to the given
   * size first.
   */
  @Nonnull
  public IListEnumerable<RectD> findSameWidthEntries(double size, double maximum, double minimum) {
    return findSameSize(size, maximum, minimum, true);
  }

  /**
   * Returns the bounds of the nodes whose height lies between the given minimum and maximum, the closest to the given
   * size first.
   */
  @Nonnull
  public IListEnumerable<RectD> findSameHeightEntries(double size, double maximum, double minimum) {
    return findSameSize(size, maximum, minimum, false);
  }

  private IListEnumerable<RectD> findSameSize(final double size, double maximum, double minimum, final boolean width) {
    final List<RectD> result = new ArrayList<>();
    for (RectD r : fixedNodeBounds) {
      final double s = width ? r.getWidth() : r.getHeight();
      // Both limits are inclusive. Nodes collected at initialization are the only ones searched.
      if (s >= minimum && s <= maximum) {
        result.add(r);
      }
    }
    // Collections.sort is stable, so sizes that are equally close keep node order. With a size of
    // 50, limits 40..60 and widths 45, 58 and 52, the order is 52, 45, 58.
    Collections.sort(result, new Comparator<RectD>() {
      @Override
      public int compare(RectD a, RectD b) {
        final double da = Math.abs((width ? a.getWidth() : a.getHeight()) - size);
        final double db = Math.abs((width ? b.getWidth() : b.getHeight()) - size);
        return Double.compare(da, db);
      }
    });
    return new ListEnumerable<RectD>(result);
  }
}

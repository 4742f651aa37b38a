package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.TypeExtensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class rearranges the parts of the input graph into separate lines or columns.
 * <p>
 * The goal of this layout stage is to lay out the output in such a way that it fits into a given aspect ratio. This
 * layout stage can wrap a layout algorithm, it will then operate on the coordinates of the wrapped layout algorithm.
 * It assumes that the result of that algorithm has all edges exit and enter a node at the left or right sides and it
 * will arrange the result into lines.
 * </p>
 * <p>
 * The arrows of edges are assumed to be put at the left and the right sides of the bounding boxes of the source and the
 * target nodes.
 * </p>
 */
public class GraphLayoutLineWrapper
     extends AbstractLayoutStage
{
  private double spacing = 10.0;
  private boolean mirrored = true;
  private boolean fixedWidthLineBreaks;
  private double targetRatio = 1.0;
  private double fixedWidth = 500.0;
  private boolean columnMode;

  /**
   * Create a new instance of this layout stage.
   */
  public GraphLayoutLineWrapper()
  {
    super((ILayoutAlgorithm) null);
  }

  // The minimum space between two edges that are routed side by side.
  double edgeSpacing = 5.0;

  /**
   * Gets the minimum distance between edges that are arranged side by side.
   * @return The minimum distance between edges that are arranged side by side.
   * @see #edgeSpacing
   */
  public double getEdgeSpacing()
  {
    return edgeSpacing;
  }

  /**
   * Sets the minimum distance between edges that are arranged side by side.
   *
   * @param value The minimum distance between edges that are arranged side by side.
   * @see #getEdgeSpacing
   */
  public void setEdgeSpacing(final double value)
  {
    if (value < 0) {
      throw new IllegalArgumentException("Negative edge spacing: " + value);
    }
    edgeSpacing = value;
  }

  /**
   * Gets a value indicating whether columns should be used instead of lines.
   * @return Whether columns should be used instead of lines
   * @see #setColumnModeEnabled
   */
  public boolean isColumnModeEnabled()
  {
    return columnMode;
  }

  /**
   * If columns are used rather than lines, the coordinate system will be rotated
   * by 90 degrees, i.e., edges are drawn in upward direction. The term lines
   * will still be used.
   *
   * @param value Whether columns should be used instead of lines.
   * @see #isColumnModeEnabled
   */
  public void setColumnModeEnabled(final boolean value)
  {
    columnMode = value;
  }

  /**
   * Holds the value of the spacing between two adjacent lines in the output
   */
  public double getSpacing()
  {
    return spacing;
  }

  /**
   * Holds the value of the spacing between two adjacent lines in the output
   */
  public void setSpacing(final double value)
  {
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    spacing = value;
  }

  /**
   * Returns a value indicating whether the lines are mirrored
   * @return Whether the lines are mirrored
   * @see #mirrored
   */
  public boolean isMirrored()
  {
    return mirrored;
  }

  /**
   * Determines whether the lines are mirrored
   *
   * @param value Whether lines should be mirrored
   * @see #isMirrored
   */
  public void setMirrored(final boolean value)
  {
    mirrored = value;
  }

  /**
   * Specifies whether or not line breaks are enforced at a specific x-coordinate.
   * @return The flag whether line breaks are enforced.
   * @see #fixedWidthLineBreaks
   */
  public boolean isFixedWidthLineBreaksEnabled()
  {
    return fixedWidthLineBreaks;
  }

  /**
   * Specifies whether or not line breaks are enforced at a specific x-coordinate.
   * @param value The flag whether line breaks are enforced.
   * @see #isFixedWidthLineBreaksEnabled
   */
  public void setFixedWidthLineBreaksEnabled(final boolean value)
  {
    fixedWidthLineBreaks = value;
  }

  /**
   * Gets the preferred aspect ratio.
   * @return The preferred aspect ratio.
   * @see #targetRatio
   */
  public double getTargetRatio()
  {
    return targetRatio;
  }

  /**
   * Sets the preferred aspect ratio.
   * @param value The preferred aspect ratio.
   * @see #getTargetRatio
   */
  public void setTargetRatio(final double value)
  {
    if (value <= 0.0) {
      throw new IllegalArgumentException();
    }
    targetRatio = value;
  }

  /**
   * Gets the width of the lines or columns, if {@link #isFixedWidthLineBreaksEnabled} returns true.
   * @return The width of the lines or columns.
   * @see #fixedWidth
   */
  public double getFixedWidth()
  {
    return fixedWidth;
  }

  /**
   * Sets the width of the lines or columns, if {@link #isFixedWidthLineBreaksEnabled} returns true.
   * @param value The width of the lines or columns.
   * @see #getFixedWidth
   */
  public void setFixedWidth(final double value)
  {
    fixedWidth = value;
  }

  /**
   * Applies the layout algorithm to a <code>LayoutGraph</code>.
   *
   * @param graph Contains the graph which will be arranged.
   */
  @Override
  public void applyLayout(@Nonnull final LayoutGraph graph)
  {
    if (getCoreLayout() != null) {
      getCoreLayout().applyLayout(graph);
    }

    // The wrapped algorithm runs before this check, so its result is in place even when there are
    // no nodes to wrap.
    if (graph == null || graph.nodeCount() <= 0) {
      return;
    }

    double ratio = targetRatio;
    OrientationLayout mirrorLayout = null;
    OrientationLayout undoMirrorLayout = null;

    if (columnMode) {
      mirrorLayout = new OrientationLayout(LayoutOrientation.BOTTOM_TO_TOP);
      undoMirrorLayout = new OrientationLayout(LayoutOrientation.LEFT_TO_RIGHT);
      // Both orientation layouts are prepared before anything is moved, and they are completed in
      // reverse order at the end. The net effect is that the wrapping works in a rotated frame,
      // and the rotation is undone afterwards.
      mirrorLayout.prepareOrientationChange(graph);
      undoMirrorLayout.prepareOrientationChange(graph);
      // Rotating the layout by 90 degrees swaps width and height, so the target ratio is inverted.
      // For example, a target of 2.0 becomes 0.5 in the rotated frame.
      ratio = 1.0 / targetRatio;
    }

    final Rectangle initialBounds = graph.getBoundingBoxInternal();
    // This ratio is the width divided by the height of the layout as the wrapped algorithm left
    // it. A height of zero gives an infinite ratio, so lines are always broken in that case.
    final double initialRatio = (double) initialBounds.width / initialBounds.height;

    final Comparator comparator = new EventComparator();

    // Only break lines if fixed widths are requested or the graph is wider than the target ratio.
    if (fixedWidthLineBreaks || ratio < initialRatio) {
      // The graph has to be split into columns.

      final EdgeEvent[][] edgeEvents = new EdgeEvent[graph.edgeCount()][];

      // Assemble a list of horizontal events for the sweep.
      final YList list = createNodeEvents(graph, edgeEvents);
      list.sort(comparator);

      // Scan through the list and group the nodes that overlap. Construct a block event
      // at the beginnings and ends of the groups and insert them into the list.
      final List blocks = new ArrayList();
      int nesting = 0;
      // The list holds only node events at this point, and the graph has at least one node, so the
      // first element is always a NodeEvent.
      double blockBegin = ((NodeEvent) list.first()).position;
      BlockEvent block = null;
      for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
        final NodeEvent info = (NodeEvent) cell.getInfo();
        // Begin events sort before end events at the same x. Two nodes that merely touch therefore
        // share one block instead of opening two.
        if (info.begin) {
          if (nesting == 0) {
            // Begin block:
            block = new BlockEvent(info.position, true);
            // The block begin event goes in front of the first begin event of its group, so it
            // keeps the same position in the sweep order.
            list.insertBefore(block, cell);
            blockBegin = info.position;
          }
          nesting++;
        } else {
          if (--nesting == 0) {
            // End block:
            block.extent = info.position;
            block = null;
            // The cursor moves onto the inserted cell so that the loop does not visit the new
            // block event.
            cell = list.insertAfter(new BlockEvent(info.position, false), cell);
            blocks.add(new double[]{blockBegin, info.position});
          }
        }
      }

      // We will try to find a good set of line breaks if there is more than
      // a single block in the whole layout.
      if (blocks.size() > 1) {
        addEdgeEvents(graph, edgeEvents, list);
        // The list is sorted again because the edge events were appended unsorted after the first
        // sort.
        list.sort(comparator);
        // This array is indexed by node index. Each call to buildColumns overwrites it with the
        // lane of every node.
        final Lane[] lanes = new Lane[graph.nodeCount()];

        final Lane[] columns;
        if (fixedWidthLineBreaks) {
          columns = buildColumns(list, edgeEvents, lanes, this.fixedWidth);
        } else {
          // Both branches fill the lanes. The last call to buildColumns decides which lanes the
          // later steps see.
          columns = chooseColumns(list, edgeEvents, lanes, ratio);
        }

        // The steps below must run in this order. Bends are inserted at skipped column borders
        // before segments are collected. Tracks need the segments. Offsets need the track counts.
        // Routing and moving the nodes both need the offsets.
        assignColumns(graph, lanes, edgeEvents);
        insertBends(graph, edgeEvents, columns);
        collectSegments(graph, edgeEvents);
        assignTracks(columns);
        final int[] offsets = computeOffsets(columns);
        routeEdges(graph, edgeEvents, columns, offsets);
        applyOffsets(columns, graph);
        // The routing emits runs of collinear bends, for example at column borders. This stage
        // merges them.
        new RemoveCollinearBendsStage().applyLayout(graph);
      }
    }

    if (columnMode) {
      undoMirrorLayout.completeOrientationChange(graph);
      mirrorLayout.completeOrientationChange(graph);
    }
  }

  private Lane[] chooseColumns(final YList list, final EdgeEvent[][] edgeEvents, final Lane[] lanes, final double ratio)
  {
    // Start with a small column width that produces many line breaks.
    final double minColumnWidth = 50;

    // Determine the ratios of that rough arrangement and two extremes.
    Lane[] start = buildColumns(list, edgeEvents, lanes, minColumnWidth);
    Rectangle2D startBounds = computeBounds(start);
    double startRatio = startBounds.width / startBounds.height;
    // Even the narrowest columns are still wider than the target, so more line breaks cannot help
    // and this arrangement is returned as it is.
    if (ratio < startRatio)
      return start;

    double min = minColumnWidth;
    // The extra 1000 beyond the full sweep extent makes sure that this call produces a single
    // column with no break at all.
    Lane[] end = buildColumns(list, edgeEvents, lanes,
            (((SweepEvent) list.lastCell().getInfo()).position -
                    ((SweepEvent) list.firstCell().getInfo()).position) + 1000.0);
    Rectangle2D endBounds = computeBounds(end);
    double endRatio = endBounds.width / endBounds.height;
    // The layout without any breaks is still taller than the target, so it is returned as it is.
    if (ratio > endRatio)
      return end;

    // Initialize search interval and best found so far.
    double max = (((SweepEvent) list.lastCell().getInfo()).position
                  - ((SweepEvent) list.firstCell().getInfo()).position) + 1000.0;

    double bestCandidate = max;
    double bestRatio = endRatio;
    // The error is relative, |r / target - 1|. For example, with a target of 2, a ratio of 1.6
    // gives an error of 0.2, and a ratio of 3 gives an error of 0.5.
    if (Math.abs(startRatio / ratio - 1.0) < Math.abs(bestRatio / ratio - 1.0)) {
      bestCandidate = min;
      bestRatio = startRatio;
    }

    // Now do a binary search for the best column width. Stop when two extremes are
    // closer than 10. See what ratio has the least error compared to the fixed target
    for (int i = 0; i < 20; ++i) {
      final double current = 0.5 * max + 0.5 * min;
      Lane[] currentLanes = buildColumns(list, edgeEvents, lanes, current);

      Rectangle2D currentBounds = computeBounds(currentLanes);
      double currentRatio = currentBounds.width / currentBounds.height;
      if (Math.abs(currentRatio / ratio - 1.0) < Math.abs(bestRatio / ratio - 1.0)) {
        bestCandidate = current;
        bestRatio = currentRatio;
      }

      // This assumes that wider columns give a larger width-to-height ratio, so a ratio above the
      // target moves the upper bound down.
      if (currentRatio > ratio) {
        max = current;
      } else {
        min = current;
      }

      if (max - min < 10.0) {
        break;
      }
    }

    // Now that we have an idea what the best column width is, rebuild all
    // columns using that value.
    return buildColumns(list, edgeEvents, lanes, bestCandidate);
  }

  private Rectangle2D computeBounds(final Lane[] columns)
  {
    // Determine the layouts bounds:
    final int[] tracks = computeOffsets(columns);

    // A negative width and height mark the rectangle as empty, so the first union simply takes the
    // other rectangle.
    final Rectangle2D r = new Rectangle2D(0, 0, -1, -1);
    for (int i = 0; i < columns.length; ++i) {
      final Lane column = columns[i];
      final Rectangle2D bb = (Rectangle2D) column.bounds.clone();
      bb.x += column.offsetX;
      bb.y += column.offsetY;
      // Every column that has crossing edges gets a channel of edgeSpacing per track plus spacing.
      // In mirrored mode the odd columns get it on the left, because they are flipped.
      if (tracks[i] > 0) {
        if (!mirrored) {
          bb.width += edgeSpacing * tracks[i] + spacing;
        } else if ((i & 1) == 1) {
          bb.x -= edgeSpacing * tracks[i] + spacing;
          bb.width += edgeSpacing * tracks[i] + spacing;
        } else {
          bb.width += edgeSpacing * tracks[i] + spacing;
        }
      }

      // In the unmirrored mode, the channel of the previous column also widens this column, on the
      // left for even columns and on the right for odd ones.
      if (i > 0 && !mirrored && tracks[i - 1] > 0) {
        if ((i & 1) == 0) {
          bb.x -= edgeSpacing * tracks[i - 1] + spacing;
          bb.width += edgeSpacing * tracks[i - 1] + spacing;
        } else {
          bb.width += edgeSpacing * tracks[i - 1] + spacing;
        }
      }

      Geom.calcUnion(r, bb, r);
    }

    for (final Lane column : columns) {
      // This undoes the offsets written by computeOffsets, because computeBounds is only a trial
      // measurement.
      column.offsetX = column.offsetY = 0;
    }
    return r;
  }

  private YList createNodeEvents(final LayoutGraph graph, final EdgeEvent[][] edgeEvents)
  {
    YList nodeEvents = new YList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final INodeLayout layout = graph.getLayout(node);
      // Each node yields a begin event at its left side and an end event at its right side.
      nodeEvents.add(new NodeEvent(node, layout.getX(), true));
      nodeEvents.add(new NodeEvent(node, layout.getX() + layout.getWidth(), false));
    }
    return nodeEvents;
  }

  private void addEdgeEvents(final LayoutGraph graph, final EdgeEvent[][] edgeEvents, final YList list)
  {
    // Assemble a list of horizontal events for the sweep.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // The array holds one event for the source, one for each bend and one for the target, so it
      // has bend count plus 2 slots.
      EdgeEvent[] events = new EdgeEvent[graph.getLayout(edge).pointCount() + 2];
      edgeEvents[edge.index()] = events;

      // Event index i is the segment index. The source event and the first bend share index 0, and
      // the target event shares the index of the last bend. process depends on this pairing to
      // match the two ends of a segment.
      events[0] = new EdgeEvent(edge, graph.getSourcePointAbs(edge), 0, EdgeEvent.SOURCE_KIND);
      list.add(events[0]);

      int index = 0;
      for (ListCell plc = graph.getPointList(edge).firstCell(); plc != null; plc = plc.succ(), ++index) {
        final YPoint point = (YPoint) plc.getInfo();
        final EdgeEvent eventInfo = new EdgeEvent(edge, point, index, EdgeEvent.BEND_KIND);
        events[index + 1] = eventInfo;
        list.add(eventInfo);
      }

      // With no bends, index stays 0, so the target event pairs with the source event as segment
      // 0.
      events[index + 1] = new EdgeEvent(edge, graph.getTargetPointAbs(edge), index, EdgeEvent.TARGET_KIND);
      list.add(events[index + 1]);
    }
  }

  private void applyOffsets(final Lane[] columns, final LayoutGraph graph)
  {
    // Column 0 never moves, because its offsets are never set.
    for (int i = 1; i < columns.length; ++i) {
      final Lane column = columns[i];
      // Unmirrored columns and even-indexed columns are only translated.
      if ((i & 1) == 0 || !mirrored) {
        final double delX = column.offsetX;
        final double delY = column.offsetY;
        for (ListCell cell = column.nodes.firstCell(); cell != null; cell = cell.succ()) {
          final Node node = (Node) cell.getInfo();
          final INodeLayout layout = graph.getLayout(node);
          layout.setLocation(layout.getX() + delX, layout.getY() + delY);
        }
      } else {
        for (ListCell cell = column.nodes.firstCell(); cell != null; cell = cell.succ()) {
          final Node node = (Node) cell.getInfo();
          final INodeLayout layout = graph.getLayout(node);
          // Odd columns in mirrored mode are rotated by 180 degrees within their bounds. x maps to
          // minX + maxX - right, and y maps to minY + maxY - bottom. The offset is then added.
          layout.setLocation(column.bounds.x + column.offsetX + (column.bounds.getMaxX() -
                                                                 (layout.getX() + layout.getWidth())),
                  column.offsetY + column.bounds.y + (column.bounds.y + column.bounds.height) -
                  (layout.getY() + layout.getHeight()));

          // Need to flip coordinates in edges:
          for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
            final YPoint point = graph.getTargetPointRel(edge);
            // The port offsets are relative to the node center, so negating both coordinates
            // matches the 180 degree flip of the node.
            graph.setTargetPointRel(edge, new YPoint(-point.x, -point.y));
          }
          for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            final YPoint point = graph.getSourcePointRel(edge);
            graph.setSourcePointRel(edge, new YPoint(-point.x, -point.y));
          }
        }
      }
    }
  }

  private void routeEdges(final LayoutGraph graph,
                          final EdgeEvent[][] edgeEvents,
                          final Lane[] columns,
                          final int[] tracks)
  {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // Index 1 is the first bend, because events[0] is the source.
      int eventIndex = 1;
      final YList points = graph.getPointList(edge);
      final YList newPoints = new YList();
      final EdgeEvent[] events = edgeEvents[edge.index()];
      Lane lastEventColumn = events[0].column;
      double lastX, lastY;
      lastX = graph.getSourcePointAbs(edge).x;
      lastY = graph.getSourcePointAbs(edge).y;
      for (ListCell cell = points.firstCell(); cell != null; cell = cell.succ(), ++eventIndex) {
        final YPoint point = (YPoint) cell.getInfo();
        final EdgeEvent eventInfo = events[eventIndex];
        Lane column = eventInfo.column;

        // This adds detour bends for every column border between the previous point and this bend,
        // before the bend itself is added.
        addBendPoints(column,
                lastEventColumn,
                columns,
                new YPoint(lastX, lastY),
                point,
                newPoints,
                eventInfo.track,
                tracks);

        lastEventColumn = column;
        lastX = point.x;
        lastY = point.y;

        // This flip must match the one applied to the nodes in applyOffsets.
        if (mirrored && (column.index & 1) != 0) {
          // Mirror the bend within the bounds of its column.
          final double newY = column.offsetY + column.bounds.y
                              + (column.bounds.y + column.bounds.height - point.y);
          final double newX = column.bounds.x + column.offsetX + (column.bounds.getMaxX() - point.x);
          newPoints.add(new YPoint(newX, newY));
        } else {
          final double newX = point.x + column.offsetX;
          final double newY = point.y + column.offsetY;
          newPoints.add(new YPoint(newX, newY));
        }
      }

      // Route the last segment if it ends in another column.
      final YPoint point = graph.getTargetPointAbs(edge);
      Lane column = events[events.length - 1].column;

      // A target in the same column as the last bend needs no extra points, because the port
      // itself ends the path.
      if (events[events.length - 1].column != lastEventColumn) {
        addBendPoints(column,
                lastEventColumn,
                columns,
                new YPoint(lastX, lastY),
                point,
                newPoints,
                events[events.length - 1].track,
                tracks);
      }

      graph.setPoints(edge, newPoints);
    }
  }

  private int[] computeOffsets(final Lane[] columns)
  {
    final int[] tracks = new int[columns.length];
    for (int i = 0; i < columns.length; ++i) {
      Lane column = columns[i];
      // The track count of each column is the number of distinct segment levels that cross its
      // right border.
      tracks[i] = countTracks(column.segments);
    }

    // Assemble the columns in the first iteration
    for (int i = 1; i < columns.length; ++i) {
      final Lane prev = columns[i - 1];
      final Lane current = columns[i];
      // The indices are rewritten here, so callers can rely on index matching the array position
      // after this call.
      current.index = i;
      // A column with a negative width is empty. It keeps zero offsets and is not aligned.
      if (current.bounds.width >= 0) {
        // The x offset aligns the left side of each column with the left side of the first one.
        // The y offset stacks the column below the previous one.
        double x = prev.offsetX + (prev.bounds.x - current.bounds.x);
        double y = prev.offsetY;
        if (mirrored) {
          y += prev.bounds.getMaxY() - current.bounds.y + spacing;
        } else {
          if (tracks[i - 1] > 0) {
            // Unmirrored columns reserve a horizontal channel below the previous column for the
            // edges going back to the left. With 3 tracks, an edgeSpacing of 5 and a spacing of
            // 10, the extra space is 3*5 - 5 + 20 = 30.
            y += prev.bounds.getMaxY() - current.bounds.y + tracks[i - 1] * edgeSpacing - edgeSpacing + 2.0 * spacing;
          } else {
            y += prev.bounds.getMaxY() - current.bounds.y + spacing;
          }
        }

        current.offsetX = x;
        current.offsetY = y;
      }
    }

    // Shift the columns to the right to leave room for the edges routed between them.
    if (!mirrored) {
      for (int i = 1; i < columns.length; ++i) {
        if (tracks[i - 1] > 0) {
          final Lane column = columns[i];
          column.offsetX += tracks[i - 1] * edgeSpacing - edgeSpacing + spacing;
        }
      }
    } else {
      for (int i = 1; i < columns.length; ++i) {
        // In mirrored mode, columns are paired, for example 0 with 1 and 2 with 3. The channel of
        // the pair's first column shifts both columns of the pair.
        int track = i;
        if ((i & 1) != 1) {
          track = i - 1;
        }

        if (tracks[track] > 0) {
          final Lane column = columns[i];
          column.offsetX += tracks[track] * edgeSpacing - edgeSpacing + spacing;
        }
      }
    }

    return tracks;
  }

  private void assignTracks(final Lane[] columns)
  {
    // Now that the columns are set up, I can assign the tracks to the segments.
    for (int i = 0; i < columns.length; ++i) {
      final Lane column = columns[i];
      // Segments that have the same level share one track. The tracks are numbered from 0 in order
      // of rising level.
      column.segments.sort(new ColumnLevelComparator());

      // Assign the tracks
      int current = -1;
      // MAX_VALUE as a sentinel makes the first segment always open track 0.
      double last = Double.MAX_VALUE;
      double lowerBound = Double.MAX_VALUE;
      double upperBound = -Double.MAX_VALUE;
      for (ListCell cell = column.segments.firstCell(); cell != null; cell = cell.succ()) {
        final EdgeEvent x = (EdgeEvent) cell.getInfo();
        if (last != x.level) {
          ++current;
          last = x.level;
        }

        x.track = current;
        upperBound = Math.max(upperBound, x.level);
        lowerBound = Math.min(lowerBound, x.level);
      }

      // Now that I assigned the tracks, adding the edges to the respective column will
      // reserve space for the edge segments.
      if (column.segments.size() > 0) {
        // The crossing levels are added to the previous column, to this column and to the next
        // one, so that all three reserve room for the connecting edges at those heights.
        if (i > 0) {
          Geom.calcUnion(column.bounds,
                  new Rectangle2D(columns[i - 1].x, lowerBound, 0, upperBound - lowerBound),
                  column.bounds);
        }

        Geom.calcUnion(column.bounds,
                new Rectangle2D(column.x, lowerBound, 0, upperBound - lowerBound),
                column.bounds);

        if (i < columns.length - 1) {
          Geom.calcUnion(columns[i + 1].bounds,
                  new Rectangle2D(column.x, lowerBound, 0, upperBound - lowerBound),
                  columns[i + 1].bounds);
        }
      }
    }
  }

  private void collectSegments(final LayoutGraph graph, final EdgeEvent[][] edgeEvents)
  {
    // Collect the segments that cross a column border in the respective column.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final EdgeEvent[] events = edgeEvents[ec.edge().index()];
      EdgeEvent last = events[0];
      for (int i = 1; i < events.length; ++i) {
        final EdgeEvent current = events[i];
        // A delta of exactly one is expected here, because insertBends has already split any
        // larger jumps.
        final int delta = current.column.index - last.column.index;
        if (delta != 0) {
          final YPoint p1 = last.point;
          final YPoint p2 = current.point;
          Lane column;
          // The segment is stored in the column on its left, which is the one whose right border
          // it crosses.
          if (delta > 0) {
            column = last.column;
          } else {
            column = current.column;
          }

          // The level is the y where the segment meets the x of that column's border.
          current.level = interpolateY(p2, p1, column);
          column.segments.add(current);
        }
        last = current;
      }
    }
  }

  private void insertBends(final LayoutGraph graph,
                           final EdgeEvent[][] edgeEvents,
                           final Lane[] columns)
  {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      EdgeEvent[] events = edgeEvents[edge.index()];
      EdgeEvent last = events[0];
      for (int i = 1; i < events.length; ++i) {
        final EdgeEvent current = events[i];
        int delta = current.column.index - last.column.index;
        // Insert a bend at each column border that the segment skips.
        while (delta > 1 || delta < -1) {
          if (delta > 1) {
            final List updatedEvents = new ArrayList(Arrays.asList(events));
            // add a merge point:
            final Lane next = columns[last.column.index + 1];
            final YPoint p1 = last.point;
            final YPoint p2 = current.point;
            final double targetLevel = interpolateY(p2, p1, last.column);
            YPoint np = new YPoint(last.column.x, targetLevel);
            last = new EdgeEvent(edge, np, i, EdgeEvent.BEND_KIND);
            last.column = next;
            // The new event takes position i, so the current event and all later ones shift up by
            // one.
            updatedEvents.add(i, last);

            // Also insert the new bend in the edge path.
            YList newPath = graph.getPointList(edge);
            // Bend i - 1 in the point list corresponds to event i, because events[0] is the
            // source.
            newPath.add(i - 1, np);
            graph.setPoints(edge, newPath);

            // Update the indices of the following edge events.
            for (int j = i + 1; j < updatedEvents.size(); ++j) {
              final EdgeEvent eI = (EdgeEvent) updatedEvents.get(j);
              eI.index = j;
            }

            events = (EdgeEvent[]) updatedEvents.toArray(new EdgeEvent[updatedEvents.size()]);
            edgeEvents[edge.index()] = events;
            // Here i moves past the inserted event so that it still points at current.
            ++i;
            --delta;
          } else {
            final List updatedEvents = new ArrayList(Arrays.asList(events));
            // add a merge point:
            final Lane next = columns[last.column.index - 1];

            final YPoint p1 = last.point;
            final YPoint p2 = current.point;
            // Moving left, the crossing point is taken on the border of the column to the left.
            final double targetLevel = interpolateY(p2, p1, next);
            YPoint np = new YPoint(next.x, targetLevel);
            last = new EdgeEvent(edge, np, i, EdgeEvent.BEND_KIND);
            last.column = next;
            updatedEvents.add(i, last);

            // Also insert the new bend in the edge path.
            YList newPath = graph.getPointList(edge);
            newPath.add(i - 1, np);
            graph.setPoints(edge, newPath);

            // Update the indices of the following edge events.
            for (int j = i + 1; j < updatedEvents.size(); ++j) {
              final EdgeEvent eI = (EdgeEvent) updatedEvents.get(j);
              eI.index = j;
            }
            events = (EdgeEvent[]) updatedEvents.toArray(new EdgeEvent[updatedEvents.size()]);
            edgeEvents[edge.index()] = events;
            ++i;
            ++delta;
          }
        }

        last = current;
      }
    }
  }

  private void assignColumns(final LayoutGraph graph, final Lane[] columns, final EdgeEvent[][] edgeEvents)
  {
    // Assign the column of each node to the first and last event of its edges.
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      // The parameter is named columns, but it holds the lanes indexed by node.
      final Lane column = columns[node.index()];

      for (Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
        final EdgeEvent[] events = edgeEvents[edge.index()];
        events[events.length - 1].column = column;
      }
      for (Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        final EdgeEvent[] events = edgeEvents[edge.index()];
        events[0].column = column;
      }
    }
  }

  private Lane[] buildColumns(final YList list,
                              final EdgeEvent[][] edgeEvents,
                              final Lane[] lanes,
                              final double width)
  {
    final List columns = new ArrayList();
    final YList nodes = new YList();
    YList edges = new YList();
    double xPos = -Double.MAX_VALUE;
    double currentX = ((SweepEvent) list.first()).position;
    double previousSpacing = 0.0;

    // The x of a new lane is MAX_VALUE until the sweep closes it and sets its right border.
    Lane currentColumn = new Lane(Double.MAX_VALUE);

    columns.add(currentColumn);
    double max = currentX;
    for (ListCell cell = list.firstCell(); cell != null; cell = cell.succ()) {
      final SweepEvent info = (SweepEvent) cell.getInfo();

      // A break is considered only when the sweep has moved past the previous x and past the right
      // end of everything seen so far. So a break never cuts through a node or a pending node
      // span.
      if (xPos < info.position && info.position > max) {
        int trackCount = countTracks(edges);
        double spacing = trackCount > 0 ? trackCount * this.edgeSpacing - this.edgeSpacing + this.spacing : 0.0;
        // The channel needed for the open edges is subtracted from the requested width, and the
        // result never falls below 100. With a width of 500, 4 tracks, an edgeSpacing of 5 and a
        // spacing of 10, this gives 500 - 0 - 25 = 475.
        double candidateWidth = Math.max(width - previousSpacing - spacing, 100.0);

        // This places as many full-width breaks as fit before this event. Each break clones the
        // open edge list, so the closed column keeps its own view of the edges.
        while (info.position >= currentX + candidateWidth) {
          final YList previouslyOpenEdges = edges;
          edges = new YList(edges);

          xPos = Math.max(xPos, currentX + candidateWidth);
          previousSpacing = spacing;
          currentX = xPos;
          candidateWidth = Math.max(
                  Math.max(width - previousSpacing - spacing, 100.0),
                  currentX - info.getEnd() + 1);

          currentColumn.previousEdges = previouslyOpenEdges;
          currentColumn.x = xPos;
          currentColumn = openColumn(currentColumn, columns, edges, xPos);
        }

        // Do we have to newly open a column?
        if (info.position > currentX && info.getEnd() > currentX + candidateWidth) {
          final YList previousEdges = edges;
          edges = new YList(edges);

          previousSpacing = spacing;
          currentX = info.position;
          // A column that is still empty is reused, so no empty column is created.
          if (currentColumn.bounds.height >= 0) {
            candidateWidth = Math.max(
                    Math.max(width - previousSpacing - spacing, 100.0),
                    currentX - info.getEnd() + 1);

            currentColumn.previousEdges = previousEdges;
            currentColumn.x = currentX;
            currentColumn = openColumn(currentColumn, columns, edges, currentX);
          }
        }
      }

      // The right end of the item is tracked, so a later event inside a wide node does not trigger
      // a break.
      max = Math.max(max, info.getEnd());

      xPos = info.position;
      info.process(nodes, edges, currentColumn, edgeEvents, lanes);
    }

    // The right border of the last column is the last sweep position.
    currentColumn.x = xPos;
    return (Lane[]) columns.toArray(new Lane[columns.size()]);
  }

  private static int countTracks(final YList segments)
  {
    if (segments == null) {
      return 0;
    }
    final YList sorted = new YList(segments);
    sorted.sort(new LevelComparator());
    double level = -Double.MAX_VALUE;
    int count = 0;
    for (ListCell cell = sorted.firstCell(); cell != null; cell = cell.succ()) {
      final EdgeEvent info = (EdgeEvent) cell.getInfo();
      // Segments that were never given a level are each counted as their own track.
      if (info.level != -Double.MAX_VALUE) {
        // Equal levels share one track, so a count of 3 means three distinct levels.
        if (info.level > level) {
          ++count;
          level = info.level;
        }
      } else {
        ++count;
      }
    }
    return count;
  }

  private Lane openColumn(final Lane currentColumn,
                          final List columns,
                          final YList edges,
                          final double position)
  {
    // Open a new column and assign the levels at the column border to the open edges.
    final Lane c = new Lane(Double.MAX_VALUE);
    c.index = columns.size();
    columns.add(c);
    if (edges.size() > 0) {
      // The names are swapped. max_level ends up holding the smallest level and min_level the
      // largest.
      double max_level = Double.MAX_VALUE;
      double min_level = -Double.MAX_VALUE;
      for (ListCell cell = edges.firstCell(); cell != null; cell = cell.succ()) {
        final EdgeEvent x = (EdgeEvent) cell.getInfo();
        final Edge e = x.edge;
        final LayoutGraph edgeGraph = (LayoutGraph) e.getGraph();
        final YList path = edgeGraph.getPathList(e);

        final YPoint p0 = x.point;
        final YPoint p1;
        if (x.kind == EdgeEvent.SOURCE_KIND) {
          // Source events use the path point that follows the source port. Other events use the
          // point after their own index.
          p1 = (YPoint) path.get(1);
        } else {
          p1 = (YPoint) path.get(x.index + 1);
        }

        final double level = interpolateY(p0, p1, currentColumn);
        x.level = level;
        max_level = Math.min(max_level, level);
        min_level = Math.max(min_level, level);
      }

      // The crossing edges widen the closing column at its border and set the first bounds of the
      // new column, 1 wide.
      Geom.calcUnion(currentColumn.bounds,
              new Rectangle2D(currentColumn.x, max_level, 1, min_level - max_level),
              currentColumn.bounds);

      c.bounds.setFrame(position, max_level, 1, min_level - max_level);
    }
    return c;
  }

  /**
   * Interpolates the level where a segment from p1toP2 intersects with the line at x.
   * This is used to determine where an edge ended up in a column when I previously
   * placed breaks at specific x coordinates.
   */
  private double interpolateY(final YPoint p1, final YPoint p2, final Lane column)
  {
    // A vertical segment has no single crossing height, so its midpoint is used.
    if (p1.x == p2.x) {
      return 0.5 * (p2.y + p1.y);
    } else {
      // This is linear interpolation at column.x. For example, from (0,0) to (10,20) with x = 5,
      // the result is 10.
      return p2.y + (p1.y - p2.y) * (column.x - p2.x) / (p1.x - p2.x);
    }
  }

  private void addBendPoints(final Lane from,
                             final Lane to,
                             final Lane[] columns,
                             final YPoint p1,
                             final YPoint p2,
                             final YList points,
                             final int track1,
                             final int[] tracks)
  {
    final int diff = from.index - to.index;
    if (diff != 0) {
      // Tracks are spaced edgeSpacing apart. Track 0 hugs the column.
      final double track = track1 * edgeSpacing;
      if (diff > 0) {
        for (int i = to.index; i < from.index; ++i) {
          final Lane column = columns[i];
          final double spacing = tracks[i] * edgeSpacing - edgeSpacing;
          final double level = interpolateY(p1, p2, column);
          final Lane nextColumn = columns[i + 1];
          final Rectangle2D bb = column.bounds;
          if (mirrored) {
            // route around the bounding boxes of both columns
            if ((from.index & 1) == 1) {
              points.add(new YPoint(column.x + column.offsetX, level + column.offsetY));

              final double x0 = Math.max(column.bounds.getMaxX() + column.offsetX + this.spacing,
                      nextColumn.bounds.getMaxX() + nextColumn.offsetX + this.spacing);

              points.add(new YPoint(
                      x0 + spacing - track,
                      level + column.offsetY));

              double nextLevel = nextColumn.offsetY + nextColumn.bounds.y +
                                 nextColumn.bounds.y + nextColumn.bounds.height - level;

              points.add(new YPoint(x0 + spacing - track, nextLevel));
              points.add(new YPoint(nextColumn.offsetX + nextColumn.bounds.x + (nextColumn.bounds.getMaxX() - column.x), nextLevel));
              continue;
            }
            final double currentLevel = bb.y + column.offsetY + bb.y + bb.height - level;
            points.add(new YPoint(column.bounds.x + column.offsetX + (bb.getMaxX() - column.x), currentLevel));

            final double currentX = Math.min(column.bounds.x + column.offsetX - this.spacing,
                    nextColumn.bounds.x + nextColumn.offsetX - this.spacing);

            points.add(new YPoint(currentX - track, currentLevel));
            final double nextLevel = level + nextColumn.offsetY;
            points.add(new YPoint(currentX - track, nextLevel));

            points.add(new YPoint(column.x + nextColumn.offsetX, nextLevel));
            continue;
          }

          // first, move horizontally to the edge of the bounding box.
          points.add(new YPoint(column.x + column.offsetX, level + column.offsetY));

          final double east = bb.getMaxX() + column.offsetX + this.spacing;
          points.add(new YPoint(east + spacing - track, level + column.offsetY));

          double northWest = column.offsetY + bb.getMaxY() + this.spacing + spacing - track;
          points.add(new YPoint(east + spacing - track, northWest));

          double currentWest = nextColumn.bounds.x + nextColumn.offsetX - this.spacing - track;
          points.add(new YPoint(currentWest, northWest));

          points.add(new YPoint(currentWest, level + nextColumn.offsetY));
          points.add(new YPoint(column.x + nextColumn.offsetX, level + nextColumn.offsetY));
        }
      } else {
        for (int i = to.index; i > from.index; --i) {
          final Lane column = columns[i];
          final Lane last = columns[i - 1];
          final double spacing = tracks[i - 1] * edgeSpacing - edgeSpacing;

          // find the level where the edge entered the current column
          final double level = interpolateY(p2, p1, last);

          if (mirrored) {
            // route around the bounding boxes of both columns
            if ((from.index & 1) == 1) {
              final Rectangle2D bb = last.bounds;

              final double levelGo = bb.y + last.offsetY + bb.y + bb.height - level;
              points.add(new YPoint(last.x + column.offsetX, level + column.offsetY));

              final double currentX = Math.min(last.bounds.x + last.offsetX,
                      column.bounds.x + column.offsetX);

              points.add(new YPoint(currentX - this.spacing - track, level + column.offsetY));

              points.add(new YPoint(currentX - this.spacing - track, levelGo));

              points.add(new YPoint(last.offsetX + last.bounds.x + (last.bounds.getMaxX() - last.x), levelGo));
              continue;
            }

            // add extra space around the bounding box and draw into the channel.
            final double levelGo = level + last.offsetY;

            final double currentLevel = column.offsetY + column.bounds.y + column.bounds.y +
                                        column.bounds.height - level;
            points.add(new YPoint(column.offsetX + column.x + column.bounds.getMaxX() - column.x, currentLevel));

            final double currentX = Math.max(column.bounds.getMaxX() + column.offsetX,
                    last.bounds.getMaxX() + last.offsetX);

            points.add(new YPoint(currentX + this.spacing + spacing - track, currentLevel));
            points.add(new YPoint(currentX + this.spacing + spacing - track, levelGo));
            points.add(new YPoint(last.x + last.offsetX, levelGo));
            continue;
          }

          points.add(new YPoint(last.x + column.offsetX, level + column.offsetY));

          points.add(new YPoint(column.bounds.x + column.offsetX - this.spacing - track, level + column.offsetY));

          final double northEast = last.offsetY + last.bounds.getMaxY() + this.spacing + spacing - track;
          points.add(new YPoint(column.bounds.x + column.offsetX - this.spacing - track, northEast));

          points.add(new YPoint(last.bounds.getMaxX() + last.offsetX + this.spacing + spacing  - track, northEast));

          points.add(new YPoint(last.bounds.getMaxX() + last.offsetX + this.spacing + spacing  - track, last.offsetY + level));
          points.add(new YPoint(last.x + last.offsetX, last.offsetY + level));
        }
      }
    }
  }

  private static class EventComparator implements Comparator<Object> {
    public int compare(final Object a, final Object b)
    {
      final SweepEvent e1 = (SweepEvent) a;
      final SweepEvent e2 = (SweepEvent) b;

      // Events are ordered by position first. Ties are broken by event type below.
      int c = Comparators.compare(e1.position, e2.position);
      if (c != 0) {
        return c;
      }
      if (e1 instanceof NodeEvent) {
        return compareNode((NodeEvent) e1, e2);
      } else if (e1 instanceof EdgeEvent) {
        return compareEdge((EdgeEvent) e1, e2);
      } else if (e1 instanceof BlockEvent) {
        return compareBlock((BlockEvent) e1, e2);
      } else {
        throw new IllegalArgumentException("Unknown event type: " + TypeExtensions.getFullName(e1.getClass()));
      }
    }

    private static int compareBlock(final BlockEvent e1, final SweepEvent e2)
    {
      if (e2 instanceof BlockEvent && ((BlockEvent) e2).begin == e1.begin) {
        return 0;
      }
      // At equal positions, block begins come first and block ends come last, so they enclose the
      // node and edge events.
      return e1.begin ? -1 : 1;
    }

    private static int compareNode(final NodeEvent e1, final SweepEvent e2)
    {
      // Node begins come before node ends; otherwise compare the node indices in reverse order.
      if (e2 instanceof NodeEvent) {
        final NodeEvent node2 = (NodeEvent) e2;
        if (node2.begin != e1.begin) {
          return e1.begin ? -1 : 1;
        }

        // Reverse index order for nodes. This only makes the order deterministic.
        return Comparators.compare(node2.node.index(), e1.node.index());
      } else
      {
        if (e2 instanceof BlockEvent) {
          return ((BlockEvent) e2).begin ? 1 : -1;
        } else {
          // A node event sorts after an edge event at the same x.
          return 1;
        }
      }
    }

    private static int compareEdge(final EdgeEvent e1, final SweepEvent e2)
    {
      if (e2 instanceof EdgeEvent) {
        final EdgeEvent edge2 = (EdgeEvent) e2;
        // If it's the same edge, compare the indices and then the kinds.
        int c = Comparators.compare(edge2.edge.index(), e1.edge.index());
        if (c == 0) {
          c = Comparators.compare(edge2.index, e1.index);
          if (c == 0) {
            c = Comparators.compare(edge2.kind, e1.kind);
          }
        }
        return c;
      } else if (e2 instanceof BlockEvent) {
        return ((BlockEvent) e2).begin ? 1 : -1;
      } else {
        return -1;
      }
    }
  }

  private abstract static class SweepEvent {
    double position;
    Lane column;

    protected SweepEvent(final double position)
    {
      this.position = position;
    }

    public abstract double getEnd();

    public abstract void process(YList nodes,
                                 YList edgeSegments,
                                 Lane column,
                                 EdgeEvent[][] edgeEvents,
                                 Lane[] lanes);
  }

  private static class NodeEvent
          extends SweepEvent
  {
    final Node node;
    boolean begin;

    public NodeEvent(final Node node, final double positionX, final boolean begin)
    {
      super(positionX);
      this.node = node;
      this.begin = begin;
    }

    public double getEnd()
    {
      if (begin) {
        final LayoutGraph graph = (LayoutGraph) node.getGraph();
        // The end of a begin event is the right side of its node.
        return graph.getNodeLayout(node).getWidth() + position;
      } else {
        return position;
      }
    }

    public String toString()
    {
      return "NodeEvent{" + "node=" + node + ", begin=" + begin + ", x=" + position + '}';
    }

    public void process(final YList nodes,
                        final YList edgeSegments,
                        final Lane column,
                        final EdgeEvent[][] edgeEvents,
                        final Lane[] lanes)
    {
      // Assign the lane to this node.
      lanes[node.index()] = column;

      this.column = column;
      for (ListCell cell = nodes.firstCell(); cell != null; cell = cell.succ()) {
        final Node info = (Node) cell.getInfo();
        if (info == node) {
          nodes.removeCell(cell);
          column.nodes.add(info);
          // The node is added to the lane of its end event, and lanes is overwritten with that
          // same lane.
          this.column = column;

          // Extend the columns bounding box by this node.
          final INodeLayout layout = ((LayoutGraph) info.getGraph()).getLayout(node);

          Geom.calcUnion(column.bounds,
                  new Rectangle2D(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight()),
                  column.bounds);
          return;
        }
      }

      // The node is not in the list yet, so this is its first event. Add it to the list.
      nodes.add(node);
    }
  }

  private static class EdgeEvent
          extends SweepEvent
  {
    // Source point of the edge
    static final byte SOURCE_KIND = 0;
    // Bend = end point and begin point of segment
    static final byte BEND_KIND = 1;
    // Target point of the edge
    static final byte TARGET_KIND = 2;

    final Edge edge;
    final YPoint point;
    int index;
    final byte kind;
    double level = -Double.MAX_VALUE;
    int track;

    public EdgeEvent(final Edge edge, final YPoint point, final int index, final byte kind)
    {
      super(point.x);
      this.edge = edge;
      this.point = point;
      this.index = index;
      this.kind = kind;
    }

    public double getEnd()
    {
      if (this.kind == BEND_KIND) {
        return position;
      } else {
        if (this.kind == SOURCE_KIND) {
          // The event ends not before the source node ends.
          final Node node = edge.source();
          final LayoutGraph graph = (LayoutGraph) node.getGraph();
          final INodeLayout layout = graph.getNodeLayout(node);
          return Math.max(position, layout.getX() + layout.getWidth());
        } else {
          if (this.kind == TARGET_KIND) {
            // The event ends not before the target node ends.
            final Node node = edge.target();
            final LayoutGraph graph = (LayoutGraph) node.getGraph();
            final INodeLayout layout = graph.getNodeLayout(node);
            return Math.max(position, layout.getX() + layout.getWidth());
          } else {
            return position;
          }
        }
      }
    }

    public void process(final YList nodes,
                        final YList edgeSegments,
                        final Lane column,
                        final EdgeEvent[][] edgeEvents,
                        final Lane[] lanes)
    {
      this.column = column;
      Rectangle2D bb = this.column.bounds;
      Geom.calcUnion(bb, new Rectangle2D(point.x, point.y, 1, 1), bb);

      if (kind == SOURCE_KIND || kind == TARGET_KIND) {
        for (ListCell cell = edgeSegments.firstCell(); cell != null; cell = cell.succ()) {
          final EdgeEvent eventInfo = (EdgeEvent) cell.getInfo();
          // A source or target event closes the open segment that has the same index. Otherwise it
          // opens that segment.
          if (eventInfo.edge == this.edge && eventInfo.index == index) {
            edgeSegments.removeCell(cell);
            column.edges.add(this);
            return;
          }
        }

        edgeSegments.add(this);
      } else // Else it is a bend that ends one segment and begins the next one
      {
        if (kind == BEND_KIND) {
          // The next event is put in the same column now. It may be reassigned when it is
          // processed.
          edgeEvents[this.edge.index()][index + 1].column = column;

          boolean firstFound = false;
          boolean secondFound = false;
          for (ListCell cell = edgeSegments.firstCell(); cell != null; cell = cell.succ()) {
            final EdgeEvent eventInfo = (EdgeEvent) cell.getInfo();
            if (eventInfo.edge == this.edge) {
              if (eventInfo.index == index) {
                // The bend ends segments at this point.
                edgeSegments.removeCell(cell);
                column.edges.add(this);
                firstFound = true;
                if (secondFound) {
                  break;
                }
              }
              if (eventInfo.index == index + 1) {
                // The bend ends a segment and begins the next one to the right at this point.
                edgeSegments.removeCell(cell);
                column.edges.add(eventInfo);
                secondFound = true;
                if (firstFound) {
                  break;
                }
              }
            }
          }

          if (!firstFound) {
            edgeSegments.add(this);
          }
          if (!secondFound) {
            // This opens the next segment, index + 1, which starts at this bend.
            edgeSegments.add(new EdgeEvent(this.edge, point, index + 1, BEND_KIND));
          }
        }
      }
    }

    public String toString()
    {
      return "EdgeEvent{" + "edge=" + edge + ", point=" + point + ", index=" + index + ", type=" + kind + ", x=" + position + '}';
    }
  }

  private static final class Lane
  {
    double x;
    double offsetX;
    double offsetY;
    int index;

    final YList nodes;
    final YList edges;
    final YList segments = new YList();
    final Rectangle2D bounds;
    YList previousEdges;

    public Lane(final double x)
    {
      nodes = new YList();
      edges = new YList();
      // The negative size marks an empty bounding box, so the first union simply takes the other
      // rectangle.
      bounds = new Rectangle2D(0, 0, -1, -1);
      this.x = x;
    }
  }

  private static class BlockEvent extends SweepEvent
  {
    boolean begin;
    double extent;

    protected BlockEvent(final double x, final boolean begin)
    {
      super(x);
      this.begin = begin;
      // The extent starts at the position of the block. For a block begin, it is set to the
      // block's right end once that end is found.
      this.extent = x;
    }

    public double getEnd()
    {
      return extent;
    }

    public void process(final YList nodes,
                        final YList edgeSegments,
                        final Lane column,
                        final EdgeEvent[][] edgeEvents,
                        final Lane[] lanes)
    {
      // Block events only mark the boundaries of blocks.
    }

    public String toString()
    {
      return "BlockEvent{" + "x = " + position + ", begin=" + begin + ", extent=" + extent + '}';
    }
  }

  /**
   * Compares two edge events according to their level value.
   */
  private static final class LevelComparator implements Comparator<Object> {
    public int compare(final Object e1, final Object e2)
    {
      return Comparators.compare(((EdgeEvent) e1).level, ((EdgeEvent) e2).level);
    }
  }

  /**
   * Compares two edge events according to their level value.
   */
  private static final class ColumnLevelComparator implements Comparator<Object> {
    public int compare(final Object e1, final Object e2)
    {
      return Comparators.compare(((EdgeEvent) e1).level, ((EdgeEvent) e2).level);
    }
  }
}

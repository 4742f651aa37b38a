/*
 * Wraps a finished layout that is too wide into several lines stacked top to bottom, after first
 * running the core layout. Node and edge points become events sorted by x. A first sweep groups
 * overlapping nodes into blocks, then splitIntoColumns cuts the event sequence into columns at
 * gaps, using either a fixed width or a width found by bisection toward the target ratio. The
 * per-edge EdgeEvent arrays and the per-node Column array are shared state that each later step
 * reads and extends, so the steps in applyLayout must run in their order. Edges crossing a cut get
 * extra bends and are rerouted around the columns, and every other column can be reflected in both
 * axes; column mode wraps all of this in two orientation changes.
 */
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

/**
 * Helper stage that wraps the layout into several lines.
 *
 * <p>
 * This stage can be used to limit the width of a layout by moving overflowing elements into
 * new lines, either at a fixed line width or such that the result approaches a target aspect ratio.
 * </p>
 * <p>
 * In column mode, the layout is rotated before and after wrapping, so that the lines are stacked
 * as columns next to each other.
 * </p>
 */
public class GraphLayoutLineWrapper extends AbstractLayoutStage
{
  /**
   * Gap between consecutive lines; it is also the clearance between a column's contents and the
   * detour lanes of edges that leave it.
   */
  private double spacing = 10.0;
  /**
   * When true, odd-indexed columns are reflected in x and y, so consecutive lines run in
   * alternating directions.
   */
  private boolean mirrored = true;
  /**
   * Selects splitting at fixedWidth instead of the bisection toward targetRatio.
   */
  private boolean fixedWidthLineBreaksEnabled;
  /**
   * Width divided by height; it is inverted in column mode because the drawing is reoriented
   * before wrapping.
   */
  private double targetRatio = 1.0;
  private double fixedWidth = 500.0;
  private boolean columnModeEnabled;
  /**
   * Distance between parallel detour lanes of edges that cross a column boundary.
   */
  double edgeSpacing = 5.0;

  /**
   * Gets the spacing used to route edge passing through a column that belong to other lines.
   */
  public double getEdgeSpacing() {
    return edgeSpacing;
  }

  /**
   * Sets the spacing used to route edge passing through a column that belong to other lines.
   * {@link IllegalArgumentException Thrown} when the new spacing is negative.
   */
  public void setEdgeSpacing(double edgeSpacing) {
    if (edgeSpacing < 0) {
      throw new IllegalArgumentException("Negative edge spacing: " + edgeSpacing);
    }
    this.edgeSpacing = edgeSpacing;
  }

  /**
   * Returns whether or not to create "columns" of the line-wrapped layout.
   * <p>
   * If <code>true</code>, the individual lines of the layout are arranged in columns next to each
   * other.
   * </p>
   *
   * <p>
   * The default is <code>false</code>.
   * </p>
   */
  public boolean isColumnModeEnabled() {
    return columnModeEnabled;
  }

  /**
   * Sets whether or not to create "columns" of the line-wrapped layout.
   * <p>
   * If <code>true</code>, the individual lines of the layout are arranged in columns next to each
   * other.
   * </p>
   *
   * <p>
   * The default is <code>false</code>.
   * </p>
   */
  public void setColumnModeEnabled(boolean columnModeEnabled) {
    this.columnModeEnabled = columnModeEnabled;
  }

  /**
   * Returns the spacing between the wrapped lines.
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Sets the spacing between the wrapped lines.
   * {@link IllegalArgumentException Thrown} when the new spacing is negative.
   */
  public void setSpacing(double spacing) {
    if (spacing < 0) {
      throw new IllegalArgumentException();
    }
    this.spacing = spacing;
  }

  /**
   * Returns whether or not to mirror layout elements in the generated lines.
   * <p>
   * If this property is set to <code>true</code>, every other line is mirrored so that its edges
   * run in reverse direction (relative to the original layout direction).
   * </p>
   * <p>
   * The default is <code>true</code>.
   * </p>
   */
  public boolean isMirrored() {
    return mirrored;
  }

  /**
   * Sets whether or not to mirror layout elements in the generated lines.
   * <p>
   * If this property is set to <code>true</code>, every other line is mirrored so that its edges
   * run in reverse direction (relative to the original layout direction).
   * </p>
   * <p>
   * The default is <code>true</code>.
   * </p>
   */
  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  /**
   * Returns whether or not to perform line breaks such that the line width roughly corresponds to
   * the {@link #getFixedWidth() fixed width} property.
   * <p>
   * If this property is set to <code>false</code>, the <code>GraphLayoutLineWrapper</code> breaks
   * lines such that the result approaches the {@link #getTargetRatio() target ratio}.
   * </p>
   *
   * <p>
   * The default is <code>false</code>.
   * </p>
   */
  public boolean isFixedWidthLineBreaksEnabled() {
    return fixedWidthLineBreaksEnabled;
  }

  /**
   * Sets whether or not to perform line breaks such that the line width roughly corresponds to the
   * {@link #getFixedWidth() fixed width} property.
   * <p>
   * If this property is set to <code>false</code>, the <code>GraphLayoutLineWrapper</code> breaks
   * lines such that the result approaches the {@link #getTargetRatio() target ratio}.
   * </p>
   *
   * <p>
   * The default is <code>false</code>.
   * </p>
   */
  public void setFixedWidthLineBreaksEnabled(boolean fixedWidthLineBreaksEnabled) {
    this.fixedWidthLineBreaksEnabled = fixedWidthLineBreaksEnabled;
  }

  /**
   * Returns the aspect ratio, i.e. <code>width / height</code>, that the wrapped layout should
   * approach.
   *
   * <p>
   * The default is <code>1.0</code>.
   * </p>
   */
  public double getTargetRatio() {
    return targetRatio;
  }

  /**
   * Sets the aspect ratio, i.e. <code>width / height</code>, that the wrapped layout should
   * approach.
   *
   * <p>
   * The default is <code>1.0</code>.
   * </p>
   * {@link IllegalArgumentException Thrown} when the new targetRatio is &lt;=0.
   */
  public void setTargetRatio(double targetRatio) {
    // The ratio is inverted in column mode and divided by in wrapToTargetRatio, so only positive
    // values are accepted.
    if (targetRatio <=0) {
      throw new IllegalArgumentException();
    }
    this.targetRatio = targetRatio;
  }

  /**
   * Returns the fixed line width that will be used if {@link #isFixedWidthLineBreaksEnabled()
   * fixed width line breaks} is enabled.
   * <p>
   * It roughly corresponds to the maximum line width.
   * </p>
   *
   * <p>
   * The default is <code>500.0</code>.
   * </p>
   */
  public double getFixedWidth() {
    return fixedWidth;
  }

  /**
   * Sets the fixed line width that will be used if {@link #isFixedWidthLineBreaksEnabled() fixed
   * width line breaks} is enabled.
   * <p>
   * It roughly corresponds to the maximum line width.
   * </p>
   *
   * <p>
   * The default is <code>500.0</code>.
   * </p>
   */
  public void setFixedWidth(double fixedWidth) {
    // There is no range check here; splitIntoColumns never uses a column width below 100, so
    // smaller values act like 100.
    this.fixedWidth = fixedWidth;
  }

  /**
   * Runs the core layout, then wraps its result only if fixed-width breaks are on or the bounding
   * box is wider than the target ratio allows, and only if the nodes form at least two separate
   * horizontal blocks.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    // The wrapper works on the coordinates produced here, so this must run before any event is
    // built.
    if (getCoreLayout() != null) {
      getCoreLayout().applyLayout(graph);
    }

    // An empty graph returns before any orientation change is prepared, so there is nothing to
    // complete.
    if (graph == null || graph.nodeCount() <= 0) {
      return;
    }

    double ratio = targetRatio;
    OrientationLayout rl = null;
    OrientationLayout br = null;
    if (columnModeEnabled) {
      rl = new OrientationLayout(LayoutOrientation.BOTTOM_TO_TOP);
      br = new OrientationLayout(LayoutOrientation.LEFT_TO_RIGHT);
      rl.prepareOrientationChange(graph);
      br.prepareOrientationChange(graph);
      // Width and height swap under the orientation change, so a targetRatio of 2, for example,
      // becomes 0.5 here.
      ratio = 1.0/targetRatio;
    }

    Rectangle box = graph.getBoundingBoxInternal();
    // Example: an 800 by 200 box gives 4.0, which is above a ratio of 1.0 and triggers wrapping.
    double aspectRatio = ((double) box.width)/((double) box.height);

    EventComparator cmp = new EventComparator();
    if (fixedWidthLineBreaksEnabled || ratio < aspectRatio) {
      // create the node events
      EdgeEvent[][] edgeEvents = new EdgeEvent[graph.edgeCount()][];
      // Edge slots are indexed by edge index and stay null until addEdgeEvents runs; only node
      // events exist now, so the block sweep sees nodes alone.
      YList events = createEvents(graph, edgeEvents);
      // The sort puts node begins before node ends at equal x, so nodes that merely touch fall
      // into the same block.
      events.sort(cmp);

      // first calc all block extents
      List blockExtents = new ArrayList();
      // Counts the node intervals that are currently open; a block is a maximal x range in which
      // this count stays above zero. Example: nodes spanning 0–50 and 60–100 give two blocks,
      // while 0–50 and 50–100 give one.
      int numOpenBlocks = 0;
      double openBlockStart = ((NodeEvent) events.first()).x;
      BlockEvent currentBlockEvent = null;
      for (ListCell cell = events.firstCell(); cell != null; cell = cell.succ()) {
        NodeEvent ne = (NodeEvent) cell.getInfo();
        if (ne.begin) {
          if (numOpenBlocks == 0) {
            // start a new block
            currentBlockEvent = new BlockEvent(ne.x, true);
            // The block begin is inserted before the current cell, so the loop does not visit it.
            events.insertBefore(currentBlockEvent, cell);
            openBlockStart = ne.x;
          }
          numOpenBlocks++;
        } else {
          numOpenBlocks--;
          if (numOpenBlocks == 0) {
            // The begin event's extent becomes the block end, and its getEndX reports that value,
            // so splitIntoColumns cannot cut inside the block.
            currentBlockEvent.extent = ne.x;
            currentBlockEvent = null;
            // The loop continues from the new end event and steps past it, so it is never cast to
            // NodeEvent.
            cell = events.insertAfter(new BlockEvent(ne.x, false), cell);
            blockExtents.add(new double[]{openBlockStart, ne.x});
          }
        }
      }
      // wrapping is only done if there are at least two separate blocks
      if (blockExtents.size() > 1) {
        // Edge events are added only now, so the block sweep above counted nodes only; the list is
        // sorted again because these events are appended at its end.
        addEdgeEvents(graph, edgeEvents, events);
        events.sort(cmp);

        // Filled by NodeEvent.handleEvent during each split; each entry holds the column of the
        // node's right end.
        Column[] nodeColumns = new Column[graph.nodeCount()];
        Column[] columns;
        if (fixedWidthLineBreaksEnabled) {
          columns = splitIntoColumns(events, edgeEvents, nodeColumns, fixedWidth);
        } else {
          columns = wrapToTargetRatio(events, edgeEvents, nodeColumns, ratio);
        }
        // The remaining steps depend on each other. Endpoints take their node's column; segments
        // spanning several columns get one bend per boundary; crossing y values and lane orders
        // are computed from those bends; offsets use the widened bounds; routes are built from the
        // original node positions; and applyColumnOffsets moves the nodes last.
        assignNodeColumns(graph, nodeColumns, edgeEvents);
        insertCrossingBends(graph, edgeEvents, columns);
        computeCrossingPositions(graph, edgeEvents);
        assignCrossingIndices(columns);
        computeColumnOffsets(columns);
        routeEdgePoints(graph, edgeEvents, columns, nodeColumns);
        applyColumnOffsets(columns, graph);

        // clean up drawings
        RemoveCollinearBendsStage stage = new RemoveCollinearBendsStage();
        stage.applyLayout(graph);
      }
    }
    // The two changes are completed in the reverse order of their preparation; this also runs when
    // no wrapping happened.
    if (columnModeEnabled) {
      br.completeOrientationChange(graph);
      rl.completeOrientationChange(graph);
    }
  }

  /**
   * Bisects the preferred width between 50 and the full event span plus 1000, keeping the width
   * whose ratio has the smallest relative error |r/ratio - 1|. Wider preferred widths are taken to
   * give larger ratios, so a midpoint ratio above the target lowers the upper bound and any other
   * value raises the lower one. The search stops after 20 steps or when the bounds are less than
   * 10 apart.
   */
  private Column[] wrapToTargetRatio(YList events, EdgeEvent[][] edgeEvents, Column[] nodeColumns, double ratio) {
    double minWidth = 50.0;
    Column[] minColumns = splitIntoColumns(events, edgeEvents, nodeColumns, minWidth);
    Rectangle2D minBounds = computeColumnBounds(minColumns);
    double minRatio = minBounds.width/minBounds.height;
    if (ratio < minRatio) {
      // Even the narrowest split is wider than requested, so it is the closest result available.
      return minColumns;
    }

    // The extra 1000 makes this width exceed the whole span, which gives the widest split.
    double maxWidth = ((Event) events.lastCell().getInfo()).x - ((Event) events.firstCell().getInfo()).x + 1000.0;
    Column[] maxColumns = splitIntoColumns(events, edgeEvents, nodeColumns, maxWidth);
    Rectangle2D maxBounds = computeColumnBounds(maxColumns);
    double maxRatio = maxBounds.width/maxBounds.height;
    if (ratio > maxRatio) {
      return maxColumns;
    }

    double width = maxWidth;
    double currentRatio = maxRatio;
    // The search starts from whichever end is closer in relative terms. Example: a target of 1.0
    // with minRatio 0.5 and maxRatio 4.0 gives errors of 0.5 and 3.0, so the minimum width wins.
    if (Math.abs(minRatio/ratio - 1.0) < Math.abs(currentRatio/ratio - 1.0)) {
      width = minWidth;
      currentRatio = minRatio;
    }
    for (int i = 0; i < 20; i++) {
      // Example: bounds of 50 and 1050 give 550; if that ratio is above the target, the next
      // midpoint is 300.
      double mid = maxWidth*.5 + minWidth*.5;
      Column[] midColumns = splitIntoColumns(events, edgeEvents, nodeColumns, mid);
      Rectangle2D midBounds = computeColumnBounds(midColumns);
      double midRatio = midBounds.width/midBounds.height;

      if (Math.abs(midRatio/ratio - 1.0) < Math.abs(currentRatio/ratio - 1.0)) {
        width = mid;
        currentRatio = midRatio;
      }

      if (midRatio > ratio) {
        maxWidth = mid;
      } else {
        minWidth = mid;
      }
      if (maxWidth - minWidth < 10) {
        break;
      }
    }
    // Every call reassigns event columns and nodeColumns, so the split is repeated at the chosen
    // width to make that state match the returned columns.
    return splitIntoColumns(events, edgeEvents, nodeColumns, width);
  }

  /**
   * Measures the drawing a split would produce, so the ratio search can compare candidates without
   * moving any node. It places the columns with computeColumnOffsets, unions their shifted bounds
   * plus the lane room for edges leaving each column, and then resets the offsets.
   */
  private Rectangle2D computeColumnBounds(Column[] columns) {
    computeColumnOffsets(columns);
    // A negative size marks the rectangle as empty, the same convention that Column.bounds starts
    // with.
    Rectangle2D bounds = new Rectangle2D(0, 0, -1, -1);
    Column column = null;
    for (int i = 0; i < columns.length; i++) {
      column = columns[i];
      Rectangle2D columnBounds = (Rectangle2D) column.bounds.clone();
      columnBounds.x = columnBounds.x + column.offsetX;
      columnBounds.y = columnBounds.y + column.offsetY;
      if (column.lineEvents != null && column.lineEvents.size() > 0) {
        // In mirrored mode an odd column's edges leave on its left side, so the lane room is added
        // on the left there and on the right otherwise. Example: 3 line events with edgeSpacing 5
        // and spacing 10 add 25.
        if (mirrored) {
          if ((i & 1) == 1) {
            double extent = edgeSpacing*column.lineEvents.size() + spacing;
            columnBounds.x = columnBounds.x - extent;
            columnBounds.width = columnBounds.width + extent;
          } else {
            columnBounds.width = columnBounds.width + edgeSpacing*column.lineEvents.size() + spacing;
          }
        } else {
          columnBounds.width = columnBounds.width + edgeSpacing*column.lineEvents.size() + spacing;
        }
      }

      // Without mirroring, edges coming from the previous column also need lanes beside this one.
      if (!mirrored && i > 0) {
        Column prevPrevColumn = columns[i - 1];
        if (prevPrevColumn.lineEvents != null && prevPrevColumn.lineEvents.size() > 0) {
          if ((i & 1) == 0) {
            double extent = edgeSpacing*prevPrevColumn.lineEvents.size() + spacing;
            columnBounds.x = columnBounds.x - extent;
            columnBounds.width = columnBounds.width + extent;
          } else {
            columnBounds.width = columnBounds.width + edgeSpacing*prevPrevColumn.lineEvents.size() + spacing;
          }
        }
      }
      Geom.calcUnion(bounds, columnBounds, bounds);
    }
    // Resets the offsets so the later computeColumnOffsets call in applyLayout, whose second pass
    // adds to offsetX, starts from zero on a returned column set.
    for (int i = 0; i < columns.length; i++) {
      column = columns[i];
      column.offsetY = 0;
      column.offsetX = 0;
    }
    return bounds;
  }

  /**
   * Each node yields a begin event at its left x and an end event at its right x.
   */
  private YList createEvents(final LayoutGraph graph, EdgeEvent[][] edgeEvents) {
    YList eventList = new YList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      INodeLayout l = graph.getLayout(n);
      eventList.add(new NodeEvent(n, (double) l.getX(), true));
      eventList.add(new NodeEvent(n, (double) l.getX() + l.getWidth(), false));
    }
    return eventList;
  }

  /**
   * Builds each edge's event array. For n bends, slot 0 is the source with index 0, slot k+1 is
   * bend k with index k, and slot n+1 is the target with index n. An event's index therefore names
   * the segment that ends at it (the source names segment 0), which is how EdgeEvent.handleEvent
   * matches the two ends of a segment. Example: two bends give indices 0, 0, 1, 2 for source, bend
   * 0, bend 1 and target.
   */
  private void addEdgeEvents(final LayoutGraph graph, EdgeEvent[][] edgeEvents, YList eventList) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int numEvents = graph.getLayout(e).pointCount();
      EdgeEvent[] eventArray = new EdgeEvent[numEvents + 2];
      edgeEvents[e.index()] = eventArray;
      int i = 0;
      YPoint sourcePoint = graph.getSourcePointAbs(e);
      EdgeEvent sourceEvent = new EdgeEvent(e, sourcePoint, i, EdgeEvent.SOURCE_TYPE);
      // The array and the event list hold the same objects, so the columns set during the sweep
      // can be read through edgeEvents.
      eventList.add(eventArray[0] = sourceEvent);

      YList path = graph.getPointList(e);
      for (ListCell cell = path.firstCell(); cell != null; cell = cell.succ(), i++) {
        YPoint bendPoint = (YPoint) cell.getInfo();
        EdgeEvent e2 = new EdgeEvent(e, bendPoint, i, EdgeEvent.BEND_TYPE);
        eventArray[i + 1] = e2;
        eventList.add(e2);
      }
      YPoint targetPoint = graph.getTargetPointAbs(e);
      EdgeEvent targetEvent = new EdgeEvent(e, targetPoint, i, EdgeEvent.TARGET_TYPE);
      eventArray[i + 1] = targetEvent;
      eventList.add(targetEvent);
    }
  }

  /**
   * Moves every node of columns 1 and up to its column's place; column 0 keeps its coordinates
   * because its offsets stay zero.
   */
  private void applyColumnOffsets(Column[] columns, final LayoutGraph graph) {
    for (int i = 1; i < columns.length; i++) {
      Column column = columns[i];
      // In mirrored odd columns each node is reflected through the column bounds in both axes and
      // then shifted. Example: bounds spanning x 0–100 and a node at x 10 with width 20 put the
      // node at x 70 plus offsetX.
      if ((i & 1) != 0 && mirrored) {
        // mirror nodes and edges
        for (ListCell cell = column.nodeEvents.firstCell(); cell != null; cell = cell.succ()) {
          Node node = (Node) cell.getInfo();
          INodeLayout l = graph.getLayout(node);
          l.setLocation(column.bounds.x + column.offsetX + (column.bounds.getMaxX() - (l.getX() + l.getWidth())),
                        column.offsetY + column.bounds.y + (column.bounds.y + column.bounds.height - (l.getY() + l.getHeight())));

          // The node is turned half around, so relative port offsets are negated to keep the edge
          // ends at the same spot on the node.
          for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
            YPoint tp = graph.getTargetPointRel(e);
            graph.setTargetPointRel(e, new YPoint(-tp.x, -tp.y));
          }
          for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            YPoint sp = graph.getSourcePointRel(e);
            graph.setSourcePointRel(e, new YPoint(-sp.x, -sp.y));
          }
        }
      } else {
        double dx = column.offsetX;
        double dy = column.offsetY;
        for (ListCell cell = column.nodeEvents.firstCell(); cell != null; cell = cell.succ()) {
          final Node node = (Node) cell.getInfo();
          INodeLayout l = graph.getLayout(node);
          l.setLocation(l.getX() + dx, l.getY() + dy);
        }
      }
    }
  }

  /**
   * Rebuilds each edge's bend list. Each original bend is moved the way its column moves, either
   * shifted or reflected in mirrored odd columns. Whenever consecutive points lie in different
   * columns, the detour points from addRoutePoints are added first. Source and target points are
   * not set here; they follow their nodes through the relative port offsets.
   */
  private void routeEdgePoints(final LayoutGraph graph, EdgeEvent[][] edgeEvents, Column[] columns, Column[] nodeColumns) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Bend k of the point list pairs with events[k + 1] because slot 0 is the source;
      // insertCrossingBends keeps this alignment.
      int i = 1;

      YList path = graph.getPointList(e);
      YList route = new YList();
      EdgeEvent[] events = edgeEvents[e.index()];
      Column currentColumn = events[0].column;
      // This is still the original absolute position, because the nodes move only afterwards, in
      // applyColumnOffsets.
      YPoint currentPoint = graph.getSourcePointAbs(e);
      for (ListCell cell = path.firstCell(); cell != null; cell = cell.succ(), i++) {
        YPoint bendPoint = (YPoint) cell.getInfo();
        EdgeEvent event = events[i];
        Column column = event.column;
        addRoutePoints(column, currentColumn, columns, currentPoint, bendPoint, route, event.orderInColumn);
        currentColumn = column;
        currentPoint = bendPoint;
        if (mirrored) {
          if ((column.index & 1) == 0) {
            route.add(new YPoint(bendPoint.x + column.offsetX, bendPoint.y + column.offsetY));
          } else {
            // Uses the same reflection that applyColumnOffsets applies to nodes, so bends and
            // nodes stay consistent.
            double y = column.offsetY + column.bounds.y + (column.bounds.y + column.bounds.height - bendPoint.y);
            double x = column.bounds.x + column.offsetX + (column.bounds.getMaxX() - bendPoint.x);
            route.add(new YPoint(x, y));
          }
        } else {
          route.add(new YPoint(bendPoint.x + column.offsetX, bendPoint.y + column.offsetY));
        }
      }
      YPoint targetPoint = graph.getTargetPointAbs(e);
      EdgeEvent event = events[events.length - 1];
      Column column = event.column;
      // A detour to the target is needed only if the last bend, or the source, lies in another
      // column.
      if (events[events.length -1].column != currentColumn) {
        addRoutePoints(column, currentColumn, columns, currentPoint, targetPoint, route, event.orderInColumn);
      }
      graph.setPoints(e, route);
    }
  }

  /**
   * Places each column below the previous one, with its left bounds edge aligned to the previous
   * column's, then shifts columns right to leave lanes for edges leaving a column. It also records
   * each column's index.
   */
  private void computeColumnOffsets(Column[] columns) {
    Column prevColumn;
    Column column;

    for (int i = 1; i < columns.length; i++) {
      prevColumn = columns[i - 1];
      column = columns[i];
      column.index = i;
      // Empty columns get no offset in this pass.
      if (column.bounds.width < 0) {
        continue; // empty column
      }
      double dx = prevColumn.offsetX + prevColumn.bounds.x - column.bounds.x;
      double dy;
      if (mirrored) {
        // Example: a previous offset of 0 with bounds spanning y 0–200, this column's bounds
        // starting at y 10, and spacing 10 give a dy of 200, so the column's top lands at 210.
        dy = prevColumn.offsetY + prevColumn.bounds.getMaxY() - column.bounds.y + spacing;
      } else {
        int lineEventsCount = prevColumn.lineEvents.size();
        if (lineEventsCount > 0) {
          // Without mirroring, edges pass below the previous column, so their lanes and a second
          // spacing are added to the gap.
          dy = prevColumn.offsetY + prevColumn.bounds.getMaxY() - column.bounds.y + ((lineEventsCount)*edgeSpacing - edgeSpacing) + spacing*2;
        } else {
          dy = prevColumn.offsetY + prevColumn.bounds.getMaxY() - column.bounds.y + spacing;
        }
      }
      column.offsetX = dx;
      column.offsetY = dy;
    }
    if (!mirrored) {
      for (int i = 1; i < columns.length; i++) {
        prevColumn = columns[i - 1];
        column = columns[i];
        if (prevColumn.lineEvents.size() > 0) {
          // Example: 3 line events with edgeSpacing 5 and spacing 10 shift the column by 20.
          column.offsetX += prevColumn.lineEvents.size()*edgeSpacing - edgeSpacing + spacing;
        }
      }
    } else {
      for (int i = 1; i < columns.length; i++) {
        // In mirrored mode an odd column and the even column after it both take their shift from
        // the odd column's own line events.
        prevColumn = columns[(i & 1) == 1 ? i : i - 1];
        column = columns[i];
        if (prevColumn.lineEvents != null && prevColumn.lineEvents.size() > 0) {
          column.offsetX += prevColumn.lineEvents.size()*edgeSpacing - edgeSpacing + spacing;
        }
      }
    }
  }

  /**
   * Gives each crossing event a lane number within its column. Events are sorted by crossingY and
   * equal y values share a number, so 5, 5, 12 get 0, 0, 1. The crossing y range is then unioned
   * as a zero-width strip into this column's bounds at both its boundary x values, and into the
   * next column's bounds at the shared boundary, so the offsets leave room for it.
   */
  private void assignCrossingIndices(Column[] columns) {
    for (int i = 0; i < columns.length; i++) {
      Column column = columns[i];
      column.crossingEvents.sort(new CrossingComparator());
      int index = -1;
      double maxY = -Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double dy = Double.MAX_VALUE;
      for (ListCell cell = column.crossingEvents.firstCell(); cell != null; cell = cell.succ()) {
        EdgeEvent e = (EdgeEvent) cell.getInfo();
        if (dy != e.crossingY) {
          index++;
          dy = e.crossingY;
        }
        e.orderInColumn = index;
        maxY = Math.max(maxY, e.crossingY);
        minY = Math.min(minY, e.crossingY);
      }
      if (column.crossingEvents.size() > 0) {
        if (i > 0) {
          Column prev = columns[i - 1];
          Geom.calcUnion(column.bounds, new Rectangle2D(prev.position, minY, 0, maxY - minY), column.bounds);
          Geom.calcUnion(column.bounds, new Rectangle2D(column.position, minY, 0, maxY - minY), column.bounds);
        } else {
          Geom.calcUnion(column.bounds, new Rectangle2D(column.position, minY, 0, maxY - minY), column.bounds);
        }
        if (i < columns.length - 1) {
          Column next = columns[i + 1];
          Geom.calcUnion(next.bounds, new Rectangle2D(column.position, minY, 0, maxY - minY), next.bounds);
        }
      }
    }
  }

  /**
   * For each pair of consecutive events of an edge that lie in different columns, computes the y
   * where the segment meets the boundary of the lower-indexed column, and records the later event
   * as a crossing of that column. It runs after insertCrossingBends, so each such pair spans one
   * boundary.
   */
  private void computeCrossingPositions(final LayoutGraph graph, EdgeEvent[][] edgeEvents) {
    // calculate all events that have a crossing property to be sorted later
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeEvent[] events = edgeEvents[e.index()];
      EdgeEvent e0 = events[0];
      for (int i = 1; i < events.length; i++) {
        EdgeEvent e1 = events[i];
        int diff = e1.column.index - e0.column.index;
        if (diff != 0) {
          YPoint p0 = e0.point;
          YPoint p1 = e1.point;
          Column column;
          if (diff > 0) {
            column = e0.column;
          } else {
            column = e1.column;
          }
          e1.crossingY = interpolateAtColumn(p1, p0, column);
          column.crossingEvents.add(e1);
        }
        e0 = e1;
      }
    }
  }

  /**
   * Splits every segment that spans more than one column boundary by inserting a bend at each
   * intermediate boundary, so later steps only see crossings between neighbouring columns.
   * Example: a segment from column 0 to column 3 gets two bends, at the right boundaries of
   * columns 0 and 1, assigned to columns 1 and 2.
   */
  private void insertCrossingBends(final LayoutGraph graph, EdgeEvent[][] edgeEvents, Column[] columns) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeEvent[] events = edgeEvents[e.index()];
      EdgeEvent e0 = events[0];
      for (int i = 1; i < events.length; i++) {
        EdgeEvent e1 = events[i];
        int diff = e1.column.index - e0.column.index;
        if (diff == 0) {
          e0 = events[i];
          continue;
        }
        if (diff > 1) {
          for (int n = diff; n > 1; n--) {
            // The array is rebuilt for each inserted bend, and the point list is updated at i - 1,
            // so bend k still pairs with events[k + 1].
            ArrayList eventList = new ArrayList(Arrays.asList(events));
            Column column = columns[e0.column.index + 1];
            YPoint p0 = e0.point;
            Column endColumn = e0.column;
            double y = interpolateAtColumn(e1.point, p0, endColumn);
            e0 = new EdgeEvent(e, new YPoint(endColumn.position, y), i, EdgeEvent.BEND_TYPE);
            e0.column = column;
            eventList.add(i, e0);
            YList path = graph.getPointList(e);
            path.insert(i - 1, e0.point);
            graph.setPoints(e, path);
            for (int k = i + 1; k < eventList.size(); k++) {
              EdgeEvent eventNth = (EdgeEvent) eventList.get(k);
              eventNth.index = k;
            }
            events = (EdgeEvent[]) eventList.toArray(new EdgeEvent[eventList.size()]);
            edgeEvents[e.index()] = events;

            // Steps past the inserted event so the next bend is inserted after it.
            i++;
          }
        } else if (diff < -1) {
          // Handles segments that run back toward lower columns in the same way; the bend sits at
          // the boundary shared with the lower column.
          for (int n = diff; n < -1; n++) {
            ArrayList eventList = new ArrayList(Arrays.asList(events));
            final Column column = columns[e0.column.index - 1];
            YPoint p0 = e0.point;
            final double y = interpolateAtColumn(e1.point, p0, column);
            e0 = new EdgeEvent(e, new YPoint(column.position, y), i, EdgeEvent.BEND_TYPE);
            e0.column = column;
            eventList.add(i, e0);
            YList path = graph.getPointList(e);
            path.insert(i - 1, e0.point);
            graph.setPoints(e, path);
            for (int k = i + 1; k < eventList.size(); k++) {
              EdgeEvent eventNth = (EdgeEvent) eventList.get(k);
              eventNth.index = k;
            }
            events = (EdgeEvent[]) eventList.toArray(new EdgeEvent[eventList.size()]);
            edgeEvents[e.index()] = events;
            i++;
          }
        }
        // Resumes from the original far event, whose slot has moved by the number of bends
        // inserted.
        e0 = events[i];
      }
    }
  }

  /**
   * Puts each edge's source and target event into the column that NodeEvent recorded for its node,
   * so endpoints share their node's column whatever column the sweep gave them.
   */
  private void assignNodeColumns(final LayoutGraph graph, Column[] nodeColumns, EdgeEvent[][] edgeEvents) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Column column = nodeColumns[n.index()];
      for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
        EdgeEvent[] events = edgeEvents[e.index()];
        EdgeEvent e0 = events[events.length - 1];
        e0.column = column;
      }
      for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        EdgeEvent[] events = edgeEvents[e.index()];
        EdgeEvent e0 = events[0];
        e0.column = column;
      }
    }
  }

  /**
   * Sweeps the sorted events once and cuts them into columns of about preferredWidth. A cut
   * happens only at an event lying strictly right of every end x seen so far, so no node or block
   * is cut. Edge segments may cross a cut; they are kept as the closed column's lineEvents.
   */
  private Column[] splitIntoColumns(YList events, EdgeEvent[][] edgeEvents, Column[] nodeColumns, double preferredWidth) {
    ArrayList resultColumns = new ArrayList();
    YList pendingEdgeEvents = new YList();
    YList currentEdgeEvents = new YList();
    double position = -Double.MAX_VALUE;
    // left is the current column's left x, right is the largest end x seen so far, and position is
    // the x of the previous event.
    double left = ((Event) events.first()).x;
    double right = left;
    double extraSpace = 0;
    Column currentColumn = new Column(Double.MAX_VALUE);
    resultColumns.add(currentColumn);
    for (ListCell cell = events.firstCell(); cell != null; cell = cell.succ()) {
      Event e = (Event) cell.getInfo();
      if (position < e.x && e.x > right) {
        int lineEventsCount = currentEdgeEvents.size();
        // Reserves room for the lanes of segments still open here. Example: 3 open segments with
        // edgeSpacing 5 and spacing 10 reserve 20; with 20 and 15 reserved, a preferred width of
        // 500 leaves 465, and no width drops below 100.
        double extraSpaceCurrent = lineEventsCount > 0 ? lineEventsCount * edgeSpacing - edgeSpacing + spacing : 0;
        double columnWidth = Math.max(preferredWidth - extraSpace - extraSpaceCurrent, 100);
        // The event lies beyond the current column, so columns are closed in fixed steps until it
        // fits; across a wide gap this can create columns that receive no events.
        while (e.x >= left + columnWidth) {
          YList lineEvents = currentEdgeEvents;
          // The closed column keeps the old list object as its lineEvents, while the sweep
          // continues with a new list built from it.
          currentEdgeEvents = new YList(currentEdgeEvents);
          position = Math.max(position, left + columnWidth);
          left = position;
          extraSpace = extraSpaceCurrent;
          columnWidth = Math.max(
              Math.max(preferredWidth - extraSpace - extraSpaceCurrent, 100),
              left - e.getEndX() + 1.0
          );
          currentColumn.lineEvents = lineEvents;
          currentColumn.position = position;
          currentColumn = createColumn(currentColumn, resultColumns, currentEdgeEvents, position);
        }
        // The element starts inside the column but would end past its right edge, so the cut moves
        // to the element's start instead.
        if (e.x > left && e.getEndX() > left + columnWidth) {
          YList lineEvents = currentEdgeEvents;
          currentEdgeEvents = new YList(currentEdgeEvents);
          left = e.x;
          extraSpace = extraSpaceCurrent;
          // only start a new column if the current one is not empty
          if (currentColumn.bounds.height >= 0) {
            columnWidth = Math.max(
                Math.max(preferredWidth - extraSpace - extraSpaceCurrent, 100),
                left - e.getEndX() + 1.0
            );
            currentColumn.lineEvents = lineEvents;
            currentColumn.position = left;
            currentColumn = createColumn(currentColumn, resultColumns, currentEdgeEvents, left);
          }
        }
      }
      right = Math.max(right, e.getEndX());
      position = e.x;
      // The event is handled after any cut, so it joins the new column.
      e.handleEvent(pendingEdgeEvents, currentEdgeEvents, currentColumn, edgeEvents, nodeColumns);
    }
    // The last column is never closed inside the loop, so it ends at the last event's x and keeps
    // null lineEvents.
    currentColumn.position = position;
    return (Column[]) resultColumns.toArray(new Column[resultColumns.size()]);
  }

  /**
   * Appends a new column that starts at position. Each still-open segment is interpolated at the
   * previous column's boundary. The resulting y range is added as a thin strip to the previous
   * column's bounds and becomes the new column's first bounds, which also marks the new column as
   * non-empty.
   */
  private Column createColumn(Column previousColumn, ArrayList resultColumns, YList currentEdgeEvents, double position) {
    Column newColumn = new Column(Double.MAX_VALUE);
    newColumn.index = resultColumns.size();
    resultColumns.add(newColumn);
    if (currentEdgeEvents.size() > 0) {
      double miny = Double.MAX_VALUE;
      double maxy = -Double.MAX_VALUE;
      for (ListCell ec = currentEdgeEvents.firstCell(); ec != null; ec = ec.succ()) {
        EdgeEvent ee = (EdgeEvent) ec.getInfo();
        Edge edge = ee.edge;
        LayoutGraph g = (LayoutGraph) edge.getGraph();
        YList path = g.getPathList(edge);
        YPoint point = ee.point;
        // For a source event the partner point is the next entry in the path list; for other
        // events it is the entry at the event's index.
        YPoint prev = ee.type == EdgeEvent.SOURCE_TYPE ? (YPoint) path.get(1) : (YPoint) path.get(ee.index);
        double y = interpolateAtColumn(point, prev, previousColumn);
        miny = Math.min(miny, y);
        maxy = Math.max(maxy, y);
      }
      Rectangle2D bounds = previousColumn.bounds;
      Geom.calcUnion(bounds, new Rectangle2D(previousColumn.position, miny, 1, maxy - miny), bounds);
      newColumn.bounds.setFrame(position, miny, 1, maxy - miny);
    }
    return newColumn;
  }

  /**
   * Appends the detour points for a segment between two columns. Callers pass the column of the
   * point being reached as sourceColumn and the column of the previous point as targetColumn. The
   * route reaches the point where the segment meets the boundary, then runs along a lane outside
   * the columns, then reaches the matching point in the other column. The lane is offset by
   * extraSpacing - orderInColumn*edgeSpacing. Example: 3 crossing events with edgeSpacing 5 give
   * extraSpacing 10, so order 0 runs 10 beyond the base lane and order 2 runs on it.
   */
  private void addRoutePoints(Column sourceColumn, Column targetColumn, Column[] columns, YPoint sp, YPoint tp, YList route, int orderInColumn) {
    int columnDiff = sourceColumn.index - targetColumn.index;
    if (columnDiff == 0)
      return;
    double currentSpacing = orderInColumn*edgeSpacing;
    // Forward case: the route enters higher-indexed columns.
    if (columnDiff > 0) {
      for (int i = targetColumn.index; i < sourceColumn.index; i++) {
        Column column = columns[i];
        double extraSpacing = column.crossingEvents.size()*edgeSpacing - edgeSpacing;
        double y = interpolateAtColumn(sp, tp, column);
        Column nextColumn = columns[i + 1];
        Rectangle2D bounds = column.bounds;
        // Entering a mirrored odd column from an even one, the lane runs right of both columns,
        // because the odd column's reflected boundary point lies on its right side.
        if (mirrored && (sourceColumn.index & 1) == 1) {
          // mirrored
          route.add(new YPoint(column.position + column.offsetX, y + column.offsetY));
          double spacingOffset = extraSpacing - currentSpacing;
          double v1a = column.bounds.getMaxX() + column.offsetX + spacing;
          double v1b = nextColumn.bounds.getMaxX() + nextColumn.offsetX + spacing;
          double mx = Math.max(v1a, v1b) + spacingOffset;
          route.add(new YPoint(mx, y + column.offsetY));

          double my = nextColumn.offsetY + nextColumn.bounds.y + (nextColumn.bounds.y + nextColumn.bounds.height - y);
          route.add(new YPoint(mx, my));
          route.add(new YPoint(nextColumn.offsetX + nextColumn.bounds.x + (nextColumn.bounds.getMaxX() - column.position), my));
        } else {
          // Without mirroring, the route goes around the right of the column, under it, back along
          // the left of the next column, and up to the crossing y there.
          if (!mirrored) {
            route.add(new YPoint(column.position + column.offsetX, y + column.offsetY));
            double mx = bounds.getMaxX() + column.offsetX + spacing;
            route.add(new YPoint(mx + extraSpacing - currentSpacing, y + column.offsetY));
            double my = column.offsetY + bounds.getMaxY() + spacing + extraSpacing - currentSpacing;
            route.add(new YPoint(mx + extraSpacing - currentSpacing, my));
            double minX = nextColumn.bounds.x + nextColumn.offsetX - spacing;
            route.add(new YPoint(minX - currentSpacing, my));
            route.add(new YPoint(minX - currentSpacing, y + nextColumn.offsetY));
            route.add(new YPoint(column.position + nextColumn.offsetX, y + nextColumn.offsetY));
          } else {
            // Leaving a mirrored odd column for an even one, the reflected crossing point lies on
            // the left, so the lane runs left of both columns.
            double my = bounds.y + column.offsetY + (bounds.y + bounds.height - y);
            route.add(new YPoint(column.bounds.x + column.offsetX + (bounds.getMaxX() - column.position), my));
            double minX = Math.min(column.bounds.x + column.offsetX - spacing, nextColumn.bounds.x + nextColumn.offsetX - spacing);
            route.add(new YPoint(minX - currentSpacing, my));
            double musicboxy = y + nextColumn.offsetY;
            route.add(new YPoint(minX - currentSpacing, musicboxy));
            route.add(new YPoint(column.position + nextColumn.offsetX, musicboxy));
          }
        }
      }
    } else {
      // Backward case: the route returns to lower-indexed columns, running the corresponding
      // detours in the reverse direction.
      for (int i = targetColumn.index; i > sourceColumn.index; i--) {
        Column column = columns[i];
        Column prevColumn = columns[i - 1];
        double extraSpacing = prevColumn.crossingEvents.size()*edgeSpacing - edgeSpacing;
        double y = interpolateAtColumn(tp, sp, prevColumn);
        if (mirrored) {
          Rectangle2D bounds = prevColumn.bounds;
          if ((sourceColumn.index & 1) == 1) {
            double my = prevColumn.offsetY + bounds.y + (bounds.y + bounds.height - y);
            route.add(new YPoint(prevColumn.position + column.offsetX, y + column.offsetY));
            double minX = Math.min(prevColumn.bounds.x + prevColumn.offsetX, column.bounds.x + column.offsetX);
            double mx = minX - spacing - currentSpacing;
            route.add(new YPoint(mx, y + column.offsetY));
            route.add(new YPoint(mx, my));
            route.add(new YPoint(prevColumn.offsetX + prevColumn.bounds.x + (prevColumn.bounds.getMaxX() - prevColumn.position), my));
          } else {
            // non mirrored
            double musicboxy = y + prevColumn.offsetY;
            double my = column.offsetY + column.bounds.y + (column.bounds.y + column.bounds.height - y);
            double v1a = prevColumn.bounds.getMaxX() + prevColumn.offsetX;
            double v1b = column.bounds.getMaxX() + column.offsetX;
            double mx = Math.max(v1a, v1b) + spacing + extraSpacing - currentSpacing;
            route.add(new YPoint(column.offsetX + column.position + column.bounds.getMaxX() - column.position, my));
            route.add(new YPoint(mx, my));
            route.add(new YPoint(mx, musicboxy));
            route.add(new YPoint(prevColumn.position + prevColumn.offsetX, musicboxy));
          }
        } else {
          // not mirrored
          route.add(new YPoint(prevColumn.position + column.offsetX, y + column.offsetY));
          double mx = column.bounds.x + column.offsetX - spacing - currentSpacing;
          route.add(new YPoint(mx, y + column.offsetY));
          double my = prevColumn.offsetY + prevColumn.bounds.getMaxY() + spacing + extraSpacing - currentSpacing;
          route.add(new YPoint(mx, my));
          route.add(new YPoint(prevColumn.bounds.getMaxX() + prevColumn.offsetX + spacing + extraSpacing - currentSpacing, my));
          route.add(new YPoint(prevColumn.bounds.getMaxX() + prevColumn.offsetX + spacing + extraSpacing - currentSpacing, y + prevColumn.offsetY));
          route.add(new YPoint(prevColumn.position + prevColumn.offsetX, y + prevColumn.offsetY));
        }
      }
    }
  }

  /**
   * Approximates the vertical y-coordinate of a given line segment at the given column.
   */
  private double interpolateAtColumn(YPoint p1, YPoint p0, Column column) {
    // A vertical segment has no single crossing point, so the middle of its y range is used.
    if (p1.x == p0.x) {
      return .5*(p0.y + p1.y);
    }
    // Linear interpolation at x = column.position. Example: p0 at (0,0), p1 at (100,50) and a
    // position of 40 give 20.
    return p0.y + (p1.y - p0.y)*(column.position - p0.x)/(p1.x - p0.x);
  }

  /**
   * Marks the start or end of a block of overlapping nodes. When the block closes, a begin event's
   * extent is set to the block's right end. So when splitIntoColumns handles the begin event,
   * right jumps past the whole block and no cut can fall inside it; if the block does not fit, the
   * cut moves to its start.
   */
  private static class BlockEvent extends Event {
    boolean begin;
    double extent;
    protected BlockEvent(double x, boolean begin) {
      super(x);
      this.begin = begin;
      extent = x;
    }

    @Override
    public double getEndX() {
      return extent;
    }

    /**
     * Blocks only steer where cuts fall; they join no column and do not touch the sweep lists.
     */
    @Override
    public void handleEvent(YList pendingEdgeEvents, YList currentEdgeEvents, Column currentColumn, EdgeEvent[][] edgeEvents, Column[] nodeColumns) {

    }

    @Override
    public String toString()
    {
      return "BlockEvent{" + "x = " + x + ", begin=" + begin + ", extent=" + extent + '}';
    }
  }

  /**
   * Base of all sweep events: x is the sort key, getEndX is the farthest x the event reaches, and
   * column is the column the sweep put it in.
   */
  private static abstract class Event {
    double x;
    Column column;

    protected Event(double x) {
      this.x = x;
    }

    public abstract double getEndX();

    public abstract void handleEvent(YList pendingEdgeEvents, YList currentEdgeEvents,
                                     Column currentColumn,
                                     EdgeEvent[][] edgeEvents,
                                     Column[] nodeColumns);
  }

  /**
   * Begin or end event of a node; the node is added to a column when its second event is handled.
   */
  private static class NodeEvent extends Event {
    final Node node;
    boolean begin;

    public NodeEvent(Node node, double x, boolean begin) {
      super(x);
      this.node = node;
      this.begin = begin;
    }

    @Override
    public double getEndX() {
      // A begin event reaches to the node's right edge, which keeps any cut from falling inside
      // the node.
      return begin ? ((LayoutGraph) node.getGraph()).getNodeLayout(node).getWidth() + x : x;
    }

    @Override
    public String toString()
    {
      return "NodeEvent{" + "node=" + node + ", begin=" + begin + ", x=" + x + '}';
    }

    @Override
    public void handleEvent(
        YList pendingEdgeEvents, YList currentEdgeEvents,
        Column column, EdgeEvent[][] edgeEvents, Column[] nodeColumns) {

      // The end event overwrites this, so each node ends up with the column of its right end.
      nodeColumns[node.index()] = column;
      this.column = column;
      // The pending list holds nodes whose first event has been seen, so finding the node here
      // means this is its second event.
      for(ListCell cell = pendingEdgeEvents.firstCell(); cell != null; cell = cell.succ()) {
        Node ee = (Node) cell.getInfo();
        if (ee == node) {
          pendingEdgeEvents.removeCell(cell);
          column.nodeEvents.add(ee);
          this.column = column;
          final LayoutGraph g = (LayoutGraph) ee.getGraph();
          INodeLayout nodeLayout = g.getLayout(ee);
          Geom.calcUnion(column.bounds, new Rectangle2D(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight()), column.bounds);
          return;
        }
      }
      pendingEdgeEvents.add(node);
    }
  }

  /**
   * Orders events by x. At equal x, block begins come first, then edge events, then node events
   * with begins before ends, then block ends. Within one kind, higher edge or node indices come
   * first, and events of one edge are ordered by descending index, then descending type.
   */
  private static class EventComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
      Event e1 = (Event) o1;
      Event e2 = (Event) o2;
      int result = Comparators.compare(e1.x, e2.x);
      if (result != 0) {
        return result;
      }

      if (e1 instanceof NodeEvent) {
        return compareNodeEvents((NodeEvent) e1, e2);
      }
      if (e1 instanceof EdgeEvent) {
        return compareEdgeEvents((EdgeEvent) e1, e2);
      }
      if (e1 instanceof BlockEvent) {
        return compareBlockEvents((BlockEvent) e1, e2);
      }

      throw new IllegalArgumentException("Unknown event type: " + TypeExtensions.getFullName(e1.getClass()));
    }

    private static int compareEdgeEvents(EdgeEvent e1, Event e2) {
      if (e2 instanceof EdgeEvent) {
        EdgeEvent ee2 = (EdgeEvent) e2;
        int cmp = Comparators.compare(ee2.edge.index(), e1.edge.index());
        if (cmp == 0) {
          cmp = Comparators.compare(ee2.index, e1.index);
          if (cmp == 0) {
            return Comparators.compare(ee2.type, e1.type);
          }
          return cmp;
        }
        return cmp;
      }
      if (e2 instanceof BlockEvent) {
        return ((BlockEvent) e2).begin ? 1 : -1;
      }
      return -1;
    }

    private static int compareNodeEvents(NodeEvent e1, Event e2) {
      if (e2 instanceof NodeEvent) {
        NodeEvent ne2 = (NodeEvent) e2;
        if (ne2.begin != e1.begin) {
          return e1.begin ? -1 : 1;
        }
        return Comparators.compare(ne2.node.index(), e1.node.index());
      }
      if (e2 instanceof BlockEvent) {
        return ((BlockEvent) e2).begin ? 1 : -1;
      }
      return 1;
    }

    private static int compareBlockEvents(BlockEvent b1, Event e2) {
      // Block events of the same kind at equal x compare as equal; otherwise begins sort first and
      // ends last.
      if (e2 instanceof BlockEvent && ((BlockEvent) e2).begin == b1.begin) {
        return 0;
      }
      return b1.begin ? -1 : 1;
    }
  }

  /**
   * A source, bend or target point of an edge in the sweep; index and type let handleEvent pair
   * the two ends of each segment, and crossingY and orderInColumn are set for crossings after
   * splitting.
   */
  private static class EdgeEvent extends Event {
    static final byte SOURCE_TYPE = 0;
    static final byte BEND_TYPE = 1;
    static final byte TARGET_TYPE = 2;
    final Edge edge;
    final YPoint point;
    int index;
    final byte type;
    double crossingY;
    int orderInColumn;

    public EdgeEvent(Edge edge, YPoint point, int index, byte type) {
      super(point.x);
      this.edge = edge;
      this.point = point;
      this.index = index;
      this.type = type;
    }

    @Override
    public double getEndX() {
      // A bend reaches only its own x.
      if (type == BEND_TYPE) {
        return x;
      }
      // Endpoints reach to their node's right edge, so a cut placed after them cannot split the
      // node.
      if (type == SOURCE_TYPE) {
        Node source = edge.source();
        INodeLayout nodeLayout = ((LayoutGraph) source.getGraph()).getNodeLayout(source);
        return Math.max(x, nodeLayout.getX() + nodeLayout.getWidth());
      }
      if (type == TARGET_TYPE) {
        Node target = edge.target();
        INodeLayout nodeLayout = ((LayoutGraph) target.getGraph()).getNodeLayout(target);
        return Math.max(x, nodeLayout.getX() + nodeLayout.getWidth());
      }
      return x;
    }

    @Override
    public String toString()
    {
      return "EdgeEvent{" + "edge=" + edge + ", point=" + point + ", index=" + index + ", type=" + type + ", x=" + x + '}';
    }

    /**
     * Adds a 1 by 1 box at the point to the column bounds, then pairs segment ends. An end whose
     * partner (same edge, matching index) is already open closes that segment and records it in
     * the column; otherwise the end stays open in currentEdgeEvents.
     */
    @Override
    public void handleEvent(YList pendingEdgeEvents, YList currentEdgeEvents, Column column, EdgeEvent[][] edgeEvents, Column[] nodeColumns) {
      this.column = column;
      Rectangle2D bounds = this.column.bounds;
      Geom.calcUnion(bounds, new Rectangle2D(point.x, point.y, 1, 1), bounds);
      if (type == SOURCE_TYPE || type == TARGET_TYPE) {
        for (ListCell cell = currentEdgeEvents.firstCell(); cell != null; cell = cell.succ()) {
          EdgeEvent ee = (EdgeEvent) cell.getInfo();
          if (ee.edge == edge && ee.index == index) {
            currentEdgeEvents.removeCell(cell);
            column.edgeEvents.add(this);
            return;
          }
        }
        currentEdgeEvents.add(this);
      } else if (type == BEND_TYPE) {
        // events[index + 1] is this bend's own slot in the edge's array.
        EdgeEvent[] events = edgeEvents[edge.index()];
        events[index + 1].column = column;
        boolean sourceFound = false;
        boolean targetReplaced = false;
        // A bend ends the segment with its own index and starts the segment with index + 1, and it
        // looks for the open partner of each. Example: bend 0 closes segment 0 if the source was
        // already seen, and opens segment 1.
        for (ListCell cell = currentEdgeEvents.firstCell(); cell != null; cell = cell.succ()) {
          EdgeEvent ee = (EdgeEvent) cell.getInfo();
          if (ee.edge == edge) {
            if (ee.index == index) {
              currentEdgeEvents.removeCell(cell);
              column.edgeEvents.add(this);
              sourceFound = true;
              if (targetReplaced) {
                return;
              }
            }
            if (ee.index == index + 1) {
              currentEdgeEvents.removeCell(cell);
              column.edgeEvents.add(ee);
              targetReplaced = true;
              if (sourceFound) {
                return;
              }
            }
          }
        }
        if (!sourceFound) {
          currentEdgeEvents.add(this);
        }
        if (!targetReplaced) {
          // The start of the outgoing segment is represented by a new source-type event at the
          // same point.
          currentEdgeEvents.add(new EdgeEvent(edge, point, index + 1, SOURCE_TYPE));
        }
      }
    }
  }

  /**
   * One line of the wrapped drawing. position is its right boundary x in original coordinates, and
   * bounds covers its contents before offsets (negative size while empty). offsetX and offsetY
   * place the column. nodeEvents holds its nodes, edgeEvents the segments closed inside it,
   * crossingEvents the crossings at its right boundary, and lineEvents the segments still open
   * when it was closed.
   */
  private static final class Column {
    double position;
    double offsetX;
    double offsetY;
    int index;
    final YList nodeEvents = new YList();
    final YList edgeEvents = new YList();
    final YList crossingEvents = new YList();
    final Rectangle2D bounds = new Rectangle2D(0,0,-1,-1);
    YList lineEvents;

    public Column(double position) {
      this.position = position;
    }
  }

  /**
   * Orders crossing events by ascending crossingY for lane numbering.
   */
  private static final class CrossingComparator implements Comparator<Object> {
    public CrossingComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
      EdgeEvent e1 = (EdgeEvent) o1;
      EdgeEvent e2 = (EdgeEvent) o2;
      return Comparators.compare(e1.crossingY, e2.crossingY);
    }
  }
}

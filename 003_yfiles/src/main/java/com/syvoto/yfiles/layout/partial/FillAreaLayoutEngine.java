/*
 * Pulls the nodes that lie outside a target area toward it so the area fills up, then removes
 * every helper structure it added. applyLayout prepares components, node groups, edge labels and
 * hidden or rerouted edges. It builds a grid of helper nodes around the graph and then calls
 * compactAlongDirection repeatedly. Each call tries every remaining direction on its own: it grows
 * a moving node set step by step, shifts that set against the other nodes, rejects trials with
 * overlaps that were not there at the start, and applies only the best-rated trial. The fields
 * nodeInfos and nodeInfoList carry start positions and initial overlaps between calls, while
 * affectedEdges and the two point maps let restoreEdgeLayouts undo what hideEdgesForRouting
 * routed.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements the fill area layout algorithm.
 */
class FillAreaLayoutEngine implements ILayoutAlgorithm {
  /**
   * Source of the area, spacings, directions, orientation, routing edge limit and label flags read
   * throughout.
   */
  private final FillAreaLayout layout;
  /**
   * Per-edge YInsets, created anew in each applyLayout call, handed to the node group helper and
   * read by getEdgeInsets.
   */
  private IEdgeMap edgeInsets;

  FillAreaLayoutEngine(FillAreaLayout layout) {
    this.layout = layout;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    // Holds each node's FillAreaHelper.NodeGroup, as collectNodesToMove casts its values that way;
    // it is passed to createNodeGroups and later serves as the partner map during compaction.
    final INodeMap partnerNodeMap = Maps.createHashedNodeMap();
    edgeInsets = Maps.createHashedEdgeMap();
    // Assign the connected components
    final INodeMap componentMap = Maps.createHashedNodeMap();
    // The strategy is passed as its byte value; the resulting componentMap decides which unrouted
    // edges are hidden and which nodes move together.
    FillAreaHelper.assignComponents(graph, (byte) layout.getComponentAssignmentStrategy().value(), FillAreaLayout.COMPONENT_ID_DPKEY, componentMap);
    // Create the node groups
    final FillAreaHelper.NodeGroup[] nodeGroups = FillAreaHelper.createNodeGroups(graph, partnerNodeMap, edgeInsets, layout.getSpacing());
    // Collect the edge labels
    final boolean edgeLabelConsideration = layout.isEdgeLabelConsiderationEnabled();
    // Labels are collected before any edge is hidden or node moved, and placed again only after
    // edge layouts are restored near the end.
    final FillAreaHelper.EdgeLabelGroup[] edgeLabelGroups = edgeLabelConsideration ? FillAreaHelper.collectEdgeLabels(graph) : null;
    // Edges hidden here and by the component layouts are brought back by unhideAll before edge
    // layouts are restored.
    final LayoutGraphHider hider = new LayoutGraphHider(graph);
    // Hide or route the unrouted edges
    hideEdgesForRouting(graph, hider, componentMap);
    // Create the component layouts
    final FillAreaHelper.ComponentLayout[] componentLayouts = FillAreaHelper.createComponents(graph, edgeLabelGroups, componentMap);
    // Fixed components keep their positions, skipped ones are only applied from componentMap, and
    // all others get a full layout with access to the hider.
    for (int i = 0; i < componentLayouts.length; i++) {
      if (FillAreaHelper.isFixed(componentLayouts[i])) {
        continue;
      }
      if (FillAreaHelper.isSkipped(componentLayouts[i])) {
        componentLayouts[i].applyComponent(componentMap);
      } else {
        componentLayouts[i].layoutComponent(graph, hider, componentMap);
      }
    }
    // Create border grid
    final Node[][] borderGrid = FillAreaHelper.buildGrid(graph, edgeInsets, layout.getSpacing());
    // Collect the nodes of the border grid
    final NodeList gridNodes = FillAreaHelper.collectGridNodes(graph, edgeInsets, borderGrid, layout.getSpacing());
    // Compact nodes along up/down/left/right directions
    final ArrayList directions = layout.getDirections();
    // Starting at true lets the first pass run; each successful pass removes the direction it
    // applied, so the loop ends when a pass finds no acceptable direction or no direction remains.
    boolean moved = true;
    while (moved && !directions.isEmpty()) {
      moved = compactAlongDirection(graph, directions, partnerNodeMap, componentMap);
      // Without repetition at most one direction is applied, even when more remain.
      if (!layout.isRepeating()) {
        break;
      }
    }
    // Remove border trick nodes
    for (INodeCursor removeGridNodesCursor = gridNodes.nodes(); removeGridNodesCursor.ok(); removeGridNodesCursor.next()) {
      // The grid nodes exist only for the compaction and are removed before the grid structures
      // are disposed and hidden edges return.
      graph.removeNode(removeGridNodesCursor.node());
    }
    // Remove border trick edges
    FillAreaHelper.disposeGridNodes(borderGrid, graph);
    FillAreaHelper.disposeGridEdges(borderGrid, graph);
    // Unhiding comes before restoreEdgeLayouts, label placement and node group application, so
    // those steps run on the complete graph.
    hider.unhideAll();
    for (int z = 0; z < componentLayouts.length; z++) {
      componentLayouts[z].resetComponent(null);
    }
    // Restore edge layouts
    restoreEdgeLayouts(graph);
    // Place edge labels
    if (edgeLabelConsideration) {
      // Labels are placed only after all edge layouts are final.
      for (int b = 0; b < edgeLabelGroups.length; b++) {
        edgeLabelGroups[b].placeLabels(graph);
      }
    }
    // Node groups are applied last, once node positions and edge layouts are settled.
    for (int h = 0; h < nodeGroups.length; h++) {
      nodeGroups[h].apply();
    }
    // Remove temporary data providers
    if (nodeInfos != null) {
      // nodeInfos exists only if compactAlongDirection ran, which needs a non-empty direction
      // list.
      graph.disposeNodeMap(nodeInfos);
    }
  }

  /**
   * Tries all remaining directions and applies the best rated one.
   *
   * @param graph           The graph holding the current diagram.
   * @param directions      A list of directions to compact in.
   * @param groupNodes      The mapping from nodes to their node groups.
   * @param componentLayout The mapping from nodes to their components.
   * @return whether a direction was applied
   */
  private boolean compactAlongDirection(final LayoutGraph graph, final ArrayList directions, INodeMap groupNodes, final INodeMap componentLayout) {
    // Records each node's current box and center, which the loop below restores after every trial;
    // the first call also notes the overlaps present from the start so that hasOverlaps ignores
    // them.
    initNodeInfos(graph);
    boolean ret;
    // Best rating found so far
    double overallShift = -Double.MAX_VALUE;
    // Stays null when no direction gives a shift without new overlaps; the method then returns
    // false and leaves directions unchanged.
    Direction bestDirection = null;
    // Created on the first accepted trial and overwritten by each better one; it holds the node
    // centers of the best trial.
    INodeMap oldCenters = null;

    final double gridStep = layout.getGridSpacing();
    // Example: grid spacing 10 and spacing 20 give a minGap of 20, while grid spacing 0 and
    // spacing 3 give 5.
    final double minGap = Math.max(5.0, Math.max(gridStep, layout.getSpacing()));
    // With a minGap of 20 this is 40 when repeating and 100 otherwise; it is how far past the
    // moving border a node may lie and still join the moving set.
    final double maximumSeparationDistance = minGap * (layout.isRepeating() ? 2 : 5);
    // May be null; collectNodesToMove then uses only the area test.
    final IDataProvider fixedNodes = graph.getDataProvider(FillAreaLayout.FIXED_NODE_DPKEY);
    // Handle all allowed directions
    for (int d = 0; d < directions.size(); d++) {
      // Get the current direction
      final Direction direction = (Direction) directions.get(d);
      // Determine the set of nodes to be moved
      final boolean horizontalAxis = Direction.RIGHT.equals(direction);
      // RIGHT and DOWN are the positive cases: the distance is measured from the fixed border to
      // the moving one, and the shift is negative, toward smaller coordinates.
      final boolean positive = horizontalAxis || Direction.DOWN.equals(direction);
      // Get all canditate nodes for the current direction.
      final NodeList initialMoveList = collectNodesToMove(graph, direction, fixedNodes, groupNodes);
      // Find all moving nodes including its partners and its component members
      final NodeList moveList = FillAreaHelper.collectMoveNodes(initialMoveList, graph, direction, null, componentLayout);
      // Nodes that already belong to the moving set
      HashSet traversedNodes = new HashSet(moveList);
      // Move nodes as long as no other node is reached
      double overallDelta = 0;
      // Stops once every node has joined the moving set, because no remaining nodes would be left
      // to form a fixed border.
      while (moveList.size() < graph.nodeCount()) {
        // Create boundary for the set to be moved
        final BorderLine movingBorder = createBorderLine(collectBoundaryItems(graph, moveList, traversedNodes, direction), direction.getMirror());
        // Create boundary from all remaining nodes
        final HashSet countedSet = new HashSet();
        // countedSet receives exactly the nodes in rest, so only edges between two remaining nodes
        // become items of the fixed border.
        final NodeList rest = collectNodesNotIn(graph, traversedNodes, countedSet);
        final List restRefs = collectBoundaryItems(graph, rest, countedSet, direction);
        // Create boundary for all fixed items
        final BorderLine fixedBorder = GroupRef.fromItems(restRefs, direction, true);
        // Determine the current distance
        final double distance = FillAreaHelper.roundToGrid((positive ? fixedBorder.getDistanceTo(movingBorder) : movingBorder.getDistanceTo(fixedBorder))
            - layout.getSpacing(), gridStep);
        // Move only if possible
        if (distance > 0.0) {
          // Worked case for RIGHT: a distance of 40, after subtracting the spacing and rounding to
          // the grid, gives a shift of -40, moving the set 40 units left.
          final double shift = positive ? -distance : distance;
          // Sum up the shifts for this direction
          overallDelta += shift;
          // Move the nodes in the calculated direction
          final double dx = direction.isHorizontal() ? shift : 0;
          // Only the coordinate on the direction's axis changes.
          final double dy = direction.isHorizontal() ? 0 : shift;
          // Shifting the nodes and offsetting movingBorder by the same amount keeps the border in
          // step, so nearness below is measured from the new position.
          FillAreaHelper.shiftNodes(moveList.nodes(), graph, dx, dy);
          // Update the position of the border for the moving nodes
          movingBorder.addValueOffset(shift);
        }
        // Gather nodes that are close to the moving nodes so far
        final NodeList nearNodes = collectNodesBeyondLine(traversedNodes, movingBorder, graph, direction.getMirror(), maximumSeparationDistance);
        // Uses the same mirrored direction that built movingBorder; maximumSeparationDistance
        // decides how far away a node may be and still be pulled along.
        final NodeList nearNodesWithPartners = FillAreaHelper.collectMoveNodes(nearNodes, graph, direction, traversedNodes, componentLayout);
        // New nodes join both the list and the set, so later passes neither collect them again nor
        // treat them as part of the fixed border.
        moveList.addAll(nearNodesWithPartners);
        traversedNodes.addAll(nearNodesWithPartners);
        // Stop when no further nodes were reached
        if (nearNodes.isEmpty()) {
          // When nothing new lies within reach the set cannot grow, so further passes could not
          // change the result.
          break;
        }
      }

      // Check whether the set was moved at all
      if (overallDelta != 0.0) {
        // Shift the whole graph back by the total delta
        if (direction.isHorizontal()) {
          // Shifting every node back by the total puts the first moving set, which includes the
          // fixed nodes, back at its start, while the rest move the other way. Example: for RIGHT
          // with one shift of -40, the moved nodes go left 40 and then everything goes right 40,
          // leaving the rest 40 further right.
          FillAreaHelper.shiftNodes(graph.getNodeCursor(), graph, -overallDelta, 0.0);
        } else {
          FillAreaHelper.shiftNodes(graph.getNodeCursor(), graph, 0.0, -overallDelta);
        }
        // Check for overlaps
        if (!hasOverlaps(graph)) {
          // Rate the result for this direction
          final double totalShift = computeCongestion(graph, direction);
          // Keep the best rated direction
          if (totalShift > overallShift) {
            // Higher ratings win and ties keep the earlier direction; starting the best rating at
            // -Double.MAX_VALUE lets the first overlap-free trial be accepted.
            overallShift = totalShift;
            bestDirection = direction;
            // Save the current center coordinates
            if (oldCenters == null) {
              oldCenters = graph.createNodeMap();
            }
            // Centers are saved, not boxes, to match the setCenter calls that apply them later.
            for (INodeCursor moveNodesCursor = graph.getNodeCursor(); moveNodesCursor.ok(); moveNodesCursor.next()) {
              oldCenters.set(moveNodesCursor.node(), graph.getCenter(moveNodesCursor.node()));
            }
          }
        }
      }
      // Move all nodes back
      for (INodeCursor moveNodesCursor = graph.getNodeCursor(); moveNodesCursor.ok(); moveNodesCursor.next()) {
        // Every trial starts from the positions recorded by initNodeInfos, so each direction is
        // rated independently.
        final LayoutNodeInfo nodeInfo = (LayoutNodeInfo) nodeInfos.get(moveNodesCursor.node());
        graph.setCenter(moveNodesCursor.node(), nodeInfo.getCenterX(), nodeInfo.getCenterY());
      }
    }
    // Move to best direction
    if (bestDirection != null) {
      ret = true;
      // The applied direction is not tried again in later passes.
      directions.remove(bestDirection);
      for (INodeCursor moveNodesCursor = graph.getNodeCursor(); moveNodesCursor.ok(); moveNodesCursor.next()) {
        // Reapplies the best trial's centers, because the loop above reset all nodes to their
        // starting positions.
        graph.setCenter(moveNodesCursor.node(), (YPoint) oldCenters.get(moveNodesCursor.node()));
      }
      graph.disposeNodeMap(oldCenters);
    } else {
      ret = false;
    }
    // Return whether any node was moved
    return ret;
  }

  /**
   * Refreshes each stored box from the current layout and reports whether two node boxes intersect
   * that did not already overlap at the first initNodeInfos call; it needs nodeInfoList, so it is
   * valid only after initNodeInfos.
   */
  private boolean hasOverlaps(LayoutGraph graph) {
    for (Iterator npi = nodeInfoList.iterator(); npi.hasNext(); ) {
      final LayoutNodeInfo nodeInfo = (LayoutNodeInfo) npi.next();
      nodeInfo.setBoundingBox(graph.getBoundingBox(nodeInfo.getNode()));
    }
    // In firstOnly mode the collector only sets a flag and never records neighbors.
    final OverlapCollector overlapCollector = new OverlapCollector(true);
    IntersectionAlgorithm.intersect(nodeInfoList, overlapCollector);
    return overlapCollector.overlapFound;
  }

  /**
   * Node-to-LayoutNodeInfo map, created on the first initNodeInfos call, reused by later calls and
   * disposed at the end of applyLayout.
   */
  private INodeMap nodeInfos;
  /**
   * The same infos as a list, which is the form IntersectionAlgorithm.intersect receives here.
   */
  private YList nodeInfoList;

  /**
   * The first call builds one info per node; later calls reuse the infos and only refresh the box
   * and center.
   */
  private void initNodeInfos(LayoutGraph graph) {
    boolean init = false;
    if (nodeInfos == null) {
      nodeInfos = graph.createNodeMap();
      nodeInfoList = new YList();
      init = true;
    }
    for (INodeCursor nci = graph.getNodeCursor(); nci.ok(); nci.next()) {
      final Node node = nci.node();
      LayoutNodeInfo nodeInfo;
      if (init) {
        nodeInfo = new LayoutNodeInfo(node);
        nodeInfos.set(node, nodeInfo);
        nodeInfoList.add(nodeInfo);
      } else {
        nodeInfo = (LayoutNodeInfo) nodeInfos.get(node);
      }
      final YRectangle box = graph.getBoundingBox(node);
      nodeInfo.setBoundingBox(box);
      // The center is the box corner plus half the extent; for example, x 10 and width 30 give a
      // centerX of 25.
      nodeInfo.setCenterX(box.getX() + box.getWidth() * 0.5);
      nodeInfo.setCenterY(box.getY() + box.getHeight() * 0.5);
    }
    // Runs only on the first call, so overlaps that appear in later calls are never recorded as
    // neighbors.
    if (init) {
      // Record the overlaps that exist from the start
      IntersectionAlgorithm.intersect(nodeInfoList, new OverlapCollector(false));
    }
  }

  /**
   * Adapts a node to IPlaneObject for the intersection test, carrying the box last stored, the
   * start center used to reset trials, and the nodes it overlapped initially.
   */
  private static final class LayoutNodeInfo implements IPlaneObject {
    private Node node;
    private HashSet neighbors;
    private double centerX;
    private double centerY;
    /**
     * Returned by getBoundingBox, so the intersection test sees what setBoundingBox last stored,
     * not the live layout.
     */
    private YRectangle storedBox;

    LayoutNodeInfo(Node n) {
      this.node = n;
    }

    final Node getNode() {
      return node;
    }

    final double getCenterX() {
      return centerX;
    }

    final void setCenterX(double centerX) {
      this.centerX = centerX;
    }

    final double getCenterY() {
      return centerY;
    }

    final void setCenterY(double centerY) {
      this.centerY = centerY;
    }

    final YRectangle getStoredBox() {
      return storedBox;
    }

    final void setBoundingBox(YRectangle box) {
      this.storedBox = box;
    }

    /**
     * Records the relation on both sides and creates each set on first use, so isNeighbor gives
     * the same answer in either order.
     */
    final void addNeighbor(LayoutNodeInfo other) {
      if (neighbors == null) {
        neighbors = new HashSet();
      }
      neighbors.add(other.node);
      if (other.neighbors == null) {
        other.neighbors = new HashSet();
      }
      other.neighbors.add(node);
    }

    /**
     * False when no neighbor was ever recorded.
     */
    final boolean isNeighbor(LayoutNodeInfo other) {
      return neighbors != null && neighbors.contains(other.node);
    }

    @Override
    public final YRectangle getBoundingBox() {
      return getStoredBox();
    }
  }

  /**
   * Handles the pairs reported by IntersectionAlgorithm in one of two modes fixed at construction:
   * recording neighbors, or detecting a first overlap between nodes that are not neighbors.
   */
  private static class OverlapCollector implements IntersectionAlgorithm.IIntersectionHandler {
    /**
     * Read directly by hasOverlaps after intersect returns.
     */
    boolean overlapFound;
    private boolean firstOnly;

    OverlapCollector(boolean firstOnly) {
      this.firstOnly = firstOnly;
    }

    @Override
    public void checkIntersection(Object item1, Object item2) {
      final LayoutNodeInfo info1 = (LayoutNodeInfo) item1;
      final LayoutNodeInfo info2 = (LayoutNodeInfo) item2;
      if (firstOnly) {
        // Once set, the flag stays true; pairs of initial neighbors never set it.
        if (overlapFound || info1.isNeighbor(info2)) {
          return;
        }
        overlapFound = true;
        return;
      }
      // Recording mode never sets overlapFound.
      info1.addNeighbor(info2);
    }
  }

  /**
   * Rates the current layout by the nodes and edges that intersect the filled area.
   * Directions along the layout orientation count half.
   */
  private double computeCongestion(LayoutGraph graph, Direction direction) {
    // Higher values mean a fuller area, and compactAlongDirection keeps the direction with the
    // highest value.
    double crowd = 0.0d;
    final YRectangle filledArea = layout.getArea();
    for (INodeCursor nci = graph.getNodeCursor(); nci.ok(); nci.next()) {
      YRectangle nodeBox = FillAreaHelper.nodeBounds(nci.node(), graph, layout.isNodeLabelConsiderationEnabled());
      // Each node wider than MIN_WIDTH whose bounds (with labels when enabled) intersect the area
      // adds the node count; for example, 10 nodes with 3 in the area and 4 edges crossing it give
      // 3 × 10 + 4 = 34.
      if (nodeBox.width > FillAreaHelper.MIN_WIDTH && YRectangle.intersects(filledArea, nodeBox)) {
        crowd += graph.nodeCount();
      }
    }
    for (IEdgeCursor eci = graph.getEdgeCursor(); eci.ok(); eci.next()) {
      final Edge edge = eci.edge();
      final LineSegment eseg = new LineSegment(graph.getSourcePointAbs(edge), graph.getTargetPointAbs(edge));
      // Only the straight line between source and target is tested, through its bounding box;
      // bends are ignored.
      if (YRectangle.intersects(eseg.getBoundingBox(), filledArea)) {
        ++crowd;
      }
    }
    final int orientation = layout.getOrientationValue();
    // Horizontal directions are halved for left-to-right or right-to-left orientation and vertical
    // ones for top-to-bottom or bottom-to-top, so compacting along the orientation axis rates at
    // half; the example value of 34 becomes 17.
    if (direction.isHorizontal() && (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() || orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value())) {
      crowd *= 0.5;
    }
    if (direction.isVertical()) {
      if (orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
        crowd *= 0.5;
      } else if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
        crowd *= 0.5;
      }
    }
    return crowd;
  }

  /**
   * Returns the nodes outside travelledNodes in graph order and adds each of them to the passed
   * set, which the caller then uses as the target set for edge items.
   */
  private static NodeList collectNodesNotIn(LayoutGraph graph, Set travelledNodes, Set list) {
    NodeList ret = new NodeList();
    for (INodeCursor nci = graph.getNodeCursor(); nci.ok(); nci.next()) {
      Node node = nci.node();
      if (!travelledNodes.contains(node)) {
        ret.add(node);
        list.add(node);
      }
    }
    return ret;
  }

  /**
   * Collects the fixed nodes and the nodes that lie outside the area in the given direction.
   */
  private NodeList collectNodesToMove(LayoutGraph graph, Direction direction, IDataProvider fixedNodes, INodeMap partnerNodeMap) {
    YRectangle area = layout.getArea();
    NodeList result = new NodeList();
    // Iterate over all nodes
    OUTER:
    for (INodeCursor nci = graph.getNodeCursor(); nci.ok(); nci.next()) {
      final Node node = nci.node();
      // If the supplied data provider is valid and the node is marked as fixed handle it as fixed node and skip the rest
      if ((fixedNodes != null) && fixedNodes.getBool(node)) {
        result.add(node);
        continue OUTER;
      }
      // Find out whether this node is part of a node group
      FillAreaHelper.NodeGroup nodeGroup = (FillAreaHelper.NodeGroup) partnerNodeMap.get(node);
      // A node also counts as fixed when the node of its group is marked fixed.
      if ((nodeGroup != null) && (fixedNodes != null) && fixedNodes.getBool(nodeGroup.getNode())) {
        result.add(node);
        continue OUTER;
      }
      // Bounds include node labels when label consideration is enabled.
      YRectangle bounds = FillAreaHelper.nodeBounds(node, graph, layout.isNodeLabelConsiderationEnabled());
      // Take all nodes that lie beyond the limiting rectangle
      if (Direction.RIGHT.equals(direction) && bounds.getX() > area.getX() + area.getWidth()) {
        // The comparisons are strict, so a node touching the area edge is not taken: for an area
        // ending at x 500, a node at x 510 is taken and one at x 500 is not.
        result.add(node);
      } else if (Direction.LEFT.equals(direction) && (bounds.getX() + bounds.getWidth()) < area.getX()) {
        result.add(node);
      } else if (Direction.DOWN.equals(direction) && bounds.getY() > area.getY() + area.getHeight()) {
        result.add(node);
      } else if (Direction.UP.equals(direction) && (bounds.getY() + bounds.getHeight()) < area.getY()) {
        result.add(node);
      }
    }
    return result;
  }

  /**
   * Collects the boundary items of the given nodes and of their edges into the given set.
   */
  private List collectBoundaryItems(LayoutGraph graph, NodeList nodes, Set locks, Direction direction) {
    final boolean labelAware = layout.isNodeLabelConsiderationEnabled();
    List ret = new ArrayList(nodes.size());
    for (INodeCursor nci = nodes.nodes(); nci.ok(); nci.next()) {
      YRectangle box = FillAreaHelper.nodeBounds(nci.node(), graph, labelAware);
      // Every listed node becomes a rectangle item, whatever the locks set holds.
      ret.add(GroupRef.ItemFactory.ofRectangle(box));
    }

    // Edges from the given nodes into the given set
    for (IEdgeCursor eci = getOutEdgesInto(nodes, locks).edges(); eci.ok(); eci.next()) {
      // Only out-edges of listed nodes whose targets are in locks count; in compactAlongDirection
      // this means an edge between the moving set and the rest belongs to neither border.
      Edge edge = eci.edge();
      YInsets insets = getEdgeInsets(edge);
      YPoint sp = graph.getSourcePointAbs(edge);
      YPoint tp = graph.getTargetPointAbs(edge);
      // Edges with insets are added as rectangles
      if (insets != null) {
        // The rectangle comes from edgeBounds, which receives both endpoints, the insets and the
        // direction.
        YRectangle box = FillAreaHelper.edgeBounds(sp, tp, getEdgeInsets(edge), direction);
        ret.add(GroupRef.ItemFactory.ofRectangle(box));
      } else {
        ret.add(GroupRef.ItemFactory.ofSegment(sp, tp));
      }
    }
    return ret;
  }

  /**
   * Falls back to FillAreaHelper.DEFAULT_INSETS when edgeInsets is null or has no entry for the
   * edge.
   */
  private YInsets getEdgeInsets(Edge edge) {
    final YInsets insets = edgeInsets == null ? null : (YInsets) edgeInsets.get(edge);
    return insets == null ? FillAreaHelper.DEFAULT_INSETS : insets;
  }

  /**
   * Collects, node by node, the out-edges whose target is in targets; in-edges are never
   * inspected.
   */
  private static EdgeList getOutEdgesInto(NodeList nodes, Set targets) {
    EdgeList result = new EdgeList();
    INodeCursor nc = nodes.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      for (IEdgeCursor outEdges = node.getOutEdgeCursor(null); outEdges.ok(); outEdges.next()) {
        Edge outEdge = outEdges.edge();
        if (targets.contains(outEdge.target())) {
          result.add(outEdge);
        }
      }
      nc.next();
    }
    return result;
  }

  /**
   * Gathers all nodes that are not yet traversed and lie close to the given border line; nearby edges are handled as well.
   */
  private NodeList collectNodesBeyondLine(Set travelledNodes, BorderLine line, LayoutGraph graph, Direction direction, double separatorDistance) {
    // Spacing that widens the examined range
    final double localDistance = layout.getSpacing();
    NodeList result = new NodeList();
    // Keeps a node from entering result twice and is also handed to addEdgeToList.
    Set resultSet = new HashSet();
    // Investigate all nodes
    NODE:
    for (INodeCursor nci = graph.getNodeCursor(); nci.ok(); nci.next()) {
      final Node node = nci.node();
      // Make sure that only very new nodes are considered
      if (travelledNodes.contains(node) || resultSet.contains(node)) {
        continue NODE;
      }
      boolean labelAware = layout.isNodeLabelConsiderationEnabled();
      final YRectangle nodeBox = FillAreaHelper.nodeBounds(node, graph, labelAware);
      // Gather all nodes that are close enough to the given boundary line
      final double maxX = nodeBox.getX() + nodeBox.getWidth();
      final double maxY = nodeBox.getY() + nodeBox.getHeight();
      if (Direction.RIGHT.equals(direction)) {
        // For RIGHT, the border's largest value over the node's span, widened by the spacing on
        // both sides, is compared with the node's left edge. Example: with a border maximum of 300
        // and a separator of 40, a node at x 330 is taken (330 < 340) and a node at x 345 is not.
        double positionMin = line.getMaxValue(nodeBox.getY() - localDistance, maxY + localDistance);
        if (nodeBox.getX() < positionMin + separatorDistance && resultSet.add(node)) {
          result.add(node);
        }
      } else if (Direction.LEFT.equals(direction)) {
        // LEFT mirrors the RIGHT test: the border's smallest value minus the separator is compared
        // with the node's right edge.
        double positionMax = line.getMinValue(nodeBox.getY() - localDistance, maxY + localDistance);
        if (maxX > positionMax - separatorDistance && resultSet.add(node)) {
          result.add(node);
        }
      } else if (Direction.DOWN.equals(direction)) {
        // DOWN applies the RIGHT test on the vertical axis, using the node's top edge and its
        // widened horizontal span.
        double positionMin = line.getMaxValue(nodeBox.getX() - localDistance, maxX + localDistance);
        if (nodeBox.getY() < positionMin + separatorDistance && resultSet.add(node)) {
          result.add(node);
        }
      } else if (Direction.UP.equals(direction)) {
        // UP applies the LEFT test on the vertical axis, using the node's bottom edge.
        double positionMax = line.getMinValue(nodeBox.getX() - localDistance, maxX + localDistance);
        if (maxY > positionMax - separatorDistance && resultSet.add(node)) {
          result.add(node);
        }
      }
    }
    for (IEdgeCursor eci = graph.getEdgeCursor(); eci.ok(); eci.next()) {
      Edge edge = eci.edge();
      // Only edges whose two ends are both outside the traversed set are tested.
      if (travelledNodes.contains(edge.source())) {
        continue;
      }
      if (travelledNodes.contains(edge.target())) {
        continue;
      }
      // Edge boxes are built with the mirror of the direction used for the node tests.
      YRectangle edgeBox = FillAreaHelper.edgeBounds(graph.getSourcePointAbs(edge), graph.getTargetPointAbs(edge), getEdgeInsets(edge), direction.getMirror());
      final double maxX = edgeBox.getX() + edgeBox.getWidth();
      final double maxY = edgeBox.getY() + edgeBox.getHeight();
      if (Direction.RIGHT.equals(direction)) {
        double positionMin = line.getMaxValue(edgeBox.getY() - localDistance, maxY + localDistance);
        if (edgeBox.getX() < positionMin + separatorDistance) {
          // Matching edges are handed to FillAreaHelper.addEdgeToList together with result and
          // resultSet instead of being added directly.
          FillAreaHelper.addEdgeToList(edge, result, resultSet);
        }
      } else if (Direction.LEFT.equals(direction)) {
        double positionMax = line.getMinValue(edgeBox.getY() - localDistance, maxY + localDistance);
        if (maxX > positionMax - separatorDistance) {
          FillAreaHelper.addEdgeToList(edge, result, resultSet);
        }
      } else if (Direction.DOWN.equals(direction)) {
        double positionMin = line.getMaxValue(edgeBox.getX() - localDistance, maxX + localDistance);

        if (edgeBox.getY() < positionMin + separatorDistance) {
          FillAreaHelper.addEdgeToList(edge, result, resultSet);
        }
      } else if (Direction.UP.equals(direction)) {
        double positionMax = line.getMinValue(edgeBox.getX() - localDistance, maxX + localDistance);
        if (maxY > positionMax - separatorDistance) {
          FillAreaHelper.addEdgeToList(edge, result, resultSet);
        }
      }
    }
    return result;
  }

  /**
   * With no items the border is one value spanning the whole perpendicular range, at the area's
   * left x for RIGHT, right x for LEFT, top y for DOWN and bottom y for UP, and any other
   * direction throws IllegalArgumentException; otherwise GroupRef.fromItems builds it with false
   * as its flag, where the fixed border passes true.
   */
  private BorderLine createBorderLine(List items, Direction direction) {
    if (items.isEmpty()) {
      final YRectangle fa = this.layout.getArea();
      final double pos;
      if (Direction.RIGHT.equals(direction)) {
        pos = fa.getX();
      } else if (Direction.LEFT.equals(direction)) {
        pos = fa.getX() + fa.getWidth();
      } else if (Direction.DOWN.equals(direction)) {
        pos = fa.getY();
      } else if (Direction.UP.equals(direction)) {
        pos = fa.getY() + fa.getHeight();
      } else {
        throw new IllegalArgumentException();
      }
      return new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, pos);
    } else {
      return GroupRef.fromItems(items, direction, false);
    }
  }

  /**
   * Handles straight, unrouted edges that are not self-loops: with a limit of 200 or less all of
   * them are hidden; above that only those inside one component are hidden, and the rest are
   * routed together.
   */
  private void hideEdgesForRouting(LayoutGraph graph, LayoutGraphHider hider, INodeMap componentMap) {
    final long edgeLimit = layout.getRoutingEdgeLimit();
    final boolean hideUnroutedEdges = edgeLimit <= 200;
    // Iterates over a copied edge list, so hiding edges does not disturb the cursor.
    IEdgeCursor edges = new EdgeList(graph.getEdgeCursor()).edges();
    for (; ; ) {
      if (!edges.ok()) {
        break;
      }
      Edge edge = edges.edge();
      // Self-loops are neither hidden nor routed.
      if (!edge.isSelfLoop()) {
        IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
        if (isUnroutedEdge(graph, edge, edgeLayout)) {
          if (hideUnroutedEdges || hasSameGroup(edge, componentMap)) {
            // hide unrouted edges
            hider.hide(edge);
          } else {
            // The set and both point maps are created together on first need, so a non-null
            // affectedEdges means the maps exist.
            if (affectedEdges == null) {
              affectedEdges = new HashSet();
              sourcePoints = graph.createEdgeMap();
              targetPoints = graph.createEdgeMap();
            }
            affectedEdges.add(edge);
            // The edge layout's source and target points are saved so restoreEdgeLayouts can put
            // them back after routing and compaction.
            sourcePoints.set(edge, edgeLayout.getSourcePoint());
            targetPoints.set(edge, edgeLayout.getTargetPoint());
          }
        }
      }
      edges.next();
    }
    // Routing runs once for all collected edges, not once per edge.
    if ((affectedEdges != null) && !affectedEdges.isEmpty()) {
      // route the affected edges in one fell swoop
      routeAffectedEdges(graph);
    }
  }

  /**
   * True only when both ends map to the same non-null component object, compared by identity;
   * nodes without a component never match.
   */
  private boolean hasSameGroup(Edge edge, INodeMap componentMap) {
    final Object o1 = componentMap.get(edge.source());
    final Object o2 = componentMap.get(edge.target());
    return o1 != null && o1 == o2;
  }

  /**
   * Marks for the router exactly the edges in affectedEdges, reading the engine's field at query
   * time.
   */
  private static final class AffectedEdgeProvider extends DataProviderAdapter {
    private final FillAreaLayoutEngine outer;

    public AffectedEdgeProvider(FillAreaLayoutEngine outer) {
      this.outer = outer;
    }

    @Override
    public boolean getBool(Object dataHolder) {
      return outer.affectedEdges.contains(dataHolder);
    }
  }

  /**
   * An edge counts as unrouted when it has no bends and its absolute source and target points
   * differ.
   */
  private boolean isUnroutedEdge(LayoutGraph graph, Edge edge, IEdgeLayout edgeLayout) {
    return edgeLayout.pointCount() == 0 && !PointUtil.isSamePoint(graph.getSourcePointAbs(edge), graph.getTargetPointAbs(edge));
  }

  /**
   * Edges routed by routeAffectedEdges; null until the first one is recorded, and reset to null by
   * restoreEdgeLayouts.
   */
  private HashSet affectedEdges;
  /**
   * Each affected edge's layout source point, saved before routing.
   */
  private IEdgeMap sourcePoints;
  private IEdgeMap targetPoints;

  /**
   * Sets up an EdgeRouter with no core algorithm, a maximum duration of 0, and zero minimum
   * distances and penalties, limits it to the marked edges, and runs it on the graph.
   */
  private void routeAffectedEdges(LayoutGraph graph) {
    final EdgeRouter er = new EdgeRouter((ILayoutAlgorithm) null);
    er.setMaximumDuration(0);
    er.setMinimumNodeToEdgeDistance(0d);
    er.setReroutingEnabled(false);
    er.getDefaultEdgeLayoutDescriptor().setMinimumNodeCornerDistance(0d);
    er.getDefaultEdgeLayoutDescriptor().setMinimumFirstSegmentLength(0d);
    er.getDefaultEdgeLayoutDescriptor().setMinimumLastSegmentLength(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setEdgeCrossingPenalty(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setAdjacentEdgeCrossingPenalty(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setSelfCrossingPenalty(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setPartitionGridCellReentrancePenalty(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setMinimumNodeToEdgeDistancePenalty(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setMinimumGroupNodeToEdgeDistancePenalty(0d);
    er.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setPortViolationPenalty(0d);
    er.setScope(Scope.ROUTE_AFFECTED_EDGES);
    // A fresh Object key cannot collide with any provider already on the graph; it is removed
    // right after routing.
    er.setAffectedEdgesDpKey(new Object());
    graph.addDataProvider(er.getAffectedEdgesDpKey(), new AffectedEdgeProvider(this));
    er.applyLayout(graph);
    graph.removeDataProvider(er.getAffectedEdgesDpKey());
  }

  /**
   * Undoes the routing by clearing each affected edge's bends and resetting its saved source and
   * target points, then disposes the maps and clears affectedEdges so a second call does nothing.
   */
  private void restoreEdgeLayouts(LayoutGraph graph) {
    if (affectedEdges != null) {
      for (Iterator edges = affectedEdges.iterator(); edges.hasNext(); ) {
        final Edge edge = (Edge) edges.next();
        IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
        edgeLayout.clearPoints();
        edgeLayout.setSourcePoint((YPoint) sourcePoints.get(edge));
        edgeLayout.setTargetPoint((YPoint) targetPoints.get(edge));
      }
      graph.disposeEdgeMap(sourcePoints);
      graph.disposeEdgeMap(targetPoints);
      affectedEdges = null;
    }
  }
}

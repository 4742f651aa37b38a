package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Places edge labels by assigning them to the nodes of subdivided edges.
 * 
 */
class EdgeLabelPlacer implements SubdivisionListener
{
  public static final NodeDpKey<LabelLayoutData> labelDataKey = new NodeDpKey<LabelLayoutData>(LabelLayoutData.class, EdgeLabelPlacer.class, "LabelManager", "EdgeLabelRefDpKey");

  private static final double labelMargin = 5.0f;

  private static final int CATEGORY_SOURCE = 0;
  private static final int CATEGORY_CENTER = 1;
  private static final int CATEGORY_TARGET = 2;
  private static final int CATEGORY_OTHER = 3;
  private static final int CATEGORY_NONE = 4;

  /**
   * A shape of the input graph.
   */
  protected QuasiOrthogonalShape shape;

  /**
   * Planarity information.
   * Used to identify inserted edges.
   */
  protected PlanarInformation planarInfo;

  /**
   * The graph whose edge labels have to be placed.
   */
  protected LayoutGraph graph;

  /**
   * A map from edges to list of edge labels.
   */
  protected IEdgeMap edgeLabelLists;

  /**
   * A map from nodes to the label data they represent.
   */
  protected INodeMap nodeLabelData;

  /**
   * Model for placing edge label positions along an edge.
   */
  protected IEdgeLabelLayoutModel labelModel;

  /**
   * A map from edges to space requirements for various segments.
   */
  protected IEdgeMap edgeLayoutDescriptors;

  /**
   * Flag indicating whether the label manager is operating in
   * subdivision mode.
   */
  protected boolean subdividing = false;

  /**
   * Spacing unit to which the segment lengths reserved for labels are rounded.
   */
  protected int labelSpacing;

  /**
   * Support for replacing ambiguous label placements.
   */
  protected EdgeLabelOrientationSupport orientationSupport;

  /**
   * A list of all label layout data objects that are processed.
   */
  protected List<Object> allLabels = new ArrayList<Object>();

  /**
   * Flag to indicate if ambiguous label replacements have already been done.
   */
  private boolean ambiguousReplaced;

  /**
   * Map storing the combined list of labels for merged edges
   */
  private IEdgeMap mergedLabels;

  /**
   * Map to store computed label positions
   */
  private Map<Object,Object> labelPositions;

  /**
   * Returns true when either end node has an entry in the halo data. With no halo provider it is
   * always false.
   */
  private static boolean hasLabelData(Edge edge, IDataProvider nodeHaloData) {
    if (nodeHaloData == null) {
      return false;
    } else {
      return nodeHaloData.get(edge.source()) != null || nodeHaloData.get(edge.target()) != null;
    }
  }

  /**
   * Gets the label position map computed during label placement
   */
  public Map<Object, Object> getLabelPositions() {
    return labelPositions;
  }

  /**
   * Sets a map to hold the computed label positions
   */
  public void setLabelPositions(Map<Object, Object> value) {
    labelPositions = value;
  }

  /**
   * Initializes this placer for the graph of the given planar information.
   * @param planarInfo the planar information whose graph is processed
   * @param edgeLabels provides the label layout data array for each edge
   * @param labelSpace spacing unit for the label segments
   */
  public void install(PlanarInformation planarInfo, IDataProvider edgeLabels, int labelSpace) {
    this.planarInfo = planarInfo;
    this.labelSpacing = labelSpace;
    graph = (LayoutGraph) planarInfo.getGraph();

    edgeLabelLists = Maps.createHashedEdgeMap();
    nodeLabelData = graph.createNodeMap();
    labelModel = null;
    // This map is recreated on every install, because dispose sets it to null.
    labelFlagMap = Maps.createHashedDataMap();

    graph.addDataProvider(labelDataKey, nodeLabelData);

    mergedLabels = Maps.createHashedEdgeMap();

    orientationSupport = createOrientationSupport();
    // Ambiguous descriptors are replaced before the labels are read, so the comparator and the
    // categories see non-ambiguous placements. resetLabelDescriptors restores them.
    orientationSupport.replaceAmbiguousLabelDescriptors(graph);
    ambiguousReplaced = true;

    IDataProvider nodeHaloData = graph.getDataProvider(GroupingManager.NODE_HALO_DP_KEY);
    IEdgeCursor ec = graph.getEdgeCursor();
    for (; ec.ok(); ec.next()) {

      Edge edge = ec.edge();

      // store all labels in a map
      LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabels.get(edge);
      if (labels != null) {
        ArrayList<LabelLayoutData> labelList = new ArrayList<LabelLayoutData>(labels.length);
        for (int i = 0; i < labels.length; i++) {
          // labels of edges at nodes with halo data are flagged as not to be placed
          labelFlagMap.setBool(labels[i], !hasLabelData(edge, nodeHaloData));
          labelList.add(labels[i]);
        }
        // allLabels keeps the labels in their input order, before sorting. It is used only for
        // post-processing.
        allLabels.addAll(labelList);

        // sort according to their precedence
        Comparators.sort(labelList, new PlacementComparator());

        edgeLabelLists.set(edge, labelList);

        // just get one model as a representative for all the models
        if (labelModel == null) {
          IEdgeLabelLayout[] labelDescs = graph.getEdgeLabelLayout(edge);
          if (labelDescs != null && labelDescs.length > 0) {
            labelModel = labelDescs[0].getLabelModel();
          }
        }

      }
    }

    // listen to subdivision steps
    planarInfo.addSubdivisionHandler(this);
  }

  /**
   * Create edge label model support.
   */
  protected EdgeLabelOrientationSupport createOrientationSupport() {
    return new PortLabelOrientationSupport();
  }

  /**
   * Sets the a data provider with the necessary edge segment space
   * information.
   * @param data data
   */
  public void setEdgeLayoutDescriptors(IEdgeMap data) {
    edgeLayoutDescriptors = data;
  }

  /**
   * Sets the quasi-orthogonal shape.
   */
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * A helper data map that holds while label placement the information if
   * a label candidate has to be placed.
   */
  protected IDataMap labelFlagMap;

  /**
   * Clears the flags stored in {@link #labelFlagMap} for the labels of the given edges
   * @param edges edge list
   */
  void clearLabelFlags(EdgeList edges) {
    // After dispose the flag map is null, so the call becomes a no-op.
    if (edges == null || labelFlagMap == null) {
      return;
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      List list = (List)edgeLabelLists.get(e);
      if(list != null) {
        for (Iterator it = list.iterator(); it.hasNext(); ) {
          labelFlagMap.setBool(it.next(), false);
        }
      }
    }
  }

  /**
   * Removes and disposes all associated data providers and maps
   * that were registered by the <code>install</code> method.
   */
  public void dispose() {
    graph.removeDataProvider(labelDataKey);
    graph.disposeEdgeMap(edgeLabelLists);
    graph.disposeNodeMap(nodeLabelData);
    labelFlagMap = null;
    // The label lists, the flag map and the node data all belong to a single install. Calling
    // dispose without an install first would fail on the null graph.
    planarInfo.removeSubdivisionHandler(this);
  }

  /**
   * Reserves space for edge labels in the segment structure of the given shape.
   */
  public void reserveLabelSpace() {
      // remember that subdivsion mode is enabled
      // all remaining subdivisions are done when this flag is set
      subdividing = true;

      Edge[] edges = graph.getEdgeArray();
      for (int i = 0; i < edges.length; i++) {
        Edge edge = edges[i];
        // Inserted edges are not original graph edges, so no label space is reserved for them.
        if (!planarInfo.isInsertedEdge(edge)) {
          // add segment space for labels
          // first, get the number of labels on the edge
          ArrayList labels = (ArrayList) edgeLabelLists.get(edge);
          if (labels != null) {
            int nrOfLabels = labels.size();
            if (nrOfLabels != 0) {
              // next, reserve this space in the shape
              shape.addLabelSpace(edge, nrOfLabels);
            }
          }

        }
      }
    // Subdivisions made after this point go back to distributing labels instead of creating label
    // nodes.
    subdividing = false;
  }

  /**
   * Returns whether an edge has associated edge labels.
   * @param edge the edge which should be checked for labels
   * @return true if edge has edge labels, otherwise false
   */
  public boolean hasLabels(Edge edge) {
    if (edgeLabelLists == null) {
      return false;
    } else {
      ArrayList list = (ArrayList) edgeLabelLists.get(edge);
      return list != null && list.size() > 0;
    }
  }

  /**
   * Returns true if one of the edges in the specified list has associated edge labels.
   * @param edges the edges which should be checked for labels
   * @return whether or not any of the given edges has associated labels
   */
  public boolean anyEdgeHasLabels(EdgeList edges) {
    for(IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if(hasLabels(ec.edge())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The rectangle is first grown by labelMargin on every side and then extended to cover the
   * point. For example, a box (10,10,20,20) with the point (50,15) gives (5,5,50,30).
   */
  private static YRectangle unionWithPoint(YRectangle rect, YPoint point) {
    YRectangle result = new YRectangle(rect.getX() - labelMargin, rect.getY() - labelMargin, rect.getWidth() + 2 * labelMargin, rect.getHeight() + 2 * labelMargin);
    double x = Math.min(result.getX(), point.getX());
    double y = Math.min(result.getY(), point.getY());
    double bbX = Math.max(result.getX() + result.getWidth(), point.getX());
    double bbY = Math.max(result.getY() + result.getHeight(), point.getY());
    return new YRectangle(x, y, bbX - x, bbY - y);
  }

  private void recordPosition(LabelLayoutData label, YPoint center) {
    if (labelPositions != null) {
      labelPositions.put(label, center);
    }
  }

  /**
   * Places the labels for the whole graph.
   *
   * @param spaceProvider Object that provides the regions occupied in the final layout for each node.
   */
  public void placeLabels(LabelSpaceProvider spaceProvider) {
    NodeList sideLabeledNodes = new NodeList();
    NodeList otherLabeledNodes = new NodeList();
    YList occupied = new YList();
    INodeMap occupiedMap = graph.createNodeMap();
    INodeMap nodeOrders = graph.createNodeMap();
    NodeList labeledNodes = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Each node's cell in occupiedMap points to the last region added for it. Only that region
      // is replaced later when the node moves.
      YList regions = spaceProvider.getOccupiedRegions(graph, node);
      {
        for (ICursor rc = regions.cursor(); rc.ok(); rc.next()) {
          ListCell cell = occupied.addLast((YRectangle) rc.current());
          occupiedMap.set(node, cell);
        }
      }
      if (getNodeLabel(node) != null) {
        // For a label node, the first out edge decides whether the node lies on a horizontal or a
        // vertical path.
        if (shape.getDirection(node.firstOutEdge()).isHorizontal()) {
          sideLabeledNodes.add(node);
          nodeOrders.setDouble(node, graph.getX(node));
        } else {
          otherLabeledNodes.add(node);
          nodeOrders.setDouble(node, graph.getY(node));
        }
        labeledNodes.add(node);
      }
    }

    // Without label nodes there is nothing to move, and the temporary maps are released before
    // returning.
    if (labeledNodes.isEmpty()) {
      graph.disposeNodeMap(nodeOrders);
      graph.disposeNodeMap(occupiedMap);
      return;
    }

    // add the halo areas of the edges as occupied regions
    IDataProvider clusterData = graph.getDataProvider(LayoutKeys2.EDGE_HALO_DP_KEY);
    if (clusterData != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // Each halo is added once, from the edge that is not reversed.
        if (!shape.isReversed(edge)) {
          YPoint sourcePort = graph.getSourcePointAbs(edge);
          YPoint targetPort = graph.getTargetPointAbs(edge);
          Direction2 dir = shape.getDirection(edge);

          NodeHalo halo = (NodeHalo)clusterData.get(edge);
          if (halo != null) {
            YRectangle availableRect = null;
            // The halo region spans both ports and the corner offset by the halo on the side given
            // by the direction. Degenerate rectangles with zero width or height are dropped.
            if (Direction2.UP.sameAs(dir)) {
              availableRect = boundingRect(
                  sourcePort, targetPort, sourcePort.x - halo.left, sourcePort.y + halo.bottom);
            } else if (Direction2.RIGHT.sameAs(dir)) {
              availableRect = boundingRect(
                  sourcePort, targetPort, sourcePort.x - halo.left, sourcePort.y - halo.top);
            } else if (Direction2.DOWN.sameAs(dir)) {
              availableRect = boundingRect(
                  sourcePort, targetPort, sourcePort.x + halo.right, sourcePort.y - halo.top);
            } else if (Direction2.LEFT.sameAs(dir)) {
              availableRect = boundingRect(
                  sourcePort, targetPort, sourcePort.x + halo.right, sourcePort.y + halo.bottom);
            }
            if (availableRect != null) {
              if (availableRect.getHeight() > 0 &&
                      availableRect.getWidth() > 0) {
                occupied.add(availableRect);
              }
            }
          }
        }
      }
    }

    // The first two sweeps process nodes by ascending coordinate, and the comparator at the later
    // re-sort switches to descending order.
    CoordinateComparator comp = new CoordinateComparator(nodeOrders, false);

    INodeCursor nc;
    Node node;
    LabelLayoutData label;
    ListCell cell;

    sideLabeledNodes.sort(comp);
    for (nc = sideLabeledNodes.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      label = getNodeLabel(node);

      if (labelFlagMap == null || labelFlagMap.getBool(label)) {
        byte placeAlongEdge = (byte)label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
        // For a reversed first out edge, the roles of the first and last out edges swap. This way
        // innerEdge always follows the original edge direction.
        Edge innerEdge = shape.isReversed(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
        Edge outerEdge = shape.isReversed(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
        if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals(">")) {
            cell = (ListCell) occupiedMap.get(node);
            // The node's own region is removed first, so it does not count as an obstacle to
            // itself.
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesX = graph.getX(outerEdge.target()) + graph.getWidth(outerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                obstaclesX, area.getY(),
                area.getX() + area.getWidth() - obstaclesX, area.getHeight());
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            // The node moves toward the segment start, but not past the end of the farthest
            // obstacle in the search area plus labelMargin. The min makes sure it never moves away
            // from the start.
            double rightBorder = obstaclesX;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              rightBorder = Math.max(rightBorder, obstacle.getX() + obstacle.getWidth());
            }

            double newX = Math.min(rightBorder + labelMargin, b.getX());
            YRectangle newB = new YRectangle(newX, b.getY(), b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            // The position is computed from the location before the move. The final centre is
            // computed again for all nodes at the end of the method.
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
        if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals("<")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesX = graph.getX(innerEdge.target()) + graph.getWidth(innerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                obstaclesX, area.getY(),
                area.getX() + area.getWidth() - obstaclesX, area.getHeight());
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double rightBorder = obstaclesX;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              rightBorder = Math.max(rightBorder, obstacle.getX() + obstacle.getWidth());
            }

            double newX = Math.min(rightBorder + labelMargin, b.getX());
            YRectangle newB = new YRectangle(newX, b.getY(), b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
      }
    }

    otherLabeledNodes.sort(comp);
    for (nc = otherLabeledNodes.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      label = getNodeLabel(node);

      if (labelFlagMap == null || labelFlagMap.getBool(label)) {
        byte placeAlongEdge = (byte)label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
        Edge innerEdge = shape.isReversed(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
        Edge outerEdge = shape.isReversed(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
        if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals("_")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesY = graph.getY(outerEdge.target()) + graph.getHeight(outerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                area.getX(), obstaclesY,
                area.getWidth(), area.getY() + area.getHeight() - obstaclesY);
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double rightBorder = obstaclesY;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              rightBorder = Math.max(rightBorder, obstacle.getY() + obstacle.getHeight());
            }

            // The same shift as the horizontal sweep, applied along y.
            double newY = Math.min(rightBorder + labelMargin, b.getY());
            YRectangle newB = new YRectangle(b.getX(), newY, b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
        if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals("^")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesY = graph.getY(innerEdge.target()) + graph.getHeight(innerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                area.getX(), obstaclesY,
                area.getWidth(), area.getY() + area.getHeight() - obstaclesY);
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double rightBorder = obstaclesY;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              rightBorder = Math.max(rightBorder, obstacle.getY() + obstacle.getHeight());
            }

            double newY = Math.min(rightBorder + labelMargin, b.getY());
            YRectangle newB = new YRectangle(b.getX(), newY, b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
      }
    }

    comp = new CoordinateComparator(nodeOrders, true);
    sideLabeledNodes.sort(comp);
    for (nc = sideLabeledNodes.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      label = getNodeLabel(node);

      if (labelFlagMap == null || labelFlagMap.getBool(label)) {
        byte placeAlongEdge = (byte)label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
        Edge innerEdge = shape.isReversed(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
        Edge outerEdge = shape.isReversed(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
        if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals(">")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesX = graph.getX(innerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                area.getX(), area.getY(),
                obstaclesX - area.getX(), area.getHeight());
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double leftBorder = obstaclesX;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              leftBorder = Math.min(leftBorder, obstacle.getX());
            }

            // The descending sweeps move a node toward the larger coordinate, up to the nearest
            // obstacle minus labelMargin and the node extent. The max keeps it from moving back.
            double newX = Math.max(leftBorder - labelMargin - b.getWidth(), b.getX());
            YRectangle newB = new YRectangle(newX, b.getY(), b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
        if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals("<")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesX = graph.getX(outerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                area.getX(), area.getY(),
                obstaclesX - area.getX(), area.getHeight());
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double leftBorder = obstaclesX;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              leftBorder = Math.min(leftBorder, obstacle.getX());
            }

            double newX = Math.max(leftBorder - labelMargin - b.getWidth(), b.getX());
            YRectangle newB = new YRectangle(newX, b.getY(), b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
      }
    }

    otherLabeledNodes.sort(comp);
    for (nc = otherLabeledNodes.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      label = getNodeLabel(node);

      if (labelFlagMap == null || labelFlagMap.getBool(label)) {
        byte placeAlongEdge = (byte)label.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
        Edge innerEdge = shape.isReversed(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
        Edge outerEdge = shape.isReversed(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();
        if (placeAlongEdge == (byte)LabelPlacements.AT_SOURCE.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals("^")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesY = graph.getY(outerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                area.getX(), area.getY(),
                area.getWidth(), obstaclesY - area.getY());
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double leftBorder = obstaclesY;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              leftBorder = Math.min(leftBorder, obstacle.getY());
            }

            double newY = Math.max(leftBorder - labelMargin - b.getHeight(), b.getY());
            YRectangle newB = new YRectangle(b.getX(), newY, b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
        if (placeAlongEdge == (byte)LabelPlacements.AT_TARGET.value()) {
          if (shape.getDirectionSymbol(innerEdge).equals("_")) {
            cell = (ListCell) occupiedMap.get(node);
            YRectangle b = (YRectangle) occupied.removeCell(cell);

            double obstaclesY = graph.getY(innerEdge.target());
            YPoint segStart = graph.getSourcePointAbs(innerEdge);
            YRectangle area = unionWithPoint(b, segStart);
            YRectangle obstaclesBB = new YRectangle(
                area.getX(), area.getY(),
                area.getWidth(), obstaclesY - area.getY());
            YList obstacles = findOverlapping(obstaclesBB, occupied);
            double leftBorder = obstaclesY;
            for (ICursor objs = obstacles.cursor(); objs.ok(); objs.next()) {
              YRectangle obstacle = (YRectangle) objs.current();
              leftBorder = Math.min(leftBorder, obstacle.getY());
            }

            double newY = Math.max(leftBorder - labelMargin - b.getHeight(), b.getY());
            YRectangle newB = new YRectangle(b.getX(), newY, b.getWidth(), b.getHeight());
            occupiedMap.set(node, occupied.addLast(newB));
            YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
            recordPosition(label, labelPos);
            graph.setLocation(node, newB.getLocation());
          }
        }
      }
    }

    // The final label centres are computed from the node locations after all four sweeps have run.
    for (nc = labeledNodes.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      label = getNodeLabel(node);
      YPoint labelPos = computeLabelPosition(label, graph.getLocation(node), getLabelEdge(node));
      label.getBounds().setCenter(labelPos);
      shape.finishLabelNode(node);
    }

    graph.disposeNodeMap(nodeOrders);
    graph.disposeNodeMap(occupiedMap);
  }

  /**
   * The node's own label is combined with any lists already merged on e1 and e2. Those entries are
   * cleared, and both merged edges share one list instance.
   */
  void mergeLabelLists(Node node, Edge mergedEdge1, Edge mergedEdge2, Edge e1, Edge e2) {
    LabelLayoutData nodeLabel = getNodeLabel(node);
    if (nodeLabel != null) {
      ArrayList list = new ArrayList();
      list.add(nodeLabel);
      Object labelList = mergedLabels.get(e1);
      if (labelList != null) {
        list.addAll((List) labelList);
        mergedLabels.set(e1, null);
      }
      labelList = mergedLabels.get(e2);
      if (labelList != null) {
        list.addAll((List) labelList);
        mergedLabels.set(e2, null);
      }
      mergedLabels.set(mergedEdge1, list);
      mergedLabels.set(mergedEdge2, list);
    }
  }

  List<Object> getLabelList(Edge e1) {
    return (List<Object>) mergedLabels.get(e1);
  }

  private static YRectangle boundingRect(YPoint a, YPoint b, double x, double y) {
    double minX = Math.min(Math.min(a.x, b.x), x);
    double maxX = Math.max(Math.max(a.x, b.x), x);
    double minY = Math.min(Math.min(a.y, b.y), y);
    double maxY = Math.max(Math.max(a.y, b.y), y);
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  private YList findOverlapping(YRectangle rect, YList regions) {
    YList result = new YList();
    for (ICursor ic = regions.cursor(); ic.ok(); ic.next()) {
      IPlaneObject object = (IPlaneObject) ic.current();
      YRectangle b = object.getBoundingBox();
      // Touching or nested rectangles also count as overlaps, in addition to a plain intersection.
      // The result holds the bounding boxes, not the region objects.
      if (YRectangle.intersects(b, rect) || b.contains(rect) || rect.contains(b)) {
        result.add(b);
      }
    }
    return result;
  }

  /**
   * Callback method for the <code>PlanarInformation</code>.
   * It is called every time an edge is divided into a path of edges.
   * Depending on the subdivision mode it assigns the labels to the path nodes or distributes them to the new edges.
   */
  @Override
  public void onSubdivided(Edge origEdge, Edge[] splitEdges) {
    // While reserveLabelSpace runs, subdivisions create label nodes. At any other time a split
    // only redistributes the existing label lists over the new edges.
    if (subdividing) {
      layoutSubdivided(origEdge, splitEdges);
    } else {
      distributeLabels(origEdge, splitEdges);
    }
  }

  /**
   * <orig edge, pathEdge> is a straight line in the graph that was subdivided. This method is responsible
   * for maintaining list of labels per edge and distribution of the labels according to their placement.
   * @param origEdge the subdivided edge
   * @param pathEdges the edges of the path replacing the subdivided edge
   */
  public void distributeLabels(Edge origEdge, Edge[] pathEdges) {
    ArrayList labels = (ArrayList) edgeLabelLists.get(origEdge);
    // With fewer than two path edges, the existing mapping of labels to the edge stays valid, so
    // nothing is redistributed.
    if (labels == null || labels.isEmpty() || pathEdges.length < 2) {
      // very simple case:
      //  - edge has no labels -> return
      //  - there's only one path of one edge after subdivision
      //  - split does not produce multiple edges -> current mapping is still correct
      return;
    }

    // put labels into 3 category: centred, source and target placements

    ArrayList atSourceLabels = new ArrayList();
    ArrayList centredLabels = new ArrayList();
    ArrayList atTargetLabels = new ArrayList();

    for (Iterator it = labels.iterator(); it.hasNext();) {
      LabelLayoutData label = (LabelLayoutData) it.next();
      PreferredPlacementDescriptor descr = label.getPreferredPlacementDescriptor();

      boolean centred = descr.isAtCenter();
      if (centred) {
          centredLabels.add(label);
      } else if (descr.isAtSource() || descr.isAtCenter()) {
        atSourceLabels.add(label);
      } else {
        atTargetLabels.add(label);
      }
    }

    // With two parts there is no separate middle segment. Centred labels share the second segment
    // and are kept ahead of target labels.
    if (pathEdges.length == 2) {
      // only two parts: source labels on the first segment, centred and target labels on the second
      edgeLabelLists.set(pathEdges[0], atSourceLabels);

      // Merge at target list and centered list, keep order at center first, target second
      centredLabels.addAll(atTargetLabels);
      edgeLabelLists.set(pathEdges[1], centredLabels);
    } else {
      // more parts: source labels on the first, centred labels on the middle, target labels on the last segment
      Edge firstSegment = pathEdges[0];
      Edge lastSegment = pathEdges[pathEdges.length - 1];
      // This is the middle edge, rounding toward the source for an even count. For 3 edges it is
      // index 1, and for 4 it is also index 1. With 3 or more edges it never equals the first or
      // last index, so the three lists do not overwrite each other.
      Edge middleSegment = pathEdges[(pathEdges.length + 1) / 2 - 1];
      edgeLabelLists.set(firstSegment, atSourceLabels);
      edgeLabelLists.set(lastSegment, atTargetLabels);
      edgeLabelLists.set(middleSegment, centredLabels);
    }
  }

  private static EdgeLayoutDescriptor createSegmentDescriptor(double segmentLength) {
    EdgeLayoutDescriptor segDesc = new EdgeLayoutDescriptor();
    segDesc.setMinimumFirstSegmentLength(0);
    segDesc.setMinimumLastSegmentLength(0);
    segDesc.setMinimumSegmentLength(segmentLength);
    return segDesc;
  }

  /**
   * Assigns labels to nodes in the split path. <orig edge, pathEdge> is a straight line in the graph that was subdivided.
   */
  public void layoutSubdivided(Edge origEdge, Edge[] pathEdges) {
    ArrayList labels = (ArrayList) edgeLabelLists.get(origEdge);
    Direction edgeDir = getEdgeDirection(origEdge);
    // Without a descriptor for the original edge, segment lengths are left alone and only the
    // label nodes are assigned.
    if (edgeLayoutDescriptors != null && edgeLayoutDescriptors.get(origEdge) != null) {
      EdgeLayoutDescriptor desc = (EdgeLayoutDescriptor) edgeLayoutDescriptors.get(origEdge);

      // Take edge space and distribute it upon the segments
      // if the required segment length exceeds the space needed by the labels.
      int labelSpaceSum = 0;
      for (int i = 0; i < labels.size(); i++) {
        LabelLayoutData label = (LabelLayoutData) labels.get(i);
        if (orientationSupport != null) {
          // temp. replace label placement flags for the edge direction
          orientationSupport.preProcessLabel(graph, label, edgeDir);
        }
        // Label extents are floored to whole units before summing, so a label 30.7 wide adds 30.
        // The sum is compared against the integer clear space below.
        labelSpaceSum += (int) Math.floor(
            edgeDir.isVertical() ? label.getHeight() : label.getWidth());
      }
      // The clear space is the larger of the first-plus-last minimum and the general minimum
      // segment length, rounded up to a whole unit.
      int clearSpace = (int) Math.ceil(
          Math.max(desc.getMinimumFirstSegmentLength() + desc.getMinimumLastSegmentLength(),
              desc.getMinimumSegmentLength()));
      // Segment descriptors are replaced only when the edge demands more room than its labels.
      // Otherwise the path edges keep whatever descriptors they already have.
      if (clearSpace > labelSpaceSum) {
        // average segment length, rounded down to a multiple of labelSpacing; the remainder goes to the first segment
        int average = labelSpacing * ((clearSpace - labelSpaceSum) / ((labels.size() + 1) * labelSpacing));
        // The remainder of clearSpace not covered by the rounded averages goes entirely to the
        // first segment. The label space itself is not subtracted here, so first also absorbs
        // labelSpaceSum.
        int first = clearSpace - average * (labels.size() + 1);
        // Every path edge gets a descriptor, and there is one more path edge than labels, which is
        // why average is divided over labels.size() + 1 parts.
        for (int i = 0; i < pathEdges.length; i++) {
          int newLength = i == 0 ? average + first : average;
          edgeLayoutDescriptors.set(pathEdges[i], createSegmentDescriptor(newLength));
        }
      }
    }

    // Now assign labels to path nodes.
    // The source node of the first path edge is not a label node and will therefore be ignored.
    for (int i = 0; i < labels.size(); i++) {
      Node subdivNode = pathEdges[i].target();
      // The subdivision node is marked as a vertex so later steps treat it as a real node that
      // carries a size, not as a bend.
      planarInfo.markAsVertex(subdivNode);
      LabelLayoutData label = (LabelLayoutData) labels.get(i);
      nodeLabelData.set(subdivNode, label);
      YDimension labelSize = computeLabelSize(label, origEdge);
      // The node is sized to the label plus its edge distance, so the orthogonal layout reserves
      // that area around the edge.
      graph.setSize(subdivNode, labelSize);
    }
  }

  private Direction getEdgeDirection(Edge origEdge) {
    Direction direction = null;
    Direction2 edgeDir = shape.getDirection(origEdge);
    if (Direction2.UP.sameAs(edgeDir)) {
      direction = Direction.UP;
    } else if (Direction2.RIGHT.sameAs(edgeDir)) {
      direction = Direction.RIGHT;
    } else if (Direction2.DOWN.sameAs(edgeDir)) {
      direction = Direction.DOWN;
    } else if (Direction2.LEFT.sameAs(edgeDir)) {
      direction = Direction.LEFT;
    }
    return direction;
  }

  private YDimension computeLabelSize(LabelLayoutData label, Edge origEdge) {
    Direction edgeDir = getEdgeDirection(origEdge);

    PreferredPlacementDescriptor descr = label.getPreferredPlacementDescriptor();
    double width = label.getWidth();
    double height = label.getHeight();
    if (!descr.isOnEdge()) {
      if (edgeDir == Direction.DOWN || edgeDir == Direction.UP) {
        width += Math.max(0, descr.getDistanceToEdge());
      } else if (edgeDir == Direction.LEFT || edgeDir == Direction.RIGHT) {
        height += Math.max(0, descr.getDistanceToEdge());
      }
    }

    return new YDimension(width, height);
  }

  /**
   * The position is the top-left location adjusted to the side of the edge, at distToEdge from the
   * source port, and the method returns its centre. For example, with srcY 100, distance 5 and
   * height 20, the SOURCE category puts the top at 75 and the centre y at 85.
   */
  private YPoint computeLabelPosition(LabelLayoutData label, YPoint position, Edge origEdge) {
    double srcX = graph.getSourcePointAbs(origEdge).getX();
    double srcY = graph.getSourcePointAbs(origEdge).getY();

    PreferredPlacementDescriptor descr = label.getPreferredPlacementDescriptor();
    int code = getPlacementCode(origEdge, descr);
    double width = label.getWidth();
    double height = label.getHeight();
    double x = position.getX();
    double y = position.getY();
    // A negative distance to the edge is treated as zero here and in computeLabelSize.
    double distToEdge = Math.max(0, descr.getDistanceToEdge());
    switch (code) {
      case CATEGORY_SOURCE:
        y = srcY - distToEdge - height;
        break;
      case CATEGORY_CENTER:
        y = srcY + distToEdge;
        break;
      case CATEGORY_TARGET:
        x = srcX + distToEdge;
        break;
      case CATEGORY_OTHER:
        x = srcX - distToEdge - width;
        break;
      default:
        break;
    }
    return new YPoint(x + width * 0.5f, y + height * 0.5f);
  }

  /**
   * The label's edge is the incoming edge of the label node, and for a reversed edge the forward
   * copy is used.
   */
  private Edge getLabelEdge(Node node) {
    Edge labelEdge = node.firstInEdge();
    if (shape.isReversed(labelEdge)) {
      labelEdge = shape.getReverse(labelEdge);
    }
    return labelEdge;
  }

  /**
   * Post-processes all labels with the orientation support.
   */
  public void postProcessLabels() {
    if (orientationSupport != null) {
      for (Iterator it = allLabels.iterator(); it.hasNext();) {
        LabelLayoutData label = (LabelLayoutData) it.next();
        orientationSupport.postProcessLabel(graph, label);
      }
    }
  }

  /**
   * Resets the replaced ambiguous label descriptors.
   */
  public void resetLabelDescriptors() {
    if (ambiguousReplaced && orientationSupport != null) {
      orientationSupport.resetAmbiguousLabelDescriptors(graph);
    }
  }

  /**
   * The category names are kept as they are. They encode which side of the edge the label goes to
   * for each direction. On-edge labels, and directions that could not be resolved, fall back to
   * NONE, which leaves the position unchanged.
   */
  private int getPlacementCode(Edge edge, PreferredPlacementDescriptor descr) {
    byte side = (byte)descr.getSideOfEdge().value();
    Direction edgeDir = getEdgeDirection(edge);

    int code = CATEGORY_NONE;
    if (side == (byte)LabelPlacements.ON_EDGE.value()) {
      code = CATEGORY_NONE;
    } else if (edgeDir == Direction.UP && side == (byte)LabelPlacements.LEFT_OF_EDGE.value()
            || edgeDir == Direction.DOWN && side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()) {
      code = CATEGORY_OTHER;
    } else if (edgeDir == Direction.UP && side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()
            || edgeDir == Direction.DOWN && side == (byte)LabelPlacements.LEFT_OF_EDGE.value()) {
      code = CATEGORY_TARGET;
    } else if (edgeDir == Direction.LEFT && side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()
            || edgeDir == Direction.RIGHT && side == (byte)LabelPlacements.LEFT_OF_EDGE.value()) {
      code = CATEGORY_SOURCE;
    } else if (edgeDir == Direction.LEFT && side == (byte)LabelPlacements.LEFT_OF_EDGE.value()
            || edgeDir == Direction.RIGHT && side == (byte)LabelPlacements.RIGHT_OF_EDGE.value()) {
      code = CATEGORY_CENTER;
    } else
      code = CATEGORY_NONE;
    return code;
  }

  private static class PortLabelOrientationSupport extends EdgeLabelOrientationSupport
  {
      @Override
      protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor desc) {
          PreferredPlacementDescriptor preferredPlacementDescriptor = super.createNonAmbiguous(desc);
          // Port placements are mapped to plain source or target placements, so that the side
          // sweeps in placeLabels recognize them.
          if (preferredPlacementDescriptor.isAtSourcePort()) {
              preferredPlacementDescriptor.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
              return preferredPlacementDescriptor;
          }
          if (preferredPlacementDescriptor.isAtTargetPort()) {
              preferredPlacementDescriptor.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
          }
          return preferredPlacementDescriptor;
      }
  }

  /**
   * Comparator to sort label candidates according to their placement along the edge:
   * source labels first, then centred labels, then target labels.
   */
  static class PlacementComparator implements Comparator<Object>
  {
    private static final int ORDER_SOURCE = 0;
    private static final int ORDER_CENTER = 1;
    private static final int ORDER_TARGET = 2;

    @Override
    public int compare(Object o1, Object o2) {
      LabelLayoutData label1 = (LabelLayoutData) o1;
      LabelLayoutData label2 = (LabelLayoutData) o2;
      int rank1 = getPlacementRank(label1.getPreferredPlacementDescriptor());
      int rank2 = getPlacementRank(label2.getPreferredPlacementDescriptor());
      if (rank1 < rank2) {
        return -1;
      } else if (rank1 > rank2) {
        return 1;
      }
      return 0;
    }

    private int getPlacementRank(PreferredPlacementDescriptor descr) {
      if (descr.isAtCenter()) {
        return ORDER_CENTER;
      } else if (descr.isAtSource() || descr.isAtCenter()) {
        return ORDER_SOURCE;
      } else {
        return ORDER_TARGET;
      }
    }
  }

  /**
   * A comparator for nodes by the coordinate stored in a node map.
   */
  static class CoordinateComparator implements Comparator<Object>
  {
    private INodeMap coordinates;
    private boolean reversed;

    CoordinateComparator(INodeMap coordinates, boolean reversed) {
      this.coordinates = coordinates;
      this.reversed = reversed;
    }

    @Override
    public int compare(Object o1, Object o2) {
      double coord1 = coordinates.getDouble(o1);
      double coord2 = coordinates.getDouble(o2);
      if (coord1 < coord2) {
        return reversed? 1 : -1;
      } else if (coord1 > coord2) {
        return reversed? -1 : 1;
      }
      return 0;
    }
  }

  @Override
  public void onFacesSplit(Edge splitEdge, Face[] newFaces, Face[] origFaces)
  {
  }

  /**
   * Merges the label lists of the given edges and assigns them to the merged edge.
   */
  @Override
  public void mergeEdgeLabels(Edge[] edges, Edge mergedEdge)
  {
    ArrayList labels = null;
    // The first non-null list is reused and extended in place, so that edge's list object now
    // holds the combined labels. If no edge has a list, the merged edge is mapped to null.
    for (int i = 0; i < edges.length; i++) {
      ArrayList list = (ArrayList)edgeLabelLists.get(edges[i]);
      if (list != null) {
        if (labels == null) {
          labels = list;
        } else {
          labels.addAll(list);
        }
      }
    }
    edgeLabelLists.set(mergedEdge, labels);
  }

  @Override
  public void onFacesMerged(Edge mergedEdge, Face[] newFaces, Face[] origFaces)
  {
  }

  LabelLayoutData getNodeLabel(Node node) {
    return (LabelLayoutData) nodeLabelData.get(node);
  }

  public EdgeLabelPlacer() {
  }
}

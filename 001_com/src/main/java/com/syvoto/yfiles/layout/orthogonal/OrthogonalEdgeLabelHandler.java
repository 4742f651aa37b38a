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

import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * This class contains all methods for placing and postprocessing edge labels.
 */
class OrthogonalEdgeLabelHandler implements SubdivisionHandler {
  /**
   * DataProvider locations for the label data.
   */
  public static final NodeDpKey<LabelLayoutData> labelDataKey = new NodeDpKey<>(LabelLayoutData.class, OrthogonalEdgeLabelHandler.class, "EdgeLabelRefDpKey");
  
  /**
   * Minimum distance (x and y) between edge labels and nodes.
   * @see #arrangeNodeLabels
   */
  private static final double labelMargin = 5;
  
  /**
   * Side codes computed by {@link #getSideIndex(Edge, PreferredPlacementDescriptor)} and evaluated in
   * {@link #computeLabelPosition(LabelLayoutData, YPoint, Edge)}:
   * 0 above, 1 below, 2 right, 3 left, 4 no offset.
   */
  private static final int MODE_NONE = 0;
  private static final int MODE_FIRST = 1;
  private static final int MODE_SECOND = 2;
  private static final int MODE_THIRD = 3;
  private static final int MODE_FOURTH = 4;

  /**
   * The shape that contains all segments and bends.
   */
  protected QuasiOrthogonalShape shape;
  
  /**
   * The planar information this handler is registered at.
   */
  protected PlanarInformation planarInfo;
  
  /**
   * The graph owned by the planar information.
   */
  protected LayoutGraph graph;

  /**
   * maps the edges to a list of labels each
   */
  protected IEdgeMap edgeLabelLists;
  /**
   * maps nodes to the label data they represent
   */
  protected INodeMap nodeLabelData;
  /**
   * The label model of the orthogonal algorithm
   */
  protected IEdgeLabelLayoutModel labelModel;
  /**
   * contains descriptors for edges
   */
  protected IEdgeMap layoutDescriptors;
  
  /**
   * maps which labels should be processed and which not
   */
  protected IDataMap labelFlags;
  
  /**
   * indicates whether this handler currently reserves label space
   */
  protected boolean subdividing = false;
  /**
   * gap between subdivided labels
   */
  protected int labelGap;
  /**
   * Handler to support rotation of labels for post-processing, as well as resetting the ambiguous refs.
   */
  protected EdgeLabelOrientationSupport orientationSupport;
  /**
   * List of all labels attached to edges.
   */
  protected List<Object> allLabels = new ArrayList<Object>();

  /**
   * Checks whether an edge has at least one end node registered in the given data provider.
   *
   * @param edge the edge to check.
   * @param groupMap the node map that contains the group nodes.
   * @return <code>true</code> if the edge has such an end node.
   */
  private static boolean hasLabeledEnd(Edge edge, IDataProvider groupMap) {
    // A null provider means no edge has a registered end node, so all labels are processed
    // normally.
    return groupMap != null && ( groupMap.get(edge.source()) != null || groupMap.get(edge.target()) != null );
  }

  /**
   * Whether initialize() has been called.
   */
  private boolean initialized;

  /**
   * Contains information about which edges are merged and how.
   */
  private IEdgeMap mergedLabels;

  /**
   * Returns the map containing recorded label placements.
   * @return a map that contains label layouts as keys and
   * their recorded positions as values.
   */
  public Map<Object, Object> getLabelPositions() {
    return labelPositions;
  }

  public void setLabelPositions(Map<Object, Object> labelPositions) {
    this.labelPositions = labelPositions;
  }

  /**
   * Map from label layout data to recorded label positions.
   */
  private Map<Object, Object> labelPositions;

  /**
   * This method initializes the label handler and registers the handler at
   * {@link PlanarInformation}, i.e. this handler will be informed about edge subdivisions.
   */
  public void initialize(PlanarInformation pi, IDataProvider edgeDescriptor, int labelGap) {
    planarInfo = pi;

    this.labelGap = labelGap;

    graph = (LayoutGraph) pi.getGraph();
    edgeLabelLists = Maps.createHashedEdgeMap();

    boolean isActive = PlanarInformation.isActive();

    // make edge label objects accessible by nodes they're attached to
    nodeLabelData = graph.createNodeMap();

    labelModel = null;

    labelFlags = Maps.createHashedDataMap();

    graph.addDataProvider(labelDataKey, nodeLabelData);
    mergedLabels = Maps.createHashedEdgeMap();

    orientationSupport = createOrientationSupport();
    // Make sure all refs to ambiguous descriptors are correct before non-ambiguous descriptors are determined
    orientationSupport.replaceAmbiguousLabelDescriptors(graph);
    initialized = true;

    IDataProvider groupMap = graph.getDataProvider(GroupingManager.GROUP_KEY);
    
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();

      // determine whether an end node of this edge has an entry in the grouping data
      boolean leLabeledEnd = hasLabeledEnd(edge, groupMap);

      LabelLayoutData[] labels = (LabelLayoutData[]) edgeDescriptor.get(edge);
      if (!isActive) return;
      if (labels == null) continue;
      List edgeLabels = new ArrayList(labels.length);
      for (int c = 0; isActive && c < labels.length; c++) {
        // set whether the labels must be flagged for normal processing
        labelFlags.setBool(labels[c], !leLabeledEnd);
        edgeLabels.add(labels[c]);           
      }
      allLabels.addAll(edgeLabels);
      // Sorted source first, then center, then the rest; placeSubdividedLabels and
      // distributeLabels rely on this order.
      Comparators.sort(edgeLabels, new LabelPlacementComparator());
      edgeLabelLists.set(edge, edgeLabels);

      // remember the label model of the first labeled edge
      if (labelModel == null) {
        IEdgeLabelLayout[] layouts = graph.getEdgeLabelLayout(edge);
        if (layouts != null && layouts.length > 0) {
          labelModel = layouts[0].getLabelModel();
        }
      }

      if (!isActive) break;
    }
    // Registered last, so split callbacks only arrive once the label lists exist.
    planarInfo.addSubdivisionHandler(this);
  }

  /**
   * Creates the orientation support used to pre- and post-process the labels.
   */
  protected EdgeLabelOrientationSupport createOrientationSupport()
  {
    return new PortLabelOrientationSupport();
  }

  /**
   * Sets the layout descriptors of the edges. When labeled edges are subdivided,
   * the descriptors of the resulting edges are replaced to reserve space for the labels.
   * @param layoutDescriptors an IEdgeMap containing LayoutDescriptors for edges
   */
  public void setLayoutDescriptors(IEdgeMap layoutDescriptors) {
    this.layoutDescriptors = layoutDescriptors;
  }

  /**
   * The quasi orthogonal representation
   */
  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * mark labels of the edges as processed ( unflag them )
   * @param edges an EdgeList
   */
  void unflagEdgeLabels(EdgeList edges) {
    final boolean isReady = PlanarInformation.isReady();
    
    if (edges != null && labelFlags != null) {
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        List labelList = (List) edgeLabelLists.get(edge);
        if(labelList != null)   {
          for(Iterator it = labelList.iterator(); it.hasNext();) {
            labelFlags.setBool(it.next(), false);
            if (isReady) return;
          }
        }
        if (isReady) break;
      }
    }
  }
  
  /**
   * Disposes this instance and unregisters it from the layout graph and {@link PlanarInformation}.
   */
  public void dispose() {
    // unregister
    graph.removeDataProvider(labelDataKey);
    graph.disposeEdgeMap(edgeLabelLists);
    graph.disposeNodeMap(nodeLabelData);
    labelFlags = null;
    planarInfo.removeSubdivisionHandler(this);
  }

  /**
   * Reserves space in the shape for the labels of all edges that were not inserted.
   */
  public void reserveLabelSpace() {
    // While the flag is set, onEdgeSplit turns the labels into label nodes instead of
    // redistributing them.
    subdividing = true;
    Edge[] edges = graph.getEdgeArray();
    boolean isActive = PlanarInformation.isActive();
    for (int i = 0; isActive && i < edges.length; i++) {
      Edge e = edges[i];
      // Inserted edges get no label space reserved.
      if (planarInfo.isInsertedEdge(e)) {
        continue;
      }
      ArrayList labelList = (ArrayList) edgeLabelLists.get(e);
      if(labelList == null) continue;
      int labels = labelList.size();
      if(labels != 0) {
        shape.reserveSpace(e,labels);
      }
      if (!isActive) break;
    }
    subdividing = false;
  }

  /**
   * Checks whether an edge is associated with label(s).
   * @param e the edge
   * @return true if there are labels, false otherwise
   */
  public boolean hasLabels(Edge e) {
    if (edgeLabelLists == null) {
      return false;
    }
    ArrayList labelList = (ArrayList) edgeLabelLists.get(e);
    return labelList != null && labelList.size() > 0;
  }

  /**
   * Returns whether any of the passed edges has any labels associated with it.
   * @param edges an EdgeList
   * @return true if one of the specified edges has labels; false otherwise
   */
  public boolean hasLabelsOnEdges(EdgeList edges) {
    boolean isActive = PlanarInformation.isActive();
    
    boolean labels = false;
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      labels = hasLabels(ec.edge());
      if(!isActive) return labels;
      if (labels) return true;
    }
    return labels;
  }

  /**
   * Expands rect by a minimum margin of labelMargin and includes p in the result.
   *
   * @param rect the rectangle to expand
   * @param p the point to include in the result
   * @return a rectangle that contains rec and point p and keeps a minimum margin to rec
   */
  private static YRectangle expandAndInclude(YRectangle rect, YPoint p) {
    // The label box grown by labelMargin on every side. Example: box (10,10,20,20) becomes
    // (5,5,30,30) before p is included.
    final YRectangle r1 = new YRectangle(rect.getX() - labelMargin, rect.getY() - labelMargin,
        rect.getWidth() + 2 * labelMargin, rect.getHeight() + 2 * labelMargin);
    final double px0 = min(r1.getX(), p.getX());
    final double py0 = min(r1.getY(), p.getY());
    final double px1 = max(r1.getX() + r1.getWidth(), p.getX());
    final double py1 = max(r1.getY() + r1.getHeight(), p.getY());
    final double pw = px1 - px0;
    final double ph = py1 - py0;
    return new YRectangle(px0, py0, pw, ph);
  }

  /**
   * Records the position of the specified label.
   * This is required in order to remember the position without
   * relying on graph object because nodes may be inserted and
   * deleted multiple times during layout.
   */
  private void recordLabelPosition(LabelLayoutData labelLayout, YPoint position) {
    if(labelPositions != null) labelPositions.put(labelLayout, position);
  }

  /**
   * Places the labels represented by label nodes. Each label is moved as close
   * to its port as the occupied boxes of nodes, halos and other labels allow.
   */
  public void arrangeNodeLabels(LabelBoxProvider boxProvider) {
    NodeList leftRightVertical = new NodeList();
    NodeList leftRightHorizontal = new NodeList();
    final boolean isReady = PlanarInformation.isReady();

    /* the label boxes already placed */
    YList yboxes = new YList();
    // Holds the last box cell added for each node, so a node with several boxes only keeps its
    // last cell reachable here.
    INodeMap boxMap = graph.createNodeMap(); // node -> ListCell storing a YRectangle
    INodeMap sortMap = graph.createNodeMap(); // for sorting nodes by increasing positions
    
    NodeList nl = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();

      // list of boxes the node occupies
      YList nodeBoxes = boxProvider.getNodeBoxes(graph, v);
      if (isReady) break;
      for (ICursor bc = nodeBoxes.cursor(); bc.ok(); bc.next()) {
        YRectangle box = (YRectangle) bc.current();
        ListCell cell = yboxes.addLast(box);
        boxMap.set(v, cell);
      }

      if (getNodeLabel(v) == null) continue;

      // A label node's first out edge decides whether its label slides along x or along y.
      EdgeSide side = shape.getSide(v.firstOutEdge());
      if (side.isHorizontal()) {
        leftRightHorizontal.add(v);
        sortMap.setDouble(v, graph.getX(v));
      } else {
        leftRightVertical.add(v);
        sortMap.setDouble(v, graph.getY(v));
      }
      nl.add(v);
    }

    if (nl.isEmpty()) {
      graph.disposeNodeMap(sortMap);
      graph.disposeNodeMap(boxMap);
      return; // no more work to do
    }

    // now build a set of "obstacles" out of node halos
    IDataProvider halos = graph.getDataProvider(LayoutKeys2.HALO_KEY);
    if (halos != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Reversed edges are skipped so each halo is added to the obstacles only once.
        if (shape.isReversed(e)) continue; // skip reversed edges

        YPoint p0 = graph.getSourcePointAbs(e);
        YPoint p1 = graph.getTargetPointAbs(e);

        EdgeSide side = shape.getSide(e);
        NodeHalo nh = (NodeHalo) halos.get(e);
        if (nh != null) {
          YRectangle haloBounds = null;
          if (EdgeSide.UP.matches(side)) {
            haloBounds = pointsBounds(p0, p1, p0.x - nh.left, p0.y + nh.bottom);
          } else if (EdgeSide.RIGHT.matches(side)) {
            haloBounds = pointsBounds(p0, p1, p0.x - nh.left, p0.y - nh.top);
          } else if (EdgeSide.DOWN.matches(side)) {
            haloBounds = pointsBounds(p0, p1, p0.x + nh.right, p0.y - nh.top);
          } else if (EdgeSide.LEFT.matches(side)) {
            haloBounds = pointsBounds(p0, p1, p0.x + nh.right, p0.y + nh.bottom);
          }
          // Halos of zero width or height are not added.
          if (haloBounds != null && haloBounds.getHeight() > 0 && haloBounds.getWidth() > 0) {
            yboxes.add(haloBounds);
          }
        }
        if (isReady) break;
      }
    }

    // sort nodes by increasing coordinate and move labels towards decreasing coordinates
    NodeCoordinateComparator revChainOrder = new NodeCoordinateComparator(sortMap, false); // sort increasing
    leftRightHorizontal.sort(revChainOrder);
    Node v = null;
    LabelLayoutData labelData = null;

    IDataMap processLabel = null;
    for (INodeCursor nc = leftRightHorizontal.nodes(); nc.ok(); nc.next()) {
      v = nc.node();
      labelData = getNodeLabel(v);

      processLabel = labelFlags;
      
      // Labels without the processing flag keep their position.
      if (processLabel != null && !labelFlags.getBool(labelData)) continue;
      int placeIndex = (byte) labelData.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      Edge edge = shape.isReversed(v.firstOutEdge()) ? v.lastOutEdge() : v.firstOutEdge();
      Edge opposite = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

      if (placeIndex == (byte) LabelPlacements.AT_SOURCE.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals(">")) {
          // remove current bounding box
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);

          // collect the occupied rectangles between the node and the label
          double h = graph.getX(opposite.target()) + graph.getWidth(opposite.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          // Cut down to the part right of h, so obstacles left of the opposite node are ignored.
          YRectangle hEroded = new YRectangle(h, hBox.getY(), hBox.getX() + hBox.getWidth() - h, hBox.getHeight());

          YList occupied = collectIntersecting(hEroded, yboxes);
          // The label ends labelMargin to the right of the rightmost obstacle in the strip.
          double minX = h; // the x coordinate of the right edge of the obstacles
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            minX = max(minX, bounds.getX() + bounds.getWidth());
          }

          // position the label
          double labelX = min(minX + labelMargin, labelBox.getX());
          YRectangle newBox = new YRectangle(labelX, labelBox.getY(),
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          // The old location is recorded before the node is moved.
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
          if(!isReady) continue;
        }
      }
      if (placeIndex == (byte) LabelPlacements.AT_TARGET.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals("<")) {
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);
          double h = graph.getX(edge.target()) + graph.getWidth(edge.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          YRectangle hEroded = new YRectangle(h, hBox.getY(), hBox.getX() + hBox.getWidth() - h, hBox.getHeight());
          YList occupied = collectIntersecting(hEroded, yboxes);
          double minX = h; // the x coordinate of the right edge of the obstacles
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            minX = max(minX, bounds.getX() + bounds.getWidth());
          }
          double labelX = min(minX + labelMargin, labelBox.getX());

          YRectangle newBox = new YRectangle(labelX, labelBox.getY(),
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
        }
      }
    }
    leftRightVertical.sort(revChainOrder);
    for (INodeCursor nc = leftRightVertical.nodes(); nc.ok(); nc.next()) {
      v = nc.node();

      labelData = getNodeLabel(v);
      processLabel = labelFlags;
      if (processLabel != null && !labelFlags.getBool(labelData)) continue;
      int placeIndex = (byte) labelData.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      Edge edge = shape.isReversed(v.firstOutEdge()) ? v.lastOutEdge() : v.firstOutEdge();
      Edge opposite = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

      if (placeIndex == (byte) LabelPlacements.AT_SOURCE.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals("_")) {
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);
          double h = graph.getY(opposite.target()) + graph.getHeight(opposite.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          // Same as the horizontal case, in y: the strip starts below the opposite node's bottom
          // side.
          YRectangle hEroded = new YRectangle(hBox.getX(), h, hBox.getWidth(), hBox.getY() + hBox.getHeight() - h);

          YList occupied = collectIntersecting(hEroded, yboxes);
          double minY = h;
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            minY = max(minY, bounds.getY() + bounds.getHeight());
          }
          double labelY = min(minY + labelMargin, labelBox.getY());
          YRectangle newBox = new YRectangle(labelBox.getX(), labelY,
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
          if(!isReady) continue;
        }
      }
      if (placeIndex == (byte) LabelPlacements.AT_TARGET.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals("^")) {
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);
          double h = graph.getY(edge.target()) + graph.getHeight(edge.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);

          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          YRectangle hEroded = new YRectangle(hBox.getX(), h, hBox.getWidth(), hBox.getY() + hBox.getHeight() - h);
          YList occupied = collectIntersecting(hEroded, yboxes);

          double minY = h;
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            minY = max(minY, bounds.getY() + bounds.getHeight());
          }
          double labelY = min(minY + labelMargin, labelBox.getY());
          YRectangle newBox = new YRectangle(labelBox.getX(), labelY,
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
        }
      }
    }

    // re-sort now in DECREASING order and move labels towards increasing coordinates
    revChainOrder = new NodeCoordinateComparator(sortMap, true);
    leftRightHorizontal.sort(revChainOrder);
    for (INodeCursor nc = leftRightHorizontal.nodes(); nc.ok(); nc.next()) {
      v = nc.node();

      labelData = getNodeLabel(v);
      processLabel = labelFlags;
      if (processLabel != null && !labelFlags.getBool(labelData)) continue;
      int placeIndex = (byte) labelData.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      Edge edge = shape.isReversed(v.firstOutEdge()) ? v.lastOutEdge() : v.firstOutEdge();
      Edge opposite = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

      if (placeIndex == (byte) LabelPlacements.AT_TARGET.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals(">")) {
          // remove current bounding box
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);

          // collect the occupied rectangles between the label and the node
          double h = graph.getX(edge.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          // The strip reaches from the grown box to the left side of the target node.
          YRectangle hEroded = new YRectangle(hBox.getX(), hBox.getY(), h - hBox.getX(), hBox.getHeight());

          YList occupied = collectIntersecting(hEroded, yboxes);
          double maxX = h; // the left-most coordinate of the obstacles
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            maxX = min(maxX, bounds.getX());
          }

          // position the label
          double labelX = max(maxX - labelMargin - labelBox.getWidth(), labelBox.getX());
          YRectangle newBox = new YRectangle(labelX, labelBox.getY(),
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
          if(!isReady) continue;
        }
      }
      if (placeIndex == (byte) LabelPlacements.AT_SOURCE.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals("<")) {
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);
          double h = graph.getX(opposite.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          YRectangle hEroded =
              new YRectangle(hBox.getX(), hBox.getY(), h - hBox.getX(), hBox.getHeight());

          YList occupied = collectIntersecting(hEroded, yboxes);
          double maxX = h; // the left-most coordinate of the obstacles
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            maxX = min(maxX, bounds.getX());
          }

          double labelX = max(maxX - labelMargin - labelBox.getWidth(), labelBox.getX());
          YRectangle newBox = new YRectangle(labelX, labelBox.getY(),
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
        }
      }
    }
    leftRightVertical.sort(revChainOrder);
    for (INodeCursor nc = leftRightVertical.nodes(); nc.ok(); nc.next()) {
      v = nc.node();

      labelData = getNodeLabel(v);
      processLabel = labelFlags;
      if (processLabel != null && !labelFlags.getBool(labelData)) continue;
      int placeIndex = (byte) labelData.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();
      Edge edge = shape.isReversed(v.firstOutEdge()) ? v.lastOutEdge() : v.firstOutEdge();
      Edge opposite = shape.isReversed(v.firstOutEdge()) ? v.firstOutEdge() : v.lastOutEdge();

      if (placeIndex == (byte) LabelPlacements.AT_TARGET.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals("_")) {
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);
          double h = graph.getY(edge.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          YRectangle hEroded =
              new YRectangle(hBox.getX(), hBox.getY(), hBox.getWidth(), h - hBox.getY());

          YList occupied = collectIntersecting(hEroded, yboxes);
          double minY = h;
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            minY = min(minY, bounds.getY());
          }
          // Stops labelMargin plus the label height above the topmost obstacle and never moves up.
          double labelY = max(minY - labelMargin - labelBox.getHeight(), labelBox.getY());
          YRectangle newBox = new YRectangle(labelBox.getX(), labelY,
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
        }
      }
      if (placeIndex == (byte) LabelPlacements.AT_SOURCE.value()) {
        String marker = shape.getMarker(edge);
        if (marker.equals("^")) {
          ListCell cell = (ListCell) boxMap.get(v);
          YRectangle labelBox = (YRectangle) yboxes.removeCell(cell);
          double h = graph.getY(opposite.target());
          YPoint labelAnchor = graph.getSourcePointAbs(edge);
          YRectangle hBox = expandAndInclude(labelBox, labelAnchor);
          YRectangle hEroded =
              new YRectangle(hBox.getX(), hBox.getY(), hBox.getWidth(), h - hBox.getY());

          YList occupied = collectIntersecting(hEroded, yboxes);
          double minY = h;
          for (ICursor ocl = occupied.cursor(); ocl.ok(); ocl.next()) {
            YRectangle bounds = (YRectangle) ocl.current();
            minY = min(minY, bounds.getY());
          }
          double labelY = max(minY - labelMargin - labelBox.getHeight(), labelBox.getY());
          YRectangle newBox = new YRectangle(labelBox.getX(), labelY,
              labelBox.getWidth(), labelBox.getHeight());
          cell = yboxes.addLast(newBox);
          boxMap.set(v, cell);
          recordLabelPosition(labelData, computeLabelPosition(labelData, graph.getLocation(v), getFirstInEdge(v)));
          graph.setLocation(v, newBox.getLocation());
        }
      }
    }
    // Recompute the bounds of labeled nodes
    for (INodeCursor nc = nl.nodes(); nc.ok(); nc.next()) {
      v = nc.node();
      LabelLayoutData nodeLabelLayout = getNodeLabel(v);
      YPoint location = computeLabelPosition(nodeLabelLayout, graph.getLocation(v), getFirstInEdge(v));
      nodeLabelLayout.getBounds().setCenter(location);
      shape.updateNode(v);
      if (isReady) return;
    }
    graph.disposeNodeMap(sortMap);
    graph.disposeNodeMap(boxMap);
  }

  /**
   * labels must be merged to have the option of merging the corresponding edges
   * @param v merge vertex
   * @param e0 first edge
   * @param e1 second edge
   * @param old0 first old edge
   * @param old1 second old edge
   */
  void mergeEdgeLabels(Node v, Edge e0, Edge e1, Edge old0, Edge old1) {
    LabelLayoutData nodeLabel = getNodeLabel(v);
    if(nodeLabel != null) {
      List tempList = new ArrayList();
      tempList.add(nodeLabel);
      // Lists merged before at the old edges are moved into the new list and cleared at the old
      // edges, so each label sits in one merged list.
      List labelList0 = (List) mergedLabels.get(old0);
      if(labelList0 != null) {
        tempList.addAll(labelList0);
        mergedLabels.set(old0, null);
      }
      List labelList1 = (List) mergedLabels.get(old1);
      if(labelList1 != null) {
        tempList.addAll(labelList1);
        mergedLabels.set(old1, null);
      }
      // Both resulting edges share one list object; changing it through one edge also changes it
      // for the other.
      mergedLabels.set(e0, tempList);
      mergedLabels.set(e1, tempList);
    }
  }

  List<Object> getEdgeLabels(Edge e) {
    return (List) mergedLabels.get(e);
  }

   /**
   * Returns a rectangle that contains both of the specified points
   * and x and y.
   *
   * @param p0 the first point to include in the bounding box.
   * @param p1 the second point to include in the bounding box.
   * @param x an additional x coordinate to include
   * @param y an additional y coordinate to include
   * @return a rectangle that contains p0, p1 and a point (x,y).
   */
  private static YRectangle pointsBounds (YPoint p0, YPoint p1, double x, double y) {
    double x0 = min(min(p0.x, p1.x), x);
    double x1 = max(max(p0.x, p1.x), x);
    double y0 = min(min(p0.y, p1.y), y);
    double y1 = max(max(p0.y, p1.y), y);

    return new YRectangle(x0, y0, x1 - x0, y1 - y0);
  }

  /**
   * Gives a collection of all rectangles in input intersecting the rectangle specified, or
   * containing or being contained by it too.
   *
   * @param rect a rectangle
   * @param input a YList of YRectangles
   * @return a sublist of the rectangles in <code>input</code> that intersect the
   * specified rectangle
   */
  private YList collectIntersecting(YRectangle rect, YList input) {
    YList out = new YList();
    boolean isActive = PlanarInformation.isActive();
    ICursor cr = input.cursor();
    
    while (cr.ok()) {
      IPlaneObject rbox = (IPlaneObject) cr.current();

      // As we deal with finite size objects, we use the bounding box
      // for intersection testing
      final YRectangle rb = rbox.getBoundingBox();
      // Containment in either direction is tested besides intersection.
      if (YRectangle.intersects(rb, rect) || rb.contains(rect) || rect.contains(rb)) {
        out.add(rb);
      }

      cr.next();
      if (!isActive) break;
    }
    return out;
  }

  /**
   * Handles the split of an edge: while label space is reserved, the labels become label nodes,
   * otherwise they are distributed among the split edges.
   */
  @Override
  public void onEdgeSplit(Edge e, Edge[] split) {
    boolean isActive = PlanarInformation.isActive();
    if (subdividing) {
      placeSubdividedLabels(e, split);
      // While subdividing, the labels become nodes and are not also distributed.
      if(isActive) return;
    }
    distributeLabels(e, split);
  }

  /**
   * Distributes the labels of a split edge among the resulting edges.
   */
  public void distributeLabels(Edge e, Edge[] split) {
    final boolean isReady = PlanarInformation.isReady();
    
    ArrayList labels = (ArrayList) edgeLabelLists.get(e);
    // Without labels or with fewer than two split edges nothing is redistributed and the old list
    // stays on e.
    if(labels == null || labels.isEmpty() || split.length < 2) return;

    // distribute the labels: source labels, center labels and the remaining ones
    List atSource = new ArrayList();
    List atCenter = new ArrayList();
    List freeSg = new ArrayList();
    for (Iterator it = labels.iterator(); it.hasNext();) {
      LabelLayoutData labelData = (LabelLayoutData) it.next();
      PreferredPlacementDescriptor descriptor = labelData.getPreferredPlacementDescriptor();
      if (descriptor.isAtCenter()) {
        atCenter.add(labelData);
        if(!isReady) {
          continue;
        }
      }
      if (descriptor.isAtSource() || descriptor.isAtCenter()) { 
        atSource.add(labelData);
        continue;
      }
      freeSg.add(labelData);
      
    }
    // With exactly two edges the center and remaining labels share the second edge.
    if (split.length == 2) {
      edgeLabelLists.set(split[0], atSource);
      atCenter.addAll(freeSg);
      edgeLabelLists.set(split[1], atCenter);
      if (!isReady) return;
    }

    Edge atS = split[0];
    Edge atTar = split[split.length - 1];
    // Middle edge, rounded towards the source for an even count: 3 edges pick index 1, 4 edges
    // pick index 1, 5 edges pick index 2.
    Edge mid = split[(split.length + 1) / 2 - 1];
    
    edgeLabelLists.set(atS, atSource);
    // the remaining labels go to the last edge, the center labels to the middle edge
    edgeLabelLists.set(atTar, freeSg);
    edgeLabelLists.set(mid, atCenter);
  }

  /**
   * Creates a LayoutDescriptor with the given segment length.
   */
  private static EdgeLayoutDescriptor createDescriptor (double segLength)
  {
    EdgeLayoutDescriptor descriptor = new EdgeLayoutDescriptor();
    descriptor.setMinimumFirstSegmentLength(0);

    descriptor.setMinimumLastSegmentLength(0);
    descriptor.setMinimumSegmentLength(segLength);
    return descriptor;
  }
  
  /**
   * Turns the labels of a subdivided edge into label nodes at the targets of the split edges
   * and adjusts the layout descriptors of the split edges.
   */
  public void placeSubdividedLabels(Edge e, Edge[] split) {
    ArrayList labels = (ArrayList) edgeLabelLists.get(e);
    boolean isActive = PlanarInformation.isActive();

    Direction dir = getEdgeDirection(e);

    int firstSegment = 0;
    // distribute the minimum segment length of the edge over the split edges
    if (layoutDescriptors != null && layoutDescriptors.get(e) != null) {
      EdgeLayoutDescriptor layoutDesc = (EdgeLayoutDescriptor) layoutDescriptors.get(e);
      int extent = 0;
      for (int i = 0; isActive && i < labels.size(); i++) {
        LabelLayoutData label = (LabelLayoutData) labels.get(i);
        if(orientationSupport != null) orientationSupport.preProcessLabel(graph, label, dir);
        extent += dir.isVertical() ? (int) Math.floor(label.getHeight()) : (int) Math.floor(label.getWidth());
        if(!isActive) break;
      }
      // The reservation is the larger of first plus last minimum segment length and the plain
      // minimum segment length.
      double minimumSegmentLength =
          max(layoutDesc.getMinimumFirstSegmentLength()
              + layoutDesc.getMinimumLastSegmentLength(),
              layoutDesc.getMinimumSegmentLength());
      // Length still free after the floored label extents along the edge direction; when zero or
      // negative the split edges keep their current descriptors.
      int unreservedSegmentLength = (int) Math.ceil(minimumSegmentLength) - extent;
      // distribute the minimum space reservation evenly
      if(unreservedSegmentLength > 0) {
        // Whole multiples of labelGap that fit labels.size()+1 times into the unreserved length;
        // integer division truncates. Example: labelGap 5, 2 labels, unreserved 40 gives 5 * (40 /
        // 15) = 10.
        firstSegment = labelGap * (unreservedSegmentLength / (labelGap * (labels.size() + 1)));
        // The remainder of the rounded-up minimum after handing firstSegment to every gap is added
        // to the first split edge only. Example: minimum 40, firstSegment 10, 2 labels gives 40 -
        // 30 = 10.
        int firstSegmentLength = (int) Math.ceil(minimumSegmentLength) - firstSegment * (labels.size() + 1);
        for (int i = 0; isActive && i < split.length; i++) {
          if (i == 0) {
            // adjust the gap of the first segment for better label distribution
            firstSegment += firstSegmentLength;
          }
          
          layoutDescriptors.set(split[i], createDescriptor(firstSegment));
          // Undo the first-edge bonus so every later split edge gets the plain per-gap length.
          if(i == 0 && isActive) firstSegment -= firstSegmentLength;
          if(!isActive) break;
        }
        
      }
    }
    // Label i becomes the target node of split[i], so split must hold at least as many edges as
    // the edge has labels; the list was sorted source, center, other in initialize.
    for(int i = 0; i < labels.size(); i++) {
      // place label
      Edge targetEdge = split[i];
      Node newNode = targetEdge.target();
      // make the new node known to PlanarInformation
      planarInfo.markAsVertex(newNode);
      // and associate the label with the node
      LabelLayoutData label = (LabelLayoutData) labels.get(i);
      nodeLabelData.set(newNode, label);
      // The node gets the label size widened by the distance to the edge, so the reserved space
      // also holds that gap.
      YDimension npSize = getLabelSize(label, e);
      graph.setSize(newNode, npSize);
      if(!isActive) break;
    }
  }

  /**
   * Returns the direction of the specified edge's side.
   * @param e an Edge
   * @return the direction of the edge's side, or <code>null</code> if the side matches none
   */
  private Direction getEdgeDirection(Edge e) {
    EdgeSide edgeSide = shape.getSide(e);
    Direction dir = null;
    if (EdgeSide.UP.matches(edgeSide)) {
      dir = Direction.UP;
    } else if (EdgeSide.RIGHT.matches(edgeSide)) {
      dir = Direction.RIGHT;
    } else if (EdgeSide.DOWN.matches(edgeSide)) {
      dir = Direction.DOWN;
    } else if (EdgeSide.LEFT.matches(edgeSide)) {
      dir = Direction.LEFT;
    }
    return dir;
  }
  
  /**
   * returns the size of a label. The size depends on the position of the label.
   */
  private YDimension getLabelSize(LabelLayoutData labelLayout, Edge edge) {
    Direction dir = getEdgeDirection(edge);
    PreferredPlacementDescriptor ppd = labelLayout.getPreferredPlacementDescriptor();
    boolean isReady = PlanarInformation.isReady();
    double w = labelLayout.getWidth();
    double h = labelLayout.getHeight();

    if (!ppd.isOnEdge()) {
      // A vertical edge widens the label horizontally by the distance; a horizontal edge adds it
      // to the height.
      if ((dir == Direction.DOWN) || (dir == Direction.UP)) {
        w += max(0, ppd.getDistanceToEdge());
        if(!isReady) return new YDimension(w, h);
      }
      if ((dir == Direction.LEFT) || (dir == Direction.RIGHT)) {
        h += max(0, ppd.getDistanceToEdge());
      }
    }
    return new YDimension(w, h);
  }

  /**
   * computes the desired position of a label
   * @param labelLayout a LabelLayoutData
   * @param n a node
   * @param e an edge
   * @return a YPoint with the desired positions
   */
  private YPoint computeLabelPosition(LabelLayoutData labelLayout, YPoint n, Edge e) {
    double nx = graph.getSourcePointAbs(e).getX();
    double ny = graph.getSourcePointAbs(e).getY();
    boolean isActive = PlanarInformation.isActive();
    
    PreferredPlacementDescriptor ppd = labelLayout.getPreferredPlacementDescriptor();
    int place = getSideIndex(e, ppd);
    double lw = labelLayout.getWidth();
    double lh = labelLayout.getHeight();
    double xpos = n.getX();
    double ypos = n.getY();

    // Negative distances count as zero, here and in getLabelSize.
    double dist = max(0, ppd.getDistanceToEdge());
    // Side codes from getSideIndex: MODE_SECOND right and MODE_THIRD left of the edge set x only,
    // MODE_FIRST below and MODE_NONE above set y only; MODE_FOURTH keeps the node location n.
    switch (place) {
      case MODE_SECOND:
        // Right of the edge: the left side of the label lies dist to the right of the edge's
        // source point.
        xpos = nx + dist;
        if(isActive) break;
      case MODE_THIRD:
        // Left of the edge: the right side of the label lies dist to the left of the source point.
        xpos = nx - dist - lw;
        if(isActive) break;
      case MODE_FIRST:
        ypos = ny + dist;
        if(isActive) break;
      case MODE_NONE:
        ypos = ny - dist - lh;
    }
    // The result is the label center. Example: x 100, lw 40 gives center x 120.
    return new YPoint(xpos + lw * 0.5, ypos + lh * 0.5);
  }
  
  private Edge getFirstInEdge(Node n) { 
    Edge edge = n.firstInEdge();
    // For a reversed edge the partner is used, so positions are measured from the unreversed
    // edge's source point.
    if(shape.isReversed(edge)) {
      edge = shape.getPartner(edge);
    }
    return edge;
  }

  /**
   * postprocess step; lets the orientation support post-process all labels
   */
  public void postProcess() {
    final boolean isReady = PlanarInformation.isReady();
    if(orientationSupport != null) {
      for(Iterator it = allLabels.iterator(); it.hasNext();) {
        LabelLayoutData data = (LabelLayoutData) it.next();
        orientationSupport.postProcessLabel(graph, data);
        if(isReady) return;
      }
    }
  }
  
  /**
   * Resets the ambiguous label descriptors that were replaced during initialization.
   */
  public void resetLabelDescriptors() {
    if(initialized && orientationSupport != null) {
      orientationSupport.resetAmbiguousLabelDescriptors(graph);
    }
  }

  /**
   * Maps the preferred side of edge and the edge direction to a side code; on-edge labels and
   * unmatched directions give MODE_FOURTH, which leaves the position unchanged.
   */
  private int getSideIndex(Edge e, PreferredPlacementDescriptor ppd) {
    int place = MODE_FOURTH;
    // Side values are compared as bytes, the same way as the place-along-edge values in
    // arrangeNodeLabels.
    byte nodeSide = (byte) ppd.getSideOfEdge().value();
    Direction edgeDir = getEdgeDirection(e);

    if(nodeSide != (byte) LabelPlacements.ON_EDGE.value()) {
      // LEFT_OF_EDGE is relative to the edge direction, so an upward edge and a downward edge put
      // opposite absolute sides to the left.
      if (edgeDir == Direction.UP && nodeSide == (byte) LabelPlacements.LEFT_OF_EDGE.value() || edgeDir == Direction.DOWN
        && nodeSide == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) {
        // label left of the edge:
        place = MODE_THIRD;
      }
      else if (edgeDir == Direction.UP && nodeSide == (byte) LabelPlacements.RIGHT_OF_EDGE.value() || edgeDir == Direction.DOWN
        && nodeSide == (byte) LabelPlacements.LEFT_OF_EDGE.value()) {
        // label right of the edge:
        place = MODE_SECOND;
      }
      else if (edgeDir == Direction.LEFT && nodeSide == (byte) LabelPlacements.RIGHT_OF_EDGE.value()
        || edgeDir == Direction.RIGHT && nodeSide == (byte) LabelPlacements.LEFT_OF_EDGE.value()) {
        // label above the edge:
        place = MODE_NONE;
      }
      else if (edgeDir == Direction.LEFT && nodeSide == (byte) LabelPlacements.LEFT_OF_EDGE.value()
        || edgeDir == Direction.RIGHT && nodeSide == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) {
        // label below the edge:
        place = MODE_FIRST;
      }
    }
    return place;
  }

  /**
   * Merges the label lists at corresponding edges.
   * Assumes that all edges in <code>oldEdges</code> have correct
   * edge label lists.
   * @param oldEdges the edges to merge
   * @param e the result edge to assign the merged label list
   */
  @Override
  public void mergeLabelLists(Edge[] oldEdges, Edge e) {
    ArrayList labels = null;
    final boolean isReady = PlanarInformation.isReady();
    for (int i = 0; i < oldEdges.length; i++) {
      // The first non-null list is reused as the merged list and later lists are appended to it,
      // so that old edge's list is changed in place.
      ArrayList tmp = (ArrayList) edgeLabelLists.get(oldEdges[i]);
      if(isReady) return;
      if(tmp != null) {
        if(labels == null) labels = tmp;
        else labels.addAll(tmp);
      }
    }
    // Stays null when none of the old edges had labels, so hasLabels then answers false for e.
    edgeLabelLists.set(e, labels);
    // may be null if there were no labels at all
  }

  /**
   * Returns the LabelLayoutData associated with the specified node, if it exists, or <code>null</code> otherwise.
   */
  LabelLayoutData getNodeLabel(Node v) {
    return (LabelLayoutData) nodeLabelData.get(v);
  }

  @Override
  public void beforeFacesChanged(Edge e, Face[] addedFaces, Face[] removedFaces) {
  }

  @Override
  public void afterFacesChanged(Edge e, Face[] addedFaces, Face[] removedFaces) {
  }

  public OrthogonalEdgeLabelHandler() {
  }

  /**
   * Specializes the orientation support so that labels at the source or target port
   * are placed at the source or target of the edge.
   */
  private static class PortLabelOrientationSupport extends EdgeLabelOrientationSupport
  { 
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous (PreferredPlacementDescriptor old)
    {
      boolean isActive = PlanarInformation.isActive();
      // map port placements to the corresponding end of the edge
      PreferredPlacementDescriptor dl = super.createNonAmbiguous(old);
      // A label at the source port is placed at the source of the edge.
      if(dl.isAtSourcePort()) {
        dl.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
        if(isActive) return dl;
      }
      // A label at the target port is placed at the target of the edge.
      if(dl.isAtTargetPort()) {
        dl.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return dl;
    }
  }

  /**
   * Does compare labels based on {@link LabelLayoutData#getPreferredPlacementDescriptor()}.
   * Labels are ordered according to their position along the edge, starting at source, over center to free.
   */
  static class LabelPlacementComparator implements Comparator<Object> {

    private static final int SOURCE_RANK = 0;
    private static final int CENTER_RANK = 1;
    private static final int OTHER_RANK = 2;

    @Override
    public int compare(Object a, Object b) {
      LabelLayoutData labelA = (LabelLayoutData) a;
      LabelLayoutData labelB = (LabelLayoutData) b;
      int rankA = rankDescriptor(labelA.getPreferredPlacementDescriptor());
      int rankB = rankDescriptor(labelB.getPreferredPlacementDescriptor());
      // Only the rank is compared, so labels with the same rank count as equal and keep their
      // relative order in a stable sort.
      if(rankA < rankB) return -1;
      if(rankA > rankB) return 1;
      return 0;
    }

    private int rankDescriptor(PreferredPlacementDescriptor labelPlacement) {
      // Center is tested first, so a center label ranks 1 even when it also counts as at source.
      if(labelPlacement.isAtCenter()) return CENTER_RANK;
      if (labelPlacement.isAtSource() || labelPlacement.isAtCenter()) return SOURCE_RANK;
      return OTHER_RANK;
    }
  }

  /**
   * Compares nodes by node coordinates in a node map.
   * Uses the node x- y-coordinates in the coords node map.
   * The sort order depends on the reverse flag. Nodes are sorted in increasing order if
   * the reverse flag is set to false and decreasing order otherwise.
   */
  static class NodeCoordinateComparator implements Comparator<Object> {
    private INodeMap coords;
    private boolean reverse;

    /**
     * Creates a new instance using the given node map to determine
     * node coordinates and ordering.
     * @param coords a node map of x/y coordinates as doubles
     * @param reverse whether to reverse the natural order
     */
    NodeCoordinateComparator(INodeMap coords, boolean reverse) {
      this.coords = coords;
      this.reverse = reverse;
    }

    @Override
    public int compare(Object n0, Object n1) {
      double x0 = coords.getDouble(n0);
      double x1 = coords.getDouble(n1);
      // Equal coordinates compare as 0 in both directions.
      if (x0 < x1)
        return reverse ? 1 : -1;
      if (x0 > x1)
        return reverse ? -1 : 1;
      return 0;
    }
  }
}

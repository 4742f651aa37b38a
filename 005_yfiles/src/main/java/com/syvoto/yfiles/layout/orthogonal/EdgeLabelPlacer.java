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

//////////////////////////////////////////////////////////
// Class: EdgeLabelPlacer
//
// Manages the edge labels of a graph while the graph is
// enhanced during the orthogonal layout process.
//
// 1. init() stores the labels of each edge and registers this
// object as SubdivisionHandler at the PlanarInformation.
//
// 2. reserveEdgeSpace() lets the shape reserve space for the
// labels of each edge. When an edge is subdivided in this phase,
// the targets of its parts become dummy nodes that represent
// the labels. These dummy nodes can be identified by other
// classes through the data provider registered for labelDataKey.
//
// 3. arrangeLabels() moves the label dummy nodes as far as the
// obstacles allow and finally sets the centers of the labels.
//
// The class implements SubdivisionHandler to receive notifications
// whenever an edge is subdivided or merged. It then manages
// the label lists for the individual parts of the edge.

class EdgeLabelPlacer implements SubdivisionHandler {

  /// <summary>
  /// List of all label layout data encountered so far.
  /// We keep that list only to be able to call postProcessLabel() later
  /// </summary>

  protected List<Object> allLabels = new ArrayList<>();

  /// <summary>
  /// Maps a label layout data instance to a boolean indicating whether the label
  /// is arranged by arrangeLabels().
  /// </summary>

  protected IDataMap labelFlags;

	///////////////////////////////
	// Constants
	///////////////////////////////
	private static final double labelMargin = 5;

  /// <summary>
  /// DP key that enables to find the correspondence between a dummy node introduced for an edge label
  /// and that label.
  /// </summary>

  public static final NodeDpKey<LabelLayoutData> labelDataKey = new NodeDpKey<>(LabelLayoutData.class, EdgeLabelPlacer.class, "LabelManager", "EdgeLabelRefDpKey");

	//////////////////////////////
	// Variables
	//////////////////////////////

	// Maps edges to the lists of their labels
	protected IEdgeMap edgeLabels; // Must contain ArrayList instances
	protected QuasiOrthogonalShape shape;  

	protected INodeMap nodeLabelData;	  // Maps nodes to the label that is represented by them. Maps Node => LabelLayoutData
	protected LayoutGraph graph;
	protected PlanarInformation planarInfo;

	// the model the labels rely on
	protected IEdgeLabelLayoutModel labelModel;
	// maps edges to their EdgeLayoutDescriptor
	protected IEdgeMap edgeLayoutDescriptors;

	// set while label space is reserved; subdivided edges
	// then get dummy nodes for their labels
  protected boolean processing = false;

	// spacing used when distributing additional segment length
	protected int labelSpacing;

  /// <summary>
  /// Encapsulated details about label orientation issues.
  /// </summary>

  protected EdgeLabelOrientationSupport orientationSupport;

	private boolean ambiguousReplaced;
	private IEdgeMap cumulativeEdgeLabels;
  private Map<Object, Object> labelPoints;

	private static boolean hasLabelledEndpoint(Edge node, IDataProvider dpLabeledNodes){
		return (dpLabeledNodes != null && (dpLabeledNodes.get(node.source()) != null || dpLabeledNodes.get(node.target()) != null));
	}

//---------------------------------------------------------------------------
// Constructor
// Initializes the empty instance

	public EdgeLabelPlacer(){
		/* no specific initializations needed for explicit constructor */
	}

  public Map<Object, Object> getLabelPoints(){
  if (labelPoints != null){
    return labelPoints;
    }
  return null;
  }
  public void setLabelPoints(Map<Object, Object> positions){
  labelPoints = positions;
  }

  /// <summary>
  /// Prepares this object for operation.
  /// The given <see cref="IDataProvider"/> maps <see cref="Edge"/> instances to <see cref="LabelLayoutData"/> arrays.
  /// </summary>

  public void init( PlanarInformation pi, IDataProvider edgeToLabelLayoutData, int aLabelSpacing) {
    planarInfo = pi;
    labelSpacing = aLabelSpacing;
    LayoutGraph inputGraph = (LayoutGraph)(planarInfo.getGraph());
    edgeLabels = Maps.createHashedEdgeMap();
    graph = inputGraph;
    nodeLabelData = inputGraph.createNodeMap();
    labelModel = null;
    labelFlags = Maps.createHashedDataMap();

    // register the private data provider
    graph.addDataProvider(labelDataKey, nodeLabelData);

    cumulativeEdgeLabels = Maps.createHashedEdgeMap();

    orientationSupport = createOrientationSupport();
    // Ambiguous descriptors are replaced before labels are sorted, since sorting reads placement
    // along the edge.
    orientationSupport.replaceAmbiguousLabelDescriptors(graph);
    ambiguousReplaced = true;

    //Prepare Labels
    {
      IDataProvider dpLabeledNodes = inputGraph.getDataProvider(GroupingManager.LABELED_NODES_DPKEY);
      for (IEdgeCursor ec = inputGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        LabelLayoutData[] data =  (LabelLayoutData[]) edgeToLabelLayoutData.get(e);
        if (data == null) {
          continue;
        }
        boolean hasEndpoint = hasLabelledEndpoint(e, dpLabeledNodes);
        List<LabelLayoutData> labels = new ArrayList<>(data.length);
        for (int x = 0; x < data.length; x++) {
          // Labels with a labelled end node are excluded from moving in arrangeLabels.
          labelFlags.setBool(data[x], !hasEndpoint);
          labels.add(data[x]);
        }
        allLabels.addAll(labels);
        Comparators.sort(labels,new PlacementOrderComparator());
        edgeLabels.set(e, labels);
        // The model of the first labelled edge is used for all labels.
        if (labelModel == null) {
          IEdgeLabelLayout[] labelLayouts = inputGraph.getEdgeLabelLayout(e);
          if (labelLayouts != null && labelLayouts.length > 0){
            labelModel = labelLayouts[0].getLabelModel();
          }
        }
      }
    }

    // register subdivision handler with planar information
    planarInfo.addSubdivisionHandler(this);
  }

  /// <summary>
  /// Creates the <see cref="EdgeLabelOrientationSupport"/> to use.
  /// </summary>

  protected EdgeLabelOrientationSupport createOrientationSupport() {
    return new PortSideOrientationSupport();
  }

  /// <summary>
  /// Sets the map from edges to their <see cref="EdgeLayoutDescriptor"/>.
  /// </summary>

  public void setEdgeLayoutDescriptors(IEdgeMap layoutDescriptors) {
    edgeLayoutDescriptors = layoutDescriptors;
  }

  /// <summary>
  /// Sets the shape that provides the directions of the edges.
  /// </summary>

  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * Information about the trees a tree layouter laid out apart from the core, or
   * <code>null</code>.
   */
  private Object treeInfo;

  /**
   * The helper that enlarged the nodes for a post router without spacing, or <code>null</code>.
   */
  private NodeSpacingHelper spacingHelper;

  /**
   * Sets the information about the trees a tree layouter laid out apart from the core.
   */
  public void setTreeInfo(Object treeInfo) {
    this.treeInfo = treeInfo;
  }

  /**
   * Sets the helper that enlarged the nodes for a post router without spacing; the nodes get
   * their own size back only after the labels are placed.
   */
  public void setSpacingHelper(NodeSpacingHelper spacingHelper) {
    this.spacingHelper = spacingHelper;
  }

  /**
   * Places the labels in the shape set by {@link #setShape(QuasiOrthogonalShape)} before the
   * edges are routed: the shape reserves the space of the labels of each edge.
   */
  public void placeLabels() {
    reserveEdgeSpace();
  }

  /**
   * Clears the flags of the labels of the given edges.
   */
  @SuppressWarnings("unchecked")
  void clearLabelFlags(EdgeList edgeList){
	  // Does nothing before init or after dispose.
	  if (edgeList != null && labelFlags!= null){
			IEdgeCursor cursor = edgeList.edges();
			while (cursor.ok()){
				Edge e = cursor.edge();
				List<Object> labels = (List<Object>) edgeLabels.get(e);
				if (labels != null){
					for (Iterator<Object> object = labels.iterator(); object.hasNext();){
						labelFlags.setBool(object.next(), false);
					}
				}
				cursor.next();
			}
	  }
  }

/**
 * Deregisters all created data and sets the map to <code>null</code>.
 */

public void dispose(){
  // dispose must run before the graph is used again, or the data provider stays registered.
  graph.removeDataProvider(labelDataKey);
  graph.disposeEdgeMap(edgeLabels);
  graph.disposeNodeMap(nodeLabelData);
  labelFlags = null;
  planarInfo.removeSubdivisionHandler(this);
}

//---------------------------------------------------------------------------
// Building the enhanced graph

/**
 * Lets the shape reserve space for the labels of each edge
 * of the input graph.
 */
public void reserveEdgeSpace(){
	// we're in the process of reserving label space for the preprocessed graph
	processing = true;

	// assemble all edges in the graph
	Edge[] edges = graph.getEdgeArray();
	// iterate over all edges
	for (int i = 0; i < edges.length; i++){
		Edge e = edges[i];
		// only edges that are part of the input
		if (!planarInfo.isInsertedEdge(e)){
			ArrayList labels = (ArrayList) edgeLabels.get(e);
			if (labels != null){
				int labelNumber = labels.size();
				// check wether at least one label is avaiable
				if (labelNumber != 0){
					// let the shape reserve space for the labels
					shape.reserveLabelSpace(e, labelNumber);
				}
			}
		}
	}
	// reservation finished
	processing = false;
}

/**
 * This method returns false in case the passed edge is not registered
 * otherwise its decision is taken from the content of the edgeLabels
 * map
 * <seealso cref="Edge"/>
 */
@SuppressWarnings("unchecked")
public boolean hasLabels(Edge e) {
	if (edgeLabels == null){
		return false;
	}
	List<Object> labels = (List<Object>) edgeLabels.get(e);
	return (labels != null && labels.size() > 0);
}

/**
 * Checks whether any of the edges have labels.
 * @param edges the list of edges.
 * @return true, if there are labels on any of the given edges.
 */
public boolean hasLabelsOnAny(EdgeList edges) {
  for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
    if (hasLabels(ec.edge())) {
      return true;
    }
  }
  return false;
}

private static YRectangle expandToInclude(YRectangle box, YPoint point){
	// The box is first grown by labelMargin on every side, then stretched to include the point.
	box = new YRectangle(box.getX() - labelMargin, box.getY() - labelMargin,
		box.getWidth() + 2 * labelMargin, box.getHeight() + 2 * labelMargin);
	double minX = Math.min(box.getX(), point.getX());
	double minY = Math.min(box.getY(), point.getY());
	double maxX = Math.max(box.getX() + box.getWidth(), point.getX());
	double maxY = Math.max(box.getY() + box.getHeight(), point.getY());
	return new YRectangle(minX, minY, maxX - minX, maxY - minY);
}

/**
 * Records the computed position of the given label, if a position map is set.
 */

private void putLabelPoint(LabelLayoutData data, YPoint point) {
   if (null!=labelPoints){
			labelPoints.put(data,point);
   }
}
/**
 * Moves the dummy nodes of labels that are placed at the source or target
 * of their edge along the edge as far as the obstacles allow, and finally
 * sets the centers of all labels.
 */

public void arrangeLabels(LabelObstacleProvider provider) {

  // The label nodes of vertical edges, moved along the y-axis
  NodeList verticalNodes = new NodeList();

  // The label nodes of horizontal edges, moved along the x-axis
  NodeList horizontalNodes = new NodeList();

  // This list will contain all obstacles for all layouting steps
  YList allObstacles = new YList();

  // Maps label nodes to the list cells of their obstacle bounds
  INodeMap bounds = graph.createNodeMap();

	// Maps label nodes to coordinates
  INodeMap coords = graph.createNodeMap();

  NodeList labelNodes = new NodeList();
  for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
	Node node = nc.node();

    // Add all obstacles around me to obstacles
    YList obtest = provider.getObstacles(graph, node);
    for (ICursor cursor = obtest.cursor(); cursor.ok(); cursor.next()) {
      // Only the last obstacle cell of a node is kept, so a label node is expected to yield
      // exactly one obstacle box.
      bounds.set(node, allObstacles.addLast((YRectangle) cursor.current()));
    }
    if (getNodeLabel(node) == null) {
      continue;
    }

	// Labels of horizontal edges are ordered by x-coordinate,
	// the others by y-coordinate
	if (shape.getDirection(node.firstOutEdge()).isHorizontal()) {
		horizontalNodes.add(node);
		coords.setDouble(node, graph.getX(node));
	}
	else {
	verticalNodes.add(node);
    coords.setDouble(node, graph.getY(node));
	}
	labelNodes.add(node);
  }
  // Without label nodes the maps are freed early, since no pass needs them.
  if (labelNodes.isEmpty()) {
    graph.disposeNodeMap(coords);
	graph.disposeNodeMap(bounds);
    return;
  }

  // Consider edge halos as obstacles
  IDataProvider halos = graph.getDataProvider(NodeSplitter.SPLITTER_HALO_DPKEY);
  if (null!=halos){
		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			Edge e = ec.edge();

			// We don't take care of dummies
			if (shape.isDummyEdge(e)) {
				continue;
			}
			YPoint source = graph.getSourcePointAbs(e);
			YPoint target = graph.getTargetPointAbs(e);
			OrthogonalDirection se = shape.getDirection(e);
			NodeHalo halo =  (NodeHalo)halos.get(e);
			if (halo != null) {
				YRectangle r = null;
				if (OrthogonalDirection.UP.matches(se)) {
					// The halo side is chosen per direction so the box covers the segment widened
					// by the halo offset.
					r = boundingRect(source, target, source.x - halo.left, source.y + halo.bottom);
				}
				else {
					if (OrthogonalDirection.RIGHT.matches(se)) {
						r = boundingRect(source, target, source.x - halo.left, source.y - halo.top);
					}
					else {
						if (OrthogonalDirection.DOWN.matches(se)) {
							r = boundingRect(source, target, source.x + halo.right, source.y - halo.top);
						}
						else {
							if (OrthogonalDirection.LEFT.matches(se)) {
								r = boundingRect(source, target, source.x + halo.right, source.y + halo.bottom);
							}
						}
					}
				}

				// Degenerate boxes with no width or height are skipped.
				if (r != null && r.getHeight() > 0 && r.getWidth() > 0) {
					allObstacles.add(r);
				}
			}
		}
  }

  YRectangle yRect = null;

  // First pass: move labels towards smaller coordinates as far as the obstacles allow
  CoordinateComparator comp = new CoordinateComparator(coords, false);

  horizontalNodes.sort(comp);
  for (INodeCursor nc = horizontalNodes.nodes(); nc.ok(); nc.next()) {
    Node node = nc.node();

	LabelLayoutData text = getNodeLabel(node);
	IDataMap hash = labelFlags;

	// Labels of edges with a labelled endpoint were flagged false in init and are never moved.
	if (null!=hash && !hash.getBool(text)) {
      continue;
    }

	byte side;
	side = (byte)text.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();

    // Of the two out edges, e is the non-dummy one and f the dummy one, which holds the neighbor
    // whose bounds limit the move.
    Edge e = shape.isDummyEdge(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
	Edge f = shape.isDummyEdge(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();

	// A source label on a leftward edge is pulled towards its source.
	if (side == (byte)LabelPlacements.AT_SOURCE.value()) {
		if (!shape.getDirectionSymbol(e).equals(">")) {
        continue;
		}

	    // The own box is removed from the obstacles so the label does not block itself, and
	    // re-added at its new spot below.
	    YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
	double minX = graph.getX(f.target()) + graph.getWidth(f.target());
		YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
		YRectangle z = new YRectangle(minX, r.getY(), r.getX() + r.getWidth() - minX, r.getHeight());
		YList fails = findIntersecting(z, allObstacles);

      // Take the rightmost obstacle
      double target = minX;
     ICursor cursor = fails.cursor();
      while (cursor.ok()) {
        yRect = (YRectangle) cursor.current();
		target = Math.max(target, yRect.getX() + yRect.getWidth());
			cursor.next();
      }
      // The rightmost position is taken or initial coordinate
      target = Math.min(target+ labelMargin, bin.getX());
	yRect = new YRectangle(target, bin.getY(), bin.getWidth(),
		bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

      // Place label position
	putLabelPoint(text,
		computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
		graph.setLocation(node, yRect.getLocation());
		}
	if (side == (byte)LabelPlacements.AT_TARGET.value()) {
	  if (!shape.getDirectionSymbol(e).equals("<")) {
        continue;
      }

	  YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
				double minX = graph.getX(e.target()) + graph.getWidth(e.target());
		YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
				YRectangle z = new YRectangle(minX, r.getY(), r.getX() + r.getWidth() - minX, r.getHeight());
		YList fails = findIntersecting(z, allObstacles);
		// take the rightmost obstacle
				double target = minX;
		ICursor cursor = fails.cursor();
      while (cursor.ok()) {
        yRect = (YRectangle) cursor.current();
		target = Math.max(target, yRect.getX()+yRect.getWidth());
			cursor.next();
      }
      // The rightmost position is taken or initial coordinate
	  target = Math.min(target+ labelMargin, bin.getX());
	yRect = new YRectangle(target, bin.getY(), bin.getWidth(),
		bin.getHeight());
      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

      // Place label position
	putLabelPoint(text,
		computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
		graph.setLocation(node, yRect.getLocation());
  }
  }

  verticalNodes.sort(comp);
  for (INodeCursor nc = verticalNodes.nodes(); nc.ok(); nc.next()) {
    Node node = nc.node();

    LabelLayoutData text = getNodeLabel(node);
    IDataMap hash = labelFlags;

    if (null!=hash && !hash.getBool(text)) {
      continue;
    }

	byte side;
    side = (byte)text.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();

    Edge e = shape.isDummyEdge(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
    Edge f = shape.isDummyEdge(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();

	if (side == (byte)LabelPlacements.AT_SOURCE.value()) {
		if (!shape.getDirectionSymbol(e).equals("_")) {
        continue;
			}

	  YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
				double minX = graph.getY(f.target())+graph.getHeight(f.target());
		YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
		YRectangle z = new YRectangle(r.getX(), minX,
		  r.getWidth(), r.getY() + r.getHeight() - minX);
		YList fails = findIntersecting(z, allObstacles);

      // Take the bottommost obstacle
		double target = minX;
		ICursor cursor = fails.cursor();
      while (cursor.ok()) {
        yRect = (YRectangle) cursor.current();
			target = Math.max(target, yRect.getY()+yRect.getHeight());
			cursor.next();
      }
      // The bottommost position is taken or initial coordinate
	  target = Math.min(target+ labelMargin, bin.getY());
	  yRect = new YRectangle(bin.getX(), target, bin.getWidth(),
				bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

      // Place label position
	  putLabelPoint(text,
			computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
		graph.setLocation(node, yRect.getLocation());
		}
	if (side == (byte)LabelPlacements.AT_TARGET.value()) {
	  if (!shape.getDirectionSymbol(e).equals("^")) {
        continue;
			}

	  YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell) bounds.get(node));
				double minX = graph.getY(e.target())+graph.getHeight(e.target());
		YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
		YRectangle z = new YRectangle(r.getX(), minX,
					r.getWidth(), r.getY() + r.getHeight() - minX);
		YList fails = findIntersecting(z, allObstacles);

      // Take the bottommost obstacle
				double target = minX;
	  ICursor cursor = fails.cursor();
      while (cursor.ok()) {
       yRect = (YRectangle) cursor.current();
				target = Math.max(target, yRect.getY()+yRect.getHeight());
				cursor.next();
      }
      // The bottommost position is taken or initial coordinate
	  target = Math.min(target+ labelMargin, bin.getY());
	  yRect = new YRectangle(bin.getX(), target, bin.getWidth(),
				bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

      // Place label position
	  putLabelPoint(text,
			computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
		graph.setLocation(node, yRect.getLocation());
  }
  }

  // Second pass: move labels towards larger coordinates as far as the obstacles allow
  comp = new CoordinateComparator(coords, true);
  horizontalNodes.sort(comp);
  for (INodeCursor nc = horizontalNodes.nodes(); nc.ok(); nc.next()) {
    Node node = nc.node();

    LabelLayoutData text = getNodeLabel(node);
    IDataMap hash = labelFlags;

      if (null!=hash && !hash.getBool(text)) {
      continue;
	}
    byte side;
	side = (byte)text.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();

    Edge e = shape.isDummyEdge(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
    Edge f = shape.isDummyEdge(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();

	if (side == (byte)LabelPlacements.AT_TARGET.value()) {
		if (!shape.getDirectionSymbol(e).equals(">")) {
        continue;
			}

	  YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
		double maxX = graph.getX(e.target());
		YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
				YRectangle z = new YRectangle(r.getX(), r.getY(),
				maxX - r.getX(), r.getHeight());
		YList fails = findIntersecting(z, allObstacles);

      // Take the leftmost obstacle and put left of it
      double target = maxX;
	  ICursor cursor = fails.cursor();
      while (cursor.ok()) {
		target = Math.min(target, ((YRectangle) cursor.current()).getX());
			cursor.next();
      }

      // The label never moves left of its current x; it stops labelMargin before the leftmost
      // blocker.
      target = Math.max(target - labelMargin - bin.getWidth(), bin.getX());
	  yRect = new YRectangle(target, bin.getY(), bin.getWidth(),
				bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

      // Place label position
			putLabelPoint(text,computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
		graph.setLocation(node, yRect.getLocation());
		}
		if (side == (byte)LabelPlacements.AT_SOURCE.value()){
	if (!shape.getDirectionSymbol(e).equals("<")) {
        continue;
			}

	  YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
				double maxX = graph.getX(f.target());
		YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
				YRectangle z = new YRectangle(r.getX(), r.getY(),
				maxX - r.getX(), r.getHeight());
		YList fails = findIntersecting(z, allObstacles);

      // Take the leftmost obstacle and put left of it
      double target = maxX;
	  ICursor cursor = fails.cursor();
      while (cursor.ok()) {
		target = Math.min(target, ((YRectangle) cursor.current()).getX());
			cursor.next();
	  }

      target = Math.max(target - labelMargin - bin.getWidth(), bin.getX());
	  yRect = new YRectangle(target, bin.getY(), bin.getWidth(),
				bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

	  // Place label position
	  putLabelPoint(text,
			computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

	  // Move the node
			graph.setLocation(node, yRect.getLocation());
		}
	}

  verticalNodes.sort(comp);
  for (INodeCursor nc = verticalNodes.nodes(); nc.ok(); nc.next()) {
    Node node = nc.node();

      LabelLayoutData text = getNodeLabel(node);
	  IDataMap hash = labelFlags;

      if (null!=hash && !hash.getBool(text)) {
		continue;
      }
	  byte side;
			side = (byte)text.getPreferredPlacementDescriptor().getPlaceAlongEdge().value();

	  Edge e = shape.isDummyEdge(node.firstOutEdge()) ? node.lastOutEdge() : node.firstOutEdge();
			Edge f = shape.isDummyEdge(node.firstOutEdge()) ? node.firstOutEdge() : node.lastOutEdge();

			if (side == (byte)LabelPlacements.AT_TARGET.value()) {
		if (!shape.getDirectionSymbol(e).equals("_")) {
        continue;
			}

		YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
				double maxX = graph.getY(e.target());
	YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
				YRectangle z = new YRectangle(r.getX(), r.getY(),
				r.getWidth(), maxX - r.getY());
		YList fails = findIntersecting(z, allObstacles);

      // Take the topmost obstacle and put above it
			double target = maxX;
				ICursor cursor = fails.cursor();
      while (cursor.ok()) {
		target = Math.min(target, ((YRectangle) cursor.current()).getY());
			cursor.next();
      }

      target = Math.max(target - labelMargin - bin.getHeight(), bin.getY());
			yRect = new YRectangle(bin.getX(), target, bin.getWidth(), bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

      // Place label position
	  putLabelPoint(text, computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
			graph.setLocation(node, yRect.getLocation());
		}
		if (side == (byte)LabelPlacements.AT_SOURCE.value()) {
	if (!shape.getDirectionSymbol(e).equals("^")) {
        continue;
	}

	YRectangle bin = (YRectangle) allObstacles.removeCell((ListCell)bounds.get(node));
	double maxX = graph.getY(f.target());
			YRectangle r = expandToInclude(bin, graph.getSourcePointAbs(e));
			YRectangle z = new YRectangle(r.getX(), r.getY(),
				r.getWidth(), maxX - r.getY());
	YList fails = findIntersecting(z, allObstacles);

      // Take the topmost obstacle and put above it
	double target = maxX;
			ICursor cursor = fails.cursor();
      while (cursor.ok()) {
		target = Math.min(target, ((YRectangle) cursor.current()).getY());
			cursor.next();
      }

      target = Math.max(target - labelMargin - bin.getHeight(), bin.getY());
			yRect = new YRectangle(bin.getX(), target, bin.getWidth(), bin.getHeight());

      // Add to obstacles
	  bounds.set(node, allObstacles.addLast(yRect));

            // Place label position
	  putLabelPoint(text,computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node)));

      // Move the node
			graph.setLocation(node, yRect.getLocation());
		}
  }

	// set the final label centers
	for (INodeCursor nc = labelNodes.nodes(); nc.ok(); nc.next()) {
	  Node node = nc.node();

      LabelLayoutData text = getNodeLabel(node);
			YPoint p = computeLabelPosition(text, graph.getLocation(node), getIncomingEdge(node));

			text.getBounds().setCenter(p);
		  // The shape is told the label node changed so it can update what it keeps for it.
		  shape.updateLabelNode(node);
	}

	  graph.disposeNodeMap(coords);
	  graph.disposeNodeMap(bounds);
}

@SuppressWarnings("unchecked")
void assignLabelsToEdges(Node branch, Edge dom, Edge domPath, Edge leftSubPath, Edge rightSubPath) {
  // Collects the label of branch and the labels of both sub paths
  // and assigns them to dom and domPath

	LabelLayoutData label = getNodeLabel(branch);
	if (label == null){
	  return;
	}

  List<Object> merged = new ArrayList<>();
  merged.add(label);

  // Sub path lists are moved into the merged list and cleared, so each label is held by one entry
  // only.
  List<Object> labels = (List<Object>) cumulativeEdgeLabels.get(leftSubPath);
  if (labels != null) {
    merged.addAll(labels);
    cumulativeEdgeLabels.set(leftSubPath, null);
  }

  labels = (List<Object>) cumulativeEdgeLabels.get(rightSubPath);
  if (labels != null) {
    merged.addAll(labels);
    cumulativeEdgeLabels.set(rightSubPath, null);
  }

  // Set labels of both dom and domPath to labels of merged
  cumulativeEdgeLabels.set(dom, merged);
  cumulativeEdgeLabels.set(domPath, merged);
}

@SuppressWarnings("unchecked")
List<Object> getLabelsOf(Edge e) {
  return (List<Object>) cumulativeEdgeLabels.get(e);
}

//---------------------------------------------------------------------------
//Util Methods
//---------------------------------------------------------------------------

private static YRectangle boundingRect(YPoint source, YPoint target, double x, double y) {
  double minx = Math.min(Math.min(source.x,target.x),x);
  double maxx = Math.max(Math.max(source.x,target.x),x);
  double miny = Math.min(Math.min(source.y,target.y),y);
  double maxy = Math.max(Math.max(source.y,target.y),y);
  return new YRectangle(minx, miny, maxx-minx, maxy-miny);
}


private YList findIntersecting(YRectangle a, YList boxes) {
  YList failedBoxes = new YList();
  for (ICursor cursor = boxes.cursor(); cursor.ok(); cursor.next()) {
	  YRectangle b = ((IPlaneObject) cursor.current()).getBoundingBox();
	// Containment is tested besides intersection so that nested boxes also count as blocking.
	if (YRectangle.intersects(b, a) || b.contains(a) || a.contains(b)) {
      failedBoxes.add(b);
    }
  }
  return failedBoxes;
}

//---------------------------------------------------------------------------
// Implementation of SubdivisionHandler
//---------------------------------------------------------------------------

/**
 * Distributes the labels of a subdivided edge to its parts.
 * While label space is reserved, the targets of the parts become
 * the dummy nodes of the labels; otherwise the label list is split.
 * @param e the edge which is to be subdivided into parts
 * @param newEdges the parts e is to be divided into.
 */
@Override
public void onEdgeSubdivided(Edge e, Edge[] newEdges) {
	// The mode depends on whether reserveEdgeSpace is running.
	if (processing){
		// in process mode the labels are assigned to the
		// the edges parts using the estimation provided by
		// the EdgeLayoutDescriptor of the label edge
		assignSegmentLayouts(e, newEdges);
	}
	else {
		// otherwise the labels are simply distributed to the parts
		splitLabelLists(e, newEdges);
	}
}

/**
 * Distributes the labels of the given edge to its parts: source labels to the first part,
 * target labels to the last part and center labels to the middle part.
 * @param edge the edge that is split into parts
 * @param parts the parts
 */
@SuppressWarnings("unchecked")
public void splitLabelLists(Edge edge, Edge[] parts){
	ArrayList<Object> labels = (ArrayList<Object>) edgeLabels.get(edge);

	// Nothing to split without labels or with a single part; the edge keeps its list.
	if (labels == null || labels.isEmpty() || parts.length < 2){
		return;
	}

	ArrayList<Object> leftLabels = new ArrayList<>();
	ArrayList<Object> rightLabels = new ArrayList<>();
	ArrayList<Object> centerLabels = new ArrayList<>();

	PreferredPlacementDescriptor preferredPlacementDescriptor;
	boolean centered;
	for (Iterator<Object> itt = labels.iterator(); itt.hasNext();){
        LabelLayoutData label = (LabelLayoutData)itt.next();
		preferredPlacementDescriptor = label.getPreferredPlacementDescriptor();
		centered = preferredPlacementDescriptor.isAtCenter();
		if (centered){
          centerLabels.add(label);
        }
		else if (preferredPlacementDescriptor.isAtSource() || preferredPlacementDescriptor.isAtCenter()){
	      leftLabels.add(label);
		}
		else {
		  rightLabels.add(label);
		  }
		}

	// With two parts, center labels share the second part with the target labels.
	if (parts.length == 2){
      edgeLabels.set(parts[0], leftLabels);
      centerLabels.addAll(rightLabels);
      edgeLabels.set(parts[1], centerLabels);
      return;
		}

	Edge first = parts[0];
	Edge last = parts[parts.length - 1];
      // The middle part for an odd count, the lower middle for an even count, e.g. five parts give
      // index 2, four give index 1.
      Edge center = parts[(parts.length + 1) / 2 - 1];

	edgeLabels.set(first, leftLabels);
	edgeLabels.set(last, rightLabels);
	edgeLabels.set(center, centerLabels);
}

  private static EdgeLayoutDescriptor createSegmentDescriptor(double edgeLength) {
    EdgeLayoutDescriptor segmentDescr = new EdgeLayoutDescriptor();

    segmentDescr.setMinimumFirstSegmentLength(0.0);
    segmentDescr.setMinimumLastSegmentLength(0.0);
    segmentDescr.setMinimumSegmentLength(edgeLength);

    return segmentDescr;
  }

  /**
   * Calculates the minimum lengths of the parts of the given edge and makes the targets
   * of the parts the dummy nodes of the labels of the edge.
   * This method is called by onEdgeSubdivided.
   * @param edge the edge with the labels
   * @param segments the edge parts
   */
  @SuppressWarnings("unchecked")
public void assignSegmentLayouts(Edge edge, Edge[] segments) {
    // Only reached while processing, for an edge the shape was asked to reserve space for, so the
    // list is non-null.
    ArrayList<Object> labels = (ArrayList<Object>) edgeLabels.get(edge);
	int labelsHeight = 0;

    Direction dir = getEdgeDirection(edge);

	// distribute the segment lengths if the edge has an EdgeLayoutDescriptor
		if (edgeLayoutDescriptors != null && edgeLayoutDescriptors.get(edge) != null) {
	  EdgeLayoutDescriptor layoutDescriptor = (EdgeLayoutDescriptor)edgeLayoutDescriptors.get(edge);

      for (int i = 0; i < labels.size(); i++) {
        LabelLayoutData label = (LabelLayoutData) labels.get(i);
		if (orientationSupport != null){
			// Preprocessing may rotate the label for the edge direction, so it must happen before
			// its extent is read.
			orientationSupport.preProcessLabel(graph, label, dir);
		}
		  // Label extents along the edge are summed as floored ints; a vertical edge uses heights,
		  // a horizontal edge uses widths.
		  labelsHeight += (int) Math.floor(dir.isVertical() ? label.getHeight() : label.getWidth());
	 }
	 // The required length is the larger of first plus last minimum and the general minimum,
	 // rounded up to an int.
	 int requiredLength = (int) Math.ceil(Math.max(layoutDescriptor.getMinimumFirstSegmentLength()+layoutDescriptor.getMinimumLastSegmentLength(), layoutDescriptor.getMinimumSegmentLength()));
	 if (requiredLength > labelsHeight) {
	   // If there is more segment space than needed, we place labels with additional space
	   int spacing = labelSpacing*((requiredLength - labelsHeight)/((labels.size() + 1)*labelSpacing));
	   // Rest is the part of the required length not covered by the gaps; the first part takes it,
	   // so all parts together sum to requiredLength, e.g. 40+20+20=80 for three parts with
	   // spacing 20... only when the part count equals labels+1.
	   int rest = requiredLength - spacing*(labels.size() + 1);
	   for (int i = 0; i < segments.length; i++) {
		 int length = spacing;
		 if (i == 0) {
		   // the first part also takes the rest
		   length += rest;
		 }
		 edgeLayoutDescriptors.set(segments[i], createSegmentDescriptor(length));
	   }
     }
	}

    // sets the desired size of the node dummies representing the labels
    for (int i = 0; i < labels.size(); i++) {
      Node node = segments[i].target();

      // the target of the part becomes the dummy node of the label
      planarInfo.markAsVertex(node);

      // relate the model cell with data
      LabelLayoutData ref = (LabelLayoutData)labels.get(i);

      nodeLabelData.set(node, ref);
	  YDimension size = getLabelDimension(ref, edge);

	  graph.setSize(node, size);
    }
  }

  private Direction getEdgeDirection(Edge edge) {
    OrthogonalDirection se = shape.getDirection(edge);
    if (OrthogonalDirection.UP.matches(se)) {
      return Direction.UP;
    } else if (OrthogonalDirection.RIGHT.matches(se)) {
      return Direction.RIGHT;
    } else if (OrthogonalDirection.DOWN.matches(se)) {
      return Direction.DOWN;
    } else if (OrthogonalDirection.LEFT.matches(se)) {
      return Direction.LEFT;
    }
    return null;
  }

  private YDimension getLabelDimension(LabelLayoutData label, Edge edge) {
    Direction direction = getEdgeDirection(edge);
    // Get the preferred placement of the label
    PreferredPlacementDescriptor preferredPlacement = label.getPreferredPlacementDescriptor();

    double width = label.getWidth();
    double height = label.getHeight();

    if (!preferredPlacement.isOnEdge()) {
      if (direction == Direction.DOWN || direction == Direction.UP) {
        // Off-edge labels get the distance to the edge added across the edge, so the dummy node
        // reserves that gap too; negative distances count as zero.
        width += Math.max(0.0, preferredPlacement.getDistanceToEdge());
      }
      if (direction == Direction.LEFT || direction == Direction.RIGHT) {
        height += Math.max(0.0, preferredPlacement.getDistanceToEdge());
      }
    }
    return new YDimension(width, height);
  }

  private YPoint computeLabelPosition(LabelLayoutData label, YPoint centerPoint, Edge incomingEdge) {
	// Offsets are taken from the source point of the incoming edge, so the label keeps its side
	// distance from the edge line itself.
	double sourceX = graph.getSourcePointAbs(incomingEdge).getX();
	double sourceY = graph.getSourcePointAbs(incomingEdge).getY();

    // Get the preferred placement of the label
    PreferredPlacementDescriptor preferredPlacement = label.getPreferredPlacementDescriptor();

    // compute the preferred side of the edge to place the label at
    int placement = getPlacementSide(incomingEdge, preferredPlacement);

    double labelWidth = label.getWidth();
    double labelHeight = label.getHeight();
    double newX = centerPoint.getX();
    double newY = centerPoint.getY();

    double sourceDist = Math.max(0.0, preferredPlacement
          .getDistanceToEdge());

    // For placement 4 the label stays centered on the node location in both axes.
    switch (placement) {
      case 0:
        newY = sourceY - sourceDist - labelHeight;
        break;
      case 1:
        newY = sourceY + sourceDist;
        break;
      case 2:
        newX = sourceX + sourceDist;
        break;
      case 3:
        newX = sourceX - sourceDist - labelWidth;
        break;
    }
		// The computed values are the top left corner; adding half the size gives the center, e.g.
		// left at 10 with width 20 gives center 20.
		newX = newX + labelWidth * .5;
		newY = newY + labelHeight * .5;

    return new YPoint(newX, newY);
  }

  // Returns the incoming edge of the given label node,
  // or the original edge if the incoming edge is a dummy
  private Edge getIncomingEdge(Node node) {
    Edge edge = node.firstInEdge();
    // A dummy incoming edge is replaced by its original edge so direction and source point come
    // from the real edge.
    if (shape.isDummyEdge(edge)) {
      edge = shape.getOriginalEdge(edge);
    }
    return edge;
  }

  // Returns where the label is placed relative to the source point of the edge:
  // 0 above, 1 below, 2 right, 3 left and 4 otherwise.
  private int getPlacementSide(Edge edge, PreferredPlacementDescriptor descriptor) {
    byte side = (byte) descriptor.getSideOfEdge().value();
    Direction direction = getEdgeDirection(edge);
    // On-edge labels always get side 4.
    if (side != (byte) LabelPlacements.ON_EDGE.value()) {
      // Left and right are taken relative to the direction of travel, so left of an upward edge is
      // screen left, but left of a downward edge is screen right.
      if (direction == Direction.UP && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()
          || direction == Direction.DOWN && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) {
        return 3;
      }
      if (direction == Direction.UP && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()
          || direction == Direction.DOWN && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()) {
        return 2;
      }
      if (direction == Direction.LEFT && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()
          || direction == Direction.RIGHT && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()) {
        return 0;
      }
      if (direction == Direction.LEFT && side == (byte) LabelPlacements.LEFT_OF_EDGE.value()
          || direction == Direction.RIGHT && side == (byte) LabelPlacements.RIGHT_OF_EDGE.value()) {
        return 1;
      }
    }
    return 4;
  }

	/**
	 * Face splits need no handling here.
	 */
 @Override
 public void onFaceSplit(Edge newEdge, Face[] oldFaces, Face[] newFaces){
 }
	/**
	 * Face merges need no handling here.
	 */
 @Override
 public void onFaceMerged(Edge oldEdge, Face[] oldFaces, Face[] newFaces){
 }
	/**
	 * Concatenates the label lists of the merged edges
	 * and assigns them to the new edge.
	 */
@Override
public void onEdgesMerged(Edge oldEdges[], Edge newEdge){
	ArrayList labels = null;
	for (int i = 0; i < oldEdges.length; i++){
		ArrayList curLabels = (ArrayList) edgeLabels.get(oldEdges[i]);
		if (curLabels != null) {
		  if (labels != null) {
			labels.addAll(curLabels);
		  }
		  else {
			// The first found list is reused and later lists are appended to it, so that list is
			// changed in place.
			labels = curLabels;
		  }
		}
    }
	// A null is stored when none of the merged edges had labels.
	edgeLabels.set(newEdge, labels);
}

	/**
	 * Returns the label assigned to node if one exists
	 * otherwise it returns null
	 * <seealso cref="Node"/>
	 */

LabelLayoutData getNodeLabel(Node node){
	return (LabelLayoutData)nodeLabelData.get(node);
}


/**
 * Sorts source labels first, then center labels, then the rest; the order decides which part
 * target each label gets in assignSegmentLayouts.
 */
static class PlacementOrderComparator implements Comparator<Object> {

  private static final int rankSource = 0;
  private static final int rankCenter = 1;
  private static final int rankOther = 2;

  @Override
  public int compare(Object o1, Object o2) {
    LabelLayoutData label1 = (LabelLayoutData) o1;
	LabelLayoutData label2 = (LabelLayoutData) o2;

    int rank1 = placementRank(label1.getPreferredPlacementDescriptor());
	int rank2 = placementRank(label2.getPreferredPlacementDescriptor());

	if (rank1 < rank2) {
	  return -1;
	}
	if (rank1 > rank2) {
	  return 1;
	}
	return 0;
  }

  private int placementRank(PreferredPlacementDescriptor pref) {
    if (pref.isAtCenter()) {
      return rankCenter;
    }
	// The isAtCenter test here is never true, since the center case returned above.
	if (pref.isAtSource() || pref.isAtCenter()) {
      return rankSource;
    }
    return rankOther;
  }
}

/**
 * Orders nodes by the coordinate stored at collection time, ascending or, when reversed,
 * descending.
 */
static class CoordinateComparator implements Comparator<Object> {
  private INodeMap coordinates;
  private boolean reversed;

  CoordinateComparator(INodeMap coordinates, boolean reversed) {
    this.coordinates = coordinates;
    this.reversed = reversed;
  }

  @Override
  public int compare(Object o1, Object o2) {
	// Coordinates are those before any label moved, so moves during a pass do not change the
	// order.
	double d1 = coordinates.getDouble(o1);
	double d2 = coordinates.getDouble(o2);
    if (d1 < d2) {
      return reversed ? 1 : -1;
    }
    if (d1 > d2) {
      return reversed ? -1 : 1;
    }
    return 0;
  }
}

/**
 * Resets the descriptors for labels to ambiguous positions.
 */
public void resetAmbiguousDescriptors(){
  // Only undoes what init replaced.
  if (ambiguousReplaced && orientationSupport != null){
    orientationSupport.resetAmbiguousLabelDescriptors(graph);
  }
}

/**
 * Post-processes all labels with the orientation support.
 */
public void postProcess(){
  if (orientationSupport != null){
    for (Iterator itt = allLabels.iterator(); itt.hasNext();){
      LabelLayoutData label = (LabelLayoutData) itt.next();
      orientationSupport.postProcessLabel(graph, label);
    }
  }
}

/**
 * Sets the map from edges to their edge layout descriptors; same as setEdgeLayoutDescriptors.
 */
public void setDescriptors(IEdgeMap descriptors){
  setEdgeLayoutDescriptors(descriptors);
}

/**
 * Releases the data registered by init or install: the label data provider, the node label map
 * and the label flags, and stops listening to subdivisions. Safe to call more than once.
 */
public void cleanUp(){
  if (graph == null){
    return;
  }
  graph.removeDataProvider(labelDataKey);
  if (nodeLabelData != null){
    graph.disposeNodeMap(nodeLabelData);
    nodeLabelData = null;
  }
  labelFlags = null;
  labelFlagMap = null;
  if (planarInfo != null){
    planarInfo.removeSubdivisionHandler(this);
  }
}

/**
 * Restores the label descriptors that were replaced by non-ambiguous ones at the start.
 */
public void restore(){
  resetAmbiguousDescriptors();
  ambiguousReplaced = false;
}

/**
 * Finishes the run: the orientation support post-processes every label seen, then the label
 * list is cleared.
 */
public void finish(){
  postProcess();
  allLabels.clear();
}

  /**
   * Resolves labels placed at a port to plain source or target placement, since only those two are
   * moved along the edge by arrangeLabels.
   */
  private static class PortSideOrientationSupport extends EdgeLabelOrientationSupport {
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor p) {
      p = super.createNonAmbiguous(p);
      if (p.isAtSourcePort()) {
        p.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
        return p;
      }
      if (p.isAtTargetPort()) {
        p.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return p;
    }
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
    this.edgeLabels = edgeLabelLists;
    nodeLabelData = graph.createNodeMap();
    labelModel = null;
    // This map is recreated on every install, because dispose sets it to null.
    labelFlagMap = Maps.createHashedDataMap();

    graph.addDataProvider(labelDataKey, nodeLabelData);

    mergedLabels = Maps.createHashedEdgeMap();
    cumulativeEdgeLabels = mergedLabels;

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
   * A map from edges to list of edge labels.
   */
  protected IEdgeMap edgeLabelLists;

  /**
   * Map storing the combined list of labels for merged edges
   */
  private IEdgeMap mergedLabels;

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
   * A helper data map that holds while label placement the information if
   * a label candidate has to be placed.
   */
  protected IDataMap labelFlagMap;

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
   * Map to store computed label positions
   */
  private Map<Object,Object> labelPositions;

    private LabelLayoutData getLabel(Node v) {
        return (LabelLayoutData) labelByNode.get(v);
    }

    protected LayoutGraph layoutGraph;

    // data provider mapping a label node to its label
    protected INodeMap labelByNode;

}

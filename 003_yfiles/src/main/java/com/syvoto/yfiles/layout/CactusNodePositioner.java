package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Tuple;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Positions the nodes and, if applicable, the node labels contained in a
 * {@link CactusGroupLayout} instance.
 */
class CactusNodePositioner {

  private static final double SPACING_RATIO = 0.05;
  private static final double MIN_SCALE = 0;
  private static final double MAX_SCALE = 2;

  private final CactusGroupLayout layout;
  private final GroupingSupport grouping;
  private final LayoutGraph graph;
  private IDataProvider haloProvider;
  private final INodeMap collapsedNodeMap;
  private final INodeMap ignoredNodeMap;

  private final INodeMap angleMap;
  private final INodeMap childIndexMap;
  private final INodeMap radiusRatioMap;

  private final double defaultRadiusRatio;

  private final boolean considerNodeLabels;
  private final boolean collapsedGroupsEnabled;
  private final boolean usePerNodeRatio;

  private final byte nodeLabelingPolicy;
  private final byte groupSizingPolicy;


  CactusNodePositioner(CactusGroupLayout layout) {
    this.layout = layout;
    graph = this.layout.getLayoutGraph();
    grouping = this.layout.getGroupingSupport();
    collapsedNodeMap = this.layout.getCollapsedGroupMap();
    ignoredNodeMap = this.layout.getIgnoredNodeMap();

    considerNodeLabels = this.layout.isNodeLabelConsiderationEnabled();
    angleMap = this.layout.getAngleMap();
    nodeLabelingPolicy = (byte) this.layout.getNodeLabelingPolicy().value();

    childIndexMap = this.layout.getChildIndexMap();

    collapsedGroupsEnabled = this.layout.isCollapsedGroupsEnabled();
    usePerNodeRatio = this.layout.isPerNodeRadiusRatioUsed();
    radiusRatioMap = this.layout.getRadiusRatioMap();
    defaultRadiusRatio = this.layout.getDefaultRadiusRatio();
    groupSizingPolicy = (byte) this.layout.getGroupSizingPolicy().value();
    haloProvider = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
  }

  /**
   * Searches the smallest collision-free radius scale for the tree rooted in
   * <code>root</code> and applies it.
   * 
   * @param root the root of the tree to fit
   */
  void fitRadius(Node root) {
    searchRadius(root, MIN_SCALE, MAX_SCALE);
  }

  /*
   * Finds the smallest possible spacing for the tree rooted in root and applies
   * it. Enlarges the whole layout if the labels or the minimum sizes of group
   * nodes need more space.
   */
  private void searchRadius(Node root, double scaleFactorLower, double scaleFactorUpper) {
    double start = scaleFactorLower;
    double end = scaleFactorUpper;
    // When the lower bound exceeds the upper bound, the root gets an infinite-like size. That size
    // signals to the caller that no fitting radius exists.
    if (start > end) {
      //impossible to fit
      graph.setSize(root, Double.MAX_VALUE, Double.MAX_VALUE);
      return;
    }
    double mid = start + ((end - start) / 2.0d);
    boolean isDualLeaf = false;

    // while the radius has not been approximated correctly, do a binary search
    final AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
    // Binary search over the radius scale. It stops once the interval is at most 0.1 wide; with
    // the default bounds 0 and 2 that takes about 5 halvings (2, 1, 0.5, 0.25, 0.125, 0.0625). The
    // lower bound always holds a scale that collided; the upper bound holds one that did not
    // collide, or the initial maximum.
    while (end - start > 0.1) {
      abortHandler.check();
      mid = start + ((end - start) / 2.0d);
      applyRadius(root, mid);
      Tuple result = findCollision();
      // A null result means no pair of obstacles collides at this scale, so the upper bound can
      // shrink to mid.
      isDualLeaf = result == null;
      if (isDualLeaf) {
        end = mid;
      } else {
        start = mid;
      }
    }
    // The loop leaves the last tried scale applied. If that scale collided, the layout is
    // re-applied at end. end is the smallest scale known to be collision-free, or MAX_SCALE if no
    // tried scale was free.
    if (!isDualLeaf) {
      // the last radius caused a collision; use the larger, collision-free
      // radius
      applyRadius(root, end);
    }
    // compute if the group labels or minimum sizes need additional space
    double labelRatio = maxLeafLabelRatio();
    double minSizeRatio = maxMinimumSizeRatio();
    // Ratios below or equal to 1 mean the current circles already have enough room, so nothing is
    // scaled. Both helpers return 0 when there are no group nodes with children.
    double ratio = Math.max(labelRatio, minSizeRatio);
    if (ratio > 1) {
      scaleAroundNode(ratio, root, true);
      layout.onLayoutScaled();
    }
  }

  /**
   * Returns a factor quantifying the additional space needed for the labels of
   * group nodes, where a factor of 1.0 means no additional space is needed.
   */
  private double maxLeafLabelRatio() {
    double maxRatio = 0;
    INodeCursor nodes = graph.getNodeCursor();
    while (nodes.ok()) {
      Node current = nodes.node();
      boolean isLeaf = !grouping.isGroupNode(current) || !grouping.hasChildren(current);
      if (!isLeaf) {
        // for every group node with children
        double radius = labelRadius(graph, current, layout.getNodeLabelSpacing());
        double nodeRadius = Math.min(graph.getWidth(current), graph.getHeight(current)) / 2.0d;
        // Ratio of the radius the labels need to the inscribed radius of the node. A node with
        // zero width or height yields infinity here.
        maxRatio = Math.max(maxRatio, radius / nodeRadius);
      }
      nodes.next();
    }
    return maxRatio;
  }

  /**
   * Returns the radius of a circle around the node center that contains all labels stacked
   * vertically, centered, and separated by nodeLabelSpacing. It returns 0 when there are no
   * labels.
   */
  static final double labelRadius(LayoutGraph graph, Node node, double nodeLabelSpacing) {
    INodeLabelLayout[] labels = graph.getNodeLabelLayout(node);
    if (labels.length == 0) {
      return 0.0;
    }
    // The sorted copy is never read afterwards. The loops below use the original label order.
    List labelList = new ArrayList(Arrays.asList(labels));
    CactusGroupLayout.sort(labelList, new LabelWidthComparator());
    // the height of the sequence of label boxes:
    double labelSeqHeight = -nodeLabelSpacing;
    for (int i = 0; i < labels.length; i++) {
      labelSeqHeight += labels[i].getOrientedBox().getHeight();
      labelSeqHeight += nodeLabelSpacing;
    }
    double radius = 0;
    // height of the top of the label sequence:
    double relLabelcenterY = -0.5 * labelSeqHeight;
    for (int i = 0; i < labels.length; i++) {
      INodeLabelLayout ll = labels[i];
      double dx = ll.getOrientedBox().getWidth();
      double relLabelBottomY = relLabelcenterY + ll.getOrientedBox().getHeight();

      double hDist = Math.max(Math.abs(relLabelcenterY), Math.abs(relLabelBottomY));
      // The width is scaled by 0.55 rather than 0.5. The horizontal half-extent therefore includes
      // a 10% margin. The vertical distance is the farther of the label's top and bottom edges
      // from the center.
      radius = Math.max(radius, Math.sqrt(Math.pow(dx * 0.55, 2) + Math.pow(hDist, 2)));
      relLabelcenterY = relLabelBottomY + nodeLabelSpacing;
    }
    return radius;
  }

  /**
   * Returns a factor quantifying the additional space needed for the minimum
   * sizes of group nodes, where a factor of 1.0 means no additional space is
   * needed.
   */
  private double maxMinimumSizeRatio() {
    double maxRatio = 0;
    // Without a minimum-size provider no group needs extra room, so the ratio stays 0.
    if (graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY) != null) {
      INodeCursor nodes = graph.getNodeCursor();
      while (nodes.ok()) {
        Node current = nodes.node();
        boolean isLeaf = !grouping.isGroupNode(current) || !grouping.hasChildren(current);
        if (!isLeaf) {
          // for every group node with children
          double radius = minimumNodeRadius(graph, current);
          double nodeRadius = Math.min(graph.getWidth(current), graph.getHeight(current)) / 2.0d;
          maxRatio = Math.max(maxRatio, radius / nodeRadius);
        }
        nodes.next();
      }
    }
    return maxRatio;
  }

  static final double minimumNodeRadius(LayoutGraph graph, Node node) {
    IDataProvider dp = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if (dp != null) {
      YDimension size = (YDimension) dp.get(node);
      if (size != null) {
        // The larger dimension is used, so the circle encloses the whole minimum box along its
        // wider side.
        return Math.max(size.getHeight(), size.getWidth()) / 2.0d;
      }
    }
    return 0;
  }

  /**
   * Scales the graph by ratio. When removeGroupNodes is set, only groups with children take part
   * in the scaling. All other nodes are hidden during scaling and then placed on their visible
   * parent's circle at their stored angle.
   */
  void scaleAroundNode(double ratio, Node node, boolean removeGroupNodes) {
    GraphTransformer transformer = new GraphTransformer();
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    // hide the leaf nodes temporarily; they are placed around their parents
    // afterwards
    NodeList hiddenNodes = new NodeList();
    if (removeGroupNodes) {
      INodeCursor nodes = graph.getNodeCursor();
      while (nodes.ok()) {
        Node current = nodes.node();
        boolean isGroup = grouping.isGroupNode(current) && grouping.hasChildren(current);
        if (!isGroup) {
          hiddenNodes.add(current);
          hider.hide(current);
        }
        nodes.next();
      }
    }
    transformer.setScaleFactor(ratio);
    transformer.setOperation(OperationType.SCALE);
    transformer.setNodeSizeScalingEnabled(true);

    // remove the group annotations (if present) for the transformation
    IDataProvider gdp = this.graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    transformer.applyLayout(graph);
    // These translate settings are configured, but applyLayout is not called again after them.
    // Only the scaling affects the graph.
    transformer.setTranslateX(-graph.getCenterX(node));
    transformer.setTranslateY(-graph.getCenterY(node));
    transformer.setOperation(OperationType.TRANSLATE);
    if (gdp != null) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, gdp);
    }
    if (removeGroupNodes) {
      hider.unhideAll();
      // restore the hidden node locations:
      INodeCursor ncursor = hiddenNodes.nodes();
      while (ncursor.ok()) {
        Node current = ncursor.node();
        Node visibleParent = findVisibleParent(current);
        if (visibleParent == null) {
          // no parent to place the node around
          ncursor.next();
          continue;
        }
        YPoint parentCenter = graph.getCenter(visibleParent);
        double parentRadius = graph.getWidth(visibleParent) / 2.0d;
        double nodeRadius = Math.min(graph.getWidth(current), graph.getHeight(current)) / 2.0d;
        double ratioValue = usePerNodeRatio ? radiusRatioMap.getDouble(current)
            : defaultRadiusRatio;
        // The node center is placed on the parent's circle, shifted outward by (1 - ratio) of the
        // node radius. With ratio 1 the center lies on the rim; with ratio 0 the node touches the
        // rim from outside. For example, parentRadius 50, nodeRadius 10 and ratio 0.5 give a
        // radius of 55.
        double radius = parentRadius + (nodeRadius * (1.0 - ratioValue));
        double alpha = angleMap.getDouble(current);
        YVector vec = new YVector(radius * Math.cos(alpha), radius * Math.sin(alpha));
        graph.setCenter(current, parentCenter.moveBy(vec.getX(), vec.getY()));
        ncursor.next();
      }
    }
  }

  /*
   * Returns the nearest parent that is not ignored
   */
  private Node findVisibleParent(Node node) {
    Node parent = grouping.getParent(node);
    if (parent == null) {
      return parent;
    }
    // Skips ignored ancestors only when collapsed groups are enabled. It can reach null if every
    // ancestor is ignored, and getBool is then called with null.
    while (collapsedGroupsEnabled && ignoredNodeMap.getBool(parent)) {
      parent = grouping.getParent(parent);
    }
    return parent;
  }

  /*
   * sets the radius of the group to specified scalefactor
   */
  private void applyRadius(Node node, double scaleFactor) {
    layout.setRadiusScaleFactor(scaleFactor);
    // The radii are recomputed before placeSubtree. Placement reads the node sizes and centers
    // that applyRadii produces.
    layout.applyRadii(node);
    placeSubtree(node);
  }

  /*
   * finds the first colliding pair of obstacles in the current placement
   */
  private Tuple findCollision() {
    YList obstacles = collectRootItems();
    CollisionDetector detector = new CollisionDetector(this);
    try {
      // The detector throws IllegalStateException at the first collision to abort the sweep early.
      // The exception is the only signal that a collision happened.
      IntersectionAlgorithm.intersect(obstacles, detector);
    } catch (IllegalStateException collision) {
      return new Tuple(detector.takeFirst(), detector.takeSecond());
    }
    return null;
  }

  /*
   * collects all obstacles in the current placement (view of the root)
   */
  YList collectRootItems() {
    YList obstacles = new YList();
    // Only the subtrees below the top-level children are collected; the grouping root itself is
    // not.
    NodeList children = grouping.getChildren(grouping.getRoot());
    INodeCursor nodes = children.nodes();
    while (nodes.ok()) {
      Node current = nodes.node();
      obstacles.addAll(collectItems(current));
      nodes.next();
    }
    return obstacles;
  }

  /*
   * collects all obstacles in the current placement contained in the specified
   * subtree.
   */
  YList collectItems(Node node) {
    YList obstacles = new YList();
    if (node == null) {
      return obstacles;
    }
    NodeList draw = new NodeList(node);
    if (grouping.isGroupNode(node)) {
      // The subtree root comes first, followed by all of its descendants.
      draw.addAll(grouping.getDescendants(node).nodes());
    }
    INodeCursor nodes = draw.nodes();
    while (nodes.ok()) {
      Node current = nodes.node();
      boolean isLeaf = !grouping.isGroupNode(current) || !grouping.hasChildren(current);
      //consider halo providers
      NodeHalo halo = null;
      if (haloProvider != null) {
        halo = (NodeHalo) haloProvider.get(current);
      }
      // add item for leaf nodes, or if the collapsed groups feature is
      // disabled or if the current node is not an ignored group
      if ((isLeaf) || (!collapsedGroupsEnabled) || (!ignoredNodeMap.getBool(current))) {
        obstacles.add(new NodeObstacle(graph, current, halo));
        // Label obstacles exist only for leaves. Under the HORIZONTAL policy labels are sized into
        // the groups instead, so they get no separate obstacles.
        if (isLeaf && considerNodeLabels && nodeLabelingPolicy != (byte) NodeLabelingPolicy.HORIZONTAL
            .value()) {
          // create an obstacle for each label
          INodeLabelLayout[] labels = graph.getNodeLabelLayout(current);
          for (int i = 0; i < labels.length; i++) {
            obstacles.add(new LabelObstacle(graph, labels[i], current));
          }
        }
      }
      nodes.next();
    }
    return obstacles;
  }

  /**
   * A node counts as its own descendant. Passing null as the descendant returns false.
   */
  final boolean isDescendantOf(Node descendant, Node ancestor) {
    Node current = descendant;
    while (current != null) {
      if (current == ancestor) {
        return true;
      }
      current = grouping.getParent(current);
    }
    return false;
  }

  /**
   * Recursively places all children composed in one stripe in the correct
   * position relative to their parent.
   */
  void placeSubtree(Node node) {
    if ((!grouping.isGroupNode(node)) || (!grouping.hasChildren(node))) {
      return;
    }
    //process children first
    NodeList children = grouping.getChildren(node);
    INodeCursor nodes = children.nodes();
    while (nodes.ok()) {
      Node current = nodes.node();
      placeSubtree(current);
      nodes.next();
    }

    boolean hasParent = grouping.getParent(node) != null;
    placeChildren(node, hasParent);
  }

  /**
   * Divides the wedge into equal size wedges. For non-root nodes, the wedges
   * between the children are limited to five degrees and the remaining space is
   * moved to the outer wedges.
   */
  private void placeChildren(Node node, boolean hasParent) {
    //ignored groups don't place their children
    if ((!grouping.isGroupNode(node)) || (!grouping.hasChildren(node))
        || (collapsedGroupsEnabled && ignoredNodeMap.getBool(node))) {
      return;
    }

    Node[] children = getChildrenInOrder(node);
    // There is one wedge before each child, plus one after the last child. borders holds a start
    // border, one border per child, and an end border.
    double[] wedges = new double[children.length + 1];
    Tuple[] borders = new Tuple[children.length + 2];

    double wedgeAngle = getWedgeAngle(node);

    // start angle of the wedge available for the children
    double requiredNodeWedge = angleMap.getDouble(node) - (wedgeAngle / 2.0d);
    // compute the borders without actually applying the rotation
    double generalBorderAngle = computeBorderCost(node, children, borders, wedgeAngle,
        requiredNodeWedge);
    // A negative value means the children's borders together already need more than the available
    // wedge.
    boolean exceedsWedge = generalBorderAngle < 0;
    double defaultElementWedge;
    if (!exceedsWedge) {
      // Free space is split evenly over all gaps. For example, 0.6 rad of free space with 2
      // children gives 3 gaps of 0.2 rad each.
      defaultElementWedge = generalBorderAngle / wedges.length;
    } else if (wedges.length > 2) {
      // When the children overflow, the negative space is spread only over the inner gaps, and the
      // outer gaps are zero (facingWedge is 0). A single child has no inner gap and gets 0.
      defaultElementWedge = generalBorderAngle / (wedges.length - 2);
    } else {
      defaultElementWedge = 0.0;
    }
    double[] actualWedges = new double[wedges.length];

    double facingWedge = exceedsWedge ? 0.0 : defaultElementWedge;
    double remainingWedge = facingWedge;
    if (hasParent) {
      double dR = Geom.toRadians(5.0);
      if (defaultElementWedge > dR) {
        // Each inner gap is capped at 5 degrees. The surplus from all inner gaps is split evenly
        // onto the two outer gaps. For example, gaps of 10 degrees with 3 children give inner gaps
        // of 5 degrees and outer gaps of 10 + 2*5/2 = 15 degrees.
        facingWedge = defaultElementWedge + (((wedges.length - 2) * (defaultElementWedge - dR)) / 2.0);
        remainingWedge = facingWedge;
        defaultElementWedge = dR;
      }
    }
    actualWedges[0] = facingWedge;
    for (int i = 1; i < actualWedges.length - 1; i++) {
      actualWedges[i] = defaultElementWedge;
    }
    actualWedges[actualWedges.length - 1] = remainingWedge;

    assignWedges(children, borders, actualWedges);
  }

  /**
   * Calculates the sum of border angles that will be created by arranging the
   * given root node and wedge. Does not apply the angle directly to the node.
   */
  private double computeBorderCost(Node node, Node[] children, Tuple[] borders, double wedgeAngle,
                                   double wedgeStart) {
    //left wing
    BorderLine accChildrenLeft = new BorderLine(0.0, Double.MAX_VALUE, wedgeStart);
    BorderLine accChildrenRight = accChildrenLeft.createCopy(false, false);
    double last = -Double.MAX_VALUE;
    borders[0] = new Tuple(accChildrenRight, accChildrenRight);
    double borderCost = 0;
    YPoint start = graph.getCenter(node);
    // The reference point lies to the left of the node center. Child angles are measured from that
    // direction.
    YPoint end = new YPoint(start.x - 50, start.y);

    for (int i = 0; i < children.length; i++) {
      Node childNode = children[i];
      YPoint center = graph.getCenter(childNode);
      double rad = angleAt(start, end, center) - Math.PI;
      // keep the angles of the children increasing
      if (rad < last) {
        // Angles wrap by 2π so that the children, taken in child-index order, keep increasing
        // angles around the parent.
        rad = 2 * Math.PI + rad;
      }
      last = rad;
      Tuple borderLines = computeChildBorders(childNode, node, rad);
      BorderLine left = (BorderLine) borderLines.o1;
      BorderLine right = (BorderLine) borderLines.o2;
      // The child's borders are computed relative to its own angle. The offset turns them into
      // absolute angles around the parent.
      left.addValueOffset(rad);
      right.addValueOffset(rad);
      borders[i + 1] = new Tuple(left, right);
      // Accumulates the angular gap between everything placed so far and this child's left border.
      // The running border is then extended by the child's right side.
      borderCost += accChildrenLeft.getDistanceTo(left);
      accChildrenLeft.mergeWithMax(right);
    }
    double faceAngle = angleMap.getDouble(node);
    // create right border line at the end of the node wedge
    BorderLine right = new BorderLine(0.0, Double.MAX_VALUE, faceAngle + (wedgeAngle / 2.0));
    borders[borders.length - 1] = new Tuple(right, right);
    // final cost:
    borderCost = borderCost + accChildrenLeft.getDistanceTo(right);

    return borderCost;
  }

  /*
   * Gets the border angle ranges of the specific subtree specified via the root
   * node and the node prohibited during placement. The border range is
   * according to the current full subtree.
   */
  private Tuple computeChildBorders(Node root, Node avoid, double newNodeAngle) {
    // compute end-points of borders of starting volume
    BorderLine borderLeft = new BorderLine(0.0, Double.MAX_VALUE, Double.MAX_VALUE);
    BorderLine borderRight = new BorderLine(0.0, Double.MAX_VALUE, -Double.MAX_VALUE);
    // Without a node to avoid, the borders are those of the preferred root wedge. That wedge is
    // centered at 3π/2, which is taken as pointing below.
    if (avoid == null) {
      double middle = 3 * Math.PI / 2.0;
      double rootWedge = Geom.toRadians(layout.getPreferredRootWedge());
      borderLeft.setValue(0.0, Double.MAX_VALUE, middle - (rootWedge / 2.0) - newNodeAngle);
      borderRight.setValue(0.0, Double.MAX_VALUE, (middle + (rootWedge / 2.0)) - newNodeAngle);
      return new Tuple(borderLeft, borderRight);
    }
    NodeList nodesToProcess = new NodeList(root);

    boolean isDualLeaf = !grouping.isGroupNode(root) || !grouping.hasChildren(root);
    if (!isDualLeaf) {
      nodesToProcess.addAll(grouping.getDescendants(root));
    }

    INodeCursor nodes = nodesToProcess.nodes();
    while (nodes.ok()) {
      // get parent-relative borders
      Node current = nodes.node();
      // Each node of the subtree is measured from the center of the avoided node. The leftmost and
      // rightmost borders over the subtree are kept.
      Tuple borders = computeBorders(avoid, current, newNodeAngle, true);
      BorderLine lower = (BorderLine) borders.o1;
      // merge with previous(may be empty)
      borderLeft.mergeWithMin(lower);
      // get parent-relative borders
      BorderLine upper = (BorderLine) borders.o2;
      // merge with previous(may be empty)
      borderRight.mergeWithMax(upper);
      nodes.next();
    }
    return new Tuple(borderLeft, borderRight);
  }

  /*
   * Gets the border angle ranges of the subtree specified via the root node and
   * the node prohibited during placement. The border range is always relative
   * to the provided prohibited node's center, i.e. the range will be correct if
   * placed as a successor of prohibited.
   */
  Tuple computeBorderRange(Node root, Node prohibited, double newNodeAngle) {
    if (prohibited == null) {
      double middle = 3 * Math.PI / 2.0; // start, points below (270 degrees or
      // 3/2 PI)
      double rootWedge = Geom.toRadians(layout.getPreferredRootWedge());
      // Matches the root case in computeChildBorders, but returns plain angles instead of border
      // lines.
      return new Tuple(middle - (rootWedge / 2.0) - newNodeAngle, middle + (rootWedge / 2.0)
          - newNodeAngle);
    }
    Tuple borders = computeBorders(prohibited, root, newNodeAngle, false);
    double lower = ((Number) borders.o1).doubleValue();
    double upper = ((Number) borders.o2).doubleValue();
    if (grouping.isGroupNode(root) && grouping.hasChildren(root)) {
      for (INodeCursor nodes = grouping.getChildren(root).nodes(); nodes.ok(); nodes.next()) {
        // get parent-relative borders
        Node current = nodes.node();
        // Recurses through children rather than through a flat list of descendants, so the whole
        // subtree is merged into a single range.
        borders = computeBorderRange(current, prohibited, newNodeAngle);
        // merge with previous(may be empty)
        lower = Math.min(lower, ((Number) borders.o1).doubleValue());
        // merge with previous(may be empty)
        upper = Math.max(upper, ((Number) borders.o2).doubleValue());
      }
    }
    return new Tuple(lower, upper);
  }

  /*
   * Gets the border angle range of a single node and its labels, relative to
   * the center of the node prohibited during placement. Returns border lines if
   * returnLines is set, otherwise the two border angles.
   */
  Tuple computeBorders(Node prohibited, Node node, double newNodeAngle, boolean returnLines) {
    // compute end-points of borders of starting volume
    BorderLine borderLeft = new BorderLine(0.0, Double.MAX_VALUE, Double.MAX_VALUE);
    BorderLine borderRight = new BorderLine(0.0, Double.MAX_VALUE, -Double.MAX_VALUE);

    boolean isDualLeaf = !grouping.isGroupNode(node) || !grouping.hasChildren(node);
    YPoint nodeCenter = graph.getCenter(node);
    YPoint forbiddenCenter = graph.getCenter(prohibited);
    double extentf = computeNodeExtent(node, nodeCenter);
    Tuple tangentPoints = computeTangentPoints(forbiddenCenter, nodeCenter, extentf);

    YPoint ptUpper = (YPoint) tangentPoints.o1;
    YPoint ptLower = (YPoint) tangentPoints.o2;
    // The tangent helper returns null only when the prohibited center lies inside the node's
    // extent.
    boolean noTangents = ptUpper == null;
    double a1;
    double a2;
    if (noTangents) {
      // the prohibited center lies within the node's extent
      a1 = 0;
      a2 = 2 * Math.PI;
    } else {
      // The reference point sits one unit from the prohibited center, opposite to newNodeAngle.
      // Angles are therefore measured against the node's angle.
      YPoint pt0 = new YPoint(forbiddenCenter.x - Math.cos(newNodeAngle), forbiddenCenter.y
          - Math.sin(newNodeAngle));
      a1 = angleAt(forbiddenCenter, pt0, ptUpper);
      a2 = angleAt(forbiddenCenter, pt0, ptLower);
    }
    //add radii if building borderlines
    if (returnLines) {
      double nodeRadius = Math.min(graph.getWidth(node), graph.getHeight(node)) / 2.0;
      double dist = YPoint.distance(forbiddenCenter, nodeCenter);
      // The radial range of the border lines is the node's inscribed circle, as seen from the
      // prohibited center. It is clamped at 0 so a center that overlaps the node does not give a
      // negative radius.
      double rmin = Math.max(0.0, dist - nodeRadius);
      double rmax = dist + nodeRadius;
      BorderLine start = new BorderLine(rmin, rmax, a1);
      BorderLine end = new BorderLine(rmin, rmax, a2);
      //merge with previous(may be empty)
      borderLeft.mergeWithMin(start);
      borderRight.mergeWithMax(end);
    }
    //do the same for labels, using all corner points of the label boxes
    if (noTangents || (!isDualLeaf) || (!considerNodeLabels)
        || (nodeLabelingPolicy == (byte) NodeLabelingPolicy.HORIZONTAL.value())) {
      return returnLines ? new Tuple(borderLeft, borderRight) : new Tuple(a1, a2);
    }
    INodeLabelLayout[] labels = graph.getLabelLayout(node);
    double lowerAngle = a1;
    double upperAngle = a2;
    for (int i = 0; i < labels.length; i++) {
      INodeLabelLayout labelLayout = labels[i];
      // The label box is computed from the model at the node's current layout. Stored oriented
      // boxes may not yet reflect where the node has moved.
      YOrientedRectangle currentBox = labelLayout.getLabelModel().getLabelPlacement(
          labelLayout.getOrientedBox().getSize(), graph.getNodeLayout(node),
          labelLayout.getModelParameter());


      Tuple labelBorders = computeRectangleBorders(currentBox, forbiddenCenter, ptUpper, ptLower, a1, a2,
          returnLines);

      if (returnLines) {
        borderLeft.mergeWithMin((BorderLine) labelBorders.o1);
        borderRight.mergeWithMax((BorderLine) labelBorders.o2);
      } else {
        lowerAngle = Math.min(lowerAngle, ((Number) labelBorders.o1).doubleValue());
        upperAngle = Math.max(upperAngle, ((Number) labelBorders.o2).doubleValue());
      }
    }
    a1 = lowerAngle;
    a2 = upperAngle;

    Tuple result = returnLines ? new Tuple(borderLeft, borderRight) : new Tuple(a1, a2);
    return result;
  }

  /*
   * calculates the circle extent needed for this node, taking halo into account
   */
  private double computeNodeExtent(Node forbidden, YPoint forbiddenCenter) {
    double extentf = Math.max(graph.getWidth(forbidden), graph.getHeight(forbidden)) / 2.0;
    // The halo is used only when it is non-zero. In that case the extent becomes the distance from
    // the center to the farthest corner of the haloed box.
    if (haloProvider != null && NodeHalo.getHalo(graph, forbidden) != NodeHalo.ZERO_HALO) {
      //consider halo in the extent computation
      YRectangle haloRect = NodeHalo.getHaloBox(graph, forbidden);
      double width = haloRect.width;
      double height = haloRect.height;
      YPoint upperLeft = new YPoint(haloRect.x, haloRect.y);
      YPoint upperRight = new YPoint(haloRect.x + width, haloRect.y);
      YPoint lowerRight = new YPoint(haloRect.x + width, haloRect.y + height);
      YPoint lowerLeft = new YPoint(haloRect.x, haloRect.y + height);
      extentf = Math.max(
          Math.max(YPoint.distance(forbiddenCenter, upperLeft), YPoint.distance(forbiddenCenter,
              upperRight)),
          Math.max(YPoint.distance(forbiddenCenter, lowerRight), YPoint.distance(forbiddenCenter,
              lowerLeft)));
    }
    return extentf;
  }

  /*
   * computes the angles from the given center point to the rectangle parameter,
   * extending the given angles a1 and a2 by the rectangle's corner points.
   */
  private Tuple computeRectangleBorders(YOrientedRectangle rectangle, YPoint centreB,
                                        YPoint ptUpper, YPoint ptLower, double a1, double a2,
                                        boolean returnLines) {
    YPoint[] points = YOrientedRectangle.calcPoints(rectangle);
    double minDist = Double.MAX_VALUE;
    double maxDist = -Double.MAX_VALUE;
    double result1 = a1;
    double result2 = a2;
    for (int j = 0; j < points.length; j++) {
      YPoint point = points[j];
      double distance = YPoint.distance(centreB, point);
      minDist = Math.min(minDist, distance);
      maxDist = Math.max(maxDist, distance);
      double a = CactusGroupLayout.calcAngle(centreB, ptLower, point);
      // Corners counter-clockwise of the lower tangent extend the upper border. All other corners
      // are measured from the upper tangent and may extend the lower border.
      if (a > 0) {
        // counter-clockwise from the lower tangent
        result2 = Math.max(result2, a2 + a);
      } else {
        result1 = Math.min(result1, a1
            + CactusGroupLayout.calcAngle(centreB, ptUpper, point));
      }
    }
    if (returnLines) {
      // should return border lines. create them and return.
      BorderLine borderLower = new BorderLine(0.0, Double.MAX_VALUE, Double.MAX_VALUE);
      BorderLine borderUpper = new BorderLine(0.0, Double.MAX_VALUE, -Double.MAX_VALUE);
      // The radial range covers the label's nearest to farthest corner, measured from the center.
      borderLower.setValue(minDist, maxDist, result1);
      borderUpper.setValue(minDist, maxDist, result2);
      return new Tuple(borderLower, borderUpper);
    } else {
      //should return border values.
      return new Tuple(result1, result2);
    }
  }

  /*
   * computes the two tangent points on the circle with the specified center and
   * radius, as seen from the given external point
   */
  private static Tuple computeTangentPoints(YPoint external, YPoint center, double radius) {
    YPoint left;
    YPoint right;
    double dist = YPoint.distance(external, center);
    // Returns (null, null) when the point lies inside the circle. When it lies within 0.0001 of
    // the rim, both tangent points are the external point itself.
    if (dist < radius) {
      //the external point lies inside the circle
      return new Tuple(null, null);
    } else if (dist - radius < 0.0001) {
      // the external point lies on the circle
      return new Tuple(external, external);
    } else {
      // The angle between the center-to-point direction and each tangent point. For example,
      // radius 1 and distance 2 give acos(0.5) = 60 degrees on each side.
      double alpha = Math.acos(radius / dist);
      double p = Math.atan2(external.y - center.y, external.x - center.x);
      double overAngle = p + alpha;
      double underAngle = p - alpha;
      left = new YPoint(center.x + (radius * Math.cos(overAngle)), center.y
          + (radius * Math.sin(overAngle)));
      right = new YPoint(center.x + (radius * Math.cos(underAngle)), center.y
          + (radius * Math.sin(underAngle)));
      return new Tuple(left, right);
    }
  }

  /**
   * Rotates a subtree around the center of its parent by the specified angle.
   * 
   * @param root the root of the subtree
   * @param angle the angle to rotate
   * @param flipLabels indicates whether the label model parameters should be
   * rotated as well
   */
  void rotateSubtree(Node root, double angle, boolean flipLabels) {
    Node parent = grouping.getParent(root);
    NodeList toRotate = new NodeList(root);
    // For the root itself there is nothing to rotate around. Only its descendants rotate, around
    // the root's own center.
    if (parent == null) {
      // handle a root node
      parent = root;
      toRotate.remove(root);
    }
    if (grouping.isGroupNode(root) && grouping.hasChildren(root)) {
      toRotate.addAll(grouping.getDescendants(root));
    }
    INodeCursor nodes = toRotate.nodes();
    while (nodes.ok()) {
      Node current = nodes.node();
      rotateNode(parent, current, angle, flipLabels);
      nodes.next();
    }
  }

  /**
   * Rotates a node around the center of the given root by the specified angle.
   * 
   * @param root the node to rotate around
   * @param node the node to rotate
   * @param angle the angle to rotate
   * @param flipLabels indicates whether the label model parameters should be
   * rotated as well
   */
  void rotateNode(Node root, Node node, double angle, boolean flipLabels) {
    // Angles beyond a full turn are reduced into [0, 2π). Angles within ±2π are used as given.
    if (angle > 2 * Math.PI || angle < -2 * Math.PI) {
      // clean modulo operator
      angle = (angle % (2 * Math.PI) + (2 * Math.PI)) % (2 * Math.PI);
    }
    // The stored angle moves with the node, so later border and placement computations see the
    // rotated direction.
    angleMap.setDouble(node, YVector.addAngle(angleMap.getDouble(node), angle));
    YPoint rootPoint = graph.getCenter(root);
    YPoint selfPoint = graph.getCenter(node);
    YPoint result = rotatePoint(rootPoint, selfPoint, angle);

    boolean isLeaf = !grouping.isGroupNode(node) || !grouping.hasChildren(node);

    // Labels rotate with leaves under RAY_LIKE_LEAVES, and with every node under RAY_LIKE.
    boolean adjustForNodeLabeling = isLeaf
        && nodeLabelingPolicy == (byte) NodeLabelingPolicy.RAY_LIKE_LEAVES.value();
    adjustForNodeLabeling = adjustForNodeLabeling
        || nodeLabelingPolicy == (byte) NodeLabelingPolicy.RAY_LIKE.value();

    //rotate labels as well
    if (flipLabels && adjustForNodeLabeling) {
      INodeLabelLayout[] labels = graph.getLabelLayout(node);
      // move all label placements to the new location
      YPoint[] newPlacements = new YPoint[labels.length];
      YOrientedRectangle[] labelbounds = new YOrientedRectangle[labels.length];
      if (labels.length > 0) {
        // Label anchors are computed before the node moves. After the move, the model would report
        // positions relative to the new node location.
        for (int i = 0; i < labels.length; i++) {
          INodeLabelLayout labelLayout = labels[i];
          YOrientedRectangle currentBox = labelLayout.getLabelModel().getLabelPlacement(
              labelLayout.getOrientedBox().getSize(), graph.getNodeLayout(node),
              labelLayout.getModelParameter());

          labelbounds[i] = currentBox;
          newPlacements[i] = rotatePoint(rootPoint, currentBox.getAnchor(), angle);
        }

        // new placements computed. Now move the centers.
        graph.setCenter(node, result);
        // now adjust the model parameters
        for (int i = 0; i < labels.length; i++) {
          INodeLabelLayout labelLayout = labels[i];
          YOrientedRectangle currentBox = labelbounds[i];
          YPoint anchor = currentBox.getAnchor();
          YPoint b = new YPoint(anchor.x + 50, anchor.y);
          YVector up = new YVector(currentBox.getUpX(), currentBox.getUpY());
          YPoint c = anchor.moveBy(up.getX(), up.getY());
          // Current direction of the label's up vector, measured counter-clockwise from the
          // positive x axis.
          double ccwAngle = CactusGroupLayout.calcAngle(anchor, b, c);

          double totalAngle = YVector.addAngle(ccwAngle, angle);
          YVector nup = new YVector(Math.cos(totalAngle), Math.sin(totalAngle));
          // move labels to new location
          YOrientedRectangle newBox = new YOrientedRectangle(newPlacements[i], currentBox.getSize(),
              nup);
          // The new box is turned into a model parameter against the moved node. The model then
          // reproduces the rotated placement.
          labelLayout.setModelParameter(labelLayout.getLabelModel().createModelParameter(
              newBox, graph.getNodeLayout(node)));
        }
        return;
      }
    }
    graph.setCenter(node, result);
  }

  /** rotates the selfPoint around rootPoint by angle */
  private YPoint rotatePoint(YPoint rootPoint, YPoint selfPoint, double angle) {
    YPoint b = new YPoint(rootPoint.x - 50, rootPoint.y);
    double ccwAngle = CactusGroupLayout.calcAngle(rootPoint, b, selfPoint);
    double newAngle = YVector.addAngle(ccwAngle, angle);
    YVector direction = new YVector(selfPoint, rootPoint);
    // calcAngle is measured from the left-pointing reference, so the unit vector is negated. It is
    // then scaled to the original distance from rootPoint.
    YVector mirrored = new YVector(-Math.cos(newAngle), -Math.sin(newAngle));
    mirrored.scale(direction.length());
    YPoint result = rootPoint.moveBy(mirrored.getX(), mirrored.getY());
    return result;
  }

  /*
   * Returns the wedge angle available for the children of the given node: the
   * root wedge for the root, PI otherwise.
   */
  private double getWedgeAngle(Node node) {
    boolean isRoot = grouping.getParent(node) == null;
    // Only the root may use the configured root wedge. Every other node gets a half circle facing
    // away from its parent.
    return isRoot ? layout.rootWedgeRadians : Math.PI;
  }

  /*
   * Rotates each child subtree so that its left border keeps the assigned wedge
   * to the borders of the preceding children
   */
  private void assignWedges(Node[] children, Tuple[] borders, double[] actualWedges) {
    for (int i = 0; i < children.length; i++) {
      Node childNode = children[i];
      BorderLine left = (BorderLine) borders[i + 1].o1;

      double minDistance = Double.MAX_VALUE;
      // Compares against the right borders of the start border and all preceding children. The
      // closest one determines how far this child may turn.
      for (int j = 0; j < i + 1; j++) {
        BorderLine right = (BorderLine) borders[j].o2;
        double currentDistance = right.getDistanceTo(left);
        minDistance = Math.min(minDistance, currentDistance);
      }
      // Rotates the child so that its gap to the nearest preceding border equals the assigned
      // wedge. A negative value turns it back toward the preceding children.
      double rotateAngle = actualWedges[i] - minDistance;
      rotateSubtree(childNode, rotateAngle, layout.isIntegratedNodeLabelingEnabled());
      ((BorderLine) borders[i + 1].o1).addValueOffset(rotateAngle);
      ((BorderLine) borders[i + 1].o2).addValueOffset(rotateAngle);
    }
  }

  /**
   * Translates a whole subtree by the specified amount.
   * 
   * @param root the root of the subtree
   * @param amount the relative distance to translate for each node
   */
  void translateSubtree(Node root, YVector amount) {
    YPoint pos = graph.getCenter(root);
    graph.setCenter(root, pos.x + amount.getX(), pos.y + amount.getY());
    //process children?
    if (!grouping.isGroupNode(root) || !grouping.hasChildren(root)) {
      return;
    }
    for (INodeCursor nodes = grouping.getChildren(root).nodes(); nodes.ok(); nodes.next()) {
      Node current = nodes.node();
      translateSubtree(current, amount);
    }
  }

  /*
   * Returns the angle ABC where A and C are the end-point and B is the middle
   * of the angle, shifted by PI.
   */
  private static double angleAt(YPoint a, YPoint b, YPoint c) {
    return CactusGroupLayout.calcAngle(a, b, c) + Math.PI;
  }

  /*
   * Returns the children of the given node ordered by their child index. For
   * collapsed groups, the leaves of the subtree are returned instead.
   */
  private Node[] getChildrenInOrder(Node node) {
    Node[] nodeOrder;
    NodeList leaves = new NodeList();
    // For collapsed groups, the leaves of the whole subtree are laid out directly around the
    // group, in the order collectLeaves produces.
    if (collapsedGroupsEnabled && collapsedNodeMap.getBool(node)) {
      // use the leaves as the children to place for collapsed groups
      collectLeaves(node, leaves);
      nodeOrder = new Node[leaves.size()];
      int i = 0;
      for (INodeCursor nc = leaves.nodes(); nc.ok(); nc.next(), i++) {
        Node current = nc.node();
        nodeOrder[i] = current;
      }
    } else {
      // use the children otherwise
      NodeList children = grouping.getChildren(node);
      nodeOrder = new Node[children.size()];
      for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
        Node current = nc.node();
        // Assumes that the child indices of a node's children are exactly 0 to n-1 without
        // duplicates. Otherwise slots stay null or an index falls out of bounds.
        nodeOrder[childIndexMap.getInt(current)] = current;
      }
    }
    return nodeOrder;
  }

  /**
   * Collects all leaf nodes of the subtree specified by the given node and
   * stores the leaves in <code>results</code>.
   */
  void collectLeaves(Node node, NodeList results) {
    if ((!grouping.isGroupNode(node)) || (!grouping.hasChildren(node))) {
      results.add(node);
      return;
    }
    // make sure to keep the same left-to-right ordering
    NodeList allChildren = grouping.getChildren(node);
    Node[] nodeOrder = new Node[allChildren.size()];
    for (INodeCursor nc = allChildren.nodes(); nc.ok(); nc.next()) {
      Node current = nc.node();
      nodeOrder[childIndexMap.getInt(current)] = current;
    }

    for (int i = 0; i < nodeOrder.length; i++) {
      collectLeaves(nodeOrder[i], results);
    }
  }

  /**
   * Represents the placement of a node label as an obstacle.
   */
  private static class LabelObstacle implements IPlaneObject {
    private final INodeLabelLayout labelLayout;
    final YOrientedRectangle box;
    final Node owner;

    LabelObstacle(LayoutGraph graph, INodeLabelLayout labelLayout, Node owner) {
      this.labelLayout = labelLayout;
      YOrientedRectangle currentBox = labelLayout.getLabelModel().getLabelPlacement(
          labelLayout.getOrientedBox().getSize(), graph.getNodeLayout(owner),
          labelLayout.getModelParameter());
      this.box = currentBox;
      this.owner = owner;
    }

    public YRectangle getBoundingBox() {
      return box.getBoundingBox();
    }

    public INodeLabelLayout getLabelLayout() {
      return labelLayout;
    }

    public Node getOwner() {
      return owner;
    }

    private boolean isWithinDistance(YPoint c, double distance) {
      double distanceBetweenBoxAndPoint = OrientedBoxDistance.distance(box, c);
      // Strictly closer than distance counts as near, so a label that exactly touches the circle
      // does not overlap.
      return distance > distanceBetweenBoxAndPoint;
    }

    boolean overlaps(NodeObstacle obstacle) {
      boolean overlaps;
      // Nodes without a halo are treated as circles of half their width. Haloed nodes are compared
      // as boxes.
      if (!obstacle.hasHalo()) {
        // check maximization radius
        overlaps = isWithinDistance(obstacle.getCenter(), obstacle.getRadius());
      } else {
        // check for exact label ~ halo overlap
        overlaps = YOrientedRectangle.intersects(box, obstacle.getHaloedBox(), 0.0);
      }
      return overlaps;
    }

  }

  /*
   * Represents a node as an obstacle. Assumes circular node appearance
   */
  private static class NodeObstacle implements IPlaneObject {
    private final LayoutGraph graph;
    final Node node;
    private final NodeHalo halo;

    NodeObstacle(LayoutGraph graph, Node node, NodeHalo halo) {
      this.graph = graph;
      this.node = node;
      this.halo = halo;
    }

    public YRectangle getBoundingBox() {
      return halo != null ? getHaloedBox() : graph.getBoundingBox(node);
    }

    YRectangle getHaloedBox() {
      INodeLayout nl = graph.getNodeLayout(node);
      return new YRectangle(nl.getX() - halo.left, nl.getY() - halo.top, nl.getWidth() + halo.left
          + halo.right, nl.getHeight() + halo.top + halo.bottom);
    }

    boolean hasHalo() {
      // A null halo and ZERO_HALO both count as having no halo.
      return halo != null ? halo != NodeHalo.ZERO_HALO : false;
    }

    boolean isNear(YPoint otherMidpoint, double dR) {
      if (halo != null) {
        YRectangle haloedBox = this.getHaloedBox();
        YPoint upperleft = haloedBox.getLocation();
        YPoint lowerright = upperleft.moveBy(haloedBox.width, haloedBox.height);
        // The point of the haloed box closest to the other midpoint, obtained by clamping. The
        // test is a strict less-than against dR.
        YPoint closestpoint = new YPoint(Math.max(upperleft.getX(),
            Math.min(lowerright.getX(), otherMidpoint.getX())),
            Math.max(upperleft.getY(), Math.min(lowerright.getY(), otherMidpoint.getY())));
        return new YVector(otherMidpoint, closestpoint).length() < dR;
      } else {
        double s = getRadius();
        return YPoint.distance(getCenter(), otherMidpoint) <= s + dR;
      }
    }

    public double getRadius() {
      // The radius is based on the width only, following the circular-node assumption.
      return graph.getWidth(node) / 2.0d;
    }

    public YPoint getCenter() {
      return graph.getCenter(node);
    }

    public Node getNode() {
      return node;
    }
  }

  /*
   * helper class for finding the first collision in a cactus drawing
   */
  private static class CollisionDetector implements IntersectionAlgorithm.IIntersectionHandler {
    private Object o1;
    private Object o2;
    private final CactusNodePositioner outer;

    private final CollisionHandler handler;

    private final int[] counter;

    CollisionDetector(CactusNodePositioner outer) {
      this.outer = outer;
      this.counter = new int[] { 0 };
      this.handler = new CollisionHandler(this.outer, counter);
    }

    /**
     * Stops the intersection search with an exception at the first collision.
     */
    public void checkIntersection(Object p1, Object p2) {
      handler.checkIntersection(p1, p2);
      // The counter is reset before throwing, so the shared handler state is clean if the detector
      // is reused.
      if (counter[0] != 0) {
        counter[0] = 0;
        this.o1 = p1;
        this.o2 = p2;
        IllegalStateException collision = new IllegalStateException("Collision detected");
        throw collision;
      }
    }

    Object takeFirst() {
      Object obj = this.o1;
      this.o1 = null;
      return obj;
    }

    Object takeSecond() {
      Object obj = this.o2;
      this.o2 = null;
      return obj;
    }
  }

  /*
   * helper class for finding collisions in a cactus drawing
   */
  private static class CollisionHandler implements IntersectionAlgorithm.IIntersectionHandler {
    private final int[] counter;
    private final YList collected;
    private final CactusNodePositioner outer;

    CollisionHandler(CactusNodePositioner outer, int[] counter) {
      this.outer = outer;
      this.collected = null;
      this.counter = counter;
    }

    /**
     * Counts and, if a list is given, collects the passed items if they
     * collide.
     */
    public void checkIntersection(Object p1, Object p2) {
      boolean intersects = false;
      if ((p1 instanceof NodeObstacle) && (p2 instanceof NodeObstacle)) {
        intersects = collidesNodes((NodeObstacle) p1, (NodeObstacle) p2);
      } else if (outer.considerNodeLabels) {
        if ((p1 instanceof LabelObstacle) && (p2 instanceof LabelObstacle)) {
          intersects = collidesLabels((LabelObstacle) p1, (LabelObstacle) p2);
        } else {
          // collision of a node and a label
          LabelObstacle label = p1 instanceof LabelObstacle ? (LabelObstacle) p1
              : (LabelObstacle) p2;
          NodeObstacle node = p1 instanceof NodeObstacle ? (NodeObstacle) p1 : (NodeObstacle) p2;
          intersects = collidesNodeLabel(node, label);
        }
      }

      if (intersects) {
        if (counter != null) {
          counter[0] = counter[0] + 1;
        }
        if (collected != null) {
          collected.add(new Tuple(p1, p2));
        }
      }
    }

    private boolean collidesNodes(NodeObstacle n1, NodeObstacle n2) {
      if (areRelated(n1, n2)) {
        return false;
      }
      boolean n1halo = n1.hasHalo();
      boolean n2halo = n2.hasHalo();
      boolean intersects;
      // see if radius is compromised
      if (n1halo && n2halo) {
        // Two haloed nodes are reported as colliding whenever the sweep passes them as a pair,
        // without any exact test.
        intersects = true;
      } else if (n2halo) {
        intersects = n2.isNear(n1.getCenter(), n1.getRadius());
      } else {
        intersects = n1.isNear(n2.getCenter(), n2.getRadius());
      }
      return intersects;
    }

    /*
     * checks if the specified node and label obstacles overlap. A node never
     * collides with its own labels or with the labels of its descendants.
     */
    private boolean collidesNodeLabel(NodeObstacle node, LabelObstacle label) {
      Node current = node.node;
      // makes sure to avoid collisions between
      // a node and its own labels or those of its descendants
      boolean overlap = false;
      Node scout = label.owner;
      // Walks up from the label's owner, so the node's own labels and those of its descendants are
      // excluded.
      while (scout != null) {
        if (current == scout) {
          overlap = true;
          break;
        }
        scout = outer.grouping.getParent(scout);
      }

      boolean specialOverlap = false;
      if (outer.groupSizingPolicy == (byte) GroupSizingPolicy.COMPACT.value()) {
        Node node1 = label.owner;
        boolean leaf1 = !outer.grouping.isGroupNode(current) || !outer.grouping.hasChildren(current);
        boolean leaf2 = !outer.grouping.isGroupNode(node1)
            || !outer.grouping.hasChildren(node1);
        boolean compactAfflicted = leaf1 && leaf2;
        if (compactAfflicted && outer.collapsedGroupsEnabled) {
          // there is no overlap if this specific label and node
          // share a collapsed ancestor
          specialOverlap = hasCollapsedAncestor(current, node1);
        }
      }
      if (overlap || specialOverlap) {
        return false;
      }
      return label.overlaps(node);
    }

    /*
     * checks if the labels of two different owners overlap
     */
    private boolean collidesLabels(LabelObstacle l1, LabelObstacle l2) {
      double epsilon = 0.001;
      Node owner1 = l1.getOwner();
      Node owner2 = l2.getOwner();
      // Labels of the same owner never collide with each other. A tolerance of 0.001 keeps labels
      // that only touch from counting.
      if ((owner1 != owner2)
          && YOrientedRectangle.intersects(l1.box, l2.box, epsilon)) {
        // no collision for compact group sizing if both owners share a
        // collapsed ancestor
        if (outer.groupSizingPolicy != (byte) GroupSizingPolicy.COMPACT.value()
            || !hasCollapsedAncestor(owner1, owner2)) {
          return true;
        }
      }
      return false;
    }

    /*
     * checks whether the two node obstacles are related so that they must not
     * be tested for collisions: the same node, parent and child, a collapsed
     * group and its descendant or, for compact group sizing, two leaves sharing
     * a collapsed ancestor.
     */
    private boolean areRelated(NodeObstacle on1, NodeObstacle on2) {
      Node node1 = on1.node;
      Node node2 = on2.node;
      boolean related = node1 == node2
          || ((outer.grouping.getParent(node1) != null) && (outer.grouping.getParent(node1)) == node2)
          || ((outer.grouping.getParent(node2) != null) && (outer.grouping.getParent(node2)) == node1);

      if (!related) {
        // A collapsed group contains its leaves, so it never collides with any of its descendants.
        related = outer.collapsedGroupsEnabled
            && ((outer.collapsedNodeMap.getBool(node2) && outer.isDescendantOf(node1, node2)) || (outer.collapsedNodeMap
                .getBool(node1) && outer.isDescendantOf(node2, node1)));
      }
      if (!related) {
        if (outer.groupSizingPolicy == (byte) GroupSizingPolicy.COMPACT.value()) {
          boolean leaf1 = !outer.grouping.isGroupNode(node1) || !outer.grouping.hasChildren(node1);
          boolean leaf2 = !outer.grouping.isGroupNode(node2) || !outer.grouping.hasChildren(node2);
          if (leaf1 && leaf2) {
            related = hasCollapsedAncestor(node1, node2);
          }
        }
      }
      return related;
    }

    /*
     * checks whether the two nodes have a common ancestor that is a collapsed
     * node.
     */
    private boolean hasCollapsedAncestor(Node node1, Node node2) {
      if (outer.collapsedGroupsEnabled) {
        //walk up from the nearest common ancestor
        Node currentIt = outer.grouping.getNearestCommonAncestor(node1, node2);
        // Walks from the nearest common ancestor up to the top. Any collapsed group on that path
        // counts.
        while (currentIt != null) {
          if (outer.collapsedNodeMap.getBool(currentIt)) {
            return true;
          }
          currentIt = outer.grouping.getParent(currentIt);
        }
      }
      return false;
    }
  }

  /*
   * a comparator for comparing the widths of the surrounding boxes of two
   * labels
   */
  private static final class LabelWidthComparator implements Comparator<Object> {
    public LabelWidthComparator() {
    }

    public final int compare(Object o1, Object o2) {
      INodeLabelLayout l1 = (INodeLabelLayout) o1;
      INodeLabelLayout l2 = (INodeLabelLayout) o2;
      YOrientedRectangle box = l1.getOrientedBox();
      YOrientedRectangle box2 = l2.getOrientedBox();
      return Comparators.compare(box.getWidth(), box2.getWidth());
    }
  }
}

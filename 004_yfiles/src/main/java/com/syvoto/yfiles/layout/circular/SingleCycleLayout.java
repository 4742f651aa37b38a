package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DistanceMetric;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Groups;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.organic.OrganicLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A layout algorithm that arranges all nodes on a single cycle in some order.
 * <p>The order in which the nodes are placed on the cycle can be specified via the method {@link SingleCycleLayout#setNodeSequencer(INodeSequencer)}.
 * In addition, the
 * {@link ClusterNodeSequencer} may be enabled via the method
 * {@link SingleCycleLayout#setClusteredSequencerEnabled(boolean)}.</p>
 *
 * <p>
 * If the variable radius is used, the algorithm uses the order on the circle specified by the
 * node sequencer and assigns a radius such that all nodes appear next to each other on the
 * circle without overlapping.
 * </p>
 * 
 * <p>
 * If the fixed radius is used, the algorithm simply places the nodes at equal distances on the circle
 * with the given radius.
 * </p>
 * 
 * <p>
 * This SingleCycleLayout also supports a special mode to place the nodes according to the layout given in 
 * the input graph. Instead of the order determined by the node sequencer, this mode takes the
 * drawing of the input as reference. This mode is enabled by calling {@link #setFromSketchModeEnabled(boolean)}
 * with <code>true</code>.
 * </p>
 */
public class SingleCycleLayout extends MultiStageLayout
{

  /**
   * The radius fixed.
   */
  private double fixedRadius;

  /**
   * The node distance.
   */
  private int minimumNodeDistance = 30;

  /**
   * The radius automatic.
   */
  private boolean automaticRadius;

  /**
   * The last applied radius.
   */
  private double lastAppliedRadius;

  /**
   * The minimum radius automatic.
   */
    private double minimumRadius = 5;

  @Deprecated
    @Internal
    public LayoutGraph getGraph() {
        return graph;
    }

  @Deprecated
    @Internal
    public double getMaxExtent() {
        return maxExtent;
    }

  @Deprecated
    @Internal
    public double getSumExtents() {
        return sumExtents;
    }

    private double[] extents;

  /**
   * Used directly as the argument of cos and sin, so it is in radians, and the first node is
   * centered at this angle.
   */
  private double initialAngle = 0.0;

  /**
   * Returns the initial angle to place the nodes on the cycle.
   *
   * @return The initial angle.
   */
  public double getInitialAngle() {
    return initialAngle;
  }

  /**
   * Sets the initial angle to place the nodes on the cycle.
   *
   * @param initialAngle The initial angle.
   */
  public void setInitialAngle(final double initialAngle) {
    this.initialAngle = initialAngle;
  }


  private double sketchRotation= 0.0d;

  /**
   * Angle necessary to adjust the from-sketch cycle layout from the default value
   * to the modified values by rotating the diagram.
   */
  double getSketchRotation() {
    return sketchRotation;
  }

  void setSketchRotation(final double sketchRotation) {
    this.sketchRotation = sketchRotation;
  }


    private boolean fromSketchModeEnabled = false;

  /**
   * Determines whether or not to place nodes based on the drawing given in the input graph.
   * Instead of using the order of the node sequencer, this mode takes the drawing of the
   * input graph into account.
   *
   * @return <code>true</code> if from-sketch mode is enabled
   */
  public boolean isFromSketchModeEnabled() {
    return fromSketchModeEnabled;
  }

  /**
   * Enables or disables from-sketch mode, i.e. whether or not to place nodes based on the drawing given in the input graph.
   * Instead of using the order of the node sequencer, this mode takes the drawing of the
   * input graph into account.
   *
   * @param fromSketchModeEnabled Flag for enabling or disabling from-sketch mode 
   */
  public void setFromSketchModeEnabled(final boolean fromSketchModeEnabled) {
    this.fromSketchModeEnabled = fromSketchModeEnabled;
    // Drops the cached default sequencer so the next getNodeSequencer call builds one for the new
    // mode.
    sequencer = null;
  }

  private boolean clusteredSequencerEnabled = false;

  /**
   * Determines whether the circular layout will try to cluster nodes.
   *
   * @return <code>true</code> if node clustering is enabled; <code>false</code> otherwise
   */
    boolean isClusteredSequencerEnabled() {
    return clusteredSequencerEnabled;
  }

  /**
   * Enables or disables clustering. The default is <code>false</code>.
   *
   * @param clusteredSequencerEnabled <code>true</code> for cluster mode
   */
    void setClusteredSequencerEnabled(final boolean clusteredSequencerEnabled) {
    this.clusteredSequencerEnabled = clusteredSequencerEnabled;
    // Drops the cached default sequencer so the next getNodeSequencer call builds one for the new
    // mode.
    sequencer = null;
  }

  private LayoutGraph graph;

  /**
   * The node sequencer set by {@link #setNodeSequencer(INodeSequencer)}.
   */
  private INodeSequencer nodeSequencer;

  /**
   * Whether a node sequencer was set by {@link #setNodeSequencer(INodeSequencer)}.
   */
  private boolean customNodeSequencerSet = false;

  /**
   * Instantiates a new single cycle layout.
   */
  public SingleCycleLayout() {
    fixedRadius = 200.0d;
    minimumNodeDistance = 30;
    automaticRadius = true;
    minimumRadius = 5.0d;
  }

  /**
   * Returns the minimum distance between any pair of nodes.
   *
   * @return the minimum distance
   */
  public int getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  /**
   * Sets the minimum distance between any pair of nodes.
   *
   * @param minimumNodeDistance the new minimum distance
   */
  public void setMinimumNodeDistance(final int minimumNodeDistance) {
    if (minimumNodeDistance < 0) {
      throw new IllegalArgumentException("Negative minimum node distance: " + minimumNodeDistance);
    }
    this.minimumNodeDistance = minimumNodeDistance;
  }

  /**
   * Returns the fixed radius used when {@link #isAutomaticRadiusEnabled() Automatic radius}
   * is {@link #setAutomaticRadiusEnabled(boolean) disabled}.
   *
   * @return the fixed radius
   */
  public double getFixedRadius() {
    return fixedRadius;
  }

  /**
   * Sets the fixed radius to use when {@link #isAutomaticRadiusEnabled() Automatic radius}
   * is {@link #setAutomaticRadiusEnabled(boolean) disabled}.
   *
   * @param fixedRadius the new fixed radius
   */
  public void setFixedRadius(final double fixedRadius) {
    if (fixedRadius < 0) {
      throw new IllegalArgumentException("Negative fixed radius: " + fixedRadius);
    }
    this.fixedRadius = fixedRadius;
  }

  /**
   * Returns the lower bound for the radius when {@link #isAutomaticRadiusEnabled() Automatic radius}
   * is {@link #setAutomaticRadiusEnabled(boolean) enabled}.
   *
   * @return the minimum radius
   */
  public double getMinimumRadius() {
    return minimumRadius;
  }

  /**
   * Sets the lower bound for the radius when {@link #isAutomaticRadiusEnabled() Automatic radius}
   * is {@link #setAutomaticRadiusEnabled(boolean) enabled}.
   *
   * @param minimumRadius the new minimum radius
   */
  public void setMinimumRadius(final double minimumRadius) {
    if (minimumRadius < 0) {
      throw new IllegalArgumentException("Negative minimum radius: " + minimumRadius);
    }
    this.minimumRadius = minimumRadius;
  }

  /**
   * Returns whether the circle radius should be automatically determined.
   *
   * @return whether the radius should be automatically determined
   * @see #getMinimumRadius()
   * @see #getFixedRadius()
   */
  public boolean isAutomaticRadiusEnabled() {
    return automaticRadius;
  }

  /**
   * Sets whether the circle radius should be automatically determined.
   *
   * @param automaticRadius whether the radius should be automatically determined
   */
  public void setAutomaticRadiusEnabled(final boolean automaticRadius) {
    this.automaticRadius = automaticRadius;
  }

    /**
     * The cached default sequencer, created on demand.
     */
    private INodeSequencer sequencer;

  /**
   * Returns the configured node sequencing strategy.
   * This method returns the sequencer that has been set by {@link #setNodeSequencer(INodeSequencer)}
   * or, if none has been set, a default sequencer.
   *
   * @return the configured sequencing strategy
   */
  public INodeSequencer getNodeSequencer() {
    // Nothing in this class clears the flag, so once a sequencer is set, the default sequencers
    // are no longer used.
    if (customNodeSequencerSet) {
      return nodeSequencer;
    }
    if (sequencer == null || (sequencer instanceof ClusterNodeSequencer
        && ((ClusterNodeSequencer) sequencer).graph != graph)) {
      // Clustering takes precedence over from-sketch mode when both are enabled.
      if(clusteredSequencerEnabled) {
        // The cluster sequencer binds to the graph that is current when it is created and stays
        // cached until a mode setter or the next layout run clears it.
        sequencer = new ClusterNodeSequencer(graph, (byte) DistanceMetric.EUCLIDEAN_SQUARED.value());
      } else if(fromSketchModeEnabled) {
        sequencer = new FromSketchNodeSequencer(this);
      } else {
        sequencer = new DefaultNodeSequencer();
      }
    }
    return sequencer;
  }

  /**
   * Sets the strategy that determines the arrangement of the nodes on the cycle.
   *
   * @param nodeSequencer the new node sequencer
   */
  public void setNodeSequencer(final INodeSequencer nodeSequencer) {
    if (nodeSequencer == null) {
      throw new IllegalArgumentException();
    }
    this.nodeSequencer = nodeSequencer;
    customNodeSequencerSet = true;
  }

  /**
   * Returns the actual radius of the circle, as reported by the last run of this layout algorithm.
   * The method returns <code>0</code> if no layout has been computed, yet.
   *
   * @return the last applied radius
   */
  public double getLastAppliedRadius() {
    return lastAppliedRadius;
  }

    /**
     * {@inheritDoc}
     *
     * @param orientationLayoutEnabled Whether to include the orientation layout stage.
     */
    @Override
    public void setOrientationLayoutEnabled(final boolean orientationLayoutEnabled) {
        super.setOrientationLayoutEnabled(orientationLayoutEnabled);
    }

    /**
     * {@inheritDoc}
     *
     * @param selfLoopLayoutEnabled Whether to include the layout stage that handles self-loops.
     */
    @Override
    public void setSelfLoopLayoutEnabled(final boolean selfLoopLayoutEnabled) {
        super.setSelfLoopLayoutEnabled(selfLoopLayoutEnabled);
    }

    /**
     * Places all nodes of graph on a circle.
     *
     * @param graph the {@link LayoutGraph} to be layouted
     */
  @Override
  public void applyLayoutCore(final LayoutGraph graph) {
    this.graph = graph;
    if (clusteredSequencerEnabled) {
      sequencer = null;
    }
    LayoutGraphUtilities.resetPaths(graph);
    INodeSequencer nodeSequencer = getNodeSequencer();
    if (!customNodeSequencerSet) {
      if (fromSketchModeEnabled && !clusteredSequencerEnabled) {
        // The sketch sequencer measures node angles from this point, so it must be set before
        // nodes() is called below.
        Rectangle2D box = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
        ((FromSketchNodeSequencer) nodeSequencer).setEstimatedCenter(new YPoint(box.getCenterX(), box.getCenterY()));
      }
    }
    INodeCursor nodeCursor = nodeSequencer.nodes(graph);
    if (isAutomaticRadiusEnabled()) {
      // The largest node diagonal, raised to at least minimumRadius, becomes the lower bound for
      // the automatic radius.
      computeExtents(nodeCursor);
      if (maxExtent < minimumRadius) {
        maxExtent = minimumRadius;
      }
      lastAppliedRadius = doLayoutRadiusAutomatic(nodeCursor, maxExtent);
    } else {
      lastAppliedRadius = fixedRadius;
      doLayoutRadiusFixed(nodeCursor, 0);
    }
  }

    /**
     * Layouts with the sequencer on the given graph
     * @param clusterSequencer optional parameter for the cluster sequencer
     * @param minimumDistance the distance passed to the overlap remover
     */
    void layoutWithSequencer(
            ClusterNodeSequencer clusterSequencer, double minimumDistance) {
        if(clusterSequencer == null){
          // This cast holds only when the active sequencer is a ClusterNodeSequencer, that is,
          // clustering is enabled and no custom sequencer is set.
          clusterSequencer = (ClusterNodeSequencer) getNodeSequencer();

        }

      // The sequencer returns its cached order, so the overlap remover sees the same sequence as
      // the cycle layout.
      CircularOverlapRemover overlapRemover =
              new CircularOverlapRemover(
                      minimumDistance, clusterSequencer.nodes(graph), clusterSequencer.clusterIds);
      overlapRemover.applyLayout(graph);

    }

    /**
   * Implementation of the layout algorithm based on automatically determined radius.
   *
   * @param nodeCursor      the list of nodes sorted in the order they appear on the cycle
   * @param initialRadius   the initial value for the radius, possibly increased to place all nodes
   *                        without overlaps
   * @return the applied radius
   */
  @Deprecated
    @Internal
    public double doLayoutRadiusAutomatic(final INodeCursor nodeCursor, final double initialRadius) {
    int n = nodeCursor.size();
    // This is the angle per node when all extents are equal; for example, n = 4 gives π/2.
    double rotationAngle = Geom.toRadians(360d / n);

    computeExtents(nodeCursor);
    double averageExtent = sumExtents / n;

    // Chosen so that the circumference equals the sum of extents. For example, four 30x40 nodes
    // with distance 30 give extents of 80, a sum of 320 and a radius of about 50.9, which is above
    // the floor of 50.
    double assignedRadius = sumExtents / (2.0 * Math.PI);
    if (assignedRadius < initialRadius) {
      assignedRadius = initialRadius;
    }
    nodeCursor.toFirst();
    double currentAngle = initialAngle;
    if (extents.length > 0) {
      // Moves back by half of the first node's sector so that the first node's center falls
      // exactly on initialAngle.
      currentAngle -= rotationAngle / averageExtent * extents[0] / 2.0d;
    }
    for (int i = 0; i < n; ++i) {
      // Each sector is 2π·extents[i]/sumExtents, so the sectors add up to a full turn and the
      // cycle closes.
      double currentRotationAngle = rotationAngle / averageExtent * extents[i];
      // The node is centered in its own sector, so neighbours are separated by the sum of their
      // half extents.
      double currentNodeAngle = currentAngle + (currentRotationAngle / 2.0d);

      // The circle is centered at the origin, not at the nodes' previous position.
      double x = Math.cos(currentNodeAngle) * assignedRadius;
      double y = Math.sin(currentNodeAngle) * assignedRadius;
      currentAngle = currentNodeAngle + (currentRotationAngle / 2.0d);

      graph.setCenter(nodeCursor.node(), x, y);
      nodeCursor.next();
    }      
    return assignedRadius;
  }

  /**
   * Implementation of the layout algorithm based on fixed radius.
   *
   * @param nodeCursor              the list of nodes sorted in the order they appear on the cycle
   * @param assignedRadius          not used; the configured fixed radius is applied
   */
  @Deprecated
    @Internal
    public void doLayoutRadiusFixed(final INodeCursor nodeCursor, final double assignedRadius) {
    int n = nodeCursor.size();
    // Node sizes are ignored here; every node gets the same angular step of 2π/n.
    double averageAngle = Geom.toRadians(360 / (double) n);
    double currentAngle = initialAngle;

    nodeCursor.toFirst();
    while (nodeCursor.ok()) {

      double x = Math.cos(currentAngle) * fixedRadius;
      double y = Math.sin(currentAngle) * fixedRadius;
      // Covers calls made outside applyLayoutCore; it assumes that the node belongs to a
      // LayoutGraph.
      if (this.graph == null) {
        this.graph = (LayoutGraph) nodeCursor.node().getGraph();
      }
      graph.setCenter(nodeCursor.node(), x, y);
      currentAngle += averageAngle;
      nodeCursor.next();
    }
  }

  /**
   * Size of diagonal of given node.
   * @param v node to compute diagonal
   * @return size of the diagonal of the given node
   */
  double getNodeDiagonal(final Node v) {
    double width = graph.getWidth(v);
    double height = graph.getHeight(v);
    // The diagonal bounds the node's footprint along the circle at any angle; for example, 30x40
    // gives 50.
    return Math.sqrt(width * width + height * height);
  }

    /**
   * Sum of all node extents.
   */
  private double sumExtents;

  /**
   * Calculates the node extents of all nodes, considering the node distance.
   *
   * @param nodeCursor node cursor for all nodes in the layout graph
   */
  void computeExtents(final INodeCursor nodeCursor) {
    sumExtents = 0;
    extents = new double[nodeCursor.size()];
    maxExtent = 0.0d;
    nodeCursor.toFirst();
    for (int i = 0; i < extents.length; i++) {
      double k = getNodeDiagonal(nodeCursor.node());
      // The extent includes the required gap, while maxExtent below tracks the bare diagonal.
      extents[i] = k + minimumNodeDistance;
      maxExtent = Math.max(maxExtent, k);
      sumExtents += extents[i];
      nodeCursor.next();
    }
  }

  /**
   * The largest node diagonal.
   */
  private double maxExtent;

  /**
   * A {@link INodeSequencer} that orders the nodes by their k-means clusters, computed on an
   * organic layout of a copy of the graph, and within each cluster by their degrees.
   */
    static class ClusterNodeSequencer implements INodeSequencer {

    /**
     * The metric used for k-means clustering.
     */
    private byte metric;

    /**
     * The cluster ids.
     */
    INodeMap clusterIds;
    private NodeList orderedNodes;
    private Map<Object, Object> clusters;
    private LayoutGraph graph;

    ClusterNodeSequencer(final LayoutGraph po, final byte metric) {
      this.metric = metric;
      this.clusterIds = Maps.createHashedNodeMap();
      this.graph = po;
    }

        ClusterNodeSequencer(final LayoutGraph po, final byte metric, final double clusteringQuality) {
            this(po, metric);
            this.clusteringQuality = clusteringQuality;
        }

        /**
     * Computes a clustering for the nodes of the graph given at construction, once.
     *
     * @param po not used
     *
     * @return NodeCursor <code>nc</code> of the nodes sorted by their cluster and by their in- and out-degree
     */
    @Override
    public INodeCursor nodes(final Graph po) {
      // The order is computed once per instance from the constructor's graph and is reused on
      // every later call, whatever graph is passed.
      if (orderedNodes == null) {
        orderedNodes = orderNodesByCluster();
      }
      return orderedNodes.nodes();
    }

    INodeMap getClusterIds() {
      return clusterIds;
    }

    /**
     * Orders nodes by their membership in different k-means clusters. The ordering within the
     * clusters is done by means of degree of the single nodes.
     *
     * @return NodeList sorted corresponding the the previous mentioned ordering.
     */
    private NodeList orderNodesByCluster() {
      // The map is a TreeMap keyed by Integer id, so clusters are appended in ascending id order.
      clusters = computeClusters();
      // ordered list of nodes
      NodeList orderedNodes = new NodeList();
      // Iterate through k-means clusters and put
      // them into the nodeList.
      Iterator iter = clusters.keySet().iterator();
      while (iter.hasNext()) {
        Object number = iter.next();
        ArrayList clusterList = (ArrayList) clusters.get(number);

        // order the nodes in single clusters according to their degree
        Comparators.sort(clusterList, new DegreeComparator());

        orderedNodes.addAll(clusterList);
      }
      return orderedNodes;
    }

        private Map<Object, Object> computeClusters() {
            INodeMap orgMap = Maps.createHashedNodeMap();
            // The organic layout runs on a copy, so the input coordinates stay untouched; only the
            // resulting centers feed k-means.
            CopiedLayoutGraph copiedLayoutGraph = new CopiedLayoutGraph(graph);

            OrganicLayout organicLayout = new OrganicLayout();
            // Deterministic mode makes the same input give the same positions, and therefore the
            // same cluster order.
            organicLayout.setDeterministicModeEnabled(true);
            organicLayout.setNodeClusteringEnabled(true);
            organicLayout.setClusteringQuality(clusteringQuality);
            organicLayout.applyLayout(copiedLayoutGraph);

            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                orgMap.set(
                    nc.node(), copiedLayoutGraph.getCenter(copiedLayoutGraph.getCopiedNode(nc.node())));
            }
      // A low clustering quality (0.2 or less) limits k-means to 20 rounds instead of 100.
      int maxRounds = (clusteringQuality <= 0.2) ? 20 : 100;
      int k = 10;

      Groups.kMeansClustering(graph, clusterIds, orgMap,
              DistanceMetric.fromOrdinal(metric), k, maxRounds, new YPoint[k]);
      clusters = new TreeMap<Object, Object>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // Boxing to Integer gives the TreeMap a numeric key order.
        Integer keyID = clusterIds.getInt(v);

        if  (clusters.get(keyID) == null) {
          clusters.put(keyID, new ArrayList());
        }
        ((ArrayList) clusters.get(keyID)).add(v);
      }

      return clusters;
    }

    /**
     * Used to compare two {@link Node}s considering their in- and out-degrees.
     */
    private static final class DegreeComparator implements Comparator<Object> {
      /**
       * Public constructor for class DegreeComparator. This method is currently empty.
       */
      public DegreeComparator() {
      }

      /**
       * Compares two {@link Node}s.
       *
       * @param o1 The first object
       * @param o2 The second object
       *
       * @return -1 if o1.inDegree &lt; o2.inDegree, or equal in-degrees and o1.outDegree &gt; o2.outDegree
       *        1 if o1.inDegree &gt; o2.inDegree, or equal in-degrees and o1.outDegree &lt; o2.outDegree
       *        0 if both in-degrees and both out-degrees are equal
       */
      @Override
      public final int compare(final Object o1, final Object o2) {

        final Node node1 = (Node) o1;
        final Node node2 = (Node) o2;

        //compare inDegrees
        if (node1.inDegree() < node2.inDegree()) {
          return -1;
        } else if (node1.inDegree() > node2.inDegree()) {
          return 1;
        } else {
          //... and outDegrees
          if (node1.outDegree() < node2.outDegree()) {
            return 1;
          } else if (node1.outDegree() > node2.outDegree()) {
            return -1;
          } else {
            // both are equal
            return 0;
          }
        }
      }
    }

        /**
         * Quality of node clustering
         */
        private double clusteringQuality = 0.5;
    }

  /**
   * A sequencer that compares the drawing of the nodes in the {@link LayoutGraph} to obtain
   * the final layout.
   */
  @Deprecated
  @Internal
    public static class FromSketchNodeSequencer implements INodeSequencer {

    private YPoint estimatedCenter;

    private final SingleCycleLayout owner;

    public YPoint getEstimatedCenter() {
      return estimatedCenter;
    }

    public void setEstimatedCenter(final YPoint estimatedCenter) {
      this.estimatedCenter = estimatedCenter;
    }

    @Override
    public INodeCursor nodes(final Graph pg) {
      if (!(pg instanceof LayoutGraph)) {
        throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
      }
      LayoutGraph graph = (LayoutGraph) pg;
      
      // The list is taken in graph order and then reordered by angle.
      NodeList list = new NodeList(graph.getNodeCursor());
      INodeMap angleNodeMap = graph.createNodeMap();

      // Without a setter call, this is the default point from the constructor.
      final double centerX = estimatedCenter.getX();
      final double centerY = estimatedCenter.getY();

      // calculate node angles with respect to estimated center
      for (final INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next())
      {
        final Node node = cursor.node();
        final double x = graph.getCenterX(node);
        final double y = graph.getCenterY(node);

        // The angle is measured from the estimated center, with the sketch rotation subtracted
        // before normalizing, so a rotated sketch keeps its node order.
        angleNodeMap.setDouble(node, CircularLayout.normalizeAngle(Math.atan2(y - centerY, x - centerX) - owner.sketchRotation));
      }

      // sort with respect to the angles
      list.sort(Comparators.createDoubleDataComparator(angleNodeMap));
      // The map is disposed only after sorting, because the comparator reads from it.
      graph.disposeNodeMap(angleNodeMap);
      return list.nodes();
    }

    public FromSketchNodeSequencer(final SingleCycleLayout owner) {
      this.owner = owner;
      estimatedCenter = new YPoint();
    }
  }

}

/*
 * Lays out a graph as one ring of peripheral nodes around the rest. It picks the ring nodes,
 * places them with the inherited single-cycle placement, positions the other nodes with a
 * force-directed pipeline, and then adjusts the radius. doLayoutRadiusAutomatic and
 * doLayoutRadiusFixed are the entry points; on their full path each creates the coreNodes map,
 * which marks ring membership, and goes through layoutRing or computeCoreLayout and then
 * refineRadius. StressStepUpdater and RadialStressCalculator read and write the owner's coreNodes,
 * nodeStress and radialConstraint while the pipeline runs, so those fields must be set first.
 * Small graphs skip the force-directed part and put every node on the circle.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GraphTransformer;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.circular.SingleCycleLayout;
import com.syvoto.yfiles.utils.Internal;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Places a peripheral sequence of nodes on a circle and arranges the remaining nodes inside it
 * using a force-directed pipeline.
 */
@Deprecated
@Internal
public class OrganicCycleLayout extends SingleCycleLayout {
  /**
   * Caps the number of enlargement rounds in refineRadius that push overlapping node pairs apart.
   */
  private static final int maxIterations = 5;

  /**
   * Key under which storePeripheralSequence publishes a copy of the final ring order, if the graph
   * has a data provider for it that accepts data.
   */
  private static final GraphDpKey<NodeList> peripheralSequenceKey = new GraphDpKey<>(NodeList.class,
      OrganicCycleLayout.class, "OrganicCycleLayout", "PeripheralSequenceDpKey");

  /**
   * Boolean map: true means the node is on the ring (peripheral sequence), despite the field name.
   * It is created at the start of a layout call and disposed at the end of the full path, so it is
   * only valid during a layout.
   */
  private INodeMap coreNodes;
  /**
   * Per-node value written by RadialStressCalculator and read by StressStepUpdater; it exists only
   * during layoutRing's pipeline run.
   */
  private INodeMap nodeStress;
  /**
   * Nodes that selectPeripheralNodes and recomputeFromSketch always mark as ring nodes; it also
   * sets a lower bound on the ring size in doLayoutRadiusAutomatic.
   */
  private NodeList initialPeripheralSequence;
  /**
   * Radial constraint currently used by the pipeline; StressStepUpdater changes its radius while
   * the pipeline runs, so it must be replaced before each pipeline setup.
   */
  private tc radialConstraint;
  /**
   * Total node count; fillPeripheralSequence stops once the sequence reaches it.
   */
  private int totalNodeCount;
  /**
   * Upper bound for the automatic radius, derived from the summed node extents; refineRadius
   * shrinks the layout to it.
   */
  private double maxRadius;
  /**
   * Input node order; selectPeripheralNodes measures cyclic index distances in this order and
   * builds the ring in it.
   */
  private NodeList allNodes;
  /**
   * When true, ring nodes are chosen from a full organic layout (computeCoreLayout) instead of
   * from the cyclic-distance heuristic.
   */
  private boolean alternativeCore = false;

  public boolean isAlternativeCore() {
    return alternativeCore;
  }

  public void setAlternativeCore(boolean alternativeCore) {
    this.alternativeCore = alternativeCore;
  }


  /**
   * Stores the list as given; its nodes are forced onto the ring in later layouts.
   */
  public void setInitialPeripheralSequence(NodeList initialSequence) {
    this.initialPeripheralSequence = initialSequence;
  }

  /**
   * Casts the result of pipeline.cj() to qd before passing the time; any other type there fails
   * with a ClassCastException.
   */
  public void setMaxTime(wd pipeline, long time) {
    ((qd) pipeline.cj()).setMaximumDuration(time);
  }

  @Override
  @Deprecated
  @Internal
  public double doLayoutRadiusAutomatic(final INodeCursor nodes, double minRadius) {
    calculateExtents(nodes);
    final boolean internal = false;
    // A circle whose circumference equals the summed extents has radius sum/2π, for example 628 /
    // 6.283 ≈ 100; minRadius wins if it is larger.
    maxRadius = Math.max(getSumExtents() / (2.0 * Math.PI), minRadius);

    if (initialPeripheralSequence == null) {
      initialPeripheralSequence = new NodeList();
    }

    final int corePreserveCount = 8;

    final Graph graph = getGraph();
    final int nodeCount = graph.nodeCount();
    // Ring size grows with the square root of the node count: 25 nodes give 4·(5−1)+1 = 17, and 9
    // nodes give 9. A longer initial sequence raises this.
    int ringNodeCount =
        Math.max(initialPeripheralSequence.size(), (int) ((4 * (Math.sqrt(nodeCount) - 1)) + 1));
    totalNodeCount = nodeCount;
    allNodes = new NodeList(nodes);

    // Uses the force-directed path only above 8 nodes and when the ring would not already hold
    // every node. With 9 nodes the ring count is 9, so 9 > 8 and the path is taken.
    if (nodeCount > corePreserveCount && graph.nodeCount() > ringNodeCount - 1) {
      coreNodes = graph.createNodeMap();

      // build a general-purpose organic pipeline
      final wd pipeline = new wd(false);

      final s settings = new s();
      pipeline.d(settings);
      pipeline.cb(true);

      // Counts non-ring nodes using whatever sequence is set at this point, before layoutRing or
      // computeCoreLayout chooses a new one.
      final int remaining = nodeCount - getPeripheralSequence().size();
      // The time budget grows as remaining^0.75 seconds, with a 500 ms floor: 16 remaining nodes
      // give 16^0.75 = 8, so 8000 ms.
      long timeLimitMS = Math.max((long) (1000 * (Math.pow(remaining, 0.75))), 500);
      final qd criterion = new qd();
      criterion.setMaximumDuration(timeLimitMS);
      criterion.setTemperatureRatio(0.05);
      criterion.setMovementRatio(3e-2);
      pipeline.d(criterion);

      // NodeRadiusSetter and InertiaSetter are added before any stress calculators, so node radii
      // and ring inertia are in place for every run of this pipeline.
      pipeline.e(new NodeRadiusSetter());
      pipeline.e(new InertiaSetter(this));

      double radius;
      if (alternativeCore) {
        radius = computeCoreLayout(pipeline, settings);
        if (internal) {
          radius = layoutRing(pipeline, minRadius, ringNodeCount, settings);
        }
      } else {
        radius = layoutRing(pipeline, minRadius, ringNodeCount, settings);
      }

      // refine radius in an energy-based optimization
      double refined = refineRadius(pipeline, radius, settings, getMinimumNodeDistance());
      // The sequence is published before coreNodes is disposed; afterwards the map must not be
      // read.
      storePeripheralSequence();
      graph.disposeNodeMap(coreNodes);
      return refined;
    } else {
      // for low node counts, just do a single ring layout
      setInitialAngle(Math.PI / graph.nodeCount());
      // Every node forms the ring in input order, starting at half an angular step (π/n).
      setPeripheralSequence(allNodes);
      return super.doLayoutRadiusAutomatic(allNodes.nodes(), minRadius);

    }
  }

  /**
   * Builds the ring from a full organic layout: the outermost nodes of that layout become the
   * ring. Returns the radius reported by the sequencer.
   */
  private double computeCoreLayout(wd pipeline, s settings) {
    boolean internal = false;
    LayoutGraph graph = getGraph();
    {
      // In sketch mode the current coordinates are kept as they are, and only the sequencing below
      // runs.
      if (!isFromSketchModeEnabled()) {
        // clear the peripheral sequence
        setPeripheralSequence(new NodeList());
        EdgeList connectingEdges = new EdgeList();
        if (!GraphChecker.isConnected(graph)) {
          // The layout needs a connected graph, so temporary edges are added here and removed
          // again after the organic run.
          connectingEdges = GraphConnectivity.makeConnected(graph);
        }

        OrganicLayout ol = new OrganicLayout();
        ol.setCompactnessFactor(0.3);
        ol.setDeterministicModeEnabled(true);
        ol.setNodeSizeConsiderationEnabled(true);
        ol.setQualityTimeRatio(0.5);
        ol.setPreferredEdgeLength(getMinimumNodeDistance());
        ol.setMinimumNodeDistance(getMinimumNodeDistance());
        // The organic layout is applied without its extra stages, so only node positions change
        // here.
        ol.disableAllStages();
        ol.applyLayout(graph);

        if (connectingEdges.size() > 0) {
          for (IEdgeCursor ce = connectingEdges.edges(); ce.ok(); ce.next()) {
            graph.removeEdge(ce.edge());
            if (internal) {
              break;
            }
          }
        }

        // With a fixed radius, the whole layout is scaled so that the farthest node center lands
        // on that radius: fixed radius 200 and farthest center 400 give a factor of 0.5.
        if (!isAutomaticRadiusEnabled()) {
          double fixedRadius = maxCenterDistance();
          GraphTransformer scaler = new GraphTransformer();
          scaler.setScaleFactor(getFixedRadius() / fixedRadius);
          scaler.applyLayoutCore(graph);
        }
      }
    }


    f sequencer = new f();
    sequencer.setPeripheralNodes(coreNodes);
    sequencer.setAutomaticRadius(isAutomaticRadiusEnabled());

    // The bounding box is taken after any scaling, and its center is moved to the origin. Later
    // distance and angle computations such as maxCenterDistance and AngleComparator measure from
    // (0,0).
    Rectangle2D bbox = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
    YPoint center = new YPoint(bbox.getCenterX(), bbox.getCenterY());

    // move graph to origin
    double x = center.getX();
    double y = center.getY();

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      graph.moveBy(nc.node(), -x, -y);

      if (internal) {
        break;
      }
    }

    // sequence to previously estimated center (bbox)
    if (isFromSketchModeEnabled() || internal) {
      // Half-diagonal of the bounding box, used as the extent in sketch mode; otherwise the
      // largest node extent is used.
      double dx2 = bbox.getHeight() / 2;
      double dy2 = bbox.getWidth() / 2;
      double extent = Math.sqrt((dx2 * dx2) + (dy2 * dy2));
      sequencer.setExtent(extent);
      sequencer.setGivenCenter(false);
    } else {
      sequencer.setExtent(getMaxExtent());
      sequencer.setGivenCenter(false);
    }

    if (!isAutomaticRadiusEnabled()) {
      sequencer.setFixedRadius(getFixedRadius());
    }

    // The ring chosen by the sequencer becomes the peripheral sequence, replacing the empty one
    // set above.
    sequencer.applyLayout(graph);
    setPeripheralSequence(sequencer.getSequence());

    return sequencer.getRadius();
  }


  /**
   * Chooses ring nodes, lets the pipeline push the inner nodes outward against a radial constraint
   * that grows with their stress, re-derives the ring from the result and places it. Returns the
   * placed ring radius.
   */
  private double layoutRing(wd pipeline, double minRadius, int nodeCount,
                            s settings) {
    boolean internal = false;
    final LayoutGraph graph = getGraph();
    // stress value per node
    nodeStress = graph.createNodeMap();

    double radius = 0.0;
    INodeSequencer sequencer = getNodeSequencer();

    // The sketch path is taken only when the node sequencer is a FromSketchNodeSequencer, because
    // its estimated center is needed for the start angle.
    if (isFromSketchModeEnabled()
        && sequencer instanceof SingleCycleLayout.FromSketchNodeSequencer) {
      recomputeFromSketch();
      Node firstPeripheral = getPeripheralSequence().firstNode();
      double refCenterX = ((FromSketchNodeSequencer) sequencer).getEstimatedCenter().getX();
      YPoint refPoint = ((FromSketchNodeSequencer) sequencer).getEstimatedCenter();
      double refCenterY = refPoint.getY();

      // Start angle is the direction from the estimated center to the first ring node, so the ring
      // keeps the sketch's orientation.
      setInitialAngle(Math.atan2(graph.getCenterY(firstPeripheral) - refCenterY,
          graph.getCenterX(firstPeripheral) - refCenterX));

      radius = super.doLayoutRadiusAutomatic(getPeripheralSequence().nodes(), minRadius);
      if (internal) {
        selectPeripheralNodes(nodeCount, graph.nodeCount());
        setInitialAngle(Math.PI / getPeripheralSequence().nodes().size());
        // obtain initial radius
        radius = super.doLayoutRadiusAutomatic(getPeripheralSequence().nodes(), minRadius);
      }
    } else {
      selectPeripheralNodes(nodeCount, graph.nodeCount());
      // Offsets the first ring position by half an angular step: a ring of 8 nodes starts at π/8.
      setInitialAngle(Math.PI / getPeripheralSequence().nodes().size());
      // obtain initial radius
      radius = super.doLayoutRadiusAutomatic(getPeripheralSequence().nodes(), minRadius);
    }

    // Every non-ring node starts at (0,0), so the force run starts all inner nodes from the
    // center.
    zeroNonCoreCenters();
    radialConstraint = new RadialStressCalculator(this);
    radialConstraint.setRadius(radius);
    // Tolerance is 20% of the radius: radius 150 gives 30.
    radialConstraint.setTolerance(0.2 * radius);
    final WeightedCalculator wc =
        new WeightedCalculator(radialConstraint, WeightedCalculator.xb, 0.0, 1.0);
    wc.setFactor(1.0);
    wc.setWeighting(WeightedCalculator.lb);
    pipeline.e(wc);

    final StressStepUpdater updater = new StressStepUpdater(this);
    pipeline.d(updater);
    // The updater grows the constraint radius from this starting value by steps of at least
    // gainThreshold (20% of the start radius).
    updater.setAccumulatedRadius(radius);
    updater.setGainThreshold(0.2 * radius);

    pipeline.bb(getMinimumNodeDistance());
    pipeline.cb(getMinimumNodeDistance());
    settings.b(2.0);

    // RadialStressCalculator fills nodeStress and StressStepUpdater reads it during this run, so
    // nodeStress must exist until this call returns.
    pipeline.applyLayoutCore(graph);

    // remove the stress calculations
    pipeline.g(updater);
    pipeline.d(wc);
    graph.disposeNodeMap(nodeStress);

    // The farthest node center from the origin after the run becomes both the membership threshold
    // and the minimum ring radius below.
    double edgeLen = maxCenterDistance();
    // Nodes within max(half the largest extent, minimum node distance) of the outermost distance
    // are added to the ring, which is then sorted by angle.
    updateCoreMembership(edgeLen, Math.max(getMaxExtent() / 2, getMinimumNodeDistance()));

    // fill the ordered sequence
    fillPeripheralSequence();

    Node firstPeripheral = getPeripheralSequence().firstNode();
    // Starts the placement at the first ring node's current angle, so the placed ring keeps the
    // orientation from the force run.
    setInitialAngle(Math.atan2(graph.getCenterY(firstPeripheral), graph.getCenterX(firstPeripheral)));
    return super.doLayoutRadiusAutomatic(getPeripheralSequence().nodes(), edgeLen);
  }

  /**
   * Shrinks an oversized layout to maxRadius, runs the pipeline against a cap on inner nodes,
   * places the ring, then enlarges until the overlaps found are resolved or maxIterations rounds
   * are used. Returns the final ring radius.
   */
  private double refineRadius(final wd pipeline, double initialRadius,
                              final s settings, double minimumDistance) {
    boolean internal = false;
    if (isAutomaticRadiusEnabled() && isFromSketchModeEnabled()) {
      initialRadius = Math.max(initialRadius, getSumExtents() / (2.0 * Math.PI));
    }
    final LayoutGraph graph = getGraph();
    double maxR = initialRadius;
    // Only shrinks: initial radius 300 with maxRadius 200 scales all centers by 2/3. Node sizes
    // stay the same.
    if (isAutomaticRadiusEnabled() && initialRadius > maxRadius) {
      double scale = maxRadius / initialRadius;
      // shrink radial layout to keep compact
      maxR = maxRadius;
      GraphTransformer gt = new GraphTransformer();
      gt.setScaleFactor(scale);
      gt.setNodeSizeScalingEnabled(false);
      gt.applyLayoutCore(graph);
    }

    final double mc = minimumDistance;
    final double finalError = 3.0;
    settings.f(finalError);
    pipeline.cb(mc);
    pipeline.bb(mc);

    t core = new t();
    final WeightedCalculator wc =
        new WeightedCalculator(core, WeightedCalculator.qb, 0.0, Math.max(mc,getMaxExtent()));
    ((t) wc.v()).setMinimumDistance(mc);
    wc.setFactor(0.25);
    wc.setWeighting(WeightedCalculator.ib);
    pipeline.e(wc);

    radialConstraint = new tc();
    // Inner nodes are held near radius maxR − limit, within ± limit: mc 20, largest extent 30,
    // maxR 200 give limit 15, so 185 ± 15.
    double limit = Math.max(mc / 2, getMaxExtent() / 2);
    radialConstraint.setRadius(maxR - limit);
    radialConstraint.setTolerance(limit);
    final WeightedCalculator rwc =
        new WeightedCalculator(radialConstraint, WeightedCalculator.xb, 0.0, 1.0);
    pipeline.e(rwc);
    rwc.setFactor(1.0);

    long timeLimitMS;

    // Normal automatic mode reuses the duration set earlier on the pipeline. The other cases
    // recompute remaining^0.75 seconds from the current ring size.
    if (isAutomaticRadiusEnabled() && !alternativeCore) {
      timeLimitMS = pipeline.ej().getMaximumDuration();
      if (internal) {
        final int remaining = graph.nodeCount() - getPeripheralSequence().size();
        timeLimitMS = (long) (1000 * (Math.pow(remaining, 0.75)));
      }
    } else {
      final int remaining = graph.nodeCount() - getPeripheralSequence().size();
      timeLimitMS = (long) (1000 * (Math.pow(remaining, 0.75)));
    }
    // Never below 200 ms, even when no inner nodes remain (0^0.75 = 0).
    timeLimitMS = Math.max(200, timeLimitMS);
    setMaxTime(pipeline, timeLimitMS);
    pipeline.applyLayoutCore(graph);

    if (isAutomaticRadiusEnabled()) {
      // A fixed seed makes overlap removal repeat the same result for the same input.
      YRandom random = new YRandom(42);
      final RemoveOverlapsStage ros = new RemoveOverlapsStage(random, mc);
      ros.applyLayout(graph);
    }

    initialRadius = maxR;
    double squeezedRadius = initialRadius;
    double maxDistance = maxCenterDistance();
    // Uses half the largest node extent as the band width here, narrower than in layoutRing.
    updateCoreMembership(maxDistance, getMaxExtent() / 2);

    Node firstPeripheral = getPeripheralSequence().firstNode();
    double phi = Math.atan2(graph.getCenterY(firstPeripheral), graph.getCenterX(firstPeripheral));

    if (isAutomaticRadiusEnabled()) {
      setInitialAngle(phi);
      maxDistance = super.doLayoutRadiusAutomatic(getPeripheralSequence().nodes(), maxDistance);
      if (internal) {
        setInitialAngle(phi);
        super.doLayoutRadiusFixed(getPeripheralSequence().nodes(), 0);
      }
    } else {
      setInitialAngle(phi);
      super.doLayoutRadiusFixed(getPeripheralSequence().nodes(), 0);
    }

    // Largest width or height among ring nodes, used to keep inner nodes one node size inside the
    // ring and to size each enlargement step.
    double max = 0.0;
    for (INodeCursor nc = getPeripheralSequence().nodes(); nc.ok(); nc.next()) {
      final YDimension size = graph.getBoundingBox(nc.node());
      max = Math.max(max, size.getHeight());
      max = Math.max(max, size.getWidth());
      if (internal) {
        break;
      }
    }


    // Spreads inner nodes outward only when the placed ring leaves room: maxDistance 260, max 40
    // and squeezed radius 200 give 1.1. A value of 1 or less leaves them in place.
    double innerScale = (maxDistance - max) / (squeezedRadius);
    if (innerScale > 1.0) {
      scaleNonCoreNodes(innerScale);
    }

    if (isAutomaticRadiusEnabled()) {
      // Pairs are gathered once; the loop below only checks whether these pairs still overlap and
      // does not find new ones.
      final YList pairs = collectOverlaps(graph.getNodeCursor(), mc);
      pruneOverlaps(pairs, mc);

      // Step is a fifth of the largest ring node size, at least 5: max 40 gives 8, so a radius of
      // 250 scales all centers by 258/250 = 1.032.
      final double esc = Math.max(max / 5, 5);

      int iteration = 0;
      while (!pairs.isEmpty() && iteration++ < maxIterations) {
        double enlargedDistance = maxDistance + esc;
        scaleNodeCenters(enlargedDistance / maxDistance);

        pruneOverlaps(pairs, mc);
        maxDistance = enlargedDistance;
        if (internal) {
          break;
        }
      }
    }
    return maxDistance;
  }

  /**
   * Scales every center about the origin; node sizes are unchanged, so the gaps between nodes
   * grow.
   */
  private void scaleNodeCenters(double scaleFactor) {
    LayoutGraph graph = getGraph();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      graph.setCenter(node, graph.getCenterX(node) * scaleFactor,
          graph.getCenterY(node) * scaleFactor);
      if (false) {
        break;
      }
    }
  }

  /**
   * Grows the rectangle by expand on every side, keeping it centered: expanding (0,0,10,10) by 5
   * gives (−5,−5,20,20).
   */
  private static YRectangle expandRectangle(YRectangle rect, double expand) {
    return new YRectangle(rect.getX() - expand, rect.getY() - expand, rect.getWidth() + 2 * expand,
        rect.getHeight() + 2 * expand);
  }

  /**
   * Keeps only pairs still closer than minDist, so an empty list means every collected overlap has
   * been resolved.
   */
  private void pruneOverlaps(YList pairs, double minDist) {
    boolean internal = false;
    for (ICursor ic = pairs.cursor(); ic.ok(); ic.next()) {
      NodePairOverlap np = (NodePairOverlap) ic.current();
      if (!np.isWithinDistance(minDist)) {
        pairs.removeAt(ic);
        if (internal) {
          break;
        }
      }
    }
  }

  private YList collectOverlaps(INodeCursor nc, double minDist) {
    boolean internal = false;
    final YList bbBoxes = new YList();
    // Each box grows by half the minimum distance on each side, so two boxes closer than minDist
    // along an axis intersect: with minDist 10, nodes 8 apart horizontally are reported.
    final double half = 0.50 * minDist;
    for (; nc.ok(); nc.next()) {
      Node node = nc.node();
      bbBoxes.add(new NodeBox(node, expandRectangle(getGraph().getBoundingBox(node), half)));
      if (internal) {
        break;
      }
    }
    OverlapCollector collector = new OverlapCollector(this);
    IntersectionAlgorithm.intersect(bbBoxes, collector);
    return collector.getIntersections();
  }

  /**
   * Marks nodes whose neighbors sit close to them in input order as ring nodes, then builds the
   * sequence in input order. The first parameter is the minimum number to select, the second how
   * many sorted entries are examined.
   */
  private void selectPeripheralNodes(int corePreserveCount, int nodeCount) {
    // select core nodes
    final LayoutGraph graph = getGraph();
    INodeMap size = graph.createNodeMap();
    int graphNodeCount = graph.nodeCount();

    // Preset ring nodes get size −1 below, which places them ahead of every computed value.
    if (initialPeripheralSequence != null) {
      for (Iterator it = initialPeripheralSequence.iterator(); it.hasNext(); ) {
        coreNodes.setBool((Node) it.next(), true);
      }
    }

    Node[] nodes = allNodes.toNodeArray();

    INodeMap idx = graph.createNodeMap();
    int counter = 0;
    for (INodeCursor nc = allNodes.nodes(); nc.ok(); nc.next(), counter++) {
      idx.setInt(nc.node(), counter);
    }

    boolean isTree = Trees.isTree(graph);

    for (int i = 0, size1 = nodes.length; i < size1; i++) {
      Node node = nodes[i];
      if (coreNodes.getBool(node)) {
        size.setInt(node, -1);
        continue;
      }


      if (isTree) {
        // In a tree, leaves get 0 and are therefore always selected.
        if (node.degree() == 1) {
          size.setInt(node, 0);
          continue;
        }

      }

      int predecessorsSize = 0;
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        // Adds the cyclic index gap to each neighbor minus one. With 10 nodes, i = 2 and a
        // neighbor at 8, the gap is min(6, 4) − 1 = 3; an adjacent neighbor adds 0.
        int pos = idx.getInt(ec.edge().opposite(node));
        if (i > pos) {
          predecessorsSize += Math.min(i - pos, pos + graphNodeCount - i) - 1;
        } else {
          predecessorsSize += Math.min(pos - i, graphNodeCount + i - pos) - 1;
        }
      }

      size.setInt(node, predecessorsSize);
    }

    // sort by the summed cyclic distance to the neighbors
    Comparators.sort(nodes, Comparators.createIntDataComparator(size));

    int selected = 0;
    for (int i = 0; i < nodeCount; i++) {
      Node node = nodes[i];
      // Takes the first entries of the sorted order up to the minimum count, plus any node with a
      // value of 0 or less, whatever its position.
      if (selected < corePreserveCount || size.getInt(node) <= 0) {
        coreNodes.setBool(node, true);
        selected++;
      }
    }

    NodeList peripheral = new NodeList();
    for (INodeCursor nc = allNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (coreNodes.getBool(node)) {
        peripheral.add(node);
      }
    }
    setPeripheralSequence(peripheral);


    // fillPeripheralSequence returns at once when the sequence already holds every node.
    if (getPeripheralSequence().size() <= nodeCount) {
      fillPeripheralSequence();
    }

    graph.disposeNodeMap(size);
    graph.disposeNodeMap(idx);
  }


  /**
   * Repeatedly inserts non-ring nodes that have exactly two ring neighbors which are cyclically
   * consecutive. For a sequence A,B,C and a node X adjacent to B and C, the result is A,B,X,C.
   * Stops when a pass adds nothing or all nodes are on the ring.
   */
  private void fillPeripheralSequence() {
    boolean added = false;
    boolean internal = false;
    final NodeList peripheralSequence = getPeripheralSequence();
    if (peripheralSequence.size() >= totalNodeCount) {
      return;
    }

    final NodeList anchorNodes = new NodeList();
    for (INodeCursor nc = getGraph().getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      added = coreNodes.getBool(node);
      if (!added) {
        anchorNodes.add(node);
      }
      if (internal) {
        break;
      }
    }

    // Another pass is needed because an inserted node can make a later node's two ring neighbors
    // consecutive.
    do {
      added = false;
      for (INodeCursor anchors = anchorNodes.nodes(); anchors.ok(); ) {
        final Node node = anchors.node();
        final NodeList neighbors = new NodeList();
        for (INodeCursor nc = node.getNeighborCursor(); nc.ok(); nc.next()) {
          final Node neighbor = nc.node();
          boolean core = coreNodes.getBool(neighbor);
          if (core) {
            neighbors.add(neighbor);
          }
          if (internal) {
            break;
          }
        }
        final int nSize = neighbors.size();
        // Nodes with one or with three or more ring neighbors are never inserted here.
        if (nSize == 2) {
          final Node n1 = neighbors.firstNode();
          final Node n2 = neighbors.lastNode();
          final ListCell lc1 = peripheralSequence.findCell(n1);
          final ListCell lc2 = peripheralSequence.findCell(n2);

          if (peripheralSequence.cyclicSucc(lc1) == lc2) {
            peripheralSequence.insertAfter(node, lc1);
            coreNodes.setBool(node, true);
            anchorNodes.remove(node);
            added = true;
          } else if (peripheralSequence.cyclicSucc(lc2) == lc1) {
            peripheralSequence.insertAfter(node, lc2);
            coreNodes.setBool(node, true);
            anchorNodes.remove(node);
            added = true;
          }
        }
        if (peripheralSequence.size() >= totalNodeCount) {
          return;
        }
        anchors.next();
        if (internal) {
          break;
        }
      }
    } while (added);
  }

  /**
   * Spreads only inner nodes away from the origin; ring positions stay as placed.
   */
  private void scaleNonCoreNodes(double scaleFactor) {
    final LayoutGraph graph = getGraph();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      if (!coreNodes.getBool(node)) {
        graph.setCenter(node, graph.getCenterX(node) * scaleFactor,
            graph.getCenterY(node) * scaleFactor);
      }
      if (false) {
        break;
      }
    }
  }

  /**
   * Distance from the origin to the farthest node center; 0 for an empty graph.
   */
  private double maxCenterDistance() {
    double edgeLen = 0;
    final LayoutGraph graph = getGraph();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      final double centerX = graph.getCenterX(node);
      final double centerY = graph.getCenterY(node);
      double dist = Math.sqrt(centerX * centerX + centerY * centerY);
      edgeLen = Math.max(edgeLen, dist);
      if (false) {
        break;
      }
    }
    return edgeLen;
  }


  /**
   * Adds every node at distance maxDistance − coreFraction or more to the ring and never removes
   * one, then rebuilds the sequence by angle. maxDistance 100 and fraction 15 admit nodes at 85 or
   * farther.
   */
  private void updateCoreMembership(double maxDistance, double coreFraction) {
    boolean internal = false;
    final NodeList sequence = new NodeList();
    final LayoutGraph graph = getGraph();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final double centerX = graph.getCenterX(node);
      final double centerY = graph.getCenterY(node);
      final double dist = Math.sqrt(centerX * centerX + centerY * centerY);
      if (internal) {
        break;
      }
      if (dist >= maxDistance - coreFraction) {
        coreNodes.setBool(node, true);
      }
      if (coreNodes.getBool(node)) {
        sequence.add(node);
      }
    }

    // Angle order around the origin replaces any earlier order, so the layout must already be
    // centered there.
    Comparators.sort(sequence, new AngleComparator(graph));
    setPeripheralSequence(sequence);
  }

  @Override
  @Deprecated
  @Internal
  public void doLayoutRadiusFixed(INodeCursor nc, double radius) {
    // Fixed-radius entry point: the ring radius is given, and the inner nodes get a minimum
    // distance of radius/√n, for example 200/√16 = 50.
    boolean internal = false;
    LayoutGraph graph = getGraph();
    coreNodes = graph.createNodeMap();
    allNodes = new NodeList(nc);

    // prepare organic pipeline
    final wd pipeline = new wd(false);
    final s settings = new s();
    pipeline.d(settings);
    pipeline.cb(true);

    // sets node radii from the node sizes
    pipeline.e(new NodeRadiusSetter());

    pipeline.e(new InertiaSetter(this));


    final int corePreserveCount = 8;
    totalNodeCount = graph.nodeCount();
    if (!alternativeCore) {
      // Both arguments are used as passed: at least 8 nodes are selected, and all nodes are
      // examined.
      selectPeripheralNodes(corePreserveCount, totalNodeCount);
      // for low node counts, just do a single ring layout
      if (graph.nodeCount() <= corePreserveCount
          || graph.nodeCount() <= getPeripheralSequence().size()) {
        setInitialAngle(Math.PI / graph.nodeCount());
        super.doLayoutRadiusFixed(allNodes.nodes(), 0);
        setPeripheralSequence(allNodes);
        return;
      }

      setInitialAngle(Math.PI / getPeripheralSequence().size());
      // obtain initial layout
      super.doLayoutRadiusFixed(getPeripheralSequence().nodes(), 0.0);

      // Inner nodes start at the center before refineRadius runs the pipeline.
      zeroNonCoreCenters();

      refineRadius(pipeline, getFixedRadius(), settings, getFixedRadius() / Math.sqrt(graph.nodeCount()));
      if (internal) {
        computeCoreLayout(pipeline, settings);
        refineRadius(pipeline, getFixedRadius(), settings, getFixedRadius() / Math.sqrt(graph.nodeCount()));
      }
    } else {
      computeCoreLayout(pipeline, settings);
      refineRadius(pipeline, getFixedRadius(), settings, getFixedRadius() / Math.sqrt(graph.nodeCount()));
    }



    graph.disposeNodeMap(coreNodes);
    storePeripheralSequence();

  }

  private void storePeripheralSequence() {
    LayoutGraph graph = getGraph();
    IDataProvider dp = graph.getDataProvider(peripheralSequenceKey);
    // Publishes a copy, so later changes to the internal sequence do not affect the stored list;
    // nothing is stored without an accepting provider.
    if (dp instanceof IDataAcceptor) {
      ((IDataAcceptor) dp).set(graph, new NodeList(getPeripheralSequence().nodes()));
    }
  }


  /**
   * Moves every non-ring node to (0,0) and leaves ring nodes where they are.
   */
  void zeroNonCoreCenters() {
    final LayoutGraph graph = getGraph();
    boolean interrupt = false;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (!coreNodes.getBool(node)) {
        graph.setCenter(node, 0.0, 0.0);
      }
      if (interrupt) {
        break;
      }
    }
  }

  /**
   * Rebuilds the ring from sketch coordinates: it drops outlier nodes, derives a ring from the
   * rest, then marks every node near or beyond the mean distance around the new center.
   */
  private void recomputeFromSketch() {
    final LayoutGraph graph = getGraph();
    final YPoint center = averageCenter(graph.getNodeCursor());
    double mean;
    double sum = 0;
    double sumSqr = 0;
    boolean internal = false;
    final int n = graph.nodeCount();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      double dist = center.distanceTo(graph.getCenter(nc.node()));
      sum += dist;
      sumSqr += dist * dist;
      if (internal) {
        break;
      }
    }
    mean = sum / n;
    // Sample variance (n·Σd² − (Σd)²)/(n(n−1)); distances 3 and 5 give (2·34 − 64)/2 = 2, so
    // stdDev ≈ 1.414. Rounding can make it slightly negative, hence the clamp.
    double variance = ((n * sumSqr) - sum * sum) / (n * (n - 1.0d));
    if (variance < 0)
      variance = 0d;
    double stdDev = Math.sqrt(variance);

    double maxDiff = 2 * stdDev;
    // nodes whose distance to the center deviates too much from the mean are excluded
    final NodeList excludeNodes = new NodeList();


    // Outliers are removed only when distances really spread; a near-perfect circle keeps every
    // node.
    if (stdDev > 0.1) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n0 = nc.node();
        double dist = center.distanceTo(graph.getCenter(n0));
        if (dist < mean - maxDiff || dist > mean + maxDiff) {
          excludeNodes.add(n0);
        }
        if (internal) {
          break;
        }
      }
    }

    // Excluded nodes are hidden only while the sequencer runs and are restored right after, so
    // they stay in the graph.
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    hider.hide(excludeNodes);
    f sequencer = new f();
    sequencer.setGivenCenter(true);
    sequencer.setCenter(center);
    sequencer.setPeripheralNodes(coreNodes);
    sequencer.setAutomaticRadius(false);
    sequencer.setFixedRadius(mean);
    sequencer.setExtent(mean);
    sequencer.setGivenCenter(true);
    sequencer.applyLayout(graph);


    NodeList newPeripheral = sequencer.getSequence();
    hider.unhideAll();

    YPoint newCenter = averageCenter(newPeripheral.nodes());
    sum = 0;
    for (INodeCursor nc = newPeripheral.nodes(); nc.ok(); nc.next()) {
      sum += newCenter.distanceTo(graph.getCenter(nc.node()));
      if (internal) {
        break;
      }
    }
    mean = sum / newPeripheral.size();

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      double dist = newCenter.distanceTo(graph.getCenter(node));
      // Nodes within the largest node extent of the mean ring distance, or farther, join the ring:
      // mean 120 and extent 30 admit distances of 90 and up.
      if (dist >= mean - getMaxExtent()) {
        coreNodes.setBool(node, true);
      }
      if (internal) {
        break;
      }
    }

    if (initialPeripheralSequence != null) {
      for (Iterator it = initialPeripheralSequence.iterator(); it.hasNext(); ) {
        coreNodes.setBool((Node) it.next(), true);
        if (internal) break;
      }
    }
    setPeripheralSequence(new NodeList());


    INodeSequencer nodeSequencer = getNodeSequencer();
    if (nodeSequencer instanceof SingleCycleLayout.FromSketchNodeSequencer) {
      ((FromSketchNodeSequencer) nodeSequencer).setEstimatedCenter(new YPoint(newCenter.getX(), newCenter.getY()));
    }

    // The ring is rebuilt in the order the node sequencer returns, keeping only marked nodes.
    allNodes = new NodeList(nodeSequencer.nodes(graph));

    for (INodeCursor nc = allNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (coreNodes.getBool(node)) {
        getPeripheralSequence().addLast(node);
      }
      if (internal) {
        break;
      }
    }
  }


  private YPoint boundingBoxCenter() {
    final LayoutGraph g = getGraph();
    final Rectangle2D box = LayoutGraphUtilities.getBoundingBox(g, g.getNodeCursor());
    return new YPoint(box.getCenterX(), box.getCenterY());
  }

  /**
   * Arithmetic mean of the node centers. The cursor is reset with toFirst first, so a cursor that
   * has already been advanced gives the same result.
   */
  private YPoint averageCenter(INodeCursor nc) {
    boolean internal = false;
    double x = 0.0;
    double y = 0.0;
    final LayoutGraph graph = getGraph();
    for (nc.toFirst(); nc.ok(); nc.next()) {
      Node node = nc.node();
      x += graph.getCenterX(node);
      y += graph.getCenterY(node);
      if (internal) {
        break;
      }
    }
    x /= nc.size();
    y /= nc.size();
    return new YPoint(x, y);
  }

  /**
   * Pipeline hook that enlarges the ring when the inner nodes stay under radial stress, moving the
   * ring nodes outward with the constraint radius.
   */
  static class StressStepUpdater implements tb {

    private double gainThreshold;
    private double accumulatedRadius;
    private final OrganicCycleLayout owner;

    public double getGainThreshold() {
      return gainThreshold;
    }

    public void setGainThreshold(double gainThreshold) {
      this.gainThreshold = gainThreshold;
    }

    public double getAccumulatedRadius() {
      return accumulatedRadius;
    }

    public void setAccumulatedRadius(double accumulatedRadius) {
      this.accumulatedRadius = accumulatedRadius;
    }

    @Override
    public void b(lb context, GraphInformationMutable graphInfo) {
      boolean internal = false;
      final Graph graph = graphInfo.f();
      final NodeList peripheralSequence = owner.getPeripheralSequence();

      final int nodeCount = graph.nodeCount() - peripheralSequence.size();
      // With no inner nodes there is no stress to average; this also guards the division below.
      if (nodeCount <= 0) {
        return;
      }
      // rescale the radius according to the remaining stress
      double accumulatedStress = 0.0;
      double weightSum = 1.0 / graphInfo.g();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        if (internal) {
          break;
        }
        if (!owner.coreNodes.getBool(node)) {
          accumulatedStress += (graphInfo.b(node).getStress() * weightSum * owner.nodeStress.getDouble(node));
        }
      }
      // Averages over inner nodes only, the same count checked above.
      accumulatedStress /= (graph.nodeCount() - peripheralSequence.size());
      double base = gainThreshold;
      double factor = 1.0 - context.m();
      double update = gainThreshold * accumulatedStress * factor;
      // The radius only grows, and only when the step is at least the threshold, that is when
      // average stress · (1 − context.m()) ≥ 1. Threshold 20, stress 2 and factor 0.6 give 24, so
      // 100 becomes 124.
      if (accumulatedStress != 0.0 && update >= base) {
        double oldRadius = accumulatedRadius;
        accumulatedRadius += update;
        owner.radialConstraint.setRadius(accumulatedRadius);

        // rescale the positions of the peripheral nodes
        double scale = accumulatedRadius / oldRadius;
        for (INodeCursor nc = peripheralSequence.nodes(); nc.ok(); nc.next()) {
          final GraphInformationMutable.NodeInformationMutable nodeInfo = graphInfo.c(nc.node());
          nodeInfo.setCenter(nodeInfo.getCenterX() * scale, nodeInfo.getCenterY() * scale, 0.0);
          if (internal) {
            break;
          }
        }
      }
    }

    StressStepUpdater(OrganicCycleLayout owner) {
      this.owner = owner;
    }
  }


  /**
   * Adds bookkeeping to the parent calculation: after it runs, the value from fa.f() is saved per
   * node for StressStepUpdater to weight.
   */
  static class RadialStressCalculator extends tc {
    private final OrganicCycleLayout owner;

    @Override
    public ge calculate(cd node, lb context, ic fa) {
      super.calculate(node, context, fa);
      owner.nodeStress.setDouble(node.getNode(), fa.f());
      return fa;
    }

    RadialStressCalculator(OrganicCycleLayout owner) {
      this.owner = owner;
    }
  }


  /**
   * Reads the owner's sequence when invoked, so the ring chosen before a pipeline run is the one
   * that gets inertia.
   */
  static class InertiaSetter implements tb {
    private final OrganicCycleLayout owner;

    @Override
    public void b(lb ctx, GraphInformationMutable graphInfo) {
      // peripheral nodes get full inertia
      boolean interrupt = false;
      for (INodeCursor nc = owner.getPeripheralSequence().nodes(); nc.ok(); nc.next()) {
        final GraphInformationMutable.NodeInformationMutable nodeInformation = graphInfo.c(nc.node());
        nodeInformation.setInertia(1.0);
        if (interrupt) {
          break;
        }
      }
    }

    InertiaSetter(OrganicCycleLayout owner) {
      this.owner = owner;
    }
  }

  /**
   * Uses the larger side as the node radius: a 40×20 node gets 40. This applies to every node,
   * ring nodes included.
   */
  static class NodeRadiusSetter implements tb {

    @Override
    public void b(lb context, GraphInformationMutable graphInfo) {
      boolean interrupt = false;
      final LayoutGraph graph = graphInfo.f();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        final GraphInformationMutable.NodeInformationMutable nodeInformation = graphInfo.c(node);
        nodeInformation.setRadius(Math.max(graph.getWidth(node), graph.getHeight(node)));
        if (interrupt) {
          break;
        }
      }
    }

  }

  /**
   * Orders nodes by their angle around the origin, from −π to π (counter-clockwise in mathematical
   * coordinates). Equal angles compare as equal.
   */
  private static final class AngleComparator implements Comparator<Object> {
    private final LayoutGraph layoutGraph;

    public AngleComparator(LayoutGraph layoutGraph) {
      this.layoutGraph = layoutGraph;
    }

    @Override
    public final int compare(Object first, Object second) {
      Node s1 = (Node) first;
      Node s2 = (Node) second;
      final double a1 = Math.atan2(layoutGraph.getCenterY(s1), layoutGraph.getCenterX(s1));
      final double a2 = Math.atan2(layoutGraph.getCenterY(s2), layoutGraph.getCenterX(s2));
      if (a1 < a2) {
        return -1;
      } else if (a1 > a2) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Pairs a node with an enlarged box so the intersection search can report which node each box
   * belongs to.
   */
  static class NodeBox implements IPlaneObject {
    private Node node;
    private YRectangle boundingBox;

    NodeBox(Node node, YRectangle boundingBox) {
      this.node = node;
      this.boundingBox = boundingBox;
    }

    public Node getNode() {
      return node;
    }

    @Override
    public YRectangle getBoundingBox() {
      return boundingBox;
    }
  }


  static class NodePairOverlap {
    Node source, target;
    private final OrganicCycleLayout owner;

    NodePairOverlap(OrganicCycleLayout owner, Node source, Node target) {
      this.owner = owner;
      this.source = source;
      this.target = target;
    }

    /**
     * A positive distance tests the gap between the two bounding boxes against it; zero or less
     * tests only for actual box intersection.
     */
    boolean isWithinDistance(double dist) {
      final LayoutGraph graph = owner.getGraph();
      if (dist > 0.0) {
        final double ed = graph.getBoundingBox(source).getEuclideanDistance(graph.getBoundingBox(target));
        return ed < dist;
      } else {
        return (YRectangle.intersects(graph.getBoundingBox(source), graph.getBoundingBox(target)));
      }
    }
  }


  /**
   * Records each box pair reported by the intersection search as a node pair, in report order, for
   * later distance checks.
   */
  static class OverlapCollector implements IntersectionAlgorithm.IIntersectionHandler {
    private YList intersections;
    private final OrganicCycleLayout owner;

    public YList getIntersections() {
      return intersections;
    }

    @Override
    public void checkIntersection(Object firstObject, Object secondObject) {
      NodeBox i1 = (NodeBox) firstObject;
      NodeBox i2 = (NodeBox) secondObject;
      intersections.add(new NodePairOverlap(owner, i1.getNode(), i2.getNode()));
    }

    public OverlapCollector(OrganicCycleLayout owner) {
      this.owner = owner;
      intersections = new YList();
    }
  }
}

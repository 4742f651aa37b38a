package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.IsolatedGroupComponentLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Orthogonal layout algorithm. Prepares edge descriptors, edge labels, group node sizes and
 * edges into group nodes, runs the orthogonal layout stages and restores the graph afterwards.
 */
class hf extends MultiStageLayout {

  private yf nodeInfo;
  private hg planarState;
  private LayoutGraph graph;
  private int maxIterations;
  private int distributionMode = 1;
  private boolean straightenSegments = true;
  private boolean nodeCentering = true;

  private EdgeList allEdges;
  private NodeList allNodes;
  private EdgeLayoutDescriptor defaultEdgeDescriptor;
  private boolean bendReductionEnabled = true;
  private boolean flexibleSegments;
  private boolean compactionEnabled;
  private boolean recordingEnabled;
  private long timeLimit = Long.MAX_VALUE;

  /**
   * Creates a standard instance.
   */
  public hf() {
    nodeInfo = null;

    setHideGroupsStageEnabled(false);
    setParallelEdgeRouterEnabled(false);
    setComponentLayout(new IsolatedGroupComponentLayout((ILayoutAlgorithm)null));
    setComponentLayoutEnabled(true);

    defaultEdgeDescriptor = new EdgeLayoutDescriptor();
    setMaxIterations(25);
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Sets an internal timeout.
   * @param timeLimit the time limit
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * Returns whether this algorithm should perform compaction.
   * @return whether compaction is enabled
   */
  public boolean isCompactionEnabled() {
    return compactionEnabled;
  }

  /**
   * Specifies whether this algorithm should perform compaction.
   * @param compactionEnabled Whether compaction is to be enabled
   */
  public void setCompactionEnabled(boolean compactionEnabled) {
    this.compactionEnabled = compactionEnabled;
  }

  /**
   * Whether this layout algorithm records the steps by which a layout is calculated.
   * @return true if recordings are made, false otherwise
   */
  public boolean isRecordingEnabled() {
    return recordingEnabled;
  }

  /**
   * Whether this layout algorithm is to record the steps by which a layout is calculated.
   * @param recordingEnabled true, if recordings are to be made, false
   * otherwise
   */
  public void setRecordingEnabled(boolean recordingEnabled) {
    this.recordingEnabled = recordingEnabled;
  }

  /**
   * Determines whether bend reduction is performed by this algorithm.
   * @return true if bend reduction is performed, false otherwise
   */
  public boolean isBendReductionEnabled() {
    return bendReductionEnabled;
  }

  /**
   * Determines whether bend reduction is to be performed.
   * It also determines the level of the final label stage.
   * @param bendReductionEnabled true if bend reduction is to be performed,
   * false otherwise
   */
  public void setBendReductionEnabled(boolean bendReductionEnabled) {
    this.bendReductionEnabled = bendReductionEnabled;
  }

  /**
   * Determines whether flexible edge segments are enabled.
   * @return true if flexible segments are enabled, false else
   */
  public boolean isFlexibleSegments() {
    return flexibleSegments;
  }

  /**
   * Determines whether flexible edge segments are enabled.
   * @param flexibleSegments true if flexible segments are enabled, false else
   */
  public void setFlexibleSegments(boolean flexibleSegments) {
    this.flexibleSegments = flexibleSegments;
  }

  /**
   * Specifies the provider of node regions to be used by this layout algorithm.
   * If none is set, one is created from the graph.
   * @param nodeInfo the provider instance
   */
  public void setNodeInfo(yf nodeInfo) {
    this.nodeInfo = nodeInfo;
  }

  /**
   * Returns the descriptor that determines how unspecified edges will behave in the resulting layout.
   * @return the edge descriptor instance
   */
  public EdgeLayoutDescriptor getDefaultEdgeDescriptor() {
    return defaultEdgeDescriptor;
  }

  /**
   * Sets an edge descriptor instance which determines how unspecified edges will behave in the resulting layout.
   * @param defaultEdgeDescriptor the descriptor to apply as default
   */
  public void setDefaultEdgeDescriptor(EdgeLayoutDescriptor defaultEdgeDescriptor) {
    this.defaultEdgeDescriptor = defaultEdgeDescriptor;
  }

  /**
   * Returns the maximum number of iterations.
   * @return the maximum number of iterations
   */
  public int getMaxIterations() {
    return maxIterations;
  }

  /**
   * Sets the maximum number of iterations.
   * @param maxIterations the maximum number of iterations
   */
  public void setMaxIterations(int maxIterations) {
    this.maxIterations = maxIterations;
  }


  /**
   * Returns the way edge paths are distributed to the sides of
   * nodes during the layout process.
   * @return the mode
   */
  public int getDistributionMode() {
    return distributionMode;
  }

  /**
   * Sets the way edge paths are distributed to the sides of nodes.
   * @param mode the mode to be used from now on.
   */
  public void setDistributionMode(int mode) {
    distributionMode = mode;
  }

  /**
   * Returns whether nearly straight edge paths will be straightened.
   * @return true, if straightening is enabled, false otherwise
   */
  public boolean isStraightenSegments() {
    return straightenSegments;
  }

  /**
   * Whether nearly straight edge paths will be straightened.
   * @param straightenSegments true, if straightening is enabled, false otherwise
   */
  public void setStraightenSegments(boolean straightenSegments) {
    this.straightenSegments = straightenSegments;
  }

  /**
   * Returns whether edge paths will be aligned with the middle of the particular nodes.
   * @return true, if centering is enabled, false otherwise
   */
  public boolean isNodeCentering() {
    return nodeCentering;
  }

  /**
   * Whether edge paths will be aligned with the middle of the particular nodes.
   * @param nodeCentering true, if centering is enabled, false otherwise
   */
  public void setNodeCentering(boolean nodeCentering) {
    this.nodeCentering = nodeCentering;
  }

  /**
   * Configures and runs all stages.
   */
  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    this.graph = graph;
    boolean straighten = isStraightenSegments();
    boolean centering = isNodeCentering();
    boolean bendReduction = bendReductionEnabled;
    boolean flexible = flexibleSegments;

    // Nothing changes when no time limit is set. Only the local copies of the four options change
    // here, so the configured fields still apply on the next run.
    if(timeLimit < Long.MAX_VALUE) { //we do this with a time limit set!
      // A limit of zero, or more than 1000 edges with under 10000 units of time, turns off
      // straightening, centering, bend reduction and flexible segments for this run.
      if(timeLimit == 0 || ((this.graph.edgeCount() > 1000) && (timeLimit < 10000))) {
        //quick and dirty option for massive graphs
        straighten = false;
        centering = false;
        bendReduction = false;
        flexible = false;
      }
    }

    allNodes = new NodeList();
    allEdges = new EdgeList();
    allNodes.addAll(this.graph.getNodeCursor());
    allEdges.addAll(this.graph.getEdgeCursor());

    IDataProvider dpEdgeDesc = this.graph.getDataProvider(xb.zxb);
    IEdgeMap descriptorMap = Maps.createHashedEdgeMap();

    // Every edge gets its own copy of its descriptor, including edges that fall back to the
    // default. Later per-segment edits can then change lengths without touching the caller's
    // descriptors or the shared default.
    for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayoutDescriptor descriptor = getEdgeDescriptor(e, dpEdgeDesc);
      if (descriptor != null) {
        descriptorMap.set(e, descriptor.createCopy());
      }
    }
    // This replaces the caller's provider for the whole run. The original is put back, or the key
    // removed, after layout.
    this.graph.addDataProvider(xb.zxb, descriptorMap);

    IEdgeMap labelMap = this.graph.createEdgeMap();
    IDataProvider dpEdgeLabels = this.graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    PortLabelOrientationSupport support = null;

    if (dpEdgeLabels != null) {
      support = new PortLabelOrientationSupport();
      // This must be paired with resetAmbiguousLabelDescriptors once layout is done, otherwise the
      // caller's label descriptors stay rewritten.
      support.replaceAmbiguousLabelDescriptors(this.graph);
      for (IEdgeCursor iter = graph.getEdgeCursor(); iter.ok(); iter.next()) {
        Edge e = iter.edge();
        LabelLayoutData[] labels = (LabelLayoutData[])dpEdgeLabels.get(e);
        if (labels != null) {
          ArrayList labelList = copyToList(labels);
          // Sorting puts labels in the order source, then center, then all others. Labels of equal
          // rank compare as equal.
          Comparators.sort(labelList, new LabelPlacementComparator());
          labelMap.set(e, labelList);
        }
      }
    }

    if (nodeInfo == null) {
      // A region provider built here is cleared at the end of the run, like one set by
      // setNodeInfo, so each run builds a new one unless setNodeInfo is called again.
      nodeInfo = kd.b(this.graph);
    }

    // enlarge group nodes to their minimum sizes
    IDataProvider dpMinNodeSizes = this.graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if (dpMinNodeSizes != null) {
      GroupingSupport groupSupport = new GroupingSupport(this.graph);
      for (INodeCursor iter = this.graph.getNodeCursor(); iter.ok(); iter.next()) {
        Node node = iter.node();
        ec inf = nodeInfo.b(node);
        // Only group nodes are enlarged. The max keeps each dimension at least as large as before.
        // For example, a 40x80 group with minimum 60x50 becomes 60x80.
        if (inf != null && inf.f() && groupSupport.isGroupNode(node)) {
          YDimension minSize = (YDimension)dpMinNodeSizes.get(node);
          YDimension currentSize = this.graph.getSize(node);
          if (minSize != null) {
            this.graph.setSize(node, Math.max(currentSize.width, minSize.width), Math.max(currentSize.height, minSize.height));
          }
        }
      }
      // GroupingSupport is released as soon as the sizes are fixed, because it is not used again.
      groupSupport.dispose();
    }

    planarState = new hg(this.graph, nodeInfo);

    // These calls run on the edges that exist before splitting. The calls after splitting then see
    // the new segment edges.
    for (IEdgeCursor iter = planarState.g().getEdgeCursor(); iter.ok(); iter.next()) {
      planarState.e(iter.edge());
    }
    // Splitting must happen before pf.b and the stages, so that they work on the segments rather
    // than the hidden original edges.
    splitEdgesAtGroupNodes(labelMap, descriptorMap);
    for (IEdgeCursor iter = ub.b(planarState.g(), planarState.f()).edges(); iter.ok(); iter.next()) {
      planarState.k(iter.edge());
    }

    pf.b(planarState, labelMap, descriptorMap);

    // Without recording, the state is null, and every use of it below is guarded for that.
    o state = isRecordingEnabled() ? new o() : null;
    if (state != null) {
      state.f(descriptorMap);
      state.c(this.graph, new HashSet(allEdges));
    }

    se main = new se();
    main.e(state);
    main.ab(maxIterations);
    main.h(defaultEdgeDescriptor);
    // Components are arranged by this instance's own IsolatedGroupComponentLayout, so the inner
    // run turns its component layout off.
    main.setComponentLayoutEnabled(false);
    main.ub(isCompactionEnabled());
    main.d(planarState);
    main.p(timeLimit);

    df edge = new df(planarState, allEdges);
    edge.e(distributionMode);
    edge.c(state);
    edge.k(centering);
    edge.l(straighten);
    main.d(edge);

    main.setHideGroupsStageEnabled(false);
    main.d(new p(planarState, allEdges));

    final gf segment = new gf();
    segment.e(flexible);
    segment.c(bendReduction);
    segment.b(nodeInfo);
    segment.b(planarState);
    main.d(segment);

    wf labelStage = new wf();
    labelStage.b(state);

    // This constant provider exists only during the run and is removed after layout.
    this.graph.addDataProvider(xd.h, DataProviders.createConstantDataProvider(5));
    // The label stage level depends on bend reduction: 2 with it, 3 without.
    labelStage.c(bendReduction ? 2 : 3);

    main.d(labelStage);

    main.sb(this.graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY) != null);
    main.tb(this.graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY) != null);

    ib elh = new ib(labelMap);
    main.d(elh);
    if (state != null) {
      elh.c(state.z());
    }
    main.e((nd)null);
    main.e((vc)null);
    main.e((bf)null);

    main.vb(true);
    main.setOrientationLayoutEnabled(false);
    main.applyLayout(this.graph);

    // Dummy nodes must go before planarState.h() restores the split edges. Removing a dummy node
    // also removes its incident segment edges.
    removeDummyNodes();
    planarState.h();
    // Removing dummies and joining segments can leave collinear bends at the former dummy
    // positions, so they are removed here.
    new RemoveCollinearBendsStage().applyLayout(this.graph);

    if (dpEdgeDesc != null) {
      this.graph.addDataProvider(xb.zxb, dpEdgeDesc);
    } else {
      this.graph.removeDataProvider(xb.zxb);
    }
    this.graph.removeDataProvider(xd.h);
    if (dpEdgeLabels == null) {
      this.graph.disposeEdgeMap(labelMap);
    }
    if (support != null) {
      support.resetAmbiguousLabelDescriptors(this.graph);
    }

    if (state != null) {
      state.f(this.graph);
      state.d(this.graph);
    }
    // Per-run references are dropped so the graph is not held after layout. This also consumes any
    // provider given by setNodeInfo.
    nodeInfo = null;
    planarState = null;
    this.graph = null;
    allEdges = null;
    allNodes = null;
  }

  /**
   * Copies the array in order into a mutable list that can be sorted.
   */
  private static ArrayList copyToList(Object[] array) {
    ArrayList l = new ArrayList(array.length);
    for (int a = 0; a < array.length; a++) {
      l.add(array[a]);
    }
    return l;
  }

  /**
   * Removes the dummy nodes inserted when splitting edges.
   */
  void removeDummyNodes() {
    // A non-null segment list marks an edge split by splitEdgesAtGroupNodes. Its first segment
    // always ends at the dummy node.
    for (IEdgeCursor ec = allEdges.edges(); ec.ok(); ec.next()) {
      Edge originalEdge = ec.edge();
      EdgeList segments = planarState.y(originalEdge);
      if (segments != null) {
        //the target of the first segment is the inserted dummy node
        Node dummy = segments.firstEdge().target();
        graph.removeNode(dummy);
      }
    }
  }

  /**
   * Splits an edge by introducing a dummy node and edge in case of incident
   * group nodes.
   * @param labelMap a map providing the edge label lists
   * @param descriptorMap a map for edge descriptors
   */
  private void splitEdgesAtGroupNodes(final IEdgeMap labelMap, final IEdgeMap descriptorMap) {
    //iterate backwards so that newly created segments are not visited
    IEdgeCursor edges = graph.getEdgeCursor();
    // New segments are appended at the end of the edge list. Walking backwards from the old last
    // edge means they are never visited.
    edges.toLast();
    while (edges.ok()) {
      Edge e = edges.edge();
      //self-loops are not split
      if (e.source() != e.target()) {
        bd sourceRI = nodeInfo.b(e.source());
        bd targetRI = nodeInfo.b(e.target());
        // The common ancestor equals one endpoint only when that endpoint's region contains the
        // other, for example an edge from a group node to one of its descendants.
        bd parent = (bd)TreeAlgo.b(sourceRI, targetRI);

        if (parent == sourceRI) {
          bd parentParent = (bd)parent.d();
          // The zero-sized dummy is registered in the region above the containing group, so the
          // edge is routed through a node outside that group.
          Node dummy = graph.createNode();
          graph.setSize(dummy, 0, 0);
          parentParent.b(nodeInfo.b(parentParent, dummy));
          // split
          Edge s1 = graph.createEdge(e.source(), dummy);
          Edge s2 = graph.createEdge(dummy, e.target());
          EdgeList l = new EdgeList();
          l.addLast(s1);
          l.addLast(s2);
          distributeLabelsToSegments(e, l, labelMap, false);
          copySegmentLengths(e, l, descriptorMap);
          planarState.c(e, l);
          // The original edge is hidden rather than removed, so it can be restored together with
          // its segment list.
          graph.hide(e);
        } else if (parent == targetRI) {
          bd parentParent = (bd)parent.d();
          Node dummy = graph.createNode();
          graph.setSize(dummy, 0, 0);
          parentParent.b(nodeInfo.b(parentParent, dummy));
          // split
          Edge s1 = graph.createEdge(e.source(), dummy);
          Edge s2 = graph.createEdge(dummy, e.target());
          EdgeList l = new EdgeList();
          l.addLast(s1);
          l.addLast(s2);
          distributeLabelsToSegments(e, l, labelMap, false);
          copySegmentLengths(e, l, descriptorMap);
          planarState.c(e, l);
          graph.hide(e);
        }
      }
      edges.prev();
    }
  }

  /**
   * Distributes all labels of the specified edge to the two segments
   * in the specified list.
   * @param e The edge with its labels that will be moved
   * @param l The list of segments; labels go to its first and last edge.
   * @param labelMap map from edges to their label lists
   * @param relocateLabels whether labels at the center are moved to the second segment
   */
  private void distributeLabelsToSegments(Edge e, EdgeList l, IEdgeMap labelMap, boolean relocateLabels) {
    // Edges without labels, or with an empty list, get no entries for their segments.
    ArrayList labels = (ArrayList)labelMap.get(e);
    if ((labels == null) || labels.isEmpty()) {
      return;
    }

    ArrayList firstList = new ArrayList();
    ArrayList secondList = new ArrayList();
    for (Iterator iter = labels.iterator(); iter.hasNext(); ) {
      LabelLayoutData old = (LabelLayoutData)iter.next();
      PreferredPlacementDescriptor lpmd = old.getPreferredPlacementDescriptor();
      // With relocation, center and target labels go to the second segment and all others to the
      // first.
      if (relocateLabels && ( lpmd.isAtCenter() || lpmd.isAtTarget() )) {
        secondList.add(old);
      } else if (relocateLabels || lpmd.isAtSource() || lpmd.isAtCenter()) {
        firstList.add(old);
      } else {
        secondList.add(old);
      }
    }
    // The original edge keeps its own list entry. Only the two segment edges get new lists.
    labelMap.set(l.firstEdge(), firstList);
    labelMap.set(l.lastEdge(), secondList);
  }

  /**
   * Returns the descriptor for a specified edge from the data provider,
   * or the default descriptor if there is none.
   * @param edge to be layouted
   * @param dpEdgeDesc source data provider
   * @return descriptor for given edge
   */
  private EdgeLayoutDescriptor getEdgeDescriptor(Edge edge, IDataProvider dpEdgeDesc) {
    // An edge with no provider entry gets the shared default instance itself, not a copy.
    if (dpEdgeDesc == null || dpEdgeDesc.get(edge) == null) {
      return defaultEdgeDescriptor;
    }
    return (EdgeLayoutDescriptor)dpEdgeDesc.get(edge);
  }

  /**
   * Redistributes the minimum segment lengths to the newly created segments.
   * Currently only copies those from the original edge.
   * @param original edge to be layouted
   * @param segments all segments of the original edge
   * @param edd descriptor source
   */
  private void copySegmentLengths(Edge original, EdgeList segments, IEdgeMap edd) {
    // Nothing is distributed if the original edge has no descriptor.
    EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor)edd.get(original);
    if (descriptor != null) {
      IEdgeCursor ec = segments.edges();
      for (int i = 0; ec.ok(); ec.next(), i++) {
        Edge e = ec.edge();
        EdgeLayoutDescriptor add = (EdgeLayoutDescriptor)edd.get(e);
        // An existing segment descriptor is only ever raised to the original's minimums, never
        // lowered.
        if (add != null) {
          add.setMinimumSegmentLength(Math.max(add.getMinimumSegmentLength(), descriptor.getMinimumSegmentLength()));
          // The original's first-segment minimum applies only to the segment at the source end.
          if (i == 0) {
            add.setMinimumFirstSegmentLength(Math.max(add.getMinimumFirstSegmentLength(), descriptor.getMinimumFirstSegmentLength()));
          }
          // The original's last-segment minimum applies only to the segment at the target end.
          // With a single segment, both the first and last rules apply to it.
          if (i == ( segments.size() - 1 )) {
            add.setMinimumLastSegmentLength(Math.max(add.getMinimumLastSegmentLength(), descriptor.getMinimumLastSegmentLength()));
          }
        } else {
          // A new copy keeps the first or last minimum only at the matching end. For example, with
          // first 20 and last 30 over two segments, s1 gets first 20 and last 0, and s2 gets first
          // 0 and last 30.
          add = descriptor.createCopy();
          if (i > 0) {
            add.setMinimumFirstSegmentLength(0.0);
          }
          if (i < ( segments.size() - 1 )) {
            add.setMinimumLastSegmentLength(0.0);
          }
          edd.set(e, add);
        }
      }
    }
  }

  /**
   * A support that transforms ambiguous labels to non-ambiguous ones.
   */
  private static class PortLabelOrientationSupport extends EdgeLabelOrientationSupport {
    /**
     * Port placements become plain source or target placements along the edge, which the splitting
     * and distribution code can recognize.
     */
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor descriptor) {
      PreferredPlacementDescriptor result = super.createNonAmbiguous(descriptor);
      if (result.isAtSourcePort()) {
        result.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
      }
      if (result.isAtTargetPort()) {
        result.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return result;
    }
  }

  /**
   * Comparator used for sorting the list of edge labels by their preferred placement.
   * <p>
   * ATTENTION: This implementation imposes orderings that are inconsistent with equals!
   * </p>
   */
  static class LabelPlacementComparator implements Comparator {

    /**
     * Lower rank sorts first, so source labels come before center labels, which come before all
     * others.
     */
    private final static int SOURCE_RANK = 0;
    private final static int CENTER_RANK = 1;
    private final static int OTHER_RANK = 2;

    @Override
    public int compare(Object o1, Object o2) {
      LabelLayoutData data1 = (LabelLayoutData)o1;
      LabelLayoutData data2 = (LabelLayoutData)o2;
      PreferredPlacementDescriptor dp1 = data1.getPreferredPlacementDescriptor();
      PreferredPlacementDescriptor dp2 = data2.getPreferredPlacementDescriptor();
      final int rank1 = getPlacementRank(dp1);
      final int rank2 = getPlacementRank(dp2);
      if (rank1 < rank2) {
        return -1;
      }
      if (rank1 > rank2) {
        return 1;
      }
      return 0;
    }

    /**
     * Assigns a rank to a label: CENTER_RANK for labels at the center,
     * SOURCE_RANK for labels at the source and OTHER_RANK for anything else.
     * @param dp the descriptor to check for
     * @return the rank of the label
     */
    private int getPlacementRank(PreferredPlacementDescriptor dp) {
      // The center test comes first, so a label marked both at center and at source ranks as
      // center.
      if (dp.isAtCenter()) {
        return CENTER_RANK;
      }
      if (dp.isAtSource() || dp.isAtCenter()) {
        return SOURCE_RANK;
      }

      return OTHER_RANK;
    }
  }
}

package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILabelLayoutDpKey;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.DefaultNodeLayout;
import com.syvoto.yfiles.layout.EdgeLabelCandidate;
import com.syvoto.yfiles.layout.FreeNodeLabelLayoutModel;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayoutModel;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.IProfitModel;
import com.syvoto.yfiles.layout.LabelCandidate;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeLabelCandidate;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;
import com.syvoto.yfiles.layout.SimpleProfitModel;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A base class for {@link ILayoutAlgorithm} that place node and edge labels on a graph.
 * <p>
 * This base class handles node overlaps, edge overlaps,
 * reducing overlaps between labels, etc. Derived classes implement the actual label placement.
 * </p>
 */
public abstract class AbstractLabeling extends AbstractLayoutStage
{
  @Nonnull
  public static final ILabelLayoutDpKey<Object> LABEL_MODEL_DPKEY =
      new ILabelLayoutDpKey<Object>(Object.class, AbstractLabeling.class, "LabelingBase", "LabelModelDpKey");

  @Nonnull
  private static final NodeDpKey<Boolean> nodeSizeCheckedKey =
      new NodeDpKey<Boolean>(Boolean.class, AbstractLabeling.class, "LabelingBase", "AbstractLabelingAlgorithmNodeSizeCheckedDpKey");

  /**
   * The static array of the obfuscated code that the candidate factories read on entry; it is not
   * set, so their loops run to the end.
   */
  private static String[] flowFlags;

  /**
   * Returns the static array of the obfuscated code, see {@link #flowFlags}.
   */
  static String[] a() {
    return flowFlags;
  }

  // the profit model
  private IProfitModel profitModel;
  private boolean edgeOverlapsRemovalEnabled = false;
  private boolean nodeOverlapsRemovalEnabled = false;
  private boolean edgeGroupOverlapAllowed = false;
  private boolean labelOverlapsReducingEnabled = false;
  private boolean internalNodeLabelMovingEnabled = false;
  private boolean nodeLabelPlacementEnabled = true;
  private boolean edgeLabelPlacementEnabled = true;
  private boolean edgeAutoFlipping = false;
  private Object affectedLabelsDpKey = null;
  boolean profitModelSet = false;
  GroupingSupport groupingSupport;
  YList candidates;
  boolean collectingCandidates = false;
  private boolean autoFlippingEnabled = false;
  private IEdgeMap edgeMap;

  /**
   * Creates a new instance of <code>AbstractLabeling</code>
   */
  public AbstractLabeling() {
    super(null);
    this.profitModel = null;
    this.affectedLabelsDpKey = null;
    this.profitModel = new SimpleProfitModel();
  }

  /**
   * Gets the instance that decides, based on the geometry of the underlying graph object and
   * preferred placement descriptors defined for the labels, the actual placement of the labels.
   */
  @Nullable
  public IProfitModel getProfitModel() {
    return profitModel;
  }

  /**
   * Sets the instance that decides, based on the geometry of the underlying graph object and
   * preferred placement descriptors defined for the labels, the actual placement of the labels.
   * If no value is set, the <code>SimpleProfitModel</code> is used.
   */
  public void setProfitModel(@Nullable IProfitModel value) {
    // profitModelSet records whether a non-null model was assigned. A null value is stored as is.
    profitModel = value;
    if (value == null) {
      profitModelSet = false;
    } else {
      profitModelSet = true;
    }
  }

  /**
   * Gets a flag indicating whether node labels that lie inside their node's bounding box may be moved.
   */
  public boolean isInternalNodeLabelMovingEnabled() {
    return internalNodeLabelMovingEnabled;
  }

  /**
   * Sets a flag indicating whether node labels that lie inside their node's bounding box may be moved.
   */
  public void setInternalNodeLabelMovingEnabled(boolean value) {
    this.internalNodeLabelMovingEnabled = value;
  }

  /**
   * Gets a flag indicating whether free label placement removes overlaps between labels.
   */
  public boolean isLabelOverlapsReducingEnabled() {
    return labelOverlapsReducingEnabled;
  }

  /**
   * Sets a flag indicating whether free label placement removes overlaps between labels.
   */
  public void setLabelOverlapsReducingEnabled(boolean value) {
    labelOverlapsReducingEnabled = value;
  }

  /**
   * Gets a flag indicating whether the labeling is checking for overlaps involving nodes.
   */
  public boolean isNodeOverlapsRemovalEnabled() {
    return nodeOverlapsRemovalEnabled;
  }

  /**
   * Sets a flag indicating whether the labeling is checking for overlaps involving nodes.
   */
  public void setNodeOverlapsRemovalEnabled(boolean value) {
    this.nodeOverlapsRemovalEnabled = value;
  }

  /**
   * Gets a flag indicating whether the labeling is checking for overlaps involving edges.
   */
  public boolean isEdgeOverlapsRemovalEnabled() {
    return edgeOverlapsRemovalEnabled;
  }

  /**
   * Sets a flag indicating whether the labeling is checking for overlaps involving edges.
   */
  public void setEdgeOverlapsRemovalEnabled(boolean value) {
    this.edgeOverlapsRemovalEnabled = value;
  }

  /**
   * Gets a flag indicating whether node labels are placed.
   */
  public boolean isNodeLabelPlacementEnabled() {
    return nodeLabelPlacementEnabled;
  }

  /**
   * Sets a flag indicating whether node labels are placed.
   */
  public void setNodeLabelPlacementEnabled(boolean value) {
    nodeLabelPlacementEnabled = value;
  }

  /**
   * Gets a flag indicating whether edge labels are placed.
   */
  public boolean isEdgeLabelPlacementEnabled() {
    return edgeLabelPlacementEnabled;
  }

  /**
   * Sets a flag indicating whether edge labels are placed.
   */
  public void setEdgeLabelPlacementEnabled(boolean value) {
    edgeLabelPlacementEnabled = value;
  }

  /**
   * Gets the data provider key specifying the set of labels that are to be placed or <code>null</code>
   * if all labels are affected.
   */
  @Nullable
  public Object getAffectedLabelsDpKey() {
    return affectedLabelsDpKey;
  }

  /**
   * Sets the data provider key specifying the set of labels that are to be placed or <code>null</code>
   * if all labels are affected.
   */
  public void setAffectedLabelsDpKey(@Nullable Object value) {
    affectedLabelsDpKey = value;
  }

  /**
   * Gets the flag indicating whether the rotation directions of edge labels can be set to 'auto-flip' if possible, i.e.,
   * if the actually used edge label models support this feature.
   *
   */
  public boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  /**
   * Sets the flag indicating whether the rotation directions of edge labels can be set to 'auto-flip' if possible, i.e.,
   * if the actually used edge label models support this feature.
   *
   */
  public void setAutoFlippingEnabled(boolean value) {
    autoFlippingEnabled = value;
  }

  /**
   * Applies the labeling to the given graph.
   * If a coreLayout is set, it's applied first.
   *
   * @param graph the layout graph
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    // The core layout runs first, so labels are placed against the final node and edge geometry.
    if (getCoreLayout() != null) {
      getCoreLayout().applyLayout(graph);
    }
    label(graph, null);
  }

  /**
   * Checks for size of the nodes.
   *
   * @param graph the graph to check
   */
  private void checkNodeSizes(LayoutGraph graph) {
    LayoutGraphUtilities.checkNodeSize(graph);
  }

  /**
   * Applies the labeling to the given graph.
   *
   * @param graph the layout graph
   */
  public final void label(@Nonnull LayoutGraph graph) {
    label(graph, null);
  }

  /**
   * Applies the labeling to the given graph.
   *
   * @param graph      the layout graph
   * @param labelsKey  optionally an instance specifying the set of labels that are to be placed
   *                   or <code>null</code> if all labels are affected
   */
  public void label(@Nonnull LayoutGraph graph, @Nullable Object labelsKey) {
    // A null key falls back to the affected-labels key. If that is also null, the provider is
    // looked up with a null key.
    if (labelsKey == null) {
      labelsKey = affectedLabelsDpKey;
    }
    labelInternal(graph, graph.getDataProvider(labelsKey));
  }

  private void labelInternal(LayoutGraph graph, IDataProvider provider) {
    // The node size check runs only when the graph does not register a provider under the
    // node-size-checked key.
    if (graph.getDataProvider(nodeSizeCheckedKey) == null) {
      checkNodeSizes(graph);
    }

    try {
      // Grouping support exists only when group information is present. It is disposed in the
      // finally block, so overlap handlers must not keep it past this call.
      if (graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
        groupingSupport = new GroupingSupport(graph);
      }

      CandidateGroup[] groups = createGroups(graph, provider);

      // If there are no labels, or every group is fixed, nothing is placed, collected or reduced.
      if (hasLabelsToPlace(groups)) {
        placeCandidates(graph, groups);

        collectCandidates(groups);

        // Overlap reduction is skipped when the graph's abort handler reports that the run is
        // stopping.
        if (!AbortHandler.check(graph) && labelOverlapsReducingEnabled) {
          configureCandidates(graph, provider, groups.length);
        }
      }
    } finally {
      // The edge map is cleared on every exit path, so getEdgeMap returns a non-null value only
      // while labeling runs.
      edgeMap = null;
      if (groupingSupport != null) {
        groupingSupport.dispose();
        groupingSupport = null;
      }
    }
  }

  /**
   * Returns true as soon as any group is not fixed. An empty array yields false.
   */
  private static boolean hasLabelsToPlace(CandidateGroup[] groups) {
    int[] guard = AbstractLabeling.getGuard();

    for (int i = 0; i < groups.length; ++i) {
      boolean fixed = groups[i].isFixed();
      if (guard != null) {
        return fixed;
      }

      if (!fixed) {
        return true;
      }
    }

    return false;
  }

  /**
   * Places specific node and edges labels of the given graph.
   * @param graph
   *          the layout graph
   * @param nodeLabels
   *          the list of node labels to place
   * @param edgeLabels
   *          the list of edge labels to place
   */
  public void label(@Nonnull final LayoutGraph graph, @Nonnull final YList nodeLabels, @Nonnull final YList edgeLabels) {
    // Every listed label maps to the same non-null marker. MapDataProvider reports true only for
    // these keys, so every other label becomes fixed.
    HashMap labelMap = new HashMap();
    int[] guard = AbstractLabeling.getGuard();
    Object o = new Object();

    for (ICursor c = nodeLabels.cursor(); c.ok(); c.next()) {
      labelMap.put((INodeLabelLayout) c.current(), o);
      if (guard != null) {
        break;
      }
    }

    for (ICursor c = edgeLabels.cursor(); c.ok(); c.next()) {
      labelMap.put((IEdgeLabelLayout) c.current(), o);
      if (guard != null) {
        break;
      }
    }

    labelInternal(graph, new MapDataProvider(labelMap));
  }

  IEdgeMap getEdgeMap() {
    return edgeMap;
  }

  void configureCandidates(LayoutGraph graph, IDataProvider provider, int labelsCount) {
    FreeLabelPlacer placer = new FreeLabelPlacer();
    int[] guard = AbstractLabeling.getGuard();
    int size = graph.nodeCount() + graph.edgeCount() + labelsCount;
    // The grid cell size depends on the number of nodes plus edges plus label groups: above 5000
    // it is 20, from 1001 to 5000 it is 10, and up to 1000 it is 5.
    if (size > 5000) {
      placer.setCellSize(20.0D);
    }

    if (size <= 5000 || guard != null) {
      if (size > 1000) {
        placer.setCellSize(10.0D);
        if (guard != null) {
          placer.setCellSize(5.0D);
        }
      } else {
        placer.setCellSize(5.0D);
      }
    }

    placer.setSearchRadius(35.0D);
    placer.setSpacing(5.0D);
    placer.setAvoidCrossings(true);
    placer.setCommitPlacement(true);
    placer.setPreferSideOfEdge(false);
    placer.placeLabels(graph, provider);
  }

  private static boolean fitsInNodeBox(YRectangle box, INodeLabelLayout label) {
    // A label counts as fitting inside its node only if it lies in the node box within 0.001
    // tolerance and its model is not template compatible. A label with a free or
    // template-compatible model is never fixed by this test.
    return YOrientedRectangle.contains(new YOrientedRectangle(box), label.getOrientedBox(), 0.001D) && !isTemplateCompatible(label.getLabelModel());
  }

  /**
   * A model is template compatible when, for every template, the placement it computes from its
   * own created parameter stays inside that template within a tolerance of 1.0. The free node
   * label model always qualifies.
   */
  private static boolean isTemplateCompatible(INodeLabelLayoutModel labelModel) {
    int[] guard = AbstractLabeling.getGuard();
    if (labelModel instanceof FreeNodeLabelLayoutModel) {
      return true;
    } else {
      for (int i = 0; i < labelTemplates.length; ++i) {
        Object modelParam = labelModel.createModelParameter(labelTemplates[i], defaultNodeLayout);
        YOrientedRectangle box = labelModel.getLabelPlacement(labelTemplates[i].getSize(), defaultNodeLayout, modelParam);
        boolean contains = YOrientedRectangle.contains(labelTemplates[i], box, 1.0D);
        if (guard != null) {
          return contains;
        }

        if (!contains) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Sample label boxes that are checked against the 30x30 node layout below to probe how a node
   * label model behaves.
   */
  private static final YOrientedRectangle[] labelTemplates = new YOrientedRectangle[]{new YOrientedRectangle(15.0D, 5.0D, 30.0D, 10.0D, 1.0D, 0.0D), new YOrientedRectangle(-15.0D, -15.0D, 100.0D, 30.0D, 0.5D, 0.5D), new YOrientedRectangle(50.0D, 90.0D, 40.0D, 15.0D, 0.0D, -1.0D)};
  private static final INodeLayout defaultNodeLayout = new DefaultNodeLayout(0.0D, 0.0D, 30.0D, 30.0D);

  /**
   * Returns the number of node and edge labels of the graph, the number of groups createGroups
   * makes.
   */
  private static int countLabels(LayoutGraph graph) {
    int count = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      count += graph.getLabelLayout(nc.node()).length;
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      count += graph.getLabelLayout(ec.edge()).length;
    }
    return count;
  }

  private CandidateGroup[] createGroups(LayoutGraph graph, IDataProvider selection) {
    IDataProvider modelProvider = graph.getDataProvider(LABEL_MODEL_DPKEY);
    // The array is sized by countLabels. The node and edge loops below must visit exactly that
    // many labels, or the indexing overflows or leaves null entries.
    CandidateGroup[] groups = new CandidateGroup[countLabels(graph)];
    int count = 0;
    int[] guard = AbstractLabeling.getGuard();

    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok()) {
      Node node = nc.node();
      YRectangle nodeBox = graph.getBoundingBox(node);
      INodeLabelLayout[] nodeLabels = graph.getLabelLayout(node);
      if (guard != null) {
        break;
      }

      for (int i = 0; i < nodeLabels.length; ++i) {
        groups[count] = new NodeLabelGroup(count, nodeLabels[i]);
        YOrientedRectangle box = nodeLabels[i].getOrientedBox();
        // A node label keeps its current position when any of these holds: node label placement is
        // off; internal moving is off and the label already lies inside its node without a
        // template-compatible model; a selection exists and excludes the label; or its box has
        // zero or negative width or height.
        boolean fixed = !nodeLabelPlacementEnabled || !internalNodeLabelMovingEnabled && fitsInNodeBox(nodeBox, nodeLabels[i])
            || (selection != null && !selection.getBool(nodeLabels[i])) || box.getWidth() <= 0.0D
            || box.getHeight() <= 0.0D;
        groups[count].setFixed(fixed);
        INodeLabelLayoutModel model =
            modelProvider == null ? null : (INodeLabelLayoutModel) modelProvider.get(nodeLabels[i]);
        YList candidates = NodeLabelCandidateFactory.createCandidates(graph, node, nodeLabels[i], model, fixed);
        groups[count].setCandidateList(candidates);
        ++count;
        if (guard != null) {
          break;
        }
      }
      nc.next();
      if (guard != null) {
        break;
      }
    }

    // A fresh map is created for every run. It is shared between the penalty computation and the
    // candidate builder.
    edgeMap = Maps.createHashedEdgeMap();

    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      IEdgeLabelLayout[] labels = graph.getLabelLayout(edge);
      if (guard != null) {
        break;
      }

      for (int i = 0; i < labels.length; ++i) {
        groups[count] = new EdgeLabelGroup(count, labels[i]);
        YOrientedRectangle box = labels[i].getOrientedBox();
        // An edge label is fixed when edge label placement is off, when the selection excludes it,
        // or when its box is empty. Fixed labels still get a candidate list, built from their
        // current position.
        boolean fixed = !edgeLabelPlacementEnabled || (selection != null && !selection.getBool(labels[i]))
            || box.getWidth() <= 0.0D || box.getHeight() <= 0.0D;
        groups[count].setFixed(fixed);
        IEdgeLabelLayoutModel model =
            modelProvider == null ? null : (IEdgeLabelLayoutModel) modelProvider.get(labels[i]);
        // Penalties are computed only when edge labels are placed. The builder still receives the
        // map, which then has no entries.
        if (edgeLabelPlacementEnabled) {
          computeEdgePenalties(graph, edge, edgeMap, selection);
        }

        YList candidates = EdgeLabelCandidateBuilder.createCandidates(graph, edge, labels[i], model, fixed, edgeAutoFlipping, autoFlippingEnabled, edgeMap);
        groups[count].setCandidateList(candidates);
        ++count;
        if (guard != null) {
          break;
        }
      }
      ec.next();
      if (guard != null) {
        break;
      }
    }

    // Node overlaps are removed before edge overlaps. Both only prune the candidate lists of
    // groups that are not fixed.
    if (nodeOverlapsRemovalEnabled) {
      removeNodeOverlaps(graph, groups);
    }

    if (edgeOverlapsRemovalEnabled) {
      removeEdgeOverlaps(graph, groups);
    }
    return groups;
  }

  private void computeEdgePenalties(LayoutGraph graph, Edge edge, IEdgeMap penaltyMap, IDataProvider selection) {
    computeNodePenalties(graph, edge.source(), selection, penaltyMap);
    computeNodePenalties(graph, edge.target(), selection, penaltyMap);
  }

  private void computeNodePenalties(LayoutGraph graph, Node node, IDataProvider selection, IEdgeMap penaltyMap) {
    int[] guard = AbstractLabeling.getGuard();
    // The penalty map holds edge arrays and also a per-node marker (set to true below). Each
    // node's incident edges are therefore processed only once, even though every labeled edge asks
    // for both of its end nodes.
    if (penaltyMap.get(node) != null) {
      return;
    }

    int preferredCount = countPreferredSides(graph, node, selection);
    // Spacing and offset grow with the node degree and are zero for degree 0 or 1. For example,
    // degree 3 gives a spacing of 30 and an offset of 6.
    double multiLabelPlacementSpacing = node.degree() > 1 ? 10.0D * node.degree() : 0.0D;
    double multiLabelPlacementOffset = node.degree() > 1 ? 2.0D * node.degree() : 0.0D;
    IEdgeCursor ec = node.getEdgeCursor();

    while (ec.ok()) {
      Edge adjacentEdge = ec.edge();
      IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(adjacentEdge);
      if (guard != null) {
        return;
      }

      if (labels != null && labels.length != 0) {
        double[] penalties = (double[]) penaltyMap.get(adjacentEdge);
        if (penalties == null) {
          // Each labeled edge gets four slots. Slots 0 and 1 cover the source end (port-only, and
          // at-source). Slots 2 and 3 cover the target end in the same way. An edge keeps its
          // array across both end nodes, so the source node and the target node each fill their
          // own half.
          penalties = new double[4];
          penaltyMap.set(adjacentEdge, penalties);
        }

        double edgeLength = getEdgePathLength(graph, adjacentEdge);
        boolean sourceSignificant = adjacentEdge.source() == node;

        for (int l = 0; l < labels.length; ++l) {
          IEdgeLabelLayout label = labels[l];
          PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();
          if (desc != null && (selection == null || selection.getBool(label))) {
            double delta;
            if (sourceSignificant && (desc.isAtSource() || desc.isAtSourcePort())) {
              delta = 0.5D;
              if (desc.isAtSourcePort() && !desc.isAtSource()) {
                // Port-only preference uses a smaller penalty. For example, with 2 preferring
                // labels at this node and degree 3: 6 + 50 * 2 * 0.5 = 56.
                penalties[0] = multiLabelPlacementOffset + 50.0D * preferredCount * delta;
                if (guard != null) {
                  penalties[1] = 100.0D * preferredCount * delta;
                  penalties[1] = Math.max(penalties[1], 0.2D * edgeLength);
                  penalties[1] += multiLabelPlacementSpacing;
                }
              } else {
                // The at-source penalty is at least 20% of the edge length, plus the spacing. For
                // example, with 2 preferring labels, a 600-long edge and degree 3: max(100, 120) +
                // 30 = 150.
                penalties[1] = 100.0D * preferredCount * delta;
                penalties[1] = Math.max(penalties[1], 0.2D * edgeLength);
                penalties[1] += multiLabelPlacementSpacing;
              }

              if (guard != null) {
                break;
              }
            }

            if (!sourceSignificant && (desc.isAtTarget() || desc.isAtTargetPort())) {
              delta = 0.5D;
              if (desc.isAtTargetPort() && !desc.isAtTarget()) {
                penalties[2] = multiLabelPlacementOffset + 50.0D * preferredCount * delta;
                if (guard != null) {
                  penalties[3] = 100.0D * preferredCount * delta;
                  penalties[3] = Math.max(penalties[3], 0.2D * edgeLength);
                  penalties[3] += multiLabelPlacementSpacing;
                }
              } else {
                // The at-target penalty uses the same formula as the source side, written into
                // slot 3.
                penalties[3] = 100.0D * preferredCount * delta;
                penalties[3] = Math.max(penalties[3], 0.2D * edgeLength);
                penalties[3] += multiLabelPlacementSpacing;
              }

              if (guard != null) {
                break;
              }
            }
          }

          if (guard != null) {
            break;
          }
        }
      }
      ec.next();
      if (guard != null) {
        break;
      }
    }
    // Marks the node as done. This must stay after the loop so that the early return above only
    // skips nodes that are already complete.
    penaltyMap.set(node, true);
  }

  /** Same as {@link #getEdgePathLength(LayoutGraph, Edge)}. */
  static double j(LayoutGraph graph, Edge edge) {
    return getEdgePathLength(graph, edge);
  }

  final static double getEdgePathLength(LayoutGraph graph, Edge edge) {
    YPointPath path = graph.getPath(edge);
    double len = 0.0D;
    int[] guard = AbstractLabeling.getGuard();

    // The path length is the sum of all segment lengths. An edge without segments has length 0.
    for (ILineSegmentCursor sc = path.lineSegments(); sc.ok(); sc.next()) {
      len += sc.lineSegment().length();
      if (guard != null) {
        break;
      }
    }

    return len;
  }

  private static int countPreferredSides(LayoutGraph graph, Node node, IDataProvider selection) {
    int count = 0;
    int[] guard = AbstractLabeling.getGuard();

    // Counts the labels on incident edges that prefer this node's end of the edge. On a self-loop
    // the node is the source, so only source-side preferences are counted.
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
      if (labels == null) {
        if (guard != null) {
          break;
        }
      } else {
        boolean sourceSignificant = edge.source() == node;

        for (int l = 0; l < labels.length; ++l) {
          IEdgeLabelLayout label = labels[l];
          PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();
          if (guard != null) {
            return count;
          }

          if (desc != null && (selection == null || selection.getBool(label))) {
            if (sourceSignificant && (desc.isAtSource() || desc.isAtSourcePort())) {
              ++count;
              if (guard != null) {
                break;
              }
            }

            if (!sourceSignificant && (desc.isAtTarget() || desc.isAtTargetPort())) {
              ++count;
            }
          }

          if (guard != null) {
            break;
          }
        }
      }

      if (guard != null) {
        break;
      }
    }

    return count;
  }

  /**
   * Collects the node boxes and every non-empty candidate of the movable groups. It then drops
   * candidates that overlap a node, but only those whose node overlap penalty is positive.
   */
  void removeNodeOverlaps(LayoutGraph graph, CandidateGroup[] groups) {
    YList boxes = new YList();
    int[] guard = AbstractLabeling.getGuard();

    INodeCursor nc;
    for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      boxes.add(new NodeRectangle(graph.getBoundingBox(nc.node()), nc.node()));
      if (guard != null) {
        break;
      }
    }

    int i;
    ICursor cursor;
    for (i = 0; i < groups.length; ++i) {
      if (!groups[i].isFixed()) {
        for (cursor = groups[i].getCandidateList().cursor(); cursor.ok(); cursor.next()) {
          LabelCandidate alcc = (LabelCandidate) cursor.current();
          // Candidates with zero width or height are left out of the test and are never removed
          // here.
          if (alcc.getWidth() > 0.0D && alcc.getHeight() > 0.0D) {
            boxes.add(alcc);
          }

          if (guard != null) {
            break;
          }
        }
      }

      if (guard != null) {
        break;
      }
    }

    IDataMap overlapMap = Maps.createHashedDataMap();
    IntersectionAlgorithm.intersect(boxes, new NodeOverlapHandler(graph, groupingSupport, overlapMap));

    for (i = 0; i < groups.length; ++i) {
      if (!groups[i].isFixed()) {
        YList cl = groups[i].getCandidateList();
        ListCell cell = cl.firstCell();

        LabelCandidate cand;
        do {
          if (cell == null) {
            break;
          }

          cand = (LabelCandidate) cell.getInfo();
          if (cand.getNodeOverlapPenalty() > 0.0D && overlapMap.getBool(cand)) {
            cl.removeCell(cell);
          }

          cell = cell.succ();
          if (guard != null) {
            break;
          }
        } while (guard == null);
      }

      if (guard != null) {
        break;
      }
    }

  }

  /**
   * Works the same way as removeNodeOverlaps, but tests candidates against edge segments and uses
   * the edge overlap penalty.
   */
  void removeEdgeOverlaps(LayoutGraph graph, CandidateGroup[] groups) {
    YList boxes = new YList();
    int[] guard = AbstractLabeling.getGuard();

    int i;
    ICursor cursor;
    for (i = 0; i < groups.length; ++i) {
      if (!groups[i].isFixed()) {
        for (cursor = groups[i].getCandidateList().cursor(); cursor.ok(); cursor.next()) {
          LabelCandidate alcc = (LabelCandidate) cursor.current();
          if (alcc.getWidth() > 0.0D && alcc.getHeight() > 0.0D) {
            boxes.add(alcc);
          }

          if (guard != null) {
            break;
          }
        }
      }

      if (guard != null) {
        break;
      }
    }

    IEdgeCursor ec;
    ILineSegmentCursor lsc;
    for(ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      // Paths are clipped to the node bounds, so segment parts inside the end nodes do not cause
      // overlaps.
      for(lsc = LayoutGraphUtilities.clipEdgePathOnBounds(graph, ec.edge()).lineSegments(); lsc.ok(); lsc.next()) {
        LineSegment edgeSegment = lsc.lineSegment();
        boxes.add(new EdgeSegment(edgeSegment, ec.edge()));
        if (guard != null) {
          break;
        }
      }

      if (guard != null) {
        break;
      }
    }

    IDataMap overlapMap = Maps.createHashedDataMap();
    // The edge-group-overlap flag is passed as checkGroups. When it is set, overlaps with edges in
    // the same port group are ignored.
    IntersectionAlgorithm.intersect(boxes, new EdgeOverlapHandler(graph, edgeGroupOverlapAllowed, overlapMap));

    for(i = 0; i < groups.length; ++i) {
      if (!groups[i].isFixed()) {
        YList cl = groups[i].getCandidateList();
        ListCell cell = cl.firstCell();

        LabelCandidate cand;
        do {
          if (cell == null) {
            break;
          }

          cand = (LabelCandidate)cell.getInfo();
          if (cand.getEdgeOverlapPenalty() > 0.0D && overlapMap.getBool(cand)) {
            cl.removeCell(cell);
          }

          cell = cell.succ();
          if (guard != null) {
            break;
          }
        } while(guard == null);
      }

      if (guard != null) {
        break;
      }
    }

  }

  static final class NodeRectangle extends YRectangle
  {
    Node node;

    public NodeRectangle(YRectangle rectangle, Node node)
    {
      // Copies the coordinates, so later changes to the source rectangle do not move this box.
      super(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
      this.node = node;
    }
  }

  static class EdgeSegment extends LineSegment
  {
    Edge edge;
    EdgeSegment(LineSegment segment, Edge edge)
    {
      super(segment.getFirstEndPoint(), segment.getSecondEndPoint());
      this.edge = edge;
    }

    Edge getEdge()
    {
      return edge;
    }
  }

  static class EdgeOverlapHandler implements IntersectionAlgorithm.IIntersectionHandler
  {
    /**
     * The counter starts at 20 and is post-decremented, so the abort handler is checked on the
     * 21st call and then every 21 calls after that. This keeps the cost of the check low inside
     * the pairwise intersection loop.
     */
    private static final int CHECK_INTERVAL = 20;
    private int checkCounter = CHECK_INTERVAL;
    LayoutGraph graph;
    boolean checkGroups;
    private final IDataMap overlapMap;
    private final AbortHandler abortHandler;

    EdgeOverlapHandler(LayoutGraph graph, boolean checkGroups, IDataMap overlapMap)
    {
      this.checkGroups = checkGroups;
      this.graph = graph;
      this.overlapMap = overlapMap;
      this.abortHandler = AbortHandler.getFromGraph(graph);
    }

    @Override
    public void checkIntersection(Object o1, Object o2)
    {
      int[] guard = AbstractLabeling.getGuard();

      // check for abort only every CHECK_INTERVAL calls
      if (checkCounter-- == 0) {
        abortHandler.check();
        checkCounter = CHECK_INTERVAL;
      }

      LabelCandidate candidate = null;
      EdgeSegment edgeSegment = null;
      if(o1 instanceof LabelCandidate) {
        candidate = (LabelCandidate)o1;
      } else if(o1 instanceof EdgeSegment) {
        edgeSegment = (EdgeSegment)o1;
      }

      if(o2 instanceof LabelCandidate) {
        candidate = (LabelCandidate)o2;
      } else if(o2 instanceof EdgeSegment) {
        edgeSegment = (EdgeSegment)o2;
      }

      if(candidate != null && edgeSegment != null) {
        // The overlap is ignored when the segment's edge and the label's own edge share a source
        // group id or a target group id.
        if(checkGroups && edgeSegment.getEdge() != null && candidate.getOwner() instanceof IEdgeLabelLayout) {
          Edge edge = edgeSegment.getEdge();
          IDataProvider dp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
          Object group = dp == null ? null : dp.get(edge);
          if(group != null) {
            if(group.equals(dp.get(graph.getOwner((IEdgeLabelLayout)candidate.getOwner())))) {
              return;
            }
          }

          dp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
          group = dp == null ? null : dp.get(edge);
          if(group != null) {
            if(group.equals(dp.get(graph.getOwner((IEdgeLabelLayout)candidate.getOwner())))) {
              return;
            }
          }
        }

        // An internal candidate is never tested against its own edge.
        if(candidate.isInternal() && candidate.getOwner() instanceof IEdgeLabelLayout) {
          if(graph.getOwner((IEdgeLabelLayout)candidate.getOwner()) == edgeSegment.getEdge()) {
            // don't handle intersections for internal edge labels
            return;
          }
        }

        if(YOrientedRectangle.intersects(candidate.getBox(), edgeSegment, 0.001)) {
          overlapMap.setBool(candidate, true);
        }

      }
    }
  }

  static class NodeOverlapHandler implements IntersectionAlgorithm.IIntersectionHandler
  {
    /**
     * Uses the same abort throttling as the edge handler: the abort handler is checked once every
     * 21 intersection callbacks.
     */
    private static final int CHECK_INTERVAL = 20;
    private int checkCounter = CHECK_INTERVAL;
    GroupingSupport grouping;
    LayoutGraph graph;
    private final IDataMap overlapMap;
    private final AbortHandler abortHandler;

    public NodeOverlapHandler(LayoutGraph graph, GroupingSupport groupingSupport, IDataMap overlapMap)
    {
      this.grouping = groupingSupport;
      this.graph = graph;
      this.overlapMap = overlapMap;
      this.abortHandler = AbortHandler.getFromGraph(graph);
    }

    @Override
    public void checkIntersection(Object o1, Object o2)
    {
      int[] guard = AbstractLabeling.getGuard();

      // check for abort only every CHECK_INTERVAL calls
      if (checkCounter-- == 0) {
        abortHandler.check();
        checkCounter = CHECK_INTERVAL;
      }

      LabelCandidate candidate = null;
      Node node = null;
      if(o1 instanceof LabelCandidate) {
        candidate = (LabelCandidate)o1;
      } else if(o1 instanceof NodeRectangle) {
        node = ((NodeRectangle)o1).node;
      }

      if(o2 instanceof LabelCandidate) {
        candidate = (LabelCandidate)o2;
      } else if(o2 instanceof NodeRectangle) {
        node = ((NodeRectangle)o2).node;
      }

      if(candidate != null && node != null) {
        // The node box is shrunk by 0.001 on every side so that a candidate that only touches the
        // node border does not count as an overlap. For example, a node at (0,0) with size 30x30
        // is tested as (0.001,0.001) with size 29.998x29.998. The max(0, …) keeps nodes thinner
        // than 0.002 from getting a negative size.
        YRectangle nodeBox = new YRectangle(graph.getX(node) + 0.001D, graph.getY(node) + 0.001D, Math.max(0.0D, graph.getWidth(node) - 0.002D), Math.max(0.0D, graph.getHeight(node) - 0.002D));
        if(!YOrientedRectangle.intersects(candidate.getBox(), nodeBox, 0.0D)) {
          return;
        }

        if(candidate instanceof NodeLabelCandidate) {
          NodeLabelCandidate nlc = (NodeLabelCandidate)candidate;
          // Internal node label candidates never count as overlapping a node.
          if(nlc.isInternal()) {
            return;
          }

          if(grouping != null && grouping.isGroupNode(node)) {
            INodeLayout nodeLayout = graph.getNodeLayout(node);
            YRectangle r = nlc.getBoundingBox();

            // Walks from the label's owner up through its ancestors. The overlap is ignored only
            // when the group node is the owner or one of its ancestors and it fully contains the
            // candidate's bounds.
            for (Node label = graph.getOwner(nlc.getOwner()); label != null; label = grouping.getParent(label)) {
              if (label == node && nodeLayout.getX() <= r.getX() && nodeLayout.getY() <= r.getY() && nodeLayout.getX() + nodeLayout.getWidth() >= r.getX() + r.getWidth() && nodeLayout.getY() + nodeLayout.getHeight() >= r.getY() + r.getHeight()) {
                return;
              }

              if (guard != null) {
                break;
              }
            }
          }

          overlapMap.setBool(candidate, true);
          return;
        }

        // An edge label that lies fully inside a group node that encloses the source or the target
        // is not an overlap.
        if (candidate instanceof EdgeLabelCandidate && grouping != null && grouping.isGroupNode(node)) {
          EdgeLabelCandidate nlc = (EdgeLabelCandidate)candidate;
          Edge edge = graph.getOwner(nlc.getOwner());
          INodeLayout nodeLayout = graph.getNodeLayout(node);
          YRectangle r = nlc.getBoundingBox();

          for (Node sourceNode = grouping.getParent(edge.source()); sourceNode != null; sourceNode = grouping.getParent(sourceNode)) {
            if (sourceNode == node && nodeLayout.getX() <= r.getX() && nodeLayout.getY() <= r.getY() && nodeLayout.getX() + nodeLayout.getWidth() >= r.getX() + r.getWidth() && nodeLayout.getY() + nodeLayout.getHeight() >= r.getY() + r.getHeight()) {
              return;
            }

            if (guard != null) {
              break;
            }
          }

          for (Node targetNode = grouping.getParent(edge.target()); targetNode != null; targetNode = grouping.getParent(targetNode)) {
            if (targetNode == node && nodeLayout.getX() <= r.getX() && nodeLayout.getY() <= r.getY() && nodeLayout.getX() + nodeLayout.getWidth() >= r.getX() + r.getWidth() && nodeLayout.getY() + nodeLayout.getHeight() >= r.getY() + r.getHeight()) {
              return;
            }

            if (guard != null) {
              break;
            }
          }
        }

        // Any other candidate that intersects the node, such as an edge label on a plain node, is
        // marked as overlapping.
        overlapMap.setBool(candidate, true);
      }
    }
  }

  /**
   * Gives a profit for the given candidate.
   * This value describes the profit using that list with the given candidate.
   * <p>
   * The concept of profit allows to compare different candidates through one aspect for a given label.
   * </p>
   * <p>
   * The returned value is calculated by the profit model, or <code>1.0</code> if no profit model is set.
   * </p>
   */
  public double getProfit(@Nonnull LabelCandidate candidate)
  {
    // When no profit model is set, every candidate gets the same profit of 1.0.
    if (profitModel != null) {
      return profitModel.getProfit(candidate);
    }
    return 1.0;
  }

  /**
   * Implemented by subclasses to position the candidates in the given groups.
   *
   * @param graph  the graph that contains the labels.
   * @param groups the groups of candidates
   */
  abstract void placeCandidates(LayoutGraph graph, CandidateGroup[] groups);

  YList getCandidates()
  {
    return candidates;
  }

  /**
   * Determines whether the computed candidates are remembered.
   * They can be obtained using {@link #getCandidates()}.
   */
  boolean isCollectingCandidates()
  {
    return collectingCandidates;
  }

  void setCollectingCandidates(boolean value)
  {
    collectingCandidates = value;
  }

  /**
   * Does nothing unless candidate collection is enabled.
   */
  private void collectCandidates(CandidateGroup[] groups) {
    int[] guard = AbstractLabeling.getGuard();
    if (!collectingCandidates) {
      return;
    }

    // The list is created once and cleared on every later run, so it only holds candidates from
    // the last labeling.
    if(candidates == null) {
      candidates = new YList();
      if (guard != null) {
        candidates.clear();
      }
    } else {
      candidates.clear();
    }

    for(int gi = 0; gi < groups.length; ++gi) {
      for(ICursor cand = groups[gi].getCandidateList().cursor(); cand.ok(); cand.next()) {
        candidates.add(cand.current());
        if (guard != null) {
          break;
        }
      }

      if (guard != null) {
        break;
      }
    }
  }

  /**
   * <code>true</code> if overlapping edge groups are allowed or <code>false</code> if
   * edge groups are to be considered being overlapped.
   *
   */
  public boolean isEdgeGroupOverlapAllowed()
  {
    return edgeGroupOverlapAllowed;
  }

  /**
   * <code>true</code> if overlapping edge groups are allowed or <code>false</code> if
   * edge groups are to be considered being overlapped.
   *
   */
  public void setEdgeGroupOverlapAllowed(boolean value)
  {
    edgeGroupOverlapAllowed = value;
  }

  private static final class MapDataProvider extends DataProviderAdapter
  {
    private final HashMap labelMap;

    public MapDataProvider(HashMap labelMap)
    {
      this.labelMap = labelMap;
    }

    @Override
    public boolean getBool(Object labelLayout)
    {
      // Only keys with a non-null value count as selected.
      return labelMap.get(labelLayout) != null;
    }
  }

  private static int[] guard = null;

  public static void setGuard(int[] guard) {
    AbstractLabeling.guard = guard;
  }

  public static int[] getGuard() {
    return guard;
  }

  static final double tolerance = 0.001D;
}

package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.HideGroupsStage;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelLayoutTranslator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements a hierarchical layout for trees and graphs which are not too far
 * from being trees.
 * <p>
 * This algorithm layouts the graph top-down on multiple layers. The layering
 * is mainly chosen according to the direction of the edges, but additional
 * constraints can be specified, e.g. the position of selected root nodes.
 * Sets of nodes, which have the same or no outgoing edges, may be stacked
 * as dense rectangular blocks. Additional methods are provided for modifying
 * the layout, e.g. by enforcing a global layering or by defining the positions
 * of the ports at the nodes the edges emerge from.
 * </p>
 */
public class ClassicTreeLayout extends MultiStageLayout {
  @Nonnull
  public static final NodeDpKey<Boolean> SELECTED_ROOT_DPKEY = TreeLayout.SELECTED_ROOT_DPKEY;

  // default alignments
  static final double DEFAULT_BUS_ALIGNMENT = 0.5;
  static final double DEFAULT_VERTICAL_ALIGNMENT = 0.5;

  private byte leafPlacement = (byte)LeafPlacement.SIBLINGS_ON_SAME_LAYER.value();
  private Comparator<Object> comparator;
  private int portStyle;
  private int edgeRoutingStyle;
  private boolean isGroupingSupported = true;
  private boolean isGlobalLayeringEnforced = true;
  private double minimumNodeDistance = 20;
  private double minimumBusSegmentDistance;
  private double minimumLayerDistance = 20;
  private boolean nodeLabelConsiderationEnabled;
  private boolean integratedEdgeLabelingEnabled;
  private double busAlignment = DEFAULT_BUS_ALIGNMENT;
  private double verticalAlignment = DEFAULT_VERTICAL_ALIGNMENT;
  private AbstractRotatableNodePlacer.Matrix modificationMatrix;
  private double minimumFirstSegmentLength = 20;
  private double minimumLastSegmentLength = 20;

  /**
   * Instantiates a new {@link ClassicTreeLayout}.
   */
  public ClassicTreeLayout() {
    this.comparator = new DefaultChildComparator();
    this.modificationMatrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;

    // pre-defined stages
    setHideGroupsStageEnabled(!isGroupingSupported);
    ILayoutStage stage = getHideGroupsStage();

    // Group hiding keeps empty groups and resets edge paths.
    if (stage instanceof HideGroupsStage) {
      ((HideGroupsStage)stage).setEmptyGroupNodeHidingEnabled(false);
      ((HideGroupsStage)stage).setEdgePathResettingEnabled(true);
    }

    OrientationLayout stage1 = new OrientationLayout();
    // Edge labels are not considered by the orientation stage.
    stage1.setEdgeLabelConsiderationEnabled(false);
    setOrientationLayout(stage1);
  }

  /**
   * Determines whether a graph is tree regarding the grouping for the layout.
   */
  private boolean isTreeGraph(final LayoutGraph graph) {
    try {
      // A graph is accepted either as a tree under the current grouping setting or as a
      // multi-parent tree allowed by the current settings.
      return TreeLayout.d(graph, isGroupingSupported(), false) || allowsMultiParent(graph);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  //---------------------- TREE PARAMETERS ----------------------

  /**
   * Returns the minimum distance to be enforced between parent child bus segments.
   * @return the minimum distance between horizontal trunks and vertical channels
   */
  public double getMinimumBusSegmentDistance() {
    return minimumBusSegmentDistance;
  }

  /**
   * Sets the global parameter for the minimum distance between horizontal trunks and vertical channels.
   * The default value is 0, i.e. minimum restriction for distance is not respected.
   * @param minimumBusSegmentDistance the new minimum distance between horizontal stubs and vertical
   * channel segments
   */
  public void setMinimumBusSegmentDistance(double minimumBusSegmentDistance) {
    try {
      if (minimumBusSegmentDistance < 0) {
        throw new IllegalArgumentException("Minimum bus segment distance must not be negative.");
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.minimumBusSegmentDistance = minimumBusSegmentDistance;
  }

  /**
   * Returns whether or not a global layering for the graph is enforced.
   * If the graph is enforced to be global layered, all layers of the graph will be synchronized.
   * This feature is closely relevant to the way how leafes are handled.
   * @return <code>true</code> if global layering is generally enforced,
   *         <code>false</code> otherwise
   */
  public boolean isGlobalLayeringEnforced() {
    return isGlobalLayeringEnforced;
  }

  /**
   * Sets the property whether or not a global layering for the graph is enforced.
   * Enforces the layers of the graph to be synchronized.
   * This feature is closely relevant to the way how leafes are handled.
   * @param isGlobalLayeringEnforced if set to <code>true</code> all layers of the graph have to be synchronized,
   *                                 <code>false</code> otherwise
   */
  public void setGlobalLayeringEnforced(boolean isGlobalLayeringEnforced) {
    this.isGlobalLayeringEnforced = isGlobalLayeringEnforced;
  }

  /**
   * Returns how to assign leaves to layers.
   * @return the current leaf placement policy
   */
  @Nonnull
  public LeafPlacement getLeafPlacement() {
    return LeafPlacement.fromOrdinal(leafPlacement);
  }

  /**
   * Specifies how to assign leaves to layers.
   * <p>
   * The default value is SIBLINGS_ON_SAME_LAYER.
   * </p>
   * @param placement how the placers of the leafs of the unsynced subtrees are set
   */
  public void setLeafPlacement(@Nonnull LeafPlacement placement) {
    boolean check = AbstractRotatableNodePlacer.b();
    try {
      switch (placement) {
        case LEAVES_STACKED:
        case LEAVES_STACKED_LEFT:
        case LEAVES_STACKED_RIGHT:
        case LEAVES_STACKED_LEFT_AND_RIGHT:
        case ALL_LEAVES_ON_SAME_LAYER:
        case SIBLINGS_ON_SAME_LAYER:
          leafPlacement = (byte) placement.value();
          // Any listed policy is stored and the method returns; reaching the throw means the value
          // was not one of these.
          if (!check) {
            return;
          }
          break;
        default:
          break;
      }
      throw new IllegalArgumentException("Invalid policy: " + (byte) placement.value());
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  /**
   * Computes a mapped routing style of the tree layout.
   * @return the routing style of the tree layout
   */
  private byte computeRoutingStyle() {
    try {
      // Plain routing maps to straight routing; any other style, which can only be orthogonal,
      // maps to fork routing.
      return getEdgeRoutingStyle().value() == EdgeRoutingStyle.PLAIN.value() ? (byte) RoutingStyle.STRAIGHT.value() : (byte) RoutingStyle.FORK.value();
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  /**
   * Returns the property that determines whether or not grouping will be supported.
   * @return <code>true</code> if grouping will be supported, <code>false</code> otherwise
   */
  public boolean isGroupingSupported() {
    return isGroupingSupported;
  }

  /**
   * Sets the property that determines whether or not grouping will be supported.
   * If grouping is not supported, the hide group stage will be deactivated.
   * @param isGroupingSupported <code>true</code> if grouping will be supported,
   * <code>false</code> otherwise
   */
  public void setGroupingSupported(boolean isGroupingSupported) {
    try {
      this.isGroupingSupported = isGroupingSupported;
      // Groups are hidden exactly when grouping is not supported, so the stage always tracks this
      // flag.
      setHideGroupsStageEnabled(!isGroupingSupported);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  /**
   * Instructs the layout algorithm to perform the layout of the specified graph.
   * All coordinates provided by the <code>LayoutGraph</code> instance have to be treated as <code>double</code>
   * and are bound to a cartesian coordinate system, where the upper left corner is (0,0),
   * the x-axis increases to the right, and the y-axis increases to the bottom.
   * NOTE: <code>graph</code> can be safely cast to an instance of <code>Graph</code>.
   * @param graph The graph to apply this layout to.
   */
  @Override
  public void applyLayoutCore( @Nonnull LayoutGraph graph) {
    boolean check = AbstractRotatableNodePlacer.b();
    try {
      // A graph that is neither a tree nor an accepted multi-parent tree is rejected before any
      // stage touches it.
      if (!isTreeGraph(graph)) {
        throw new InvalidGraphStructureException("Graph is not a tree");
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    try {
      // When extra stages are needed, the node placer path lays out the graph instead of the core
      // layout and the collinear-bend cleanup below.
      if (requiresAdditionalStages(graph)) {
        applyNodePlacers(graph);
        if (!check) {
          return;
        }
      }
      applyCoreLayout(graph);
      // The core layout may leave bends on straight lines, and this stage removes them afterwards.
      new RemoveCollinearBendsStage().applyLayout(graph);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  private Comparator<Object> createNodeComparator(final LayoutGraph graph) {
    // Nodes are compared by type only when at least one node actually carries a type; otherwise
    // the configured comparator is returned unchanged, and it may be null.
    final IDataProvider dpType = graph.getDataProvider(LayoutKeys.NODE_TYPE_DPKEY);
    boolean check = AbstractRotatableNodePlacer.b();
    final Comparator<Object> comparator = getComparator();
    if (dpType != null) {
      boolean hasTypes = false;
      final INodeCursor nodeCursor = graph.getNodeCursor();
      try {
        while (nodeCursor.ok()) {
          if (dpType.get(nodeCursor.node()) != null) {
            hasTypes = true;
            break;
          }
          nodeCursor.next();
          if (check) {
            break;
          }
        }
        if (hasTypes) {
          return new v(graph, dpType, comparator);
        }
        return comparator;
      } catch (IllegalArgumentException e) {
        throw unwrapException(e);
      }
    } else {
      return comparator;
    }
  }

  /**
   * Determines whether a graph can be layout with the classic node placer or needs additional stages.
   */
  private boolean requiresAdditionalStages(LayoutGraph graph) {
    // Returns true when the simple core layout cannot honour the current settings and the tree
    // layout with node placers is used instead. Each non-default setting here, such as a modified
    // matrix, multi-parents, labeling, nested groups, a vertical alignment other than 0.5,
    // orthogonal buses with custom alignment or spacing, halos, or positive segment lengths,
    // forces that path.
    try {
      return modificationMatrix != AbstractRotatableNodePlacer.Matrix.DEFAULT
              || allowsMultiParent(graph) 
              || nodeLabelConsiderationEnabled 
              || integratedEdgeLabelingEnabled 
              || hasNestedGroups(graph) 
              || verticalAlignment != DEFAULT_VERTICAL_ALIGNMENT 
              || (edgeRoutingStyle == EdgeRoutingStyle.ORTHOGONAL.value() && 
                 (busAlignment != DEFAULT_BUS_ALIGNMENT 
                  || getMinimumBusSegmentDistance() > 0))
              ||  leafPlacement == (byte)LeafPlacement.LEAVES_STACKED_LEFT_AND_RIGHT.value() 
              ||  leafPlacement == (byte)LeafPlacement.LEAVES_STACKED_LEFT.value() 
              ||  leafPlacement == (byte)LeafPlacement.LEAVES_STACKED_RIGHT.value() 
              ||  leafPlacement == (byte)LeafPlacement.LEAVES_STACKED.value() 
              || (leafPlacement == (byte)LeafPlacement.SIBLINGS_ON_SAME_LAYER.value() && !isGlobalLayeringEnforced) 
              ||  leafPlacement == (byte)LeafPlacement.ALL_LEAVES_ON_SAME_LAYER.value()
              || minimumFirstSegmentLength > 0 
              || minimumLastSegmentLength > 0 
              || NodeHalo.hasHalos(graph);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  private boolean allowsMultiParent(LayoutGraph graph) {
    try {
      // Multi-parent handling is only considered when layers are not globally synchronized and
      // leaves are not all placed on one layer; otherwise this always returns false.
      if (isGlobalLayeringEnforced || leafPlacement == (byte)LeafPlacement.ALL_LEAVES_ON_SAME_LAYER.value()) {
        return false;
      }
      // The graph counts as multi-parent only when it fails the plain tree test and passes the
      // test that accepts shared parents, so an ordinary tree never takes the multi-parent path.
      return !TreeLayout.d(graph,isGroupingSupported(),false) 
              && TreeLayout.d(graph,isGroupingSupported(),true);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  private boolean hasNestedGroups(LayoutGraph graph) {
    try {
      // Nested groups need the placer path; a grouped graph with only one level of groups does
      // not.
      return isGroupingSupported() 
              && GroupingSupport.isGrouped(graph) 
              && !GroupingSupport.isFlat(graph);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  private void applyCoreLayout(LayoutGraph graph) {
    q tree = new q();
    tree.d(createNodeComparator(graph));
    tree.fb(getEdgeRoutingStyle().value());
    tree.vb(getMinimumLayerDistance());
    tree.ub(getMinimumNodeDistance());
    tree.gb(getPortStyle().value());
    tree.applyLayoutCore(graph);
  }

  /**
   * Temporarily registers per-node placers, out-edge comparators and port assignments on the
   * graph, runs a tree layout with them, and then disposes the maps and removes the data providers
   * again. Edges are reversed to point away from the root while placers are chosen, and reversed
   * back before the layout runs.
   */
  private void applyNodePlacers(LayoutGraph graph) {
    INodeMap placerMap = graph.createNodeMap();
    boolean initialization = AbstractRotatableNodePlacer.c();
    graph.addDataProvider(TreeLayout.NODE_PLACER_DPKEY, placerMap);

    INodeMap placerComparators = graph.createNodeMap();
    graph.addDataProvider(TreeLayout.OUT_EDGE_COMPARATOR_DPKEY, placerComparators);

    INodeMap placerPortMap = graph.createNodeMap();
    graph.addDataProvider(TreeLayout.PORT_ASSIGNMENT_DPKEY, placerPortMap);

    LayeredNodePlacer generalPlacer = new LayeredNodePlacer(modificationMatrix, modificationMatrix);
    double verticalDistance = minimumLayerDistance;
    try {
      // With orthogonal routing, the layer distance is raised so that both minimum segments fit.
      // For example, a layer distance of 20 with first and last segments of 20 each gives max(20,
      // 40) = 40.
      if (edgeRoutingStyle == EdgeRoutingStyle.ORTHOGONAL.value()) {
        // leave room for both the minimum first and the minimum last segment
        verticalDistance = Math.max(minimumLayerDistance,
                                    minimumFirstSegmentLength + minimumLastSegmentLength);
        if (!initialization) {
          verticalDistance = minimumLayerDistance;
        }
      }

      generalPlacer.setLayerSpacing(verticalDistance);
      generalPlacer.setSpacing(minimumNodeDistance);
      generalPlacer.setRoutingStyle(LayeredRoutingStyle.fromOrdinal(edgeRoutingStyle));
      generalPlacer.setBusAlignment(busAlignment);
      generalPlacer.setVerticalAlignment(verticalAlignment);
      generalPlacer.setPolylineLabeling(integratedEdgeLabelingEnabled || nodeLabelConsiderationEnabled);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }

    DefaultNodePlacer forkPlacer = new DefaultNodePlacer();
    forkPlacer.setChildPlacement(ChildPlacement.HORIZONTAL_DOWNWARD);
    forkPlacer.setRootAlignment(RootAlignment.MEDIAN);
    forkPlacer.setVerticalDistance(minimumLayerDistance);
    forkPlacer.setHorizontalDistance(minimumNodeDistance);
    forkPlacer.setRoutingStyle(RoutingStyle.fromOrdinal(computeRoutingStyle()));
    forkPlacer.setVerticalAlignment(verticalAlignment);
    forkPlacer.setMinimumChannelSegmentDistance( getMinimumBusSegmentDistance());
    forkPlacer.setMinimumFirstSegmentLength( getMinimumFirstSegmentLength());
    forkPlacer.setMinimumLastSegmentLength( getMinimumLastSegmentLength());

    // The constructor values are overwritten by the setters below; only the stacking direction,
    // bus alignment and fork routing differ from the right placer.
    DefaultNodePlacer leftPlacer = new DefaultNodePlacer(ChildPlacement.HORIZONTAL_DOWNWARD, RootAlignment.CENTER, RoutingStyle.FORK, 20, 80);
    leftPlacer.setChildPlacement(ChildPlacement.VERTICAL_TO_LEFT);
    leftPlacer.setRootAlignment(RootAlignment.LEADING_ON_BUS);
    leftPlacer.setRoutingStyle(RoutingStyle.FORK_AT_ROOT);
    leftPlacer.setVerticalDistance(minimumLayerDistance);
    // Stacked leaves sit beside each other vertically, so the layer distance is used as the
    // horizontal gap here as well.
    leftPlacer.setHorizontalDistance(minimumLayerDistance);
    leftPlacer.setVerticalAlignment(verticalAlignment);
    leftPlacer.setMinimumFirstSegmentLength( getMinimumFirstSegmentLength());
    leftPlacer.setMinimumLastSegmentLength( getMinimumLastSegmentLength());

    DefaultNodePlacer rightPlacer = new DefaultNodePlacer(ChildPlacement.HORIZONTAL_DOWNWARD, RootAlignment.CENTER, RoutingStyle.FORK, 20, 80);
    rightPlacer.setChildPlacement(ChildPlacement.VERTICAL_TO_RIGHT);
    rightPlacer.setRootAlignment(RootAlignment.LEADING_ON_BUS);
    rightPlacer.setRoutingStyle(RoutingStyle.FORK_AT_ROOT);
    rightPlacer.setVerticalDistance(minimumLayerDistance);
    rightPlacer.setHorizontalDistance(minimumLayerDistance);
    rightPlacer.setVerticalAlignment(verticalAlignment);
    rightPlacer.setMinimumFirstSegmentLength( getMinimumFirstSegmentLength());
    rightPlacer.setMinimumLastSegmentLength( getMinimumLastSegmentLength());

    LeftRightNodePlacer leftRightPlacer = new LeftRightNodePlacer();
    leftRightPlacer.setLastOnBottomPlacementEnabled(false);
    // Half the layer distance is used on each side of the central bus. For example, a layer
    // distance of 20 leaves 10 on each side.
    leftRightPlacer.setHorizontalDistance(minimumLayerDistance * 0.5);
    leftRightPlacer.setVerticalDistance(minimumLayerDistance);
    leftRightPlacer.d(getMinimumFirstSegmentLength());
    leftRightPlacer.e(getMinimumLastSegmentLength());

    // This placer is set up like the general placer but with dendrogram style, so that all leaves
    // end on one layer.
    LayeredNodePlacer dendrogramPlacer = new LayeredNodePlacer(modificationMatrix, modificationMatrix);
    try {
      dendrogramPlacer.setLayerSpacing(verticalDistance);
      dendrogramPlacer.setSpacing(minimumNodeDistance);
      dendrogramPlacer.setRoutingStyle(LayeredRoutingStyle.fromOrdinal(edgeRoutingStyle));
      dendrogramPlacer.setBusAlignment(busAlignment);
      dendrogramPlacer.setVerticalAlignment(verticalAlignment);
      dendrogramPlacer.setPolylineLabeling(integratedEdgeLabelingEnabled || nodeLabelConsiderationEnabled);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    dendrogramPlacer.setDendrogramStyleEnabled(true);


    // assign default port assignment
    IPortAssignment defaultPortAssignment = null;
    final PortStyle portStyle = getPortStyle();
    switch (portStyle) {
      case BORDER_CENTER:
        defaultPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_BOTTOM, PortOffsetAssignment.SPREAD_CENTER);
        break;
      case BORDER_DISTRIBUTED:
        defaultPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_BOTTOM, PortOffsetAssignment.SPREAD_FORWARD);
        break;
      case PORT_CONSTRAINTS_AWARE:
        defaultPortAssignment = new DefaultPortAssignment(PortAssignmentMode.PORT_CONSTRAINT, 0.5);
        break;
      default:
        break;
    }

    // default placer
    Object defaultPlacer = !isGlobalLayeringEnforced() 
                                                    ? (initialization ? forkPlacer : generalPlacer) 
                                                    : generalPlacer;

    // determine whether the graph is actually a multiparent tree
    final boolean isMultiParentTree = allowsMultiParent(graph);
    EdgeList edges;
    if (isMultiParentTree) {
      // For a multi-parent tree, these edges are reversed now and reversed back after the placers
      // are chosen, so the tree layout sees the original directions.
      edges = TreeLayout.n(graph, true);
      // reverse the tree edges
      for (final IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
        if (!initialization) {
          break;
        }
      }
    } else {
      // A root selected through the data provider takes precedence over the computed root.
      // directTree returns the edges it reversed, and the loop below reverses those same edges
      // back.
      final Node rootNode = z.b(graph, SELECTED_ROOT_DPKEY);
      edges = Trees.directTree(graph, rootNode != null ? rootNode : Trees.getRoot(graph));
    }

    HashMap dominantMap = new HashMap();
    byte leafStacking = (byte)getLeafPlacement().value();
    // set the placer and the comparator for each node according to the leaf placement
    for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (!initialization) {
        break;
      }
      final Node node = nc.node();
      if (leafStacking == (byte)LeafPlacement.SIBLINGS_ON_SAME_LAYER.value()) {
        placerMap.set(node, defaultPlacer);
        placerComparators.set(node, comparator);
      } else {
        if (leafStacking == (byte)LeafPlacement.LEAVES_STACKED_LEFT.value() ||
            leafStacking == (byte)LeafPlacement.LEAVES_STACKED_RIGHT.value() ||
            leafStacking == (byte)LeafPlacement.LEAVES_STACKED_LEFT_AND_RIGHT.value() ||
            leafStacking == (byte)LeafPlacement.LEAVES_STACKED.value()) {

          // A stacking placer is used only for a node with at least two children that are all
          // leaves. countLeafChildren returns -1 when any child is not a plain leaf, which falls
          // through to the default placer.
          if (countLeafChildren(node) > 1) {
            if (leafStacking == (byte)LeafPlacement.LEAVES_STACKED_LEFT.value()) {
              placerMap.set(node, leftPlacer);
            } else if (leafStacking == (byte)LeafPlacement.LEAVES_STACKED_RIGHT.value()) {
              placerMap.set(node, rightPlacer);
            } else if (leafStacking == (byte)LeafPlacement.LEAVES_STACKED_LEFT_AND_RIGHT.value()) {
              // Splitting leaves to both sides needs at least three leaves; with two leaves,
              // stacking to the right is used.
              if (countLeafChildren(node) > 2) {
                placerMap.set(node, leftRightPlacer);
              } else {
                placerMap.set(node, rightPlacer);
              }
            } else if (leafStacking == (byte)LeafPlacement.LEAVES_STACKED.value()) {
              // Both sides are used only when this subtree is dominant among its siblings. The
              // cache map is shared across all nodes of this call.
              if (countLeafChildren(node) > 2 && hasDominantSubtree(node, dominantMap)) {
                placerMap.set(node, leftRightPlacer);
              } else {
                placerMap.set(node, rightPlacer);
              }
            }
            // A null comparator keeps the existing order of the stacked leaf children.
            placerComparators.set(node, null);
          } else {
            placerMap.set(node, defaultPlacer);
            placerComparators.set(node, comparator);
          }
        } else {
          if (leafStacking == (byte)LeafPlacement.ALL_LEAVES_ON_SAME_LAYER.value()) {
            placerMap.set(node, dendrogramPlacer);
            placerComparators.set(node, comparator);
          } else {
            placerMap.set(node, defaultPlacer);
            placerComparators.set(node, comparator);
          }
        }
      }
      placerPortMap.set(node, defaultPortAssignment);
    }
    // assign side ports for the children of the stacking placers
    if (PortStyle.BORDER_DISTRIBUTED == portStyle || PortStyle.BORDER_CENTER == portStyle) {
      final PortOffsetAssignment childOfRightPlacerPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_LEFT, PortOffsetAssignment.SPREAD_CENTER);
      final PortOffsetAssignment childOfLeftPlacerPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_RIGHT, PortOffsetAssignment.SPREAD_CENTER);
      final PortOffsetAssignment childOfLeftRightPlacerPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_DISTRIBUTED, PortOffsetAssignment.SPREAD_CENTER);
      final PortOffsetAssignment rightPlacerPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_BOTTOM, PortOffsetAssignment.SPREAD_REVERSED);
      final PortOffsetAssignment leftRightPlacerPortAssignment = new PortOffsetAssignment(PortOffsetAssignment.SIDE_BOTTOM, PortOffsetAssignment.SPREAD_DISTRIBUTED);
      final boolean useDistributedSpread = PortStyle.BORDER_DISTRIBUTED == portStyle;
      for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        // In a directed tree each non-root node has exactly one parent edge, so the first in-edge
        // identifies that parent.
        if (node.inDegree() > 0) {
          final Edge e = node.firstInEdge();

          final Node sourceNode = e.source();
          final boolean hasLabels = hasEdgeLabels(e, graph);
          final Object sourcePlacer = placerMap.get(sourceNode);
          if (sourcePlacer == rightPlacer) {
            // if edge has labels use default port assignment
            if (!hasLabels) {
              placerPortMap.set(node, childOfRightPlacerPortAssignment);
            }
            if (useDistributedSpread) {
              placerPortMap.set(sourceNode, rightPlacerPortAssignment);
            }
          } else if (sourcePlacer == leftPlacer) {
            // if edge has labels use default port assignment
            if (!hasLabels) {
              placerPortMap.set(node, childOfLeftPlacerPortAssignment);
            }
          } else if (sourcePlacer == leftRightPlacer) {
            // if edge has labels use default port assignment
            if (!hasLabels) {
              placerPortMap.set(node, childOfLeftRightPlacerPortAssignment);
            }
            if (useDistributedSpread) {
              placerPortMap.set(sourceNode, leftRightPlacerPortAssignment);
            }
          }
        }
        if (!initialization) {
          break;
        }
      }
    }
    // revert back edges
    for (final IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
      if (!initialization) {
        break;
      }
    }
    MultiParentDescriptor descriptor = null;
    boolean isDescriptorAdded = false;
    // A descriptor supplied by the caller is left in place; only one created here is removed again
    // after the layout.
    if (isMultiParentTree && graph.getDataProvider(TreeLayout.MULTI_PARENT_DESCRIPTOR_DPKEY) == null) {
      descriptor = new MultiParentDescriptor();
      final byte routingStyle = computeRoutingStyle() == EdgeRoutingStyle.ORTHOGONAL.value()
              ? (byte)MultiParentRoutingStyle.ORTHOGONAL.value() : (byte)MultiParentRoutingStyle.POLYLINE.value();
      descriptor.setEdgeStyle(MultiParentRoutingStyle.fromOrdinal(routingStyle));
      descriptor.setVerticalAlignment(verticalAlignment);
      descriptor.setMinimumNodeDistance(minimumNodeDistance);
      // Busses between multiple parents use half the layer distance. For example, a layer distance
      // of 20 gives a bus distance of 10.
      descriptor.setMinimumBusDistance(minimumLayerDistance / 2);
      graph.addDataProvider(TreeLayout.MULTI_PARENT_DESCRIPTOR_DPKEY, new DescriptorDataProvider(descriptor));
      isDescriptorAdded = true;
    }
    final TreeLayout layout = new TreeLayout();
    try {
      layout.setMultiParentAllowed(isMultiParentTree);
      layout.setIntegratedEdgeLabelingEnabled(integratedEdgeLabelingEnabled);
      layout.setNodeLabelConsiderationEnabled(nodeLabelConsiderationEnabled);
      layout.setGroupingSupportEnabled(isGroupingSupported());
      layout.setHideGroupsStage(getHideGroupsStage());
      // Orientation is handled by this layout's own stage, so the inner layout must not apply it a
      // second time.
      layout.setOrientationLayoutEnabled(false);
      layout.applyLayoutCore(graph);
      if(isDescriptorAdded) 
        graph.removeDataProvider(TreeLayout.MULTI_PARENT_DESCRIPTOR_DPKEY);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    graph.disposeNodeMap(placerMap);
    graph.disposeNodeMap(placerComparators);
    graph.disposeNodeMap(placerPortMap);
    graph.removeDataProvider(TreeLayout.NODE_PLACER_DPKEY);
    graph.removeDataProvider(TreeLayout.OUT_EDGE_COMPARATOR_DPKEY);
    graph.removeDataProvider(TreeLayout.PORT_ASSIGNMENT_DPKEY);
  }

  private boolean hasEdgeLabels(Edge e, Graph graph) {
    final IDataProvider dpELL = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    try {
      // Labels only change the port choice when integrated labeling is on; without that, or
      // without a label provider, edges are treated as unlabeled.
      if (!isIntegratedEdgeLabelingEnabled() || dpELL == null) {
        return false;
      }
      final LabelLayoutData[] labels = (LabelLayoutData[]) dpELL.get(e);
      return labels != null && labels.length > 0;
    } catch (IllegalArgumentException e1) {
      throw unwrapException(e1);
    }
  }

  /**
   * A root is always dominant, and a node with several parents never is. Otherwise the largest
   * leaf-child count among the siblings, taken from the cache or computed, is compared with this
   * node's out-degree: the node is dominant when it has more than half of that maximum. For
   * example, with a maximum of 5 leaves, 3 children are enough, since 3 > 5/2 = 2 by integer
   * division.
   */
  private boolean hasDominantSubtree(Node node, Map<Object, Object> map) {
    boolean initialization = AbstractRotatableNodePlacer.b();
    try {
      if (node.inDegree() > 1) {
        return false;
      }
      if (node.inDegree() == 0) {
        return true;
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    final Node parentNode = node.firstInEdge().source();
    int maxLeafChildren = 0;
    boolean cached = false;
    if (map.containsKey(parentNode)) {
      maxLeafChildren = ((Number)map.get(parentNode)).intValue();
      cached = !initialization;
    }
    if (!cached) {
      for (final INodeCursor nc = parentNode.getSuccessorCursor(); nc.ok(); nc.next()) {
        final Node childNode = nc.node();
        final int childCount = countLeafChildren(childNode); // check all children
        if (initialization) {
          return childCount > maxLeafChildren;
        }
        if (childCount > maxLeafChildren) {
          maxLeafChildren = childNode.outDegree();
        }
      }
      // The cached value is stored under this node while lookups use the parent node, so later
      // siblings normally compute the value again.
      map.put(node, maxLeafChildren);
    }
    try {
      return node.outDegree() > maxLeafChildren / 2;
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  /**
   * Returns the number of children when every child is a leaf with a single parent, and -1 as soon
   * as any child has children or several parents. A node without children yields 0.
   */
  private int countLeafChildren(Node node) {
    int count = 0;
    boolean initialization = AbstractRotatableNodePlacer.b();
    for (final INodeCursor sc = node.getSuccessorCursor(); sc.ok(); sc.next()) {
      count++;
      final Node c = sc.node();
      try {
        final int outDegree = c.outDegree();
        if (initialization) {
          return outDegree;
        }
        if (outDegree > 0 || c.inDegree() > 1) {
          return -1;
        }
      } catch (IllegalArgumentException e) {
        throw unwrapException(e);
      }
    }
    return count;
  }

  //---------------------- TREE PARAMETERS ----------------------

  /**
   * Returns a comparator for the sorting the successor nodes for a layer.
   * @return the comparator which defines an order for the successor nodes 
   */
  @Nullable
  public Comparator<Object> getComparator() {
    return this.comparator;
  }

  /**
   * Specifies a comparator for the sorting the successor nodes for a layer.
   * @param comparator comparator is used for the global sorting of the children
   */
  public void setComparator(@Nullable Comparator<Object> comparator) {
    this.comparator = comparator;
  }

  /**
   * Returns the port style the algorithm will perform with.
   * @return the port style the algorithm will perform with
   */
  @Nonnull
  public PortStyle getPortStyle() {
    return PortStyle.fromOrdinal(portStyle);
  }

  /**
   * Determines which port constraints the algorithm will consider during the layout process.
   * @param portStyle the new port style
   */
  public void setPortStyle(@Nonnull PortStyle portStyle) {
    this.portStyle = portStyle.value();
  }

  /**
   * Returns the property that determines whether edges
   * are routed using rectangular angles
   *@return an <code>EdgeRoutingStyle</code>
   */
  @Nonnull
  public EdgeRoutingStyle getEdgeRoutingStyle() {
    return EdgeRoutingStyle.fromOrdinal(edgeRoutingStyle);
  }

  /**
   * Sets the property that determines whether edges
   * are routed using rectangular angles
   * @param edgeRoutingStyle the new edge routing style
   */
  public void setEdgeRoutingStyle(@Nonnull EdgeRoutingStyle edgeRoutingStyle) {
    try {
      // Only plain and orthogonal routing are accepted; any other style is rejected.
      if (edgeRoutingStyle.value() == EdgeRoutingStyle.PLAIN.value() ||
          edgeRoutingStyle.value() == EdgeRoutingStyle.ORTHOGONAL.value()) {
        this.edgeRoutingStyle = edgeRoutingStyle.value();
      } else {
        throw new IllegalArgumentException("Invalid layout style: " + edgeRoutingStyle.value());
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  /**
   * Returns the minimum horizontal distance between nodes on
   * the same hierarchy layer.
   * @return the minimum distance to be preserved between any two adjacent nodes in the same
   *         hierarchy layer.
   */
  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  /**
   * Sets the minimum horizontal distance between nodes on the same layer.
   * @param minimumNodeDistance the new minimum distance to be assured between nodes on the same
   * layer (&gt;= 0)
   * @throws java.lang.IllegalArgumentException iff the given minimum node distance is
   * less than zero.
   */
  public void setMinimumNodeDistance(double minimumNodeDistance) {
    try {
      if (minimumNodeDistance < 0) {
        throw new IllegalArgumentException("Negative minimum distance between nodes: " + minimumNodeDistance);
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.minimumNodeDistance = minimumNodeDistance;
  }

  /**
   * Returns the minimum vertical distance between tree layers.
   * @return the minimum vertical distance between tree layers
   */
  public double getMinimumLayerDistance() {
    return minimumLayerDistance;
  }

  /**
   * Sets the minimum vertical distance between tree layers.
   * @param minimumLayerDistance the new minimum layer distance (&gt;= 0)
   * @throws java.lang.IllegalArgumentException iff the given minimum layer distance is
   * less than zero.
   */
  public void setMinimumLayerDistance(double minimumLayerDistance) {
    try {
      if (minimumLayerDistance < 0) {
        throw new IllegalArgumentException("Negative minimum layer distance: " + minimumLayerDistance);
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.minimumLayerDistance = minimumLayerDistance;
  }

  /**
   * Returns the property that determines whether the labels of
   * the nodes are taken into consideration during the layout process.
   * @return <code>true</code> if labels are considered, <code>false</code> otherwise.
   */
  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  /**
   * Sets the property that determines whether the labels of
   * the nodes are taken into consideration during the layout process.
   * @param nodeLabelConsiderationEnabled <code>true</code> if labels are to be considered,
   *                                      <code>false</code> otherwise
   */
  public void setNodeLabelConsiderationEnabled(boolean nodeLabelConsiderationEnabled) {
    this.nodeLabelConsiderationEnabled = nodeLabelConsiderationEnabled;
    updateLabeling();
  }

  /**
   * Returns the property which determines whether parts of the edges may coincide with labels.
   * @return <code>true</code> if edge paths may be routed in the same area as edge labels,
   *         <code>false</code> otherwise.
   */
  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabelingEnabled;
  }

  /**
   * Sets the property which determines whether parts of the edges may coincide with labels.
   * @param integratedEdgeLabelingEnabled <code>true</code> if edge paths may be routed in the same area as edge labels,
   *                                      <code>false</code> otherwise.
   */
  public void setIntegratedEdgeLabelingEnabled(boolean integratedEdgeLabelingEnabled) {
    this.integratedEdgeLabelingEnabled = integratedEdgeLabelingEnabled;
    updateLabeling();
  }

  /**
   * Installs a label translator only when edge or node labels are considered, and turns labeling
   * off otherwise, so the two flags decide together whether labeling runs.
   */
  private void updateLabeling() {
    final boolean initialization = AbstractRotatableNodePlacer.c();
    try {
      if (integratedEdgeLabelingEnabled || nodeLabelConsiderationEnabled) {
        LabelLayoutTranslator labelLayoutTranslator = new LabelLayoutTranslator();
        setLabeling(labelLayoutTranslator);
        labelLayoutTranslator.setEdgeLabelTranslationEnabled(integratedEdgeLabelingEnabled);
        labelLayoutTranslator.setWritingBackEdgeLabelsEnabled(integratedEdgeLabelingEnabled);
        labelLayoutTranslator.setNodeLabelTranslationEnabled(nodeLabelConsiderationEnabled);
        setLabelingEnabled(true);
        if (initialization) {
          return;
        }
      }
      setLabelingEnabled(false);
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
  }

  /**
   * Returns the vertical bus alignment if orthogonal edges are routed.
   * The bus alignment determines where a bus will be placed between the layers.
   * This position depends on the alignment of the nodes in the two corresponding layers.
   * This value does not affect the vertical alignment of a whole layer or child placement.
   * @return if orthogonal edges are routed
   * <ul>
   * <li>0 places the bus upwards</li>
   * <li>0.5 (default) places the bus in the middle between the parent and the child</li>
   * <li>1 places the bus downwards</li>
   * </ul>
   */
  public double getBusAlignment() {
    return busAlignment;
  }

  /**
   * Sets the vertical bus alignment if orthogonal edges are routed.
   * The bus alignment determines where a bus will be placed between the layers.
   * This position depends on the alignment of the nodes in the two corresponding layers.
   * This value does not affect the vertical alignment of a whole layer or child placement.
   * @param busAlignment if orthogonal edges are routed
   * <ul>
   * <li>0 places the bus upwards</li>
   * <li>0.5 (default) places the bus in the middle between the parent and the child,</li>
   * <li>1 places the bus downwards.</li>
   * </ul>
   */
  public void setBusAlignment(double busAlignment) {
    try {
      if (busAlignment < 0 || busAlignment > 1) {
        throw new IllegalArgumentException("Vertical bus alignment value should lie within [0,1]: " +
                                           busAlignment);
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.busAlignment = busAlignment;
  }

  /**
   * Returns the minimum length of the first segment of an edge.
   * @return the minimum length of the very first segment which is directly connected to the node
   */
  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  /**
   * Sets the minimum length of the first segment of an edge.
   * @param minimumFirstSegmentLength the new length of the initial segment to be set. Must be nonnegative.
   */
  public void setMinimumFirstSegmentLength(double minimumFirstSegmentLength) {
    try {
      if (minimumFirstSegmentLength < 0) {
        throw new IllegalArgumentException("Minimum first segment length must not be negative");
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.minimumFirstSegmentLength = minimumFirstSegmentLength;
  }

  /**
   * Returns the minimum length of the last segment of an edge.
   * @return the minimum length of the very last segment
   */
  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  /**
   * Sets the minimum length of the last segment of an edge.
   * @param minimumLastSegmentLength the new length of the terminal segment to be set. Must be nonnegative.
   */
  public void setMinimumLastSegmentLength(double minimumLastSegmentLength) {
    try {
      if (minimumLastSegmentLength < 0) {
        throw new IllegalArgumentException("Minimum last segment length must not be negative");
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.minimumLastSegmentLength = minimumLastSegmentLength;
  }

  /**
   * Returns the local vertical alignment in layered child placement.
   * @return the local vertical alignment in layered child placement:
   * <ul>
   * <li>0 places the first leaf node on top</li>
   * <li>0.5 (default) places the first leaf node in the middle</li>
   * <li>1 places the first leaf node at the bottom</li>
   * </ul>
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Sets the local vertical alignment in layered child placement.
   * @param verticalAlignment the local vertical alignment in layered child placement
   * <ul>
   * <li>0 places the first leaf node on top</li>
   * <li>0.5 (default) places the first leaf node in the middle</li>
   * <li>1 places the first leaf node at the bottom</li>
   * </ul>
   */
  public void setVerticalAlignment(double verticalAlignment) {
    try {
      if (verticalAlignment < 0 || verticalAlignment > 1) {
        throw new IllegalArgumentException("Vertical alignment value should lie within [0,1]: " +
                                           verticalAlignment);
      }
    } catch (IllegalArgumentException e) {
      throw unwrapException(e);
    }
    this.verticalAlignment = verticalAlignment;
  }

  /**
   * @return the current modification matrix describing the distortions and rotations applied to the layout.
   */
  @Nonnull
  public AbstractRotatableNodePlacer.Matrix getModificationMatrix() {
    return modificationMatrix;
  }

  /**
   * Sets the matrix field for maintaining the rotations and scaling applied to the layout.
   *
   * @param modificationMatrix the modification matrix
   * @see AbstractRotatableNodePlacer#getModificationMatrix()
   */
  public void setModificationMatrix(@Nonnull AbstractRotatableNodePlacer.Matrix modificationMatrix) {
    this.modificationMatrix = modificationMatrix;
  }

  //--------------SETTINGS FOR THE PREDEFINED LAYOUT STAGES---------------------------

  /**
   * Enables or disables the component layout stage.
   *
   * @param enabled true if the component layout stage should be applied, false otherwise
   */
  @Override
  public void setComponentLayoutEnabled(boolean enabled) {
     super.setComponentLayoutEnabled(enabled);
   }

   /**
    * Enables or disables the parallel edge routing stage.
    *
    * @param enabled true if the parallel edge routing stage should be applied, false otherwise
    */
  @Override
  public void setParallelEdgeRouterEnabled(boolean enabled) {
    super.setParallelEdgeRouterEnabled(enabled);
  }

  /**
   * Enables or disables the self-loop routing stage.
   *
   * @param enabled true if the self-loop routing stage should be applied, false otherwise
   */
  @Override
  public void setSelfLoopRouterEnabled(boolean enabled) {
    super.setSelfLoopRouterEnabled(enabled);
  }

  /**
   * Returns the given exception unchanged.
   *
   * @return the given exception
   */
  private static IllegalArgumentException unwrapException(IllegalArgumentException e) {
    // Exceptions are passed through unchanged, so every catch block rethrows the original
    // exception.
    return e;
  }

  /**
   * Returns the same descriptor for every node, so all multi-parent structures share one setting.
   */
  private static class DescriptorDataProvider extends DataProviderAdapter {
    private final MultiParentDescriptor descriptor;

    public DescriptorDataProvider(MultiParentDescriptor descriptor) {
      this.descriptor = descriptor;
    }

    @Override
    public Object get(Object dataHolder) {
      return this.descriptor;
    }
  }




  /**
   * Convenience implementation of <code>IPortAssignment</code>
   * that places the ports of a node on a given side with a given spread.
   */
  private static class PortOffsetAssignment implements IPortAssignment {
    /**
     * The side values choose where a child's incoming port lies; the spread values choose how the
     * parent's outgoing ports are spaced along its bottom.
     */
    final static byte SIDE_BOTTOM = 0;
    final static byte SIDE_RIGHT = 1;
    final static byte SIDE_LEFT = 2;
    final static byte SIDE_DISTRIBUTED = 3;

    final static byte SPREAD_CENTER = 0;
    final static byte SPREAD_FORWARD = 1;
    final static byte SPREAD_REVERSED = 2;
    final static byte SPREAD_DISTRIBUTED = 3;

    private final byte side;  
    private final byte spread;    
    
    /**
     * Creates a port offset assignment for the given side and spread.
     */
    PortOffsetAssignment(byte side, byte spread) {
      this.side = side;
      this.spread = spread;
    }

    /**
     * Called to set the source ports and the target ports of the
     * edges of the given node.
     */
    @Override
    public void assignPorts(final LayoutGraph graph, final Node node) {
      // The placer's modification matrix is applied to the node box, so width and height are read
      // in the rotated frame.
      final INodePlacer layerPlacer = (INodePlacer)graph.getDataProvider(TreeLayout.NODE_PLACER_DPKEY).get(node);
      AbstractRotatableNodePlacer.Matrix matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
      if (layerPlacer instanceof AbstractRotatableNodePlacer) {
        final AbstractRotatableNodePlacer anlp = (AbstractRotatableNodePlacer)layerPlacer;
        matrix = anlp.getModificationMatrix();
      }
      final m nodePosition = new m(matrix.b(), graph.getNodeLayout(node));
      
      // assign target ports
      if (node.inDegree() > 0) {
        assignTargetPoints(node, graph, nodePosition);
      }

      // assign source ports if the node is a parent
      if (node.outDegree() > 0) {
        assignSourcePoints(node, graph, nodePosition);
      }
    }

    protected void assignTargetPoints(Node node, LayoutGraph graph, m nodePortBox) {
      // assign only one PortCandidate
      final Edge e = node.firstInEdge();
      boolean check = AbstractRotatableNodePlacer.c();
      byte inPortSide = side;
      // With distributed sides, the children alternate: the first child of the parent enters from
      // the right, the second from the left, and so on, in out-edge order.
      if (SIDE_DISTRIBUTED == inPortSide) {
        // alternate the side along the out edges of the parent
        final IEdgeCursor outEdgesOfParent = e.source().getOutEdgeCursor((Edge) null);
        boolean leftChild = true;
        for (; outEdgesOfParent.ok(); outEdgesOfParent.next()) {
          final Edge outEdge = outEdgesOfParent.edge();
          if (!check) {
            leftChild = false;
            break;
          }
          if (outEdge.target() == node) {
            break;
          }
          leftChild = !leftChild;
        }
        inPortSide = leftChild ? SIDE_RIGHT : SIDE_LEFT;
      }
      switch (inPortSide) {
        case SIDE_RIGHT:
          graph.setTargetPointRel(e, new YPoint(nodePortBox.b() * 0.5, 0));
          if (check) {
            return;
          }
        case SIDE_LEFT:
          graph.setTargetPointRel(e, new YPoint(-nodePortBox.b() * 0.5, 0));
          if (check) {
            return;
          }
        default:
          //SIDE_BOTTOM:
          graph.setTargetPointRel(e, new YPoint(0, -nodePortBox.d() * 0.5));
      }
    }

    protected void assignSourcePoints(Node node, LayoutGraph graph, m nodePortBox) {
      boolean check = AbstractRotatableNodePlacer.b();

      // With center spread, all out-edges share one port at the bottom center of the node.
      if (SPREAD_CENTER == spread) {
        // all edges leave at the bottom center
        final YPoint p = new YPoint(0, nodePortBox.d() * 0.5);

        for (final IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          graph.setSourcePointRel(ec.edge(), p);
          if (check) {
            return;
          }
        }
        if (!check) {
          return;
        }

      }

      int i = 1;
      int deg = 0;
      double x = 0;
      double distance = 0;

      // Ports alternate from the outer left and outer right towards the center. For example, a
      // width of 40 with 3 edges gives a spacing of 10, so edges get x = -10, +10 and 0 in that
      // order.
      if (SPREAD_DISTRIBUTED == spread) {
        // alternate from the outer left and outer right towards the center
        deg = node.outDegree();
        final double w = nodePortBox.b();
        double leftX = -w * 0.5;
        double rightX = w * 0.5;

        distance = w / (deg + 1);
        final double y = nodePortBox.d() * 0.5;

        i = 0;
        for (final IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          if (i % 2 == 0) {
            final int leftIndex = i / 2 + 1;
            graph.setSourcePointRel(ec.edge(), new YPoint(leftX + leftIndex * distance, y));
          }
          if (i % 2 != 0 || check) {
            final int rightIndex = (i + 1) / 2;
            graph.setSourcePointRel(ec.edge(), new YPoint(rightX - rightIndex * distance, y));
          }
          i++;
          if (check) {
            break;
          }
        }
        if (!check) {
          return;
        }
      }
      deg = node.outDegree();

      x = -nodePortBox.b() * 0.5;

      // Ports are spread evenly at width / (deg + 1) from the left. For example, a width of 40
      // with 3 edges gives x = -10, 0 and 10; reversed spread mirrors this from the right.
      distance = nodePortBox.b() / (deg + 1);

      if (SPREAD_REVERSED == spread) {
        x = -x;
        distance = -distance;
      }
      double y = nodePortBox.d() * 0.5;

      i = 1;
      final IEdgeCursor ec = node.getOutEdgeCursor((Edge) null);
      while (ec.ok()) {
        graph.setSourcePointRel(ec.edge(), new YPoint(x + i * distance, y));
        i++;
        ec.next();
        if (check) {
          break;
        }
      }
    }
  }
}

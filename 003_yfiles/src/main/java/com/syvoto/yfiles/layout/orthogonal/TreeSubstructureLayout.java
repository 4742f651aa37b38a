/*
 * Pulls tree-shaped substructures out of a graph so that the rest of an orthogonal layout sees
 * each tree only as its root plus a 1x1 dummy node, and lays every tree out separately with
 * TreeLayout. Detection in d collects one TreeData per tree, joins each root to its dummy node by
 * a dummy edge and leaves only roots and dummies visible. applyTreeLayouts then stores an
 * OrientedLayout snapshot per tree: one in the fixed orientation from j(), or one for each of the
 * four orientations when j() equals AUTO_DETECT. The shape step b(graph, qShape, planInfo) turns
 * or reads each dummy edge's stub, applies the matching snapshot in auto-detect mode and sizes a
 * halo for the dummy node. b(graph, qShape) then moves every tree onto the far end of its dummy
 * edge, and b(graph) removes the dummies and restores edge directions and the data providers kept
 * in fields, which must stay set between these steps.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Substructure;
import com.syvoto.yfiles.algorithms.Substructures;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultEdgeLayout;
import com.syvoto.yfiles.layout.DefaultGraphLayout;
import com.syvoto.yfiles.layout.DefaultNodeLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelLayoutTranslator;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.tree.AbstractRotatableNodePlacer;
import com.syvoto.yfiles.layout.tree.AspectRatioNodePlacer;
import com.syvoto.yfiles.layout.tree.CompactNodePlacer;
import com.syvoto.yfiles.layout.tree.DefaultNodePlacer;
import com.syvoto.yfiles.layout.tree.FillStyle;
import com.syvoto.yfiles.layout.tree.RootAlignment;
import com.syvoto.yfiles.layout.tree.SimpleNodePlacer;
import com.syvoto.yfiles.layout.tree.TreeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TreeSubstructureLayout extends nd {
  /**
   * Graph-level key under which each tree layout run publishes the OrientationLayout from
   * createOrientationLayout as a constant provider; it is added just before a TreeLayout run and
   * removed right after it.
   */
  private static final GraphDpKey<OrientationLayout> PREFERRED_ORIENTATION_DPKEY = new GraphDpKey<>(OrientationLayout.class,
                                                                                                     TreeSubstructureLayout.class,
                                                                                                     "GenericTreeTool",
                                                                                                     "PreferredPlacementOrientationDpKey");

  /**
   * When true, TreeLayout considers node labels and nodeLabelProvider is fetched, which turns on
   * snapshotting, restoring and moving of node labels throughout this class.
   */
  private final boolean nodeLabelAware;
  /**
   * When true, TreeLayout places edge labels itself and edgeLabelProvider is fetched, so edge
   * label rectangles travel with each stored layout.
   */
  private final boolean integratedEdgeLabeling;
  /**
   * Used as both horizontal and vertical distance of the default and compact placers, and as the
   * vertical distance of the aspect ratio placer.
   */
  private final int spacing2;
  /**
   * Selects which of the four mapping tables resolveOrientation applies; any value other than
   * TOP_TO_BOTTOM, BOTTOM_TO_TOP or LEFT_TO_RIGHT falls into the last table.
   */
  private byte orientation2;
  /**
   * XORed in createOrientationLayout with the tree layout's own mirroring, so two mirrorings
   * cancel out.
   */
  private final boolean mirrored;
  // Selects which of two opposite orientations resolveOrientation returns.
  private final boolean reversed;
  /**
   * Optional wrapper used only when the whole graph is one tree; when set, the TreeLayout becomes
   * its core layout and the wrapper is run instead.
   */
  private final OrientationLayout coreLayout;

  private final vc listener;  // listener that receives the created dummy nodes
  private IDataProvider savedHaloProvider;  // saved halo data provider
  /**
   * Halos of the dummy nodes, filled by computeSubtreeHalo; HaloProvider falls back to it, and
   * b(graph) disposes it.
   */
  private INodeMap haloMap;
  /**
   * NODE_PLACER provider that was on the graph before configureAspectRatioPlacer replaced it; when
   * null, restoreProviders removes the key instead.
   */
  private IDataProvider savedPlacerProvider;
  /**
   * Set only by configureAspectRatioPlacer, so restoreProviders touches the node placer key only
   * after that placer replaced it; cleared once restored.
   */
  private boolean placersReplaced;
  /**
   * SELECTED_ROOT provider saved by applyTreeLayout; restoreProviders reinstalls it or, when null,
   * removes the key.
   */
  private IDataProvider savedRootProvider;
  /**
   * Fetched at detection only when nodeLabelAware is set; while null, every node label step in
   * this class is skipped.
   */
  private IDataProvider nodeLabelProvider;
  /**
   * Fetched at detection only when integratedEdgeLabeling is set; while null, every edge label
   * step is skipped.
   */
  private IDataProvider edgeLabelProvider;
  /**
   * Former provider under wb.kxb: ReferenceEdgeProvider delegates to it for edges not created
   * here, and b(graph) puts it back or removes the key when it was null.
   */
  private IDataProvider savedEdgeProvider;
  /**
   * Dummy edges made during detection; ReferenceEdgeProvider answers true for exactly these.
   */
  private Set<Object> createdEdges;


  /**
   * Only stores the settings; no graph work happens until d or e is called.
   */
  public TreeSubstructureLayout(final boolean nodeLabelAware,
                                final boolean integratedEdgeLabeling,
                                final int spacing2,
                                final byte orientation2,
                                final boolean mirrored,
                                final OrientationLayout coreLayout,
                                final vc listener,
                                final boolean reversed) {
    this.nodeLabelAware = nodeLabelAware;
    this.integratedEdgeLabeling = integratedEdgeLabeling;
    this.spacing2 = spacing2;
    this.orientation2 = orientation2;
    this.mirrored = mirrored;
    this.coreLayout = coreLayout;
    this.listener = listener;
    this.reversed = reversed;
  }

  /**
   * Rebuilds the visibility left by detection: everything is unhidden through the LayoutGraphHider
   * from e(), then every tree node other than its root is hidden again. Returns at once when m()
   * holds no entries.
   */
  @Override
  public void c(LayoutGraph graph) {
    final List trees = m();
    if (trees == null || trees.isEmpty()) {
      return;
    }
    // unhide everything
    e().unhideAll();
    // hide all tree nodes except the roots of the trees
    for (final Object o : trees) {
      final TreeData treeData = (TreeData) o;
      for (final INodeCursor nc = treeData.nodes.nodes(); nc.ok(); nc.next()) {
        final Node current = nc.node();
        // The root stays visible because the dummy edge hangs on it and it stays part of the graph
        // the remaining steps see.
        if (current != treeData.rootNode) {
          e().hide(current);
        }
      }
    }
  }

  /**
   * Detects and prepares the trees once; a second call throws because d() is then already true.
   * Returns true only when the whole graph was laid out as a single tree; every other path,
   * including a successful detection, returns false.
   */
  @Override
  public boolean d(LayoutGraph graph) {
// only apply this layout once
    if (d()) {
      throw new IllegalStateException("Must not run tree detection multiple times.");
    }

// remember that tree detection has been run
    c(true);

//if the graph is really small, do not pick out any trees
    if (graph.nodeCount() < h()) {
      // Graphs with fewer nodes than h() are left alone and no trees are stored.
      return false;
    }

    ArrayList trees = null;
// get some data providers for the graph
    final IDataProvider directedEdges = graph.getDataProvider(OrthogonalLayout.EDGE_DIRECTEDNESS_DPKEY);
    final IDataProvider nodeTypes = graph.getDataProvider(LayoutKeys.NODE_TYPE_DPKEY);
    // When b(...) holds for the whole node set, no trees are gathered, e(false) is recorded, and
    // trees stays null so the method returns false below.
    if (b(graph.getNodeCursor(), directedEdges, nodeTypes)) {
      e(false);
    } else {
      trees = new ArrayList();
      // Substructures.getTrees finds the candidate trees, honoring node types and edge
      // directedness, with h() passed as the size argument.
      final List subtreeStructures = Substructures.getTrees(graph, h(), nodeTypes, directedEdges);
      // The result of b(graph, subtreeStructures) is recorded through e(...) before the loop; f()
      // is read only after it.
      e(b(graph, subtreeStructures));
      for (final Object subtreeStructure3 : subtreeStructures) {
        final Substructure subtreeStructure = (Substructure) subtreeStructure3;
        // A candidate for which b(...) holds on its own node set is dropped; every other one
        // contributes its node list.
        if (b(subtreeStructure.getNodes(), directedEdges, nodeTypes)) {
          continue;
        }
        trees.add(subtreeStructure.getNodes());
      }
      // When f() is true the whole graph is laid out at once as a tree rooted at
      // Trees.getRoot(graph), and true is returned without creating any dummy node.
      if (f()) {
        applyTreeLayout(graph, Trees.getRoot(graph));
        return true;
      }
    }
    // trees is null here when the early check matched, and empty when every candidate was dropped.
    if (trees == null || trees.isEmpty()) {
      return false;
    }

    // The label providers are fetched only here, so the later snapshot, restore and move steps see
    // null and skip labels when labeling is off.
    if (nodeLabelAware) {
      nodeLabelProvider = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    }
    if (integratedEdgeLabeling) {
      edgeLabelProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    }

    // The former provider is kept before the wrapper replaces it, because ReferenceEdgeProvider
    // delegates to it and b(graph) restores it.
    savedEdgeProvider = graph.getDataProvider(wb.kxb);
    createdEdges = new HashSet();
    graph.addDataProvider(wb.kxb, new ReferenceEdgeProvider(this));

    HashSet nodeSet = null;
    // Dummy nodes are collected only when there is a listener to receive them.
    if (listener != null) {
      nodeSet = new HashSet();
    }
    final IDataProvider edgeLayoutData = graph.getDataProvider(OrthogonalLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    final IEdgeMap edgeCosts = i();
//compute the edges belonging to the trees
    final List edgesInTrees = nd.b(graph, trees);

//hide/unhide trees
    final LayoutGraphHider hider = new LayoutGraphHider(graph);
    b(hider);
// store the data of the detected trees
    final ArrayList hiddenTrees = new ArrayList();
    // The list is handed to b(hiddenTrees) while still empty; the loop below fills the same object
    // with one TreeData per tree.
    b(hiddenTrees);
    // Everything is hidden first so that each loop pass makes only its own tree visible.
    hider.hideAll();

// process all subtrees
    for (int i = 0; i < trees.size(); i++) {
      // trees and edgesInTrees are parallel lists: entry i of each belongs to the same tree.
      final NodeList curComponent = (NodeList) trees.get(i);
      final EdgeList edgesInCurTree = (EdgeList) edgesInTrees.get(i);
//cover the areas where trees are with dummy nodes
      final TreeData treeData = new TreeData();
      // Showing only this tree's edges and their end nodes means the root's edge cursor below sees
      // this tree's edges plus the dummy edge created below.
      LayoutGraphHider.unhideSubgraph(graph, edgesInCurTree.edges());
      // popNode takes one node off curComponent as the root, and treeData.nodes is that same list,
      // so node loops over it elsewhere move and hide only the inner nodes.
      treeData.rootNode = curComponent.popNode();
      treeData.nodes = curComponent;
      treeData.edges = edgesInCurTree;
      hiddenTrees.add(treeData);
      // A 1x1 placeholder stands in for the whole tree; its real extent is given later as a halo
      // by computeSubtreeHalo.
      treeData.dummyNode = graph.createNode();
      graph.getNodeLayout(treeData.dummyNode).setSize(1, 1);
      if (nodeSet != null) {
        nodeSet.add(treeData.dummyNode);
      }
      // Created from root to dummy node; the shape step finds it again as the dummy node's first
      // in-edge, and ReferenceEdgeProvider reports it through createdEdges.
      treeData.dummyEdge = graph.createEdge(treeData.rootNode, treeData.dummyNode);
      createdEdges.add(treeData.dummyEdge);
//compute the minimum segment lengths running out of the tree
      double minFirst = 0;
      double minLast = 0;
      double minSegment = 0;

      // Minimum lengths are taken over the root's visible edges and turned to the root's point of
      // view: an edge leaving the root has its first segment there, an edge entering it its last
      // segment. Example: an incoming edge with first 5 and last 20 raises minFirst to at least 20
      // and minLast to at least 5.
      for (final IEdgeCursor ec = treeData.rootNode.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        final EdgeLayoutDescriptor descriptor = b(edgeLayoutData, edge);
        if (edge.source() == treeData.rootNode) {
          minFirst = Math.max(minFirst, descriptor.getMinimumFirstSegmentLength());
          minLast = Math.max(minLast, descriptor.getMinimumLastSegmentLength());
        } else {
          minFirst = Math.max(minFirst, descriptor.getMinimumLastSegmentLength());
          minLast = Math.max(minLast, descriptor.getMinimumFirstSegmentLength());
        }
        minSegment = Math.max(minSegment, descriptor.getMinimumSegmentLength());
      }
      // The dummy edge's descriptor is a copy of the one from g() with these three lengths
      // replaced.
      final EdgeLayoutDescriptor newDescriptor = g().createCopy();
      newDescriptor.setMinimumFirstSegmentLength(minFirst);
      newDescriptor.setMinimumLastSegmentLength(minLast);
      newDescriptor.setMinimumSegmentLength(minSegment);
      treeData.descriptor = newDescriptor;
      // Recorded on the edge map from i() only when that map exists.
      if (edgeCosts != null) {
        edgeCosts.set(treeData.dummyEdge, newDescriptor);
      }
//remove nodes and edges of this component from the graph
      hider.hideAll();
    }
    // Leaves roots and dummy nodes visible and every other tree node hidden.
    c(graph);
    // notify listener
    if (listener != null) {
      listener.b(nodeSet);
    }
    // Detection only prepares the graph; the tree drawings are made later in applyTreeLayouts.
    return false;
  }

  @Override
  public Collection<Object> o() {
    if (m() == null || m().isEmpty()) {
      return Collections.EMPTY_LIST;
    } else {
      final ArrayList list = new ArrayList();
      for (final Object o : m()) {
        final TreeData treeData = (TreeData) o;
        list.add(treeData.dummyNode);
      }
      return list;
    }
  }

  @Override
  public boolean e(LayoutGraph graph) {
    // Runs detection first if it has not run yet; when detection laid out the whole graph as one
    // tree, returns true at once. Otherwise, if trees are stored, computes their layouts and
    // returns false.
    if (!d() && d(graph)) {
      return true;
    }
    if (m() == null || m().isEmpty()) {
      return false;
    }

// apply the tree layouts
    applyTreeLayouts(graph);
    return false;
  }

  /**
   * Lays out each stored tree in isolation: each pass hides the whole graph, shows one tree, lets
   * nd.b(graph, root) reverse edges, runs TreeLayout once or four times and hides everything
   * again. At the end the visibility of c(graph) is rebuilt, so only roots and dummy nodes stay
   * visible.
   */
  private void applyTreeLayouts(LayoutGraph graph) {
    LayoutGraphHider hider = e();
    hider.hideAll();

    // Apply treelayout algorithm
    for (final Object o : m()) {
      final TreeData cur = (TreeData) o;
      final Node root = cur.rootNode;
      // Showing just this tree's edges also shows their end nodes, so TreeLayout sees only this
      // tree.
      LayoutGraphHider.unhideSubgraph(graph, cur.edges.edges());
      // Kept on the TreeData: applyOrientedLayout reverses these edges back after every run, and
      // b(graph) reverses them once more at cleanup.
      cur.reversedEdges = nd.b(graph, root);
      // Passed as a set so computeMinimumSegmentLengths can swap first and last segment lengths
      // for these edges.
      final TreeLayout treeLayout = createTreeLayout(graph, root, new HashSet(cur.reversedEdges));
      HashMap edgeLabelPositions = null;
      // Label positions are saved before the first run so every orientation can start from the
      // same label placement.
      if (nodeLabelAware || integratedEdgeLabeling) {
        edgeLabelPositions = saveLabelPositions(graph);
      }
      // Marks this tree's root for TreeLayout; restoreProviders replaces or removes the key after
      // the runs.
      graph.addDataProvider(TreeLayout.SELECTED_ROOT_DPKEY, new SubtreeRootSelector(root));
      // With a fixed orientation only one layout is computed, and it remains in the graph because
      // performInnerRotation is false.
      if (j() != (byte) SubstructureOrientation.AUTO_DETECT.value()) {
        byte layoutOrientation = j();
        byte outerOrientation = resolveOrientation(layoutOrientation);

        applyOrientedLayout(graph, cur, treeLayout, layoutOrientation, outerOrientation,
                            edgeLabelPositions, false);
      } else {
        // In auto-detect mode one layout per orientation is stored so the shape step can choose
        // later; the first three runs pass true, which restores the label positions and re-flips
        // the reversed edges so the next run starts from the same input.
        applyOrientedLayout(graph, cur, treeLayout,
                            (byte) LayoutOrientation.TOP_TO_BOTTOM.value(),
                            resolveOrientation((byte) LayoutOrientation.TOP_TO_BOTTOM.value()),
                            edgeLabelPositions, true);
        applyOrientedLayout(graph, cur, treeLayout,
                            (byte) LayoutOrientation.BOTTOM_TO_TOP.value(),
                            resolveOrientation((byte) LayoutOrientation.BOTTOM_TO_TOP.value()),
                            edgeLabelPositions, true);
        applyOrientedLayout(graph, cur, treeLayout,
                            (byte) LayoutOrientation.LEFT_TO_RIGHT.value(),
                            resolveOrientation((byte) LayoutOrientation.LEFT_TO_RIGHT.value()),
                            edgeLabelPositions, true);
        // The last run passes false, so its right-to-left result stays in the graph and
        // cur.orientation ends on it.
        applyOrientedLayout(graph, cur, treeLayout,
                            (byte) LayoutOrientation.RIGHT_TO_LEFT.value(),
                            resolveOrientation((byte) LayoutOrientation.RIGHT_TO_LEFT.value()),
                            edgeLabelPositions, false);
      }
      // restore providers modified for the tree layouter
      restoreProviders(graph);

      // restore original graph
      hider.hideAll();
    }

    // restore all nodes
    hider.unhideAll();
    // hide the inner nodes of the trees again
    for (final Object o : m()) {
      // Tree nodes other than the root are hidden again, as after detection.
      final TreeData cur = (TreeData) o;
      for (final INodeCursor current = cur.nodes.nodes(); current.ok(); current.next()) {
        final Node node = current.node();
        if (node != cur.rootNode) {
          hider.hide(node);
        }
      }
    }
  }

  /**
   * Saves the label positions in the given graph into a HashMap.
   *
   * @param graph the graph to process
   * @return a HashMap containing the label positions
   */
  private HashMap saveLabelPositions(LayoutGraph graph) {
// Prepare label data
    final HashMap map = new HashMap();
    // Each label is keyed by its own LabelLayoutData object, so later lookups need the same
    // instances from the providers.
    if (nodeLabelProvider != null) {
      for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        final LabelLayoutData[] labels = (LabelLayoutData[]) nodeLabelProvider.get(node);
        if (labels != null) {
          for (int i = 0; i < labels.length; i++) {
            final LabelLayoutData label = labels[i];
            map.put(label, new YPoint(label.getX(), label.getY()));
          }
        }
      }
    }
    // Edge labels go into the same map, so node and edge label objects share one key space.
    if (edgeLabelProvider != null) {
      for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        final LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelProvider.get(edge);
        if (labels != null) {
          for (int i = 0; i < labels.length; i++) {
            final LabelLayoutData label = labels[i];
            map.put(label, new YPoint(label.getX(), label.getY()));
          }
        }
      }
    }
    return map;
  }

  /**
   * Runs the tree layout in one orientation and records the result in cur.layouts. orientation is
   * the growth direction inside the tree and layoutOrientation the outer one from
   * resolveOrientation, used for the OrientationLayout. With performInnerRotation true the graph
   * is prepared for another run: labels go back to the positions in map and the reversed edges are
   * flipped again.
   */
  private void applyOrientedLayout(final LayoutGraph graph,
                                   TreeData cur,
                                   final TreeLayout treeLayout,
                                   byte orientation,
                                   final byte layoutOrientation,
                                   final HashMap map,
                                   final boolean performInnerRotation) {
    // Built per run because its mirror mode depends on both orientations.
    final OrientationLayout orientationLayout = createOrientationLayout(treeLayout, orientation, layoutOrientation);
    // Set OrientationLayout.
    graph.addDataProvider(PREFERRED_ORIENTATION_DPKEY, DataProviders.createConstantDataProvider(orientationLayout));
    // Finally, apply the layout
    treeLayout.setLayoutOrientation(LayoutOrientation.fromOrdinal(orientation));
    treeLayout.applyLayout(graph);
    graph.removeDataProvider(PREFERRED_ORIENTATION_DPKEY);

// restore the direction of the edges reversed for the tree layout
    if (cur.reversedEdges != null) {
      // Edges reversed for the tree layout get their original direction back, and their drawn
      // route is reversed with them so it still runs from source to target.
      for (final IEdgeCursor ec = cur.reversedEdges.edges(); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        graph.reverseEdge(edge);
// reverse the edge layout for the edge
        LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
      }
    }
// Save the result
    final OrientedLayout newOrientedLayout = new OrientedLayout();
    // The root is needed for label restoring below and for the anchor point.
    final Node root = cur.rootNode;
// copy node layouts and properties
    for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      // A new DefaultNodeLayout built from the node's current geometry is stored for each visible
      // node.
      newOrientedLayout.setNodeLayout(node, new DefaultNodeLayout(graph.getNodeLayout(node)));
      if (nodeLabelProvider != null) {
        final LabelLayoutData[] labels = (LabelLayoutData[]) nodeLabelProvider.get(node);
        if (labels != null && labels.length > 0) {
          YOrientedRectangle[] rects = new YOrientedRectangle[labels.length];
          for (int i = 0; i < labels.length; i++) {
            final LabelLayoutData labelData = labels[i];
            rects[i] = new YOrientedRectangle(labelData.getBounds());
            // The rectangle has already been taken from the laid-out bounds; the root's labels are
            // then always reset to their saved place, other node labels only when another run
            // follows.
            if (performInnerRotation || node == root) {
              final YPoint data = (YPoint) map.get(labelData);
              labelData.setLocation(data.getX(), data.getY());
            }
          }
          newOrientedLayout.setNodeRectangles(node, rects);
        }
      }
    }
// copy edge layouts and properties
    for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      newOrientedLayout.setEdgeLayout(edge, new DefaultEdgeLayout(graph.getEdgeLayout(edge)));
      if (edgeLabelProvider != null) {
        final LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelProvider.get(edge);
        if (labels != null && labels.length > 0) {
          YOrientedRectangle[] rects = new YOrientedRectangle[labels.length];
          for (int i = 0; i < labels.length; i++) {
            final LabelLayoutData labelData = labels[i];
            rects[i] = new YOrientedRectangle(labelData.getBounds());
            // Edge labels are reset only when another run follows; after the final run their
            // laid-out positions stay.
            if (performInnerRotation) {
              final YPoint data = (YPoint) map.get(labelData);
              labelData.setLocation(data.getX(), data.getY());
            }
          }
          newOrientedLayout.setEdgeRectangles(edge, rects);
        }
      }
    }
// compute reference point
    newOrientedLayout.setAnchorPoint(computeReferencePoint(graph, newOrientedLayout, root, orientation));
    // The edges are reversed again, leaving their layouts alone, so the next TreeLayout run
    // receives the same edge directions as the first.
    if (performInnerRotation && cur.reversedEdges != null) {
      //flip inner edges again
      for (final IEdgeCursor ec = cur.reversedEdges.edges(); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        graph.reverseEdge(edge);
      }
    }
// store result
    if (cur.layouts == null) {
      // Four slots indexed directly by the orientation byte, so the orientation values used must
      // lie in 0..3.
      cur.layouts = new OrientedLayout[4];
    }
    cur.layouts[orientation] = newOrientedLayout;
    // The orientation most recently computed; b(graph, qShape) and computeSubtreeHalo read it to
    // pick the snapshot.
    cur.orientation = orientation;
  }

  /**
   * Create an OrientationLayout to be used by the TreeLayout algorithm.
   *
   * @param treeLayout          common TreeLayout instance that is called multiple times
   * @param treeOrientation     orientation for the oriented layout
   * @param subgraphOrientation orientation of the created OrientationLayout
   */
  private OrientationLayout createOrientationLayout(final MultiStageLayout treeLayout,
                                                    final byte treeOrientation,
                                                    final byte subgraphOrientation) {
    // The new OrientationLayout works in the outer orientation; its mirror mode is set only when
    // mirrored and the tree layout's own mirroring for treeOrientation differ.
    final OrientationLayout orientationLayout = new OrientationLayout(
        LayoutOrientation.fromOrdinal(subgraphOrientation));
// check whether the orientation layout of the tree layout mirrors the given orientation
    final OrientationLayout icol = (OrientationLayout) treeLayout.getOrientationLayout();
    final boolean orthogonalLayoutMirrored = icol.isOrientationMirrored(LayoutOrientation.fromOrdinal(treeOrientation));

    // Example: mirrored true with a non-mirroring tree layout gives true, so the mode matching
    // subgraphOrientation is set; both true gives false and MirrorModes.NONE. A
    // subgraphOrientation outside the four values leaves the default mode.
    if (mirrored ^ orthogonalLayoutMirrored) {
      if (subgraphOrientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
        orientationLayout.setMirrorMode(MirrorModes.TOP_TO_BOTTOM);
      } else if (subgraphOrientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
        orientationLayout.setMirrorMode(MirrorModes.BOTTOM_TO_TOP);
      } else if (subgraphOrientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
        orientationLayout.setMirrorMode(MirrorModes.LEFT_TO_RIGHT);
      } else if (subgraphOrientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {
        orientationLayout.setMirrorMode(MirrorModes.RIGHT_TO_LEFT);
      }
    } else {
      orientationLayout.setMirrorMode(MirrorModes.NONE);
    }
    return orientationLayout;
  }

  /**
   * Lays out the whole graph as one tree rooted at root. Unlike applyTreeLayouts it saves the
   * former root selection first, uses RootNodeSelector, and keeps no TreeData or OrientedLayout:
   * the result goes straight into the graph.
   */
  private void applyTreeLayout(final LayoutGraph graph, Node root) {
    savedRootProvider = graph.getDataProvider(TreeLayout.SELECTED_ROOT_DPKEY);
    graph.addDataProvider(TreeLayout.SELECTED_ROOT_DPKEY, new RootNodeSelector(root));
    final TreeLayout treeLayout = createTreeLayout(graph, root, new HashSet(nd.b(graph, root)));
    // Auto-detect has no alternatives to choose from here and is treated as TOP_TO_BOTTOM.
    byte layoutOrientation = j() == (byte) SubstructureOrientation.AUTO_DETECT.value() ?
                             (byte) LayoutOrientation.TOP_TO_BOTTOM.value() :
                             j();
    treeLayout.setLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation));
    byte outerOrientation = resolveOrientation(layoutOrientation);
    OrientationLayout orientationLayout = createOrientationLayout(treeLayout, layoutOrientation, outerOrientation);
    graph.addDataProvider(PREFERRED_ORIENTATION_DPKEY, DataProviders.createConstantDataProvider(orientationLayout));

    // coreLayout wraps the TreeLayout when provided; otherwise the TreeLayout runs alone.
    if (coreLayout != null) {
      coreLayout.setCoreLayout(treeLayout);
      coreLayout.applyLayout(graph);
    } else {
      treeLayout.applyLayout(graph);
    }
    // The key is removed after the run; restoreProviders then handles the root selection key.
    graph.removeDataProvider(PREFERRED_ORIENTATION_DPKEY);

    // restore providers modified for the tree layouter
    restoreProviders(graph);
  }

  /**
   * Maps an orientation used inside a tree to the outer orientation for its OrientationLayout, by
   * orientation2 and reversed. Example: with orientation2 LEFT_TO_RIGHT and reversed false,
   * TOP_TO_BOTTOM maps to RIGHT_TO_LEFT, BOTTOM_TO_TOP to LEFT_TO_RIGHT, LEFT_TO_RIGHT to
   * BOTTOM_TO_TOP, and anything else to TOP_TO_BOTTOM.
   */
  private byte resolveOrientation(final byte orientation) {
    // With orientation2 TOP_TO_BOTTOM, vertical inputs are swapped unless reversed is set, and
    // horizontal inputs pass through unchanged.
    if (orientation2 == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
      if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
        return reversed ? (byte) LayoutOrientation.TOP_TO_BOTTOM.value()
                        : (byte) LayoutOrientation.BOTTOM_TO_TOP.value();
      } else if (orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
        return reversed ? (byte) LayoutOrientation.BOTTOM_TO_TOP.value()
                        : (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
      } else if (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
        return (byte) LayoutOrientation.LEFT_TO_RIGHT.value();
      } else {
        return (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
      }
    } else if (orientation2 == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
      // With orientation2 BOTTOM_TO_TOP, vertical inputs are kept unless reversed is set, which
      // swaps them; horizontal inputs pass through.
      if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
        return reversed ? (byte) LayoutOrientation.BOTTOM_TO_TOP.value()
                        : (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
      } else if (orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
        return reversed ? (byte) LayoutOrientation.TOP_TO_BOTTOM.value()
                        : (byte) LayoutOrientation.BOTTOM_TO_TOP.value();
      } else if (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
        return (byte) LayoutOrientation.LEFT_TO_RIGHT.value();
      } else {
        return (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
      }
    } else if (orientation2 == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
      // With orientation2 LEFT_TO_RIGHT, vertical inputs become horizontal and horizontal inputs
      // vertical; reversed changes only the vertical cases.
      if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
        return reversed ? (byte) LayoutOrientation.LEFT_TO_RIGHT.value()
                        : (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
      } else if (orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
        return reversed ? (byte) LayoutOrientation.RIGHT_TO_LEFT.value()
                        : (byte) LayoutOrientation.LEFT_TO_RIGHT.value();
      } else if (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
        return (byte) LayoutOrientation.BOTTOM_TO_TOP.value();
      } else {
        return (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
      }
    } else {
      // Serves RIGHT_TO_LEFT and any other orientation2 value; every result here is the opposite
      // of the left-to-right table's result.
      if (orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
        return reversed ? (byte) LayoutOrientation.RIGHT_TO_LEFT.value()
                        : (byte) LayoutOrientation.LEFT_TO_RIGHT.value();
      } else if (orientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value()) {
        return reversed ? (byte) LayoutOrientation.LEFT_TO_RIGHT.value()
                        : (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
      } else if (orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
        return (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
      } else {
        return (byte) LayoutOrientation.BOTTOM_TO_TOP.value();
      }
    }
  }

  /**
   * Builds a fresh TreeLayout for one tree; reversedEdges only feeds the segment length
   * computation of the default and compact placers.
   */
  private TreeLayout createTreeLayout(final LayoutGraph graph, final Node root, final Set<Object> reversedEdges) {
    final TreeLayout treeLayout = new TreeLayout();
    // Orientation handling stays on, since every run sets a layout orientation; component
    // arrangement is switched off.
    treeLayout.setOrientationLayoutEnabled(true);
    treeLayout.setComponentLayoutEnabled(false);
// disable self-loop and parallel edge routing
    treeLayout.setSelfLoopRouterEnabled(false);
    treeLayout.setParallelEdgeRouterEnabled(false);
// configure label preferences
    treeLayout.setNodeLabelConsiderationEnabled(nodeLabelAware);
    treeLayout.setIntegratedEdgeLabelingEnabled(integratedEdgeLabeling);
    if (integratedEdgeLabeling) {
      ((LabelLayoutTranslator) treeLayout.getLabeling()).setAutoFlippingEnabled(c());
    }
// choose the node placer according to the layout style
    final byte layoutStyle = (byte) n().value();
    if (layoutStyle == (byte) TreeLayoutStyle.DEFAULT.value()) {
      configureDefaultPlacer(graph, treeLayout, reversedEdges);
    } else if (layoutStyle == (byte) TreeLayoutStyle.ASPECT_RATIO.value()) {
      configureAspectRatioPlacer(graph, root, treeLayout);
    } else if (layoutStyle == (byte) TreeLayoutStyle.COMPACT.value()) {
      configureCompactPlacer(graph, treeLayout, reversedEdges);
    }
    return treeLayout;
  }

  /**
   * Compact placer with a target ratio of 1 and spacing2 in both directions; its first and last
   * segment minimums come from the visible edges' descriptors.
   */
  private void configureCompactPlacer(final LayoutGraph graph,
                                      final TreeLayout treeLayout,
                                      final Set<Object> reversedEdges) {
    final CompactNodePlacer compactNodePlacer = new CompactNodePlacer();
    compactNodePlacer.setPreferredAspectRatio(1);
    compactNodePlacer.setHorizontalDistance(spacing2);
    compactNodePlacer.setVerticalDistance(spacing2);
//set the minimum segment lengths
    final double[] seglengths = computeMinimumSegmentLengths(graph, reversedEdges);
    compactNodePlacer.setMinimumFirstSegmentLength(seglengths[0]);
    compactNodePlacer.setMinimumLastSegmentLength(seglengths[1]);
    treeLayout.setDefaultNodePlacer(compactNodePlacer);
  }

  /**
   * Aspect ratio placer with horizontal spacing 1, vertical spacing2, ratio 1 and leading fill.
   * Nodes of degree two other than the root get their own SimpleNodePlacer through a temporary
   * NODE_PLACER map; other nodes get no entry.
   */
  private void configureAspectRatioPlacer(final LayoutGraph graph, final Node root, final TreeLayout treeLayout) {
    final AspectRatioNodePlacer defaultPlacer = new AspectRatioNodePlacer();
    defaultPlacer.setHorizontal(true);
    defaultPlacer.setHorizontalDistance(1);
    defaultPlacer.setVerticalDistance(spacing2);
    defaultPlacer.setAspectRatio(1);
    defaultPlacer.setFillStyle(FillStyle.LEADING);
    treeLayout.setDefaultNodePlacer(defaultPlacer);
    // The former provider is saved and the flag set before it is replaced, so restoreProviders can
    // put it back after the run.
    savedPlacerProvider = graph.getDataProvider(TreeLayout.NODE_PLACER_DPKEY);
    placersReplaced = true;
    final INodeMap nodePlacers = Maps.createHashedNodeMap();
    graph.addDataProvider(TreeLayout.NODE_PLACER_DPKEY, nodePlacers);
    for (final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node n = nc.node();
// nodes of degree 2 other than the root get a SimpleNodePlacer
      if (n.degree() == 2 && n != root) {
        // A non-root node of degree two in the visible tree has a single child, which this placer
        // aligns centered under its parent.
        final SimpleNodePlacer simplePlacer = new SimpleNodePlacer();
        simplePlacer.setRootAlignment(AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN);
        nodePlacers.set(n, simplePlacer);
      }
    }
  }

  /**
   * Default placer with spacing2 in both directions, a centered root and the minimum segment
   * lengths of the visible edges.
   */
  private void configureDefaultPlacer(final LayoutGraph graph, final TreeLayout treeLayout, final Set<Object> reversedEdges) {
    final DefaultNodePlacer defaultPlacer = new DefaultNodePlacer();
    defaultPlacer.setHorizontalDistance(spacing2);
    defaultPlacer.setVerticalDistance(spacing2);
    defaultPlacer.setRootAlignment(RootAlignment.CENTER);
//set the minimum segment lengths
    final double[] seglengths = computeMinimumSegmentLengths(graph, reversedEdges);
    defaultPlacer.setMinimumFirstSegmentLength(seglengths[0]);
    defaultPlacer.setMinimumLastSegmentLength(seglengths[1]);
    treeLayout.setDefaultNodePlacer(defaultPlacer);
  }

  /**
   * Takes over all visible edges the largest first and last segment minimum, each at least the
   * edge's general minimum; for reversed edges the descriptor's first and last values swap roles,
   * since such edges run the other way during the layout. Example: first 10, last 4, general 6 on
   * a reversed edge give candidates 6 for minfirst and 10 for minlast. Both results are 0 when no
   * edge is visible.
   */
  private double[] computeMinimumSegmentLengths(final LayoutGraph graph, final Set<Object> reversedEdges) {
    double minfirst = 0;
    double minlast = 0;
    final IDataProvider edgeLayoutData = graph.getDataProvider(OrthogonalLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final EdgeLayoutDescriptor descriptor = b(edgeLayoutData, e);
      double min = descriptor.getMinimumSegmentLength();
      if (reversedEdges.contains(e)) {
        minfirst = Math.max(minfirst, Math.max(descriptor.getMinimumLastSegmentLength(), min));
      } else {
        minfirst = Math.max(minfirst, Math.max(descriptor.getMinimumFirstSegmentLength(), min));
      }
      if (reversedEdges.contains(e)) {
        minlast = Math.max(minlast, Math.max(descriptor.getMinimumFirstSegmentLength(), min));
      } else {
        minlast = Math.max(minlast, Math.max(descriptor.getMinimumLastSegmentLength(), min));
      }
    }
    return new double[]{minfirst, minlast};
  }

  /**
   * Returns the minimum x-coordinate of the target node of the given edge, including its halo
   * and the labels of the edge and the node.
   */
  private static double computeLeftBound(final OrientedLayout subtree,
                                         final Edge edge,
                                         final IDataProvider nodeHaloData) {
    final Node node = edge.target();
    // A missing halo provider or a missing entry counts as NodeHalo.ZERO_HALO.
    final NodeHalo halo = nodeHaloData != null && nodeHaloData.get(node) != null ?
                          (NodeHalo) nodeHaloData.get(node) :
                          NodeHalo.ZERO_HALO;
    // Example: node x 100 with halo.left 5 gives 95; an edge label box starting at 90 then lowers
    // the result to 90.
    double x = subtree.getNodeLayout(node).getX() - halo.left;
    YOrientedRectangle[] rects = subtree.getEdgeRectangles(edge);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        x = Math.min(x, rects[i].getBoundingBox().getX());
      }
    }
    rects = subtree.getNodeRectangles(node);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        x = Math.min(x, rects[i].getBoundingBox().getX());
      }
    }
    return x;
  }

  /**
   * Returns the maximum x-coordinate of the target node of the given edge, including its halo
   * and the labels of the edge and the node.
   */
  private static double computeRightBound(final OrientedLayout subtree,
                                          final Edge edge,
                                          final IDataProvider nodeHaloData) {
    // Mirrors computeLeftBound: the largest right side among node plus halo.right and all label
    // boxes.
    final Node node = edge.target();
    final NodeHalo halo = nodeHaloData != null && nodeHaloData.get(node) != null ?
                          (NodeHalo) nodeHaloData.get(node) :
                          NodeHalo.ZERO_HALO;

    final INodeLayout nodeLayout = subtree.getNodeLayout(node);
    double x = nodeLayout.getX() + nodeLayout.getWidth() + halo.right;
    YOrientedRectangle[] rects = subtree.getEdgeRectangles(edge);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        final YRectangle rect = rects[i].getBoundingBox();
        x = Math.max(x, rect.getX() + rect.getWidth());
      }
    }
    rects = subtree.getNodeRectangles(node);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        final YRectangle rect = rects[i].getBoundingBox();
        x = Math.max(x, rect.getX() + rect.getWidth());
      }
    }
    return x;
  }

  /**
   * Returns the minimum y-coordinate of the target node of the given edge, including its halo
   * and the labels of the edge and the node.
   */
  private static double computeTopBound(final OrientedLayout subtree,
                                        final Edge edge,
                                        final IDataProvider nodeHaloData) {
    // Same scheme along y: the smallest top among node minus halo.top and all label boxes.
    final Node node = edge.target();
    final NodeHalo halo = nodeHaloData != null && nodeHaloData.get(node) != null ?
                          (NodeHalo) nodeHaloData.get(node) :
                          NodeHalo.ZERO_HALO;
    double y = subtree.getNodeLayout(node).getY() - halo.top;
    YOrientedRectangle[] rects = subtree.getEdgeRectangles(edge);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        y = Math.min(y, rects[i].getBoundingBox().getY());
      }
    }
    rects = subtree.getNodeRectangles(node);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        y = Math.min(y, rects[i].getBoundingBox().getY());
      }
    }
    return y;
  }

  /**
   * Returns the maximum y-coordinate of the target node of the given edge, including its halo
   * and the labels of the edge and the node.
   */
  private static double computeBottomBound(final OrientedLayout subtree,
                                           final Edge edge,
                                           final IDataProvider nodeHaloData) {
    // The largest bottom among node plus halo.bottom and all label boxes.
    final Node node = edge.target();
    final NodeHalo halo = nodeHaloData != null && nodeHaloData.get(node) != null ?
                          (NodeHalo) nodeHaloData.get(node) :
                          NodeHalo.ZERO_HALO;

    final INodeLayout nodeLayout = subtree.getNodeLayout(node);
    double y = nodeLayout.getY() + nodeLayout.getHeight() + halo.bottom;
    YOrientedRectangle[] rects = subtree.getEdgeRectangles(edge);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        final YRectangle rect = rects[i].getBoundingBox();
        y = Math.max(y, rect.getY() + rect.getHeight());
      }
    }
    rects = subtree.getNodeRectangles(node);
    if (rects != null) {
      for (int i = 0; i < rects.length; i++) {
        final YRectangle rect = rects[i].getBoundingBox();
        y = Math.max(y, rect.getY() + rect.getHeight());
      }
    }
    return y;
  }

  /**
   * Computes the coordinate used to position the sub-tree during the final stage of the algorithm.
   */
  private YPoint computeReferencePoint(final LayoutGraph graph,
                                       final OrientedLayout node,
                                       final Node root,
                                       final byte layout) {
    // true: take the minimum of the bounds, false: take the maximum
    final boolean doXBounds = layout == (byte) LayoutOrientation.TOP_TO_BOTTOM.value() ||
                              layout == (byte) LayoutOrientation.LEFT_TO_RIGHT.value();
    // Horizontal orientations measure along x, vertical ones along y.
    final boolean doLeftRightBounds = layout == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() ||
                                      layout == (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
    // The start value is the neutral element of the chosen min or max, so the first bound always
    // replaces it.
    double best = doXBounds ? Double.MAX_VALUE : -Double.MAX_VALUE;
    final IDataProvider nodeHaloData = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
    // For each edge leaving the root, both the child's bound and the edge's first bend count, and
    // the anchor's main coordinate becomes the extreme of all of them. Example for TOP_TO_BOTTOM:
    // child tops at 120 and 135 with a first bend at 100 give 100.
    for (final IEdgeCursor ec = root.getOutEdgeCursor(null); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final YList bends = graph.getPointList(edge);
      if (doXBounds) {
        if (doLeftRightBounds) {
          best = Math.min(best, computeLeftBound(node, edge, nodeHaloData));
        } else {
          best = Math.min(best, computeTopBound(node, edge, nodeHaloData));
        }
      } else {
        if (doLeftRightBounds) {
          best = Math.max(best, computeRightBound(node, edge, nodeHaloData));
        } else {
          best = Math.max(best, computeBottomBound(node, edge, nodeHaloData));
        }
      }
      if (!bends.isEmpty()) {
        final YPoint b = (YPoint) bends.first();
        if (doXBounds) {
          best = Math.min(best, doLeftRightBounds ? b.getX() : b.getY());
        } else {
          best = Math.max(best, doLeftRightBounds ? b.getX() : b.getY());
        }
      }
    }
    // The other coordinate comes from the source point of the root's first outgoing edge.
    if (doLeftRightBounds) {
      return new YPoint(best, graph.getSourcePointAbs(root.firstOutEdge()).getY());
    } else {
      return new YPoint(graph.getSourcePointAbs(root.firstOutEdge()).getX(), best);
    }
  }

  /**
   * Moves each stored tree so its anchor point lands on the dummy node end of its dummy edge, then
   * prepends the dummy edge's bends to every tree edge leaving the root. Everything is unhidden
   * through e() first, so all tree nodes are present when moved.
   */
  @Override
  public void b(final LayoutGraph graph, final QuasiOrthogonalShape qShape) {
    if (m() == null || m().isEmpty()) {
      return;
    }

    e().unhideAll();

    // Iterate over hidden trees
    for (final Object o : m()) {
      final TreeData treeData = (TreeData) o;
      // Set accurate location
      final Edge ref = treeData.dummyEdge;
      // dp is the dummy edge's bend list; it is reordered here and prepended to tree edges below.
      final YList dp = graph.getPointList(ref);

      // After this, dp runs from the dummy end toward the root, whichever way the dummy edge
      // points.
      if (ref.target() != treeData.rootNode) {
        dp.reverse();
      }

      // targetPoint is the dummy edge's end at the root, endPoint below its end at the dummy node.
      final YPoint targetPoint = ref.target() == treeData.rootNode ?
                                 graph.getTargetPointAbs(ref) :
                                 graph.getSourcePointAbs(ref);

      final YPoint endPoint = ref.target() == treeData.rootNode ?
                              graph.getSourcePointAbs(ref) :
                              graph.getTargetPointAbs(ref);

      // In auto-detect mode this is the orientation the shape step applied, otherwise the single
      // one computed.
      final int usedLayout = treeData.orientation;
      final YPoint reference = treeData.layouts[usedLayout].getAnchorPoint();
      // The offset moves the anchor onto endPoint. Example: anchor (40, 10) and endPoint (140, 60)
      // move the tree by (100, 50).
      translateSubtree(graph, treeData, endPoint.getX() - reference.getX(), endPoint.getY() - reference.getY());
// connect the edges leaving the root with the route of the reference edge
      for (final IEdgeCursor ec = treeData.edges.edges(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        final Node node = e.source();
        final Node subNode = treeData.rootNode;
        // Only tree edges starting at the root are rerouted; they now begin at the root end of the
        // dummy edge.
        if (node == subNode) {
          graph.setSourcePointAbs(e, targetPoint);
          if (!dp.isEmpty()) {
            final YList edgePoints = graph.getPointList(e);
            // Adding each point of the reordered dp at the front restores root-to-dummy order
            // ahead of the edge's own bends. Example: dummy bends [p1, p2] from the root become
            // [p2, p1]; adding p2 then p1 at the front gives [p1, p2, ...].
            for (final Object dp1 : dp) {
              edgePoints.addFirst(dp1);
            }
            graph.setPoints(e, edgePoints);
          }
        }
      }
    }
  }

  /**
   * Translates all coordinates of the tree contained in the specified graph by the passed x and y offset.
   */
  private void translateSubtree(final LayoutGraph graph, final TreeData t, double offsetX, double offsetY) {
    // Moves the inner tree nodes and their node labels by the offset, then rebuilds each tree
    // edge's bend list shifted by the same amount and moves the edge labels; the root, not in
    // t.nodes, stays where it is.
    for (final INodeCursor nc = t.nodes.nodes(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      graph.moveBy(node, offsetX, offsetY);
// update position of labels attached to the node
      if (nodeLabelProvider != null) {
        final LabelLayoutData[] labels = (LabelLayoutData[]) nodeLabelProvider.get(node);
        if (labels != null) {
          for (int i = 0; i < labels.length; i++) {
            final LabelLayoutData label = labels[i];
            label.setLocation(label.getX() + offsetX, label.getY() + offsetY);
          }
        }
      }
    }
    for (final IEdgeCursor ec = t.edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final YList gridAdjustedPolyline = graph.getPointList(e);
      final YList bends = new YList();
      for (ListCell lc = gridAdjustedPolyline.firstCell(); lc != null; lc = lc.succ()) {
        final YPoint point = (YPoint) lc.getInfo();
        bends.add(new YPoint(point.getX() + offsetX, point.getY() + offsetY));
      }
      graph.setPoints(e, bends);
      // update position of labels attached to the edge
      if (edgeLabelProvider != null) {
        final LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelProvider.get(e);
        if (labels != null) {
          for (int i = 0; i < labels.length; i++) {
            final LabelLayoutData label = labels[i];
            label.setLocation(label.getX() + offsetX, label.getY() + offsetY);
          }
        }
      }
    }
  }

  /**
   * Computes the halo of a tree's dummy node from its current OrientedLayout, so the halo covers
   * the whole drawing around the 1x1 placeholder. The box spans nodes with halos, node labels,
   * clipped edge paths and edge labels, and is then expressed relative to the anchor point.
   */
  private void computeSubtreeHalo(final LayoutGraph graph, final TreeData treeData) {
    final OrientedLayout configuration = treeData.layouts[treeData.orientation];
    final IDataProvider nodeHaloData = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
// compute size of bounding box
    double minx = Double.MAX_VALUE;
    double miny = Double.MAX_VALUE;
    double maxx = -Double.MAX_VALUE;
    double maxy = -Double.MAX_VALUE;
    // Only the inner nodes are measured; the root's own box is not part of the halo.
    for (final INodeCursor nc = treeData.nodes.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final INodeLayout layout = configuration.getNodeLayout(n);
      final NodeHalo halo = nodeHaloData.get(n) != null ? (NodeHalo) nodeHaloData.get(n) : NodeHalo.ZERO_HALO;
      minx = Math.min(minx, layout.getX() - halo.left);
      miny = Math.min(miny, layout.getY() - halo.top);
      maxx = Math.max(maxx, layout.getX() + layout.getWidth() + halo.right);
      maxy = Math.max(maxy, layout.getY() + layout.getHeight() + halo.bottom);
      final YOrientedRectangle[] rects = configuration.getNodeRectangles(n);
      if (rects != null) {
        for (int i = 0; i < rects.length; i++) {
          YRectangle rect = rects[i].getBoundingBox();
          minx = Math.min(minx, rect.getX());
          miny = Math.min(miny, rect.getY());
          maxx = Math.max(maxx, rect.getX() + rect.getWidth());
          maxy = Math.max(maxy, rect.getY() + rect.getHeight());
        }
      }
    }
    final Node root = treeData.rootNode;
    // For horizontal orientations the exception below applies to x, for vertical ones to y.
    final boolean inverse = treeData.orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value() ||
                            treeData.orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value();
    for (final IEdgeCursor ec = treeData.edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      // Edge paths are clipped on the node boxes with no margin, so only the parts between nodes
      // count.
      final YPoint[] points = LayoutGraphUtilities.clipEdgePathOnBounds(configuration.getEdgeLayout(e),
                                                                        configuration.getNodeLayout(e.source()),
                                                                        configuration.getNodeLayout(e.target()),
                                                                        0).toArray();
      // For an edge leaving the root, the first clipped point lies on the root's border; its
      // coordinate along the orientation's main axis is left out so the root does not stretch the
      // halo along that axis.
      boolean isfirst = false;
      boolean islast = false;
      if (e.source() == root) {
        if (inverse) {
          isfirst = true;
        } else {
          islast = true;
        }
      }
      for (int i = 0; i < points.length; i++) {
        YPoint point = points[i];
        // the first point of an edge leaving the root is not counted along the main axis of the orientation
        if (i > 0 || !isfirst) {
          minx = Math.min(minx, point.getX());
          maxx = Math.max(maxx, point.getX());
        }
        if (i > 0 || !islast) {
          miny = Math.min(miny, point.getY());
          maxy = Math.max(maxy, point.getY());
        }
      }
      final YOrientedRectangle[] rects = configuration.getEdgeRectangles(e);
      if (rects != null) {
        for (int i = 0; i < rects.length; i++) {
          final YRectangle rect = rects[i].getBoundingBox();
          minx = Math.min(minx, rect.getX());
          miny = Math.min(miny, rect.getY());
          maxx = Math.max(maxx, rect.getX() + rect.getWidth());
          maxy = Math.max(maxy, rect.getY() + rect.getHeight());
        }
      }
    }
    // The anchor splits the box: along the growth direction the far side gets the full extent and
    // the near side 0, across it each side gets its distance from the anchor.
    final YPoint center = configuration.getAnchorPoint();
    final double top;
    final double bottom;
    final double left;
    final double right;
    // Example for TOP_TO_BOTTOM: anchor (50, 10) and box x 0..120, y 10..200 give top 0, bottom
    // 190, left 50, right 70.
    if (treeData.orientation == (byte) LayoutOrientation.LEFT_TO_RIGHT.value()) {
      left = 0;
      right = maxx - minx;
      top = center.getY() - miny;
      bottom = maxy - center.getY();
    } else if (treeData.orientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()) {
      top = 0;
      bottom = maxy - miny;
      left = center.getX() - minx;
      right = maxx - center.getX();
    } else if (treeData.orientation == (byte) LayoutOrientation.RIGHT_TO_LEFT.value()) {
      left = maxx - minx;
      right = 0;
      top = center.getY() - miny;
      bottom = maxy - center.getY();
    } else {
      bottom = 0;
      top = maxy - miny;
      left = center.getX() - minx;
      right = maxx - center.getX();
    }
    // Negative extents are clamped to 0 before the halo is stored for the dummy node.
    haloMap.set(treeData.dummyNode,
                NodeHalo.create(Math.max(0, top), Math.max(0, left), Math.max(0, bottom), Math.max(0, right)));
  }

  /**
   * Adjusts the shape so that the dummy nodes of the trees point in the requested direction,
   * applies the stored tree layouts and computes the halos of the dummy nodes.
   *
   * @param graph    The graph to be layouted.
   * @param qShape   The QuasiOrthogonalShape of the graph that will be modified.
   * @param planInfo The planar information of the graph; its faces are recalculated when the shape changes.
   */
  @Override
  public void b(final LayoutGraph graph, QuasiOrthogonalShape qShape, PlanarInformation planInfo) {
    // Without stored trees nothing is adjusted and the halo provider stays untouched.
    if (m() == null || m().isEmpty()) {
      return;
    }
    // The former halo provider is kept so HaloProvider can consult it first and b(graph) can
    // restore it.
    savedHaloProvider = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
    haloMap = graph.createNodeMap();
    graph.addDataProvider(NodeHalo.NODE_HALO_DPKEY, new HaloProvider(this));
    for (final Object o : m()) {
      final TreeData treeData = (TreeData) o;
      // the edge that connects the dummy node of the tree
      Edge edge = treeData.dummyNode.firstInEdge();
      // Marked as an original edge in planInfo only when it still starts at the root.
      if (edge.source() == treeData.rootNode) {
        planInfo.markAsOriginalEdge(edge);
      }
      // The last character of the dummy edge's stub string is turned into a qe direction through
      // qe.b.
      final String stub = qShape.q(edge);
      qe direction = qe.b(stub.charAt(stub.length() - 1));
      // With a fixed orientation the stub is turned toward the direction nd.b(j()) gives; in
      // auto-detect mode the stub stays and the stored layout for its direction is applied below.
      if (j() != (byte) SubstructureOrientation.AUTO_DETECT.value()) {
        // An edge of the current outer face is remembered so the outer face can be set again after
        // calcFaces rebuilds the faces.
        final Edge originalEdge = planInfo.getOuterFace().edges().edge();

        final qe desiredDirection = nd.b(j());
        if (desiredDirection != direction) {
          // The root, the dummy edge's other end.
          final Node bigSubtree = edge.opposite(treeData.dummyNode);
          l2:
          {
            // When qShape.f(root) holds, only the dummy edge's stub string is extended and the
            // rest of this block is skipped: if desiredDirection.g() or desiredDirection.i()
            // equals the current last direction, just desiredDirection is appended, otherwise
            // subtreeDirection.g() is appended first and then desiredDirection.
            if (qShape.f(bigSubtree)) {
// check stub string
              final String typeChar = qShape.q(edge);
// get direction of bend
              final qe subtreeDirection = qe.b(typeChar.charAt(typeChar.length() - 1));
              if (desiredDirection.g() == subtreeDirection ||
                  desiredDirection.i() == subtreeDirection) {
// bend present, just add stub
                qShape.b(edge, typeChar + desiredDirection);
              } else {
                // we need to introduce a bend
                qShape.b(edge, typeChar + subtreeDirection.g() + desiredDirection);
              }
              qShape.m(edge);
              qShape.i(bigSubtree);
              break l2;
            }
            // Otherwise the final direction and whether the change happens at once come either
            // from the single-outgoing-edge case or from the reference edge search.
            Edge referenceEdge = null;
            boolean firstChange;
            // With one outgoing edge at the root the desired direction is used as is, with
            // qShape.e(edge, 4).
            if (bigSubtree.outDegree() == 1) {
              direction = desiredDirection;
              qShape.e(edge, 4);
              firstChange = true;
            } else {
              // During the search the dummy edge and k(edge) are hidden, with the dummy edge's
              // qShape.l value merged into the next edge in cyclic order.
              mergeEdgeStubs(graph, edge, qShape);
// search the other reference edge
              final qe[] dirHolder = new qe[1];
              final boolean[] changeHolder = new boolean[1];
              // b(...) fills the one-element holder arrays with the direction and the first-change
              // flag; a null result means no reference edge was found, and nd.b is then skipped.
              referenceEdge = b(bigSubtree, qShape, planInfo, dirHolder, changeHolder);
              // Both hidden edges are shown again right after the search.
              graph.unhide(edge);
              graph.unhide(planInfo.getReverse(edge));
              if (referenceEdge != null) {
                nd.b(bigSubtree, edge, referenceEdge, false);
              }
              direction = dirHolder[0];
              firstChange = changeHolder[0];
            }
            // Each of the four directions gets a one-character stub when firstChange holds and a
            // three-character stub otherwise; any other direction throws.
            if (direction.d(qe.b)) {
              if (firstChange) {
                qShape.b(edge, "<");
              } else {
                qShape.b(edge, "<^<");
              }
            } else if (direction.d(qe.d)) {
              if (firstChange) {
                qShape.b(edge, ">");
              } else {
                qShape.b(edge, ">_>");
              }
            } else if (direction.d(qe.i)) {
              if (firstChange) {
                qShape.b(edge, "^");
              } else {
                qShape.b(edge, "^>^");
              }
            } else if (direction.d(qe.f)) {
              if (firstChange) {
                qShape.b(edge, "_");
              } else {
                qShape.b(edge, "_<_");
              }
            } else {
              throw new IllegalStateException("Unknown direction of reference edge");
            }
            qShape.m(edge);
            // When a reference edge exists, no first change happened and qShape.l of it is 4, the
            // dummy edge gets 0 through qShape.e; otherwise qShape.i(root) is called.
            if (referenceEdge != null && !firstChange && qShape.l(referenceEdge) == 4) {
// the subtree has stub length of 0
              qShape.e(edge, 0);
            } else {
              qShape.i(bigSubtree);
            }
          }
          // Both paths end by setting 4 on k(edge), recomputing the faces and restoring the outer
          // face through the remembered edge.
          qShape.e(qShape.k(edge), 4);
          planInfo.calcFaces();
          planInfo.setOuterFace(planInfo.faceOf(originalEdge));
        }
      }
      // Only auto-detect mode has four stored layouts; the one matching the stub's direction is
      // copied into the graph.
      if (j() == (byte) SubstructureOrientation.AUTO_DETECT.value()) {
        byte orientation = nd.b(direction);
        applyStoredLayout(graph, treeData, orientation);
      }
//compute the used halo by the subtree.
      computeSubtreeHalo(graph, treeData);
    }
  }

  /**
   * Adds qShape.l(edge) to the value of the next edge in cyclic order via qShape.e, then hides
   * k(edge) and edge; the caller unhides edge and planInfo.getReverse(edge) after its search.
   */
  private void mergeEdgeStubs(final LayoutGraph graph, Edge edge, QuasiOrthogonalShape qShape) {
// add the length of the edge to the next edge in cyclic order, then hide the edges
    final Edge nextEdge = qShape.s().cyclicNextEdge(edge);
    qShape.e(nextEdge, qShape.l(edge) + qShape.l(nextEdge));
    graph.hide(qShape.k(edge));
    graph.hide(edge);
  }

  /**
   * Apply a prestored layout.
   */
  private void applyStoredLayout(final LayoutGraph graph, final TreeData treeData, byte orientation) {
    // Copies one stored OrientedLayout into the live graph: node size and location, edge end
    // points and bends, and label bounds by index. Entries missing from the snapshot are skipped,
    // and the root, not in treeData.nodes, keeps its place.
    final OrientedLayout configuration = treeData.layouts[orientation];
    // apply the result to the graph
    for (final INodeCursor nc = treeData.nodes.nodes(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final INodeLayout layout = graph.getNodeLayout(node);
      final INodeLayout resultLayout = configuration.getNodeLayout(node);
      if (resultLayout != null) {
        layout.setSize(resultLayout.getWidth(), resultLayout.getHeight());
        layout.setLocation(resultLayout.getX(), resultLayout.getY());
      }

      if (nodeLabelProvider != null) {
        final LabelLayoutData[] labelLayouts = (LabelLayoutData[]) nodeLabelProvider.get(node);
        final YOrientedRectangle[] rects = configuration.getNodeRectangles(node);
        if (labelLayouts != null && rects != null) {
          // Labels and rectangles pair up by index, since the snapshot arrays were built from the
          // same providers in the same order.
          for (int j = 0; j < labelLayouts.length; j++) {
            labelLayouts[j].setBounds(rects[j]);
          }
        }
      }
    }
    for (final IEdgeCursor ec = treeData.edges.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final IEdgeLayout layout = graph.getEdgeLayout(edge);
      final IEdgeLayout resultLayout = configuration.getEdgeLayout(edge);
      if (resultLayout != null) {
        layout.setSourcePoint(resultLayout.getSourcePoint());
        layout.setTargetPoint(resultLayout.getTargetPoint());
        // Bends are cleared and rebuilt so the edge ends up with exactly the snapshot's points.
        layout.clearPoints();
        for (int i = 0; i < resultLayout.pointCount(); i++) {
          YPoint point = resultLayout.getPoint(i);
          layout.addPoint(point.getX(), point.getY());
        }
      }
      if (edgeLabelProvider != null) {
        final LabelLayoutData[] labelLayouts = (LabelLayoutData[]) edgeLabelProvider.get(edge);
        final YOrientedRectangle[] rects = configuration.getEdgeRectangles(edge);
        if (labelLayouts != null && rects != null) {
          for (int j = 0; j < labelLayouts.length; j++) {
            labelLayouts[j].setBounds(rects[j]);
          }
        }
      }
    }
    // Records which snapshot is now in the graph; b(graph, qShape) reads it to find the anchor.
    treeData.orientation = orientation;
  }

  /**
   * Undoes the preparation: marks tree edges in the nd.e acceptor, removes the dummy nodes with
   * their edges, reverses the stored reversed edges and puts back the wb.kxb and halo providers.
   * When f() is true every edge is marked. Finally b is called with null.
   */
  @Override
  public void b(LayoutGraph graph) {
    final List trees = m();
    if (trees != null && !trees.isEmpty()) {
      final IDataProvider edgeMap = graph.getDataProvider(nd.e);
      // Marking needs a provider that also accepts data; without one the flags are skipped.
      if (edgeMap != null && edgeMap instanceof IDataAcceptor) {
        final IDataAcceptor acceptor = (IDataAcceptor) edgeMap;
        for (final Object o : trees) {
          final TreeData data = (TreeData) o;
          for (final IEdgeCursor ec = data.edges.edges(); ec.ok(); ec.next()) {
            acceptor.setBool(ec.edge(), true);
          }
        }
      }
      for (final Object o : trees) {
        final TreeData data = (TreeData) o;
// remove dummy nodes
        graph.removeNode(data.dummyNode);
// reverse edges
        final EdgeList edges = data.reversedEdges;
        // Each edge is reversed together with its layout, so its route follows the new direction.
        if (edges != null && !edges.isEmpty()) {
          reverseEdges(graph, edges);
        }
      }
      // Restores the provider saved at detection, or removes the wrapper when there was none.
      if (savedEdgeProvider != null) {
        graph.addDataProvider(wb.kxb, savedEdgeProvider);
      } else {
        graph.removeDataProvider(wb.kxb);
      }
    }
    if (f()) {
      final IDataProvider edgeMap = graph.getDataProvider(nd.e);
      if (edgeMap != null && edgeMap instanceof IDataAcceptor) {
        final IDataAcceptor acceptor = (IDataAcceptor) edgeMap;
        for (final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          acceptor.setBool(ec.edge(), true);
        }
      }
    }
    // haloMap exists only once the shape step has run; then it is disposed and the former halo
    // provider restored, or the key removed.
    if (haloMap != null) {
      graph.disposeNodeMap(haloMap);
      if (savedHaloProvider != null) {
        graph.addDataProvider(NodeHalo.NODE_HALO_DPKEY, savedHaloProvider);
      } else {
        graph.removeDataProvider(NodeHalo.NODE_HALO_DPKEY);
      }
    }
    b((List) null);
  }

  /**
   * Reverses every listed edge together with its layout.
   */
  private static void reverseEdges(final LayoutGraph graph, final EdgeList connections) {
// set inner edges back to normal
    for (final IEdgeCursor ec = connections.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      graph.reverseEdge(edge);
// reverse the edge layout for the edge
      LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
    }
  }

  /**
   * Puts the node placer provider back only if configureAspectRatioPlacer replaced it, and always
   * resets the root selection key: savedRootProvider when set, otherwise the key is removed, which
   * also drops the SubtreeRootSelector from applyTreeLayouts.
   */
  private void restoreProviders(LayoutGraph graph) {
    if (placersReplaced) {
      if (savedPlacerProvider != null) {
        graph.addDataProvider(TreeLayout.NODE_PLACER_DPKEY, savedPlacerProvider);
      } else {
        graph.removeDataProvider(TreeLayout.NODE_PLACER_DPKEY);
      }
      placersReplaced = false;
      savedPlacerProvider = null;
    }
    if (savedRootProvider != null) {
      graph.addDataProvider(TreeLayout.SELECTED_ROOT_DPKEY, savedRootProvider);
    } else {
      graph.removeDataProvider(TreeLayout.SELECTED_ROOT_DPKEY);
    }
  }

  /**
   * Snapshot of one tree drawing in one orientation: node and edge layouts from DefaultGraphLayout
   * plus label rectangles and the anchor point used to place the tree. The rectangle maps are
   * created on first use, and the getters return null before that.
   */
  private static final class OrientedLayout extends DefaultGraphLayout {
    private YPoint anchorPoint;
    private INodeMap nodeRectangles;
    private IEdgeMap edgeRectangles;

    public YPoint getAnchorPoint() {
      return anchorPoint;
    }

    public void setAnchorPoint(final YPoint anchorPoint) {
      this.anchorPoint = anchorPoint;
    }

    public void setEdgeRectangles(final Edge e, final YOrientedRectangle[] rects) {
      if (edgeRectangles == null) {
        edgeRectangles = Maps.createHashedEdgeMap();
      }
      edgeRectangles.set(e, rects);
    }

    public YOrientedRectangle[] getEdgeRectangles(final Edge e) {
      if (edgeRectangles != null) {
        return (YOrientedRectangle[]) edgeRectangles.get(e);
      } else {
        return null;
      }
    }

    public void setNodeRectangles(final Node n, final YOrientedRectangle[] rects) {
      if (nodeRectangles == null) {
        nodeRectangles = Maps.createHashedNodeMap();
      }
      nodeRectangles.set(n, rects);
    }

    public YOrientedRectangle[] getNodeRectangles(final Node n) {
      if (nodeRectangles != null) {
        return (YOrientedRectangle[]) nodeRectangles.get(n);
      } else {
        return null;
      }
    }
  }

  /**
   * Halo data seen while the shape step and later steps run: a non-null halo from the former
   * provider wins, otherwise the entry in haloMap, which holds the dummy nodes' halos.
   */
  private static final class HaloProvider extends DataProviderAdapter {
    private final TreeSubstructureLayout owner;

    public HaloProvider(final TreeSubstructureLayout owner) {
      this.owner = owner;
    }

    @Override
    public Object get(Object o) {
      if (owner.savedHaloProvider != null && owner.savedHaloProvider.get(o) != null) {
        return owner.savedHaloProvider.get(o);
      } else {
        return owner.haloMap.get(o);
      }
    }
  }

  /**
   * Answers true only for the given node, by identity; installed when the whole graph is laid out
   * as one tree.
   */
  private static final class RootNodeSelector extends DataProviderAdapter {
    private final Node root;

    public RootNodeSelector(final Node root) {
      this.root = root;
    }

    @Override
    public boolean getBool(Object o) {
      return o == root;
    }
  }

  /**
   * Same identity test, installed per tree in applyTreeLayouts.
   */
  private static final class SubtreeRootSelector extends DataProviderAdapter {
    private final Node root;

    public SubtreeRootSelector(final Node root) {
      this.root = root;
    }

    @Override
    public boolean getBool(Object o) {
      return o == root;
    }
  }

  /**
   * Reports true for the dummy edges in createdEdges; any other edge gets the former provider's
   * answer, or false when there was none.
   */
  private static final class ReferenceEdgeProvider extends DataProviderAdapter {
    private final TreeSubstructureLayout owner;

    public ReferenceEdgeProvider(final TreeSubstructureLayout owner) {
      this.owner = owner;
    }

    @Override
    public boolean getBool(Object o) {
      if (owner.createdEdges.contains(o)) {
        return true;
      } else {
        if (owner.savedEdgeProvider != null) {
          return owner.savedEdgeProvider.getBool(o);
        }
        return false;
      }
    }
  }

  /**
   * Holds the layout information for a specific subtree.
   */
  private static final class TreeData {
    /**
     * 1x1 placeholder made at detection and removed in b(graph).
     */
    Node dummyNode;
    /**
     * Edge from root to dummyNode; its route decides where the tree is moved.
     */
    Edge dummyEdge;
    /**
     * Copy of the descriptor holding the largest segment minimums found at the root; also set on
     * the edge map from i() when that exists.
     */
    EdgeLayoutDescriptor descriptor;
    Node rootNode;
    /**
     * Tree nodes without the root, after popNode took the root off this list.
     */
    NodeList nodes;
    /**
     * The entry of nd.b(graph, trees) that belongs to this tree.
     */
    EdgeList edges;
    /* Edges whose direction is reversed while the tree is laid out */
    EdgeList reversedEdges;
    /**
     * Snapshots indexed by orientation byte in four slots; only computed slots are non-null.
     */
    OrientedLayout[] layouts;
    /**
     * Orientation of the snapshot last computed or applied.
     */
    int orientation;
  }
}

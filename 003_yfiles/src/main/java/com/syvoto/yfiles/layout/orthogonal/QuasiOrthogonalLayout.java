/*
 * Runs a quasi-orthogonal layout in stages. It builds or reuses planar information for the graph,
 * can take trees, cycles and bridges out, planarizes, can subdivide edges, routes an orthogonal
 * shape, then post-routes it on a grid and undoes the temporary changes in roughly reverse order.
 * applyLayoutCore shares one PlanarInformation and one QuasiOrthogonalShape among the handlers,
 * the label placer and the routers, and splits maximumDuration among the timed stages. The private
 * helpers reshape the routed result: a straight edge between crowded corners gets a kink, and the
 * out-edge groups at busy original nodes are linked by new chain edges. shapeRouter and postRouter
 * are used without null checks, so they must be set before a layout runs, as must planarizer
 * unless information is reused.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.ComponentLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.HashSet;
import java.util.Set;

class QuasiOrthogonalLayout extends MultiStageLayout {
  /**
   * Read only when reuseInformation is true; otherwise applyLayoutCore builds a fresh
   * PlanarInformation from the graph.
   */
  protected PlanarInformation planarInformation;

  /**
   * When true, the stored planarInformation is used as is. Extraction of trees, cycles and
   * bridges, preprocessing, planarization and reinsertion are skipped, and the shape's changes are
   * reverted at the end instead of disposing the planarizer.
   */
  protected boolean reuseInformation = false;

  /**
   * Controls the LayoutPreprocessor pass before planarization and its postprocess and dispose
   * after reinsertion; both run only on fresh information.
   */
  protected boolean preprocessEnabled = true;

  /**
   * When true, applyLayoutCore calls labelPlacer at several steps without a null check, so a
   * placer has to be set as well.
   */
  protected boolean labelLayoutEnabled = false;

  protected boolean reducedPlanarization = false;

  /**
   * When true, after shape routing the side groups of out-edges at original nodes of degree four
   * or more are linked by extra edges, unless an active tree layouter with integrated style is
   * present.
   */
  private boolean splitEdgesEnabled;

  /**
   * Grid unit, in layout coordinates. Minimum segment lengths are divided by it to get grid
   * counts, and it is passed on to the component layout, edge subdivider, label placer and post
   * router.
   */
  protected int gridSpacing;

  /**
   * Receives the planar information before embed(); when it is an Embedder, it is limited to 30
   * percent of maximumDuration.
   */
  protected EmbedderSettings planarizer;

  /**
   * Routes the shape built from the (possibly subdivided) planar information; when it is an
   * Embedder, it gets its own share of the time budget.
   */
  protected ShapeRouter shapeRouter;

  /**
   * Last routing stage, run after minimum lengths are set on the shape; when it is an Embedder, it
   * gets the remaining budget.
   */
  protected RouterStep postRouter;

  /**
   * Optional stage. When set, it subdivides edges and replaces the planar information used by
   * every later step, and it is restored near the end.
   */
  protected OrthogonalLayoutStage edgeSubdivider;

  protected EdgeLabelPlacer labelPlacer;

  /**
   * Created in the constructor, so setGridSpacing can forward to it.
   */
  protected ComponentLayout componentLayout;

  /**
   * Handed only to an EdgeLabelHandler placer while it is initialized from the original edges.
   */
  private LabelSpaceProvider labelCandidates;

  /**
   * Fallback per-edge descriptor when the graph supplies none for an edge; also given to the
   * subdivision handler.
   */
  private EdgeLayoutDescriptor defaultDescriptor;

  private AbstractTreeLayoutTool treeLayouter;

  /**
   * Enables assignSegmentDirections and is passed on to the subdivision handler's reinsert.
   */
  private boolean normalizeEnabled;

  private CycleHandler cycleHandler;

  private BridgeHandler bridgeHandler;

  private SubdivisionHandler subdivisionHandler;

  /**
   * Long.MAX_VALUE means no limit: every timed stage then also gets Long.MAX_VALUE, and any other
   * value is split into shares in applyLayoutCore.
   */
  private long maximumDuration = Long.MAX_VALUE;

  public long getMaximumDuration() {
    return maximumDuration;
  }

  public void setMaximumDuration2(long value) {
    maximumDuration = value;
  }

  /**
   * Turns off the base pipeline's parallel-edge router, self-loop router and labeling stages, and
   * enables component layout.
   */
  public QuasiOrthogonalLayout() {
    this.planarInformation = null;
    this.componentLayout = null;

    this.defaultDescriptor = new EdgeLayoutDescriptor();
    setParallelEdgeRouterEnabled(false);
    setSelfLoopRouterEnabled(false);

    // The component layout gets no core algorithm; it only arranges components, and setGridSpacing
    // depends on this field being non-null.
    this.componentLayout = new ComponentLayout((ILayoutAlgorithm) null);
    setComponentLayout(componentLayout);
    setComponentLayoutEnabled(true);
    if (labelLayoutEnabled) {
      this.labelPlacer = new EdgeLabelPlacer();
    }
    setLabelingEnabled(false);

  }

  public void setDefaultDescriptor(EdgeLayoutDescriptor defaultDescriptor) {
    this.defaultDescriptor = defaultDescriptor;
  }

  public void setPlanarInformation(PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
  }

  public boolean isNormalizeEnabled() {
    return normalizeEnabled;
  }

  public void setNormalizeEnabled(boolean value) {
    normalizeEnabled = value;
  }

  public void setLabelCandidates(LabelSpaceProvider labelCandidates) {
    this.labelCandidates = labelCandidates;
  }

  /**
   * Returns the spacing of the grid to layout the edges.
   */
  public int getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the spacing of the grid that the edges should be aligned to.
   */
  public void setGridSpacing(int gridSpacing) {
    // Forwarded so that components are packed on the same grid the edges use.
    componentLayout.setGridSpacing(gridSpacing);
    this.gridSpacing = gridSpacing;
  }

  /**
   * Returns whether the edge groups at nodes of high degree are connected by additional edges.
   */
  public boolean isSplitEdgesEnabled() {
    return splitEdgesEnabled;
  }

  /**
   * Sets whether the edge groups at nodes of high degree are connected by additional edges.
   */
  public void setSplitEdgesEnabled(boolean splitEdgesEnabled) {
    this.splitEdgesEnabled = splitEdgesEnabled;
  }

  /**
   * Returns whether a preprocessing step will be performed before the layout
   * algorithm is applied.
   */
  public boolean isPreprocessEnabled() {
    return preprocessEnabled;
  }

  /**
   * Sets whether a preprocessing step will be performed before the layout
   * algorithm is applied.
   */
  public void setPreprocessEnabled(boolean preprocessEnabled) {
    this.preprocessEnabled = preprocessEnabled;
  }

  public boolean isLabelLayoutEnabled() {
    return labelLayoutEnabled;
  }

  public void setLabelLayoutEnabled(boolean value) {
    labelLayoutEnabled = value;
  }

  public boolean isReducedPlanarization() {
    return reducedPlanarization;
  }

  public void setReducedPlanarization(boolean value) {
    reducedPlanarization = value;
  }

  public EmbedderSettings getPlanarizer() {
    return planarizer;
  }

  public void setPlanarizer(EmbedderSettings value) {
    planarizer = value;
  }

  public ShapeRouter getShapeRouter() {
    return shapeRouter;
  }

  public void setShapeRouter(ShapeRouter value) {
    shapeRouter = value;
  }

  public RouterStep getPostRouter() {
    return postRouter;
  }

  public void setPostRouter(RouterStep value) {
    postRouter = value;
  }

  public OrthogonalLayoutStage getEdgeSubdivider() {
    return edgeSubdivider;
  }

  public void setEdgeSubdivider(OrthogonalLayoutStage value) {
    edgeSubdivider = value;
  }

  public EdgeLabelPlacer getLabelPlacer() {
    return labelPlacer;
  }

  public void setLabelPlacer(EdgeLabelPlacer value) {
    labelPlacer = value;
  }

  private boolean isZeroSpacingPostRouter() {
    // True only for a ZeroSpacingRouter whose spacing is 0. A NodeSpacingHelper is then prepared
    // before post-routing and restored at the very end.
    boolean result = false;
    if (getPostRouter() instanceof ZeroSpacingRouter) {
      if (((ZeroSpacingRouter) getPostRouter()).getSpacing() == 0) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Empty override, so the base pipeline's node size check is skipped for this layout.
   */
  @Override
  protected void checkNodeSize(LayoutGraph graph) {
    return;
  }

  /**
   * Maps a shape edge back to its unsplit original edge, going through the reverse edge first for
   * inserted edges, and looks up that edge's descriptor. It falls back to defaultDescriptor when
   * there is no original edge, the edge belongs to no graph, no provider is registered, or the
   * provider has no entry.
   */
  private EdgeLayoutDescriptor getEdgeLayoutDescriptor(Edge e, QuasiOrthogonalShape shape) {
    final PlanarInformation information = shape.getPlanarInformation();
    Edge origEdge = information.isInsertedEdge(e)
        ? information.getUnsplitEdge(information.getReverse(e))
        : information.getUnsplitEdge(e);
    if ((null != origEdge) && null != e.getGraph()) {
      IDataProvider dp = e.getGraph().getDataProvider(
          OrthogonalLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
      if (null != dp && null != dp.get(origEdge)) {
        return (EdgeLayoutDescriptor) dp.get(origEdge);
      }
    }
    return defaultDescriptor;
  }

  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    // Polled between stages through check(), so a requested abort stops the layout at the next
    // checkpoint.
    final AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
    final int[] flags = PlanarInformation.getFlags();
    // Base time for every remaining-time computation below.
    final long startTime = System.currentTimeMillis();
    // special case: graph without edges.
    if (graph.edgeCount() == 0 && !hasPendingComponents()) {
      graph.setCenter(graph.getNodeCursor().node(), 0.0, 0.0);
      return;
    }

    // remember all edges
    final EdgeList allEdges = new EdgeList(graph.getEdgeCursor());

    PlanarInformation planarInformation = null;
    if (reuseInformation) {
      planarInformation = this.planarInformation;
    } else {
      planarInformation = new PlanarInformation(graph);
    }

    // Installed on both fresh and reused information, replacing any earlier helper.
    planarInformation.setBendAndCrossingCostHelper(new BendCostHelper(graph, planarInformation));

    // look for edges with labels
    if (isLabelLayoutEnabled()) {
      // Labels are installed on the plain graph. Bridges, cycles and trees are hidden in that
      // order and restored in reverse, and subdivision blocks are split only for the duration of
      // the install so labels see the block faces.
      IDataProvider labelProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
      if (labelProvider != null) {
        // Prepare components
        if (bridgeHandler != null)
          bridgeHandler.hideComponents();
        if (cycleHandler != null)
          cycleHandler.hideComponents();
        if (treeLayouter != null)
          treeLayouter.hideComponents();

        // create Faces for blocks of subdivisions
        if (subdivisionHandler != null)
          subdivisionHandler.splitBlocks(graph);

        // install the labels
        labelPlacer.install(planarInformation, labelProvider, gridSpacing);

        // unsplit the blocks of subdivisions
        if (subdivisionHandler != null)
          subdivisionHandler.unsplitBlocks(graph);

        // restore components
        if (treeLayouter != null)
          treeLayouter.restoreComponents(graph);
        if (cycleHandler != null)
          cycleHandler.restoreComponents();
        if (bridgeHandler != null)
          bridgeHandler.restoreComponents();
      }
    }

    // Registered after the label step so that later stages see the subdivisions.
    if (subdivisionHandler != null)
      planarInformation.addSubdivisionHandler(subdivisionHandler);

    abortHandler.check();

    // handle trees
    if (!reuseInformation) {
      // When the tree layouter does not keep subdivisions, the blocks are split first, and
      // splitted records that they must be unsplit if the graph turns out not to be a tree.
      if (treeLayouter != null) {
        boolean splitted = false;
        if (subdivisionHandler != null
            && !treeLayouter.keepsSubdivisions()) {
          subdivisionHandler.splitBlocks(graph);
          splitted = true;
        }
        // If the whole graph is a tree, the tree layouter finishes it alone and the method returns
        // early, disposing the planar information and finishing the label placer.
        if (treeLayouter.isTree(graph)) {
          treeLayouter.finishLayout(graph);
          planarInformation.dispose();

          if (isLabelLayoutEnabled()) {
            labelPlacer.cleanUp();
            labelPlacer.restore();
            labelPlacer.finish();
          }
          return;
        }

        if (splitted)
          subdivisionHandler.unsplitBlocks(graph);
        // A planar tree layouter shares its tree info so that labels near trees can be placed
        // later.
        if (labelPlacer != null && treeLayouter instanceof PlanarTreeLayouter)
          labelPlacer.setTreeInfo(((PlanarTreeLayouter) treeLayouter).getTreeInfo());
      }
      // Cycles are extracted before bridges; reinsertion further down runs bridges, cycles, then
      // trees.
      if (cycleHandler != null)
        cycleHandler.extract(graph);
      if (bridgeHandler != null)
        bridgeHandler.extract(graph);
    }

    // Created every time, but used only when preprocessing is on and the information is fresh.
    LayoutPreprocessor lp = new LayoutPreprocessor();

    abortHandler.check();

    if (subdivisionHandler != null)
      subdivisionHandler.setDefaultDescriptor(defaultDescriptor);

    if (!reuseInformation) {
      if (preprocessEnabled)
        lp.preprocess(graph);

      // assign planarity information to the planarizer
      planarizer.setPlanarInformation(planarInformation);

      // execute planarization
      if (graph.edgeCount() != 0) {
        if (planarizer instanceof Embedder) {
          // The planarizer gets 30 percent of the budget; for example, 10000 ms gives 3000 ms.
          long duration = maximumDuration == Long.MAX_VALUE ? Long.MAX_VALUE : (long) (maximumDuration * 0.30);
          ((Embedder) planarizer).setMaximumDuration(duration);
        }
        planarizer.embed();
      }
    }

    abortHandler.check();

    // Decides whether labels are initialized from the subdivided edges and whether the subdivision
    // is undone later.
    boolean edgeLabelHandler = labelPlacer instanceof EdgeLabelHandler;

    final QuasiOrthogonalShape shape;

    // Edge subdivision
    if (edgeSubdivider != null) {
      edgeSubdivider.setGridSpacing(gridSpacing);
      edgeSubdivider.setPlanarInformation(planarInformation);
      edgeSubdivider.setSubdivisionHandler(subdivisionHandler);
      edgeSubdivider.subdivide();
      planarInformation = edgeSubdivider.getPlanarInformation();
      if (edgeLabelHandler) {
        IDataProvider labelProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
        if (labelProvider != null) {
          ((EdgeLabelHandler) labelPlacer).initializeFromEdges(labelCandidates, planarInformation, labelProvider, allEdges);
        }
      }
      shape = new QuasiOrthogonalShape(planarInformation);

    } else {
      shape = new QuasiOrthogonalShape(planarInformation);
    }

    shapeRouter.setShape(shape);
    EdgeList delete = new EdgeList();
    // Routing, and the chaining of edge groups, are skipped when the graph has no edges.
    if (graph.edgeCount() != 0) {
      // Registered under ROUTED_EDGES_DPKEY only while the shape router runs; afterwards it still
      // tells routeNodeEdgeGroups which side groups hold edges the router flagged.
      IEdgeMap routingEdge = Maps.createHashedEdgeMap();
      graph.addDataProvider(RoutingKeys.ROUTED_EDGES_DPKEY,
          routingEdge);


      if (shapeRouter instanceof Embedder) {
        long now = System.currentTimeMillis();
        long timeSpent = now - startTime;
        long duration;
        if (maximumDuration == Long.MAX_VALUE) {
          duration = Long.MAX_VALUE;
        } else {
          // The shape router gets the larger of half the remaining time and 40 percent of the
          // total. With 10000 ms and 3500 ms spent, that is max(3250, 4000) = 4000 ms, which can
          // exceed the time actually left.
          duration = (long) Math.max(((maximumDuration) - timeSpent) * 0.5, Math.floor(maximumDuration * 0.40));
        }
        ((Embedder) shapeRouter).setMaximumDuration(duration);
      }

      // route the planarized graph
      shapeRouter.route();

      graph.removeDataProvider(RoutingKeys.ROUTED_EDGES_DPKEY);

      // Tree layout might also do edge splitting.
      boolean treeSplit = treeLayouter != null
          && treeLayouter.isActive()
          && (byte) treeLayouter.getStyle().value() == (byte) TreeLayoutStyle.INTEGRATED.value();
      if (isSplitEdgesEnabled() && !treeSplit) {
        // Nodes of trees, bridges and cycles are collected so that no chain edge ends at them.
        Set<Object> excludedNodes = new HashSet<>();
        if (treeLayouter != null)
          excludedNodes.addAll(treeLayouter.getTreeNodes());
        if (bridgeHandler != null)
          excludedNodes.addAll(bridgeHandler.getBridgeNodes());
        if (cycleHandler != null)
          excludedNodes.addAll(cycleHandler.getCycleNodes());
        // Chain edges are kept so their face splits can be reverted after post-routing.
        delete.splice(routeNodeEdgeGroups(shape, routingEdge, excludedNodes, planarInformation));
      }
    }

    if (!reuseInformation) {
      // Reinsertion runs in the reverse order of extraction: bridges, cycles, trees, then
      // subdivisions.
      if (bridgeHandler != null)
        bridgeHandler.reinsert(shape, planarInformation);
      if (cycleHandler != null)
        cycleHandler.reinsert(shape, planarInformation);
      if (treeLayouter != null)
        treeLayouter.reinsert(graph, shape, planarInformation);
      if (subdivisionHandler != null)
        subdivisionHandler.reinsert(graph, shape, planarInformation, labelPlacer, normalizeEnabled);

      if (preprocessEnabled) {
        // finish the preprocessing tasks
        lp.postprocess(shape);
        lp.dispose();
      }
    }

    if (normalizeEnabled)
      assignSegmentDirections(graph, shape);

    abortHandler.check();

    NodeSpacingHelper spacingHelper = new NodeSpacingHelper();
    if (isZeroSpacingPostRouter()) {
      spacingHelper.prepare(graph, gridSpacing);
    }

    Edge[] edges = shape.getGraph().getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      if (flags == null)
        break;
      if (!shape.isReversed(e)) {
        // force all reversals
        shape.forceReversal(e);
      }
    }
    LayoutGraph currentGraph = (LayoutGraph) shape.getGraph();

    // Holds a descriptor copy per non-reversed shape edge; it is given to the label placer and
    // reread for the minimum-length pass.
    IEdgeMap dataProvider = Maps.createHashedEdgeMap();
    boolean placeLabels;
    collect: {
      IEdgeCursor ec = currentGraph.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();
        boolean reversed = shape.isReversed(e);
        if (flags == null) {
          placeLabels = reversed;
          break collect;
        }
        if (!reversed) {
          // only consider edges that have not been reversed.
          EdgeLayoutDescriptor elDescr = getEdgeLayoutDescriptor(e, shape);
          if (null != elDescr) {
            dataProvider.set(e, elDescr.createCopy());
          }
        }
        ec.next();
      }
      // Labels are placed on the shape, before post-routing, only when label layout is enabled.
      placeLabels = isLabelLayoutEnabled();
    }
    // place labels
    if (placeLabels) {
      if (subdivisionHandler != null)
        subdivisionHandler.setLabelPlacer(labelPlacer);

      labelPlacer.setDescriptors(dataProvider);
      labelPlacer.setShape(shape);

      labelPlacer.placeLabels();
    }

    boolean timedPostRouter;
    lengths: {
      IEdgeCursor ec = currentGraph.getEdgeCursor();
      while (ec.ok()) {
        Edge e = ec.edge();
        boolean reversed = shape.isReversed(e);
        if (flags == null) {
          timedPostRouter = reversed;
          break lengths;
        }
        if (!reversed) {
          EdgeLayoutDescriptor elDescr = (EdgeLayoutDescriptor) dataProvider.get(e);
          if (null != elDescr) {
            // Grid counts for the segment, first-segment and last-segment minima, each padded by
            // the half-sizes of original nodes next to dummy ends. For example, x = 20, a minimum
            // segment length of 30 and grid 10 give (20 + 30) / 10 = 5.
            int x = computeNodeWidthOffset(e, currentGraph, shape);
            int minLength = (int) Math.ceil((x + elDescr.getMinimumSegmentLength()) / gridSpacing);
            int minStartLength = (int) Math.ceil((x + elDescr.getMinimumFirstSegmentLength()) / gridSpacing);
            int minEndLength = (int) Math.ceil((x + elDescr.getMinimumLastSegmentLength()) / gridSpacing);
            int l = Math.max(minStartLength, minEndLength);
            // The shape's existing minimum is never lowered.
            int ml = Math.max(minLength, shape.getMinimumLength(e));

            // A blocked end raises the minimum to its first or last segment count, and two blocked
            // ends raise it to the larger of both. For example, ml 2, start 4, end 3 and both ends
            // blocked give 4.
            boolean sourceBlocked = isNodeBlocked(e.source(), shape);
            boolean targetBlocked = isNodeBlocked(e.target(), shape);
            if (sourceBlocked && targetBlocked && ml < l)
              ml = l;
            else if (sourceBlocked && ml < minStartLength)
              ml = minStartLength;
            else if (targetBlocked && ml < minEndLength)
              ml = minEndLength;

            // Set on the edge and on its reverse so both directions of the same segment agree.
            shape.setMinimumLength(e, ml);
            shape.setMinimumLength(shape.getReverseEdge(e), ml);
          }
        }
        ec.next();
      }
      abortHandler.check();

      // Clears the input graph's edge paths before the post router writes new ones.
      LayoutGraphUtilities.resetPaths(graph, true);

      timedPostRouter = postRouter instanceof Embedder;
    }

    if (timedPostRouter) {
      long now = System.currentTimeMillis();
      long timeSpent = now - startTime;
      long duration;
      if (maximumDuration == Long.MAX_VALUE) {
        duration = Long.MAX_VALUE;
      } else {
        // The post router gets the larger of the remaining time and 30 percent of the total. With
        // 10000 ms and 8000 ms spent, that is max(2000, 3000) = 3000 ms.
        duration = (long) Math.max((maximumDuration - timeSpent), Math.floor(maximumDuration * 0.30));
      }

      ((Embedder) postRouter).setMaximumDuration(duration);
    }

    // Grid spacing and shape are set before route(), which reads both.
    postRouter.setGridSpacing(gridSpacing);

    postRouter.setShape(shape);
    postRouter.route();

    //Labels are placed on the routed shape
    if (isLabelLayoutEnabled()) {
      // The shape keeps the label placer only when it is not an EdgeLabelHandler and subdivisions
      // exist; in every other case it is cleared.
      labelPlacer.setSpacingHelper(spacingHelper);
      if (!edgeLabelHandler && (subdivisionHandler != null) && !subdivisionHandler.getSubdivisions().isEmpty()) {
        shape.setLabelPlacer(labelPlacer);

        if (flags == null) {
          shape.setLabelPlacer((EdgeLabelPlacer) null);
        }
      } else {
        shape.setLabelPlacer((EdgeLabelPlacer) null);
      }
    }

    // reverse the subdivision that has been done before
    if (!edgeLabelHandler && subdivisionHandler != null) {
      // The subdivision is undone only if no abort is pending and time is left or unlimited. With
      // 10000 ms and 10500 ms spent, duration is -500, so this step is skipped.
      long now = System.currentTimeMillis();
      long timeSpent = now - startTime;
      long duration = maximumDuration - timeSpent;
      if (!abortHandler.check() && ((maximumDuration == Long.MAX_VALUE) || duration > 0)) {
        subdivisionHandler.undoSubdivision(currentGraph);
      }
    }

    // delete in-node-connections
    unsplit: {
      // Each chain edge's face split is reverted, then the subdivider restores its split edges.
      IEdgeCursor dc = delete.edges();
      while (dc.ok()) {
        planarInformation.unsplitFace(dc.edge());
        dc.next();
        if (flags == null)
          break unsplit;
      }

      if (edgeSubdivider != null)
        edgeSubdivider.restore();
    }

    // reverse the blocks that have been done before
    if (reuseInformation)
      shape.revertChanges();

    // dispose the planarizer
    if (!reuseInformation)
      planarizer.dispose();

    //Do the tree layout on the routed graphs
    if (treeLayouter != null)
      treeLayouter.layoutTrees(graph, shape);

    // reverse the blocks that have been done before
    if (subdivisionHandler != null)
      subdivisionHandler.restore(graph, defaultDescriptor);

    // The label placer is cleaned up, restored, then finished, in that order.
    if (isLabelLayoutEnabled()) {
      labelPlacer.cleanUp();
      labelPlacer.restore();
    }

    if (labelLayoutEnabled) {
      labelPlacer.finish();
    }

    // The shape is released before the handlers finish, since they work on the current graph and
    // not on the shape.
    shape.dispose();

    if (cycleHandler != null)
      cycleHandler.finishLayout(currentGraph);

    if (treeLayouter != null)
      treeLayouter.finishLayout(currentGraph);

    if (bridgeHandler != null)
      bridgeHandler.finishLayout();

    // Undoes the prepare step from before post-routing under the same condition.
    if (isZeroSpacingPostRouter()) {
      spacingHelper.restore();
    }

  }

  /**
   * For each non-reversed straight edge (one-character shape string) between non-dummy nodes,
   * compares the zero-angle neighbours before and after it in the cyclic order at both ends. If
   * either side is uneven, the straight shape is replaced by a three-character shape: the
   * direction, a turn, then the direction again, which pushes the middle segment toward the free
   * side.
   */
  private void assignSegmentDirections(LayoutGraph graph, QuasiOrthogonalShape shape) {
    final int[] flags = PlanarInformation.getFlags();
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge e = ec.edge();
      String foldEnc = shape.getShapeString(e);
      if (!shape.isReversed(e) &&
          foldEnc.length() == 1 &&
          !shape.isDummyNode(e.source()) &&
          !shape.isDummyNode(e.target())) {
        Edge twin = shape.getReverseEdge(e);
        int lFreePrev = countPrevFreeEdges(e, shape);
        int lFreeNext = countNextFreeEdges(e, shape);
        int rFreePrev = countPrevFreeEdges(twin, shape);
        int rFreeNext = countNextFreeEdges(twin, shape);
        int difference = lFreeNext - lFreePrev;
        int otherDifference = rFreeNext - rFreePrev;

        if (difference != 0 || otherDifference != 0) {

          Direction2 dir = Direction2.fromChar(foldEnc.charAt(0));
          Direction2 newDir;
          // A negative difference at the source, or a tie there with a negative difference at the
          // target, turns right; anything else turns left. For example, next 0 and prev 2 give -2,
          // so the turn is right.
          if (difference < 0 || (difference == 0 && otherDifference < 0)) {
            newDir = dir.turnRight();
          } else {
            newDir = dir.turnLeft();
          }

          shape.setShapeString(e, dir.toString() + newDir.toString() + dir.toString());
          shape.applyShape(e);
        }
      }
      ec.next();
      if (flags == null)
        break;
    }

  }

  /**
   * Walks backwards in the source's cyclic order while the angle is 0, counting e itself when its
   * own angle is 0. A source with a single out-edge returns 0.
   */
  private static int countPrevFreeEdges(Edge e, QuasiOrthogonalShape shape) {
    final int[] flags = PlanarInformation.getFlags();
    if (e.source().outDegree() == 1) {
      return 0;
    }
    int count = 0;
    SimplePlanarInformation pi = shape.getPlanarInformation();
    Edge ce = e;
    while (shape.getAngle(ce) == 0) {
      ++count;
      ce = pi.cyclicPrevEdge(ce);
      if (flags == null)
        break;
    }
    return count;
  }

  /**
   * Starts counting at the successor of e, not at e itself, and walks forward while the angle is
   * 0.
   */
  private static int countNextFreeEdges(Edge e, QuasiOrthogonalShape shape) {
    final int[] flags = PlanarInformation.getFlags();
    if (e.source().outDegree() == 1) {
      return 0;
    }
    int count = 0;
    SimplePlanarInformation pi = shape.getPlanarInformation();
    Edge ne = pi.cyclicNextEdge(e);
    while (shape.getAngle(ne) == 0) {
      ++count;
      ne = pi.cyclicNextEdge(ne);
      if (flags == null)
        break;
    }
    return count;
  }

  /**
   * True when any handler holds a non-empty list of extracted bridges, trees or cycles; a null
   * list counts as empty.
   */
  private boolean hasPendingComponents() {
    if (bridgeHandler != null) {
      if (bridgeHandler.getBridges() != null && !bridgeHandler.getBridges().isEmpty())
        return true;
    }
    if (treeLayouter != null) {
      if (treeLayouter.getTrees() != null && !treeLayouter.getTrees().isEmpty())
        return true;
    }
    if (cycleHandler != null) {
      if (cycleHandler.getCycles() != null && !cycleHandler.getCycles().isEmpty())
        return true;
    }
    return false;
  }

  /**
   * Splits each original node of degree four or more into side groups of out-edges. Groups without
   * a router-flagged edge get alternating bends, then each node's groups are joined in order and
   * adjacent chains are linked. It returns every created edge so the caller can revert them.
   */
  private EdgeList routeNodeEdgeGroups(QuasiOrthogonalShape shape, IDataProvider routingEdge, Set<Object> excluded,
                                       PlanarInformation planarInformation) {
    YList list = new YList();
    final int[] flags = PlanarInformation.getFlags();

    // find original nodes with a degree of at least four
    for (INodeCursor nc = shape.getGraph().getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (shape.isOriginalNode(node)) {
        if (node.degree() >= 4) {
          list.add(splitOutEdgesBySide(node, shape));
        }
      }
      if (flags == null)
        break;
    }

    // connect the edge groups of each node
    EdgeList results = new EdgeList();
    for (ICursor c = list.cursor(); c.ok(); c.next()) {
      // retrieve one node group
      EdgeList[] groups = (EdgeList[]) c.current();
      EdgeList allOut = new EdgeList();
      if (flags == null)
        return allOut;
      for (int i = 0; i < groups.length; ++i) {
        if (!anyEdgeFlagged(groups[i],
            routingEdge)) {
          alternateEdgeDirections(groups[i], shape);
        }
        allOut.splice(groups[i]);
      }
      results.splice(createChainEdges(allOut, shape, excluded, planarInformation));
    }
    return results;
  }

  /**
   * Returns true at the first edge whose boolean in routes is true, and false for an empty list.
   */
  private static boolean anyEdgeFlagged(EdgeList list, IDataProvider routes) {
    final int[] flags = PlanarInformation.getFlags();
    for (IEdgeCursor ec = list.edges(); ec.ok(); ec.next()) {
      boolean flagged = routes.getBool(ec.edge());
      if (flags == null)
        return flagged;
      if (flagged)
        return true;
    }
    return false;
  }

  /**
   * With n chains, the candidate pairs are each consecutive pair plus last with first, closing a
   * ring. Four chains A, B, C, D give (A,B), (B,C), (C,D), (D,A). Each new edge is marked as
   * original in information.
   */
  private EdgeList createChainEdges(EdgeList group, QuasiOrthogonalShape shape, Set<Object> excluded,
                                    PlanarInformation information) {
    final int[] flags = PlanarInformation.getFlags();
    EdgeList newEdges = new EdgeList();
    if (group.size() < 2)
      return newEdges;
    EdgeChain prev = null, first = null;
    for (IEdgeCursor ec = group.edges(); ec.ok(); ec.next()) {
      EdgeChain current = new EdgeChain(ec.edge(), shape);
      if (flags == null)
        break;
      if (null == prev) {
        first = current;
      } else if (canConnectChains(prev, current, shape, excluded)) {
        Edge e = connectChains(prev, current, shape);
        information.markAsOriginalEdge(e);
        newEdges.add(e);
      }
      prev = current;
    }
    if (canConnectChains(prev, first, shape, excluded)) {
      Edge e = connectChains(prev, first, shape);
      information.markAsOriginalEdge(e);
      newEdges.add(e);
    }
    return newEdges;
  }

  /**
   * Both chains must end at degree-two nodes with a straight or U-shaped path, the second must
   * leave at an angle of at most 1, both must end in the same direction, and neither end node may
   * be excluded.
   */
  private static boolean canConnectChains(EdgeChain first, EdgeChain second, QuasiOrthogonalShape shape,
                                          Set<Object> excluded) {
    return first.isDegreeTwoEnd() && second.isDegreeTwoEnd() &&
        shape.getAngle(second.getEdge()) <= 1 &&
        second.getLastDirection().isSame(first.getLastDirection()) &&
        !excluded.contains(first.endNode) && !excluded.contains(second.endNode);
  }

  /**
   * The new edge goes from the second chain's end to the first's and splits the face of the second
   * chain's start edge. It gets a one-character shape matching the chains' last direction, and
   * both end nodes are updated so their shape data includes it.
   */
  private static Edge connectChains(EdgeChain first, EdgeChain second, QuasiOrthogonalShape shape) {
    Edge e = shape.getGraph().createEdge(
        second.getEndNode(),
        first.getEndNode());
    final int[] flags = PlanarInformation.getFlags();
    PlanarInformation pi = shape.getPlanarInformation();
    pi.splitFace(pi.faceOf(second.getEdge()), e);
    Direction2 lastDir = second.getLastDirection();
    if (Direction2.LEFT.isSame(lastDir)) {
      shape.setShapeString(e, "<");
      if (flags != null) {
        shape.applyShape(e);
        shape.updateNode(e.source());
        shape.updateNode(e.target());
        return e;
      }
    }
    if (Direction2.RIGHT.isSame(lastDir)) {
      shape.setShapeString(e, ">");
      if (flags != null) {
        shape.applyShape(e);
        shape.updateNode(e.source());
        shape.updateNode(e.target());
        return e;
      }
    }
    if (Direction2.UP.isSame(lastDir)) {
      shape.setShapeString(e, "^");
      if (flags != null) {
        shape.applyShape(e);
        shape.updateNode(e.source());
        shape.updateNode(e.target());
        return e;
      }
    }
    if (Direction2.DOWN.isSame(lastDir)) {
      shape.setShapeString(e, "_");
    }
    shape.applyShape(e);
    shape.updateNode(e.source());
    shape.updateNode(e.target());
    return e;
  }

  /**
   * Only groups of three or more edges to degree-two original nodes with shapes of at most two
   * characters are changed. Each edge keeps its first direction and bends by its position around
   * the middle. A group of 4 gives sides -2, -1, 0, 1: two bends one way, one straight, one bend
   * the other way.
   */
  private void alternateEdgeDirections(EdgeList group, QuasiOrthogonalShape shape) {
    final int[] flags = PlanarInformation.getFlags();
    if (group.size() < 3)
      // alternating needs at least three edges
      return;
    boolean orgEdges = true;

    // check whether all edges are original edges
    for (IEdgeCursor ec = group.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean originalTarget = shape.isOriginalNode(e.target());
      if (flags == null) {
        orgEdges = originalTarget;
        break;
      }
      if (!originalTarget
          || shape.getShapeString(e).length() > 2
          || e.target().degree() != 2) {
        orgEdges = false;
        break;
      }
    }
    if (orgEdges) {
      int halfSize = group.size() / 2;
      int j = 0;
      for (IEdgeCursor ec = group.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        shape.setShapeString(e, buildDirectionString(e, j - halfSize, shape));
        shape.applyShape(e);
        ++j;
        if (flags == null)
          break;
      }
    }
  }

  public AbstractTreeLayoutTool getTreeLayouter() {
    return treeLayouter;
  }

  public void setTreeLayouter(AbstractTreeLayoutTool value) {
    treeLayouter = value;
  }

  public CycleHandler getCycleHandler() {
    return cycleHandler;
  }

  public void setCycleHandler(CycleHandler value) {
    cycleHandler = value;
  }

  public BridgeHandler getBridgeHandler() {
    return bridgeHandler;
  }

  public void setBridgeHandler(BridgeHandler value) {
    bridgeHandler = value;
  }

  public SubdivisionHandler getSubdivisionHandler() {
    return subdivisionHandler;
  }

  public void setSubdivisionHandler(SubdivisionHandler value) {
    subdivisionHandler = value;
  }

  /**
   * Follows a shape edge through dummy nodes, joining the shape strings of the segments, to the
   * first non-dummy node.
   */
  private static class EdgeChain {
    private final Edge startEdge;
    private final boolean degreeTwoEnd;
    private final Direction2 lastDirection;
    private final Direction2 firstDirection;
    /**
     * Package-visible so canConnectChains can read it without the getter.
     */
    final Node endNode;
    private String path;

    EdgeChain(Edge e, QuasiOrthogonalShape shape) {
      final int[] flags = PlanarInformation.getFlags();
      startEdge = e;
      path = shape.getShapeString(e);
      Edge ce = e;
      // follow the chain through dummy nodes
      while (shape.isDummyNode(ce.target())) {
        Edge backEdge = shape.getReverseEdge(ce);
        if (flags == null)
          break;
        // At a dummy node, the chain takes whichever of the first and last out-edges is not the
        // way back.
        Edge next = ce.target().firstOutEdge() == backEdge ?
            ce.target().lastOutEdge() :
            ce.target().firstOutEdge();
        path = path + shape.getShapeString(next);
        ce = next;
      }
      endNode = ce.target();
      // A degree-two end qualifies when the path has fewer than three characters, or exactly three
      // with equal first and last characters, such as "<^<".
      degreeTwoEnd = endNode.degree() == 2 &&
          (path.length() < 3 || (path.length() == 3 && path.charAt(0) == path.charAt(2)));
      firstDirection = Direction2.fromChar(path.charAt(0));

      lastDirection = Direction2.fromChar(path.charAt(path.length() - 1));
    }

    public Edge getEdge() {
      return startEdge;
    }

    public Direction2 getFirstDirection() {
      return firstDirection;
    }

    public Direction2 getLastDirection() {
      return lastDirection;
    }

    public boolean isDegreeTwoEnd() {
      return degreeTwoEnd;
    }

    public String getPath() {
      return path;
    }

    public Node getEndNode() {
      return endNode;
    }

  };

  /**
   * Keeps the shape's first character and, for a non-zero side, appends a perpendicular direction
   * chosen by the sign. For example, "<" with side -1 gives "<_", "^" with side 1 gives "^>", and
   * side 0 keeps "<".
   */
  private static String buildDirectionString(Edge e, int side, QuasiOrthogonalShape shape) {

    String dir = shape.getShapeString(e).substring(0, 1);

    if (side == 0) {
      return dir;
    }
    if ("<".equals(dir)) {
      dir += (side < 0)
          ? "_"
          : "^";
    } else if (">".equals(dir)) {
      dir += (side < 0)
          ? "^"
          : "_";
    } else if ("^".equals(dir)) {
      dir += (side < 0)
          ? "<"
          : ">";
    } else {
      dir += (side < 0)
          ? ">"
          : "<";
    }
    return dir;
  }

  /**
   * Starting at the first out-edge with a positive angle, walks all out-edges in cyclic order and
   * starts a new group at each later edge whose angle is not 0. Angles 1, 0, 1, 0 give groups {e0,
   * e1} and {e2, e3}. The array has room for four groups.
   */
  private static EdgeList[] splitOutEdgesBySide(Node node, QuasiOrthogonalShape shape) {
    EdgeList[] groups = new EdgeList[4];
    final int[] flags = PlanarInformation.getFlags();

    for (int i = 0; i < groups.length; ++i) {
      groups[i] = new EdgeList();
      if (flags == null)
        break;
    }
    int group = flags == null ? 1 : 0;
    Edge e = findFirstRoutedEdge(node, shape);
    IEdgeCursor ec = node.getOutEdgeCursor(e);
    for (int i = 0; i < node.outDegree(); ++i) {
      e = ec.edge();
      if ((i > 0) && (shape.getAngle(e) != 0))
        ++group;

      groups[group].add(e);

      ec.cyclicNext();
      if (flags == null)
        break;
    }
    return groups;
  }

  /**
   * Returns the first out-edge with a positive angle, or null if there is none.
   */
  private static Edge findFirstRoutedEdge(Node node, QuasiOrthogonalShape shape) {
    final int[] flags = PlanarInformation.getFlags();
    IEdgeCursor ec = node.getOutEdgeCursor((Edge) null);
    while (ec.ok()) {
      Edge e = ec.edge();
      if (shape.getAngle(e) > 0) {
        return e;
      }
      ec.next();
      if (flags == null) {
        break;
      }
    }
    return null;
  }

  /**
   * Returns true if the specified node is blocked, otherwise false.
   */
  private boolean isNodeBlocked(Node node, QuasiOrthogonalShape shape) {
    // Original nodes always count as blocked; dummy nodes count only when a
    // NodeBlockingPlanarizer's blocker says so.
    if (shape.isOriginalNode(node)) {
      return true;
    }
    if (getPlanarizer() instanceof NodeBlockingPlanarizer) {
      return ((NodeBlockingPlanarizer) getPlanarizer()).getNodeBlocker().isBlocked(node);
    }
    return false;
  }

  /**
   * For a dummy end, adds half the width (for a horizontal direction) or half the height (for a
   * vertical one) of each original node reached by the dummy's other edges. The compound
   * assignment to an int truncates, so a width of 35 adds 17.
   */
  private int computeNodeWidthOffset(Edge e, LayoutGraph graph, QuasiOrthogonalShape shape) {
    final int[] flags = PlanarInformation.getFlags();
    int x = 0;

    if (shape.isDummyNode(e.source())) {

      for (IEdgeCursor ce = e.source().getOutEdgeCursor((Edge) null); ce.ok(); ce.next()) {
        Edge ee = ce.edge();
        Node n = ee.target();
        if ((ee != e) && (shape.isOriginalNode(n))) {
          Direction2 dir = shape.getDirection(ee);
          if (Direction2.LEFT.isSame(dir) || Direction2.RIGHT.isSame(dir)) {
            x += 0.5 * graph.getWidth(n);
          } else {
            x += 0.5 * graph.getHeight(n);
          }
        }

        if (flags == null)
          return x;
      }
    }
    if (shape.isDummyNode(e.target())) {

      for (IEdgeCursor ce = e.target().getInEdgeCursor((Edge) null); ce.ok(); ce.next()) {
        Edge ee = ce.edge();
        Node n = ee.source();
        if ((ee != e) && (shape.isOriginalNode(n))) {
          Direction2 dir = shape.getDirection(ee);
          if (Direction2.LEFT.isSame(dir) || Direction2.RIGHT.isSame(dir)) {
            x += 0.5 * graph.getWidth(n);
          } else {
            x += 0.5 * graph.getHeight(n);
          }
        }
        if (flags == null)
          break;
      }
    }
    return x;
  }
}

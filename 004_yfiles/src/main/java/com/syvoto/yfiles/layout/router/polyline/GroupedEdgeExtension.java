/*
 * Binds edges that share a port group id at the same node so that the path search routes them over
 * shared cell entrances. On initialize it builds one EdgeGroup per node, group id and side, and
 * reverses each edge grouped at its target so that target groups can be handled like source
 * groups. It also swaps in data providers that exchange source and target lookups for reversed
 * edges, and layout descriptors that share one first-segment length per group. During the search,
 * each group's recorded entrances are offered as extra start entrances and other starts are
 * penalized; after each edge, its path entrances are split into narrower clones. finalizeEdges
 * puts the originals back into the paths and splits shared segment lines, and cleanUp restores the
 * providers and edge directions, which requires initialize to have run first.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Path-search-extension for binding grouped edges together.
 * <p>
 * Edges share a common group, if they assign the same port-group-id to the same source or target of the connected
 * nodes.
 * </p>
 */
class GroupedEdgeExtension extends PathSearchExtension {

  /**
   * Maps each split-off clone entrance to the entrance it was copied from; used to put originals
   * back into finalized paths and to copy intervals onto them. Cleared whenever the current group
   * changes.
   */
  private final HashMap copiedToOriginal = new HashMap();
  /**
   * Maps a finalized Path to the list of clone entrances that appear in it, so
   * restoreEntrancesOnPaths knows which positions to replace.
   */
  private final HashMap pathCopiedEntrances = new HashMap();
  /**
   * Holds true for each edge reversed in setUpGrouping because it is grouped at its target; every
   * wrapper provider reads it to decide whether to swap source and target lookups.
   */
  private IEdgeMap reversedEdges;
  /**
   * Together with previousGroup, detects whether consecutive edges belong to the same group so the
   * clone caches can be kept or cleared.
   */
  private EdgeGroup currentGroup;
  private EdgeGroup previousGroup;
  /**
   * True only when a source or target group-id provider was registered at initialize; every hook
   * returns early when it is false.
   */
  private boolean hasGroups;
  /**
   * The seven original providers are saved here so restoreProviders can put them back; a null
   * value means no provider existed, and the key is then removed instead.
   */
  private IDataProvider originalSourceGroupIds;
  private IDataProvider originalTargetGroupIds;
  private IDataProvider originalSourceConstraints;
  private IDataProvider originalTargetConstraints;
  private IDataProvider originalSourceCandidates;
  private IDataProvider originalTargetCandidates;
  private IDataProvider originalEdgeLayoutDescriptors;

  public GroupedEdgeExtension() {
  }

  /**
   * Initializes the extension.
   */
  protected void initialize(final PathSearchConfiguration config) {
    super.initialize(config);
    LayoutGraph graph = config.getGraph();
    IDataProvider sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    IDataProvider targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
    // Grouping work is skipped entirely when neither group-id provider is registered, leaving the
    // graph untouched.
    this.hasGroups = sourceGroups != null || targetGroups != null;
    if (this.hasGroups) {
      setUpGrouping();
    }
  }

  /**
   * Providers are restored before super.cleanUp so that the graph is back in its original state,
   * including edge directions, when the base class finishes.
   */
  protected void cleanUp() {
    if (this.hasGroups) {
      restoreProviders();
      clearCaches();
      this.previousGroup = this.currentGroup = null;
    }
    super.cleanUp();
  }

  /**
   * Initializes grouping data.
   */
  private void setUpGrouping() {
    LayoutGraph graph = getConfiguration().getGraph();
    IDataProvider sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    IDataProvider targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

    // The group map is keyed by the original edge objects and registered before the descriptors
    // are built, because GroupedLayoutDescriptor reads it in its constructor.
    IEdgeMap groupIds = Maps.createHashedEdgeMap();
    // Canonicalizes groups: equal EdgeGroup keys (same node, id and side) resolve to the first
    // instance. Example: edges a and b both leave node n with source id g; a's new group is
    // stored, b's equal group finds a's instance, so edges becomes [a, b].
    HashMap groupIns = new HashMap();
    graph.addDataProvider(EdgeRouter.EDGE_GROUP_DPKEY, groupIds);

    // assign the edge groups and collect the edges that are grouped at their target
    EdgeList reverse = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeGroup group = null;
      // Source grouping takes precedence: an edge whose source id has a sibling is grouped at its
      // source and never reversed, even if it also has a target id.
      if (sourceGroups != null && sourceGroups.get(edge) != null) {
        Object siblingToSameNode = sourceGroups.get(edge);
        // An id alone does not form a group; another edge at the same node must carry an equal id,
        // otherwise the edge stays ungrouped.
        if (hasSiblingWithSameGroup(edge, siblingToSameNode, sourceGroups, true)) {
          group = new EdgeGroup(edge.source(), siblingToSameNode, false);
        }
      }
      if (group == null && targetGroups != null && targetGroups.get(edge) != null) {
        Object siblingAtSameNode = targetGroups.get(edge);
        if (hasSiblingWithSameGroup(edge, siblingAtSameNode, targetGroups, false)) {
          group = new EdgeGroup(edge.target(), siblingAtSameNode, true);
          // Reversal is deferred until after the loop, because reversing now would change the in-
          // and out-edge lists that hasSiblingWithSameGroup still walks for later edges.
          reverse.add(edge);
        }
      }
      if (group != null) {
        if (groupIns.containsKey(group)) {
          group = (EdgeGroup) groupIns.get(group);
        } else {
          groupIns.put(group, group);
        }
        group.edges.add(edge);
        groupIds.set(edge, group); // use original edge
      }
    }

    // Change the layout of all edges with target-based group-ids to appear as edges that
    // actually use this group-id in their source-groupIds. Thereby we can use the same algorithms
    // that are used for source-groups with target-groups.
    this.reversedEdges = Maps.createHashedEdgeMap();

    // reverse the edges that are grouped at their target
    for (IEdgeCursor ec = reverse.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // The graph reversal swaps the endpoints and the layout reversal flips the geometry to
      // match; the flag lets restoreProviders undo both.
      graph.reverseEdge(edge);
      LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
      this.reversedEdges.setBool(edge, true);
    }

    // Replace data providers
    this.originalSourceConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    this.originalTargetConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    this.originalSourceCandidates = graph.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    this.originalTargetCandidates = graph.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    this.originalSourceGroupIds = sourceGroups;
    this.originalTargetGroupIds = targetGroups;
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
            new SourceConstraintProvider(this));
    graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
            new TargetConstraintProvider(this));
    graph.addDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY,
            new SourceCandidateProvider(this));
    graph.addDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY,
            new TargetCandidateProvider(this));
    graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, new SourceGroupIdProvider(this));
    graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, new TargetGroupIdProvider(this));

    // Descriptors are queried from the router before the replacement map is registered, so each
    // wrapper delegates to the edge's own descriptor.
    this.originalEdgeLayoutDescriptors = graph.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    IEdgeMap edgeLayoutDescriptors = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeLayoutDescriptor descr = getConfiguration().getEdgeRouter().getEdgeLayoutDescriptor(edge);
      // Grouped edges get a wrapper whose first-segment length comes from their group; all other
      // edges keep their own descriptor unchanged.
      if (groupIds.get(edge) != null) {
        edgeLayoutDescriptors.set(edge, new GroupedLayoutDescriptor(this, descr, edge, this.reversedEdges.getBool(edge)));
      } else {
        edgeLayoutDescriptors.set(edge, descr);
      }
    }
    graph.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, edgeLayoutDescriptors);
  }

  /**
   * Finds out if the given source or target (<code>false</code>) of the given edge has any sibling edges that are at
   * the same node and share the same group id.
   */
  private static boolean hasSiblingWithSameGroup(Edge edge, Object groupId, IDataProvider groups, boolean atSource) {
    // At the source the out-edges are scanned, at the target the in-edges; the edge itself is
    // skipped by identity.
    for (IEdgeCursor ec = atSource ? edge.source().getOutEdgeCursor() : edge.target().getInEdgeCursor(); ec.ok(); ec.next()) {
      Edge sibling = ec.edge();
      // Group ids are compared with equals, so two distinct but equal id objects form a group.
      if (sibling != edge && groupId.equals(groups.get(sibling))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Restores the original data providers and edge orientations.
   */
  private void restoreProviders() {
    // Every key was overwritten in setUpGrouping, so each one either gets its original provider
    // back or is removed when there was none.
    LayoutGraph graph = getConfiguration().getGraph();
    if (this.originalSourceConstraints != null) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, this.originalSourceConstraints);
      this.originalSourceConstraints = null;
    } else {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    }
    if (this.originalTargetConstraints != null) {
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, this.originalTargetConstraints);
      this.originalTargetConstraints = null;
    } else {
      graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    }
    if (this.originalSourceCandidates != null) {
      graph.addDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY,
              this.originalSourceCandidates);
      this.originalSourceCandidates = null;
    } else {
      graph.removeDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    }
    if (this.originalTargetCandidates != null) {
      graph.addDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY,
              this.originalTargetCandidates);
      this.originalTargetCandidates = null;
    } else {
      graph.removeDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    }
    if (this.originalSourceGroupIds != null) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, this.originalSourceGroupIds);
      this.originalSourceGroupIds = null;
    } else {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    }
    if (this.originalTargetGroupIds != null) {
      graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, this.originalTargetGroupIds);
      this.originalTargetGroupIds = null;
    } else {
      graph.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
    }
    if (this.originalEdgeLayoutDescriptors != null) {
      graph.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, this.originalEdgeLayoutDescriptors);
      this.originalEdgeLayoutDescriptors = null;
    } else {
      graph.removeDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }


    // Edges are turned back only after the providers are restored; this loop still needs
    // reversedEdges, which is nulled just after.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (this.reversedEdges.getBool(edge)) {
        graph.reverseEdge(edge);
        LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
      }
    }
    graph.removeDataProvider(EdgeRouter.EDGE_GROUP_DPKEY);
    this.reversedEdges = null;
  }

  /**
   * Collects the distinct groups of the context's edges, then computes each group's shared
   * first-segment length and seeds its entrances once, guarded by the initialized flag.
   */
  protected void initializeEdges(final PathSearchContext context) {
    super.initializeEdges(context);
    if (!this.hasGroups) {
      return;
    }
    PathSearchConfiguration config = getConfiguration();
    LayoutGraph graph = config.getGraph();
    IDataProvider groupIds = graph.getDataProvider(EdgeRouter.EDGE_GROUP_DPKEY);

    if (groupIds != null) {
      HashSet computed = new HashSet();
      ArrayList groups = new ArrayList(2);
      for (IEdgeCursor ec = context.getEdges(); ec.ok(); ec.next()) {
        EdgeGroup grp = (EdgeGroup) groupIds.get(ec.edge());
        if (grp != null) {
          if (computed.add(grp)) {
            groups.add(grp);
          }
        }
      }

      // The fallback descriptor for edges that the original descriptor provider does not cover, or
      // when no such provider exists.
      EdgeLayoutDescriptor defaultEdgeLayoutDescrptor = config.getEdgeRouter().getDefaultEdgeLayoutDescriptor();
      for (Iterator it = groups.iterator(); it.hasNext();) {
        EdgeGroup grp = (EdgeGroup) it.next();
        if (grp.initialized) {
          continue;
        }
        // The group's length is the largest requirement at the grouped end. A reversed edge's
        // grouped end was its original target, so its last-segment length is used. Example: 10 and
        // 25 give 25. The original providers are read because the wrapper would return this same
        // group value.
        double maxMLSL = 0;
        for (int i = 0; i < grp.edges.size(); i++) {
          Edge grpEdge = (Edge) grp.edges.get(i);
          boolean edgeIsReversed = this.reversedEdges.getBool(grpEdge);
          EdgeLayoutDescriptor descr;
          if (this.originalEdgeLayoutDescriptors != null) {
            descr = (EdgeLayoutDescriptor) this.originalEdgeLayoutDescriptors.get(grpEdge);
            if (descr == null) {
              descr = defaultEdgeLayoutDescrptor;
            }
          } else {
            descr = defaultEdgeLayoutDescrptor;
          }
          maxMLSL = Math.max(maxMLSL, edgeIsReversed ? descr.getMinimumLastSegmentLength() : descr.getMinimumFirstSegmentLength());
        }
        grp.minimumFirstSegmentLength = maxMLSL;
        for (int ei = 0; ei < grp.edges.size(); ei++) {
          Edge grpEdge = (Edge) grp.edges.get(ei);
          // Edges the router will not reroute keep their existing paths; their entrances seed the
          // group so that rerouted members can join them.
          if (!config.getEdgeRouter().isAffected(grpEdge, graph)) {
            EdgeInfo grpEdgeInfo = context.getPathSearchResult().getEdgeInfo(grpEdge);
            if (grpEdgeInfo == null || grpEdgeInfo.path == null) {
              continue;
            }
            final ArrayList entrances = grpEdgeInfo.path.getEntrances();
            for (int epi = 0; epi < entrances.size(); epi++) {
              CellEntrance entrance = (CellEntrance) entrances.get(epi);
              // Entrances in cells that hold the edge's target, or lie within node-to-edge
              // distance of it, are not shared; only the part of the path away from that end joins
              // the group.
              if (!cellContainsNode(entrance.getCell(), grpEdge.target())) {
                grp.addEntrance(entrance);
              }
            }
          }
        }
        grp.initialized = true;
      }
    }
  }

  /**
   * Determines the group of the current edge that is about to be processed.
   */
  protected void initializeCurrentEdge(PathSearchContext context) {
    // The group map lookup is safe here because hasGroups being true means setUpGrouping
    // registered it. Caches survive only between consecutive edges of the same group.
    super.initializeCurrentEdge(context);
    if (!this.hasGroups) {
      return;
    }
    IDataProvider groupIds = getConfiguration().getGraph().getDataProvider(EdgeRouter.EDGE_GROUP_DPKEY);
    this.currentGroup = (EdgeGroup) groupIds.get(context.getCurrentEdge());

    // An ungrouped edge, the first edge ever processed, or a change of group all clear the clone
    // mappings.
    if (this.currentGroup == null || this.previousGroup == null || !(this.previousGroup.equals(this.currentGroup))) {
      clearCaches();
    }
    this.previousGroup = this.currentGroup;
  }

  private void clearCaches() {
    this.copiedToOriginal.clear();
    this.pathCopiedEntrances.clear();
  }

  /**
   * Ungrouped edges leave the group entrances untouched; grouped edges contribute their path's
   * entrances once their path is final.
   */
  protected void finalizeCurrentEdge(PathSearchContext context) {
    if (!this.hasGroups || this.currentGroup == null) {
      return;
    }

    // split the entrances of the current edge's path to match the group's entrances
    splitCurrentEdgeEntrances(context);
  }

  /**
   * First puts original entrances back into the paths, then copies the clones' narrowed intervals
   * onto those originals, then bundles and splits the group paths that now hold them.
   */
  protected void finalizeEdges(final PathSearchContext context) {
    if (!this.hasGroups) {
      return;
    }

    List edgeGroups = collectGroupEdgePaths(context);

    // put the original entrances back into the finalized paths of the grouped edges
    restoreEntrancesOnPaths(edgeGroups);

    syncEnterIntervals(edgeGroups);

    groupFinalizedPaths(context, edgeGroups);

  }

  /**
   * Collects the edge groups of the edges in the given context.
   */
  private List collectGroupEdgePaths(PathSearchContext context) {
    // Returns each distinct EdgeGroup of the context's edges, in first-seen order; ungrouped edges
    // are skipped.
    Collection computed = new HashSet();
    ArrayList groups = new ArrayList(2);

    IDataProvider groupIds = getConfiguration().getGraph().getDataProvider(EdgeRouter.EDGE_GROUP_DPKEY);
    for (IEdgeCursor ec = context.getEdges(); ec.ok(); ec.next()) {
      Edge grpEdge = ec.edge();
      if (groupIds != null) {
        if (groupIds.get(grpEdge) != null) {
          if (computed.add(groupIds.get(grpEdge))) {
            groups.add(groupIds.get(grpEdge));
          }
        }
      }
    }
    return groups;
  }


  /**
   * Replaces the copied entrances in the finalized paths of the groups' edges with their original entrances.
   */
  private void restoreEntrancesOnPaths(final List edgeGroups) {
    // For each clone recorded for a path, the clone is swapped for its original at the same
    // position, and the next entrance's back-link is redirected so that the chain refers to the
    // original.
    for (Iterator it = edgeGroups.iterator(); it.hasNext(); ) {
      EdgeGroup grp = (EdgeGroup) it.next();
      for (int ei = 0; ei < grp.edges.size(); ei++) {
        Edge grpEdge = (Edge) grp.edges.get(ei);
        Path grpEdgePath = getContext().getPathSearch().getFinalizedPath(grpEdge);
        if (grpEdgePath != null && this.pathCopiedEntrances.containsKey(grpEdgePath)) {

          List cles = (List) this.pathCopiedEntrances.get(grpEdgePath);
          for (Iterator cei = cles.iterator(); cei.hasNext(); ) {
            CellEntrance copiedClone = (CellEntrance) cei.next();
            CellEntrance original = (CellEntrance) this.copiedToOriginal.get(copiedClone);
            int cpei = grpEdgePath.positionOf(copiedClone);
            grpEdgePath.setEntrance(cpei, original);

            // The last entrance of a path has no successor to relink.
            if (grpEdgePath.length() > cpei + 1) {
              grpEdgePath.getEntrance(cpei + 1).setPreviousEntrance(original);
            }
          }


        }

      }
    }
  }


  /**
   * Copies the enter intervals of the groups' copied entrances to their original entrances.
   */
  private void syncEnterIntervals(final List edgeGroups) {
    // A clone in a group's entrance list carries the interval the edges actually used; it is
    // copied onto the original, which the paths now reference again.
    for (Iterator it = edgeGroups.iterator(); it.hasNext(); ) {
      EdgeGroup grp = (EdgeGroup) it.next();
      List groupEntrances = grp.entrances;
      if (!groupEntrances.isEmpty()) {
        for (Iterator cei = groupEntrances.iterator(); cei.hasNext(); ) {
          CellEntrance groupEntrance = (CellEntrance) cei.next();
          if (this.copiedToOriginal.containsKey(groupEntrance)) {
            CellEntrance oldEntrance = (CellEntrance) this.copiedToOriginal.get(groupEntrance);
            oldEntrance.setEnterInterval(groupEntrance.getEnterInterval());
          }
        }
      }
    }
  }

  /**
   * Final grouping.
   */
  private void groupFinalizedPaths(PathSearchContext context, final List edgeGroups) {
    // For each group, gathers one path per edge, using the search result's path when no finalized
    // path exists, then repeatedly bundles the paths that start alike and splits their shared
    // segment lines.
    Grid grid = getConfiguration().getEdgeRouter().getGrid();
    for (Iterator it = edgeGroups.iterator(); it.hasNext(); ) {
      EdgeGroup grp = (EdgeGroup) it.next();
      List groupPaths = new ArrayList(grp.edges.size());
      for (int i = 0, n = grp.edges.size(); i < n; ++i) {
        Edge grpEdge = (Edge) grp.edges.get(i);
        Path path = context.getPathSearch().getFinalizedPath(grpEdge);
        if (path == null) {
          path = context.getPathSearchResult().getPath(grpEdge);
        }
        if (path != null) {
          groupPaths.add(path);
        }
      }


      // bundle the paths that start with the same entrance and split their segment lines
      while (!groupPaths.isEmpty()) {
        CellEntrance source = null;
        List segmentEdgeInfos = new ArrayList(groupPaths.size());
        List invalidPaths = new ArrayList(groupPaths.size());
        for (int i = 0; i < groupPaths.size(); ++i) {
          Path groupPath = (Path) groupPaths.get(i);
          CellEntrance groupEntrance = groupPath.getEntrance(0);
          // Paths match the reference if they start at an equal entrance, or at the same cell and
          // direction with the same interval range; a null direction skips the interval check.
          if (source == null) {
            source = groupEntrance;
            segmentEdgeInfos.add(context.getPathSearchResult().getEdgeInfo(groupPath));
            invalidPaths.add(groupPath);
          } else if (source.equals(groupEntrance)
                  || (source.getCell().equals(groupEntrance.getCell())
                  && source.getEnterDirection() == groupEntrance.getEnterDirection()
                  && (source.getEnterDirection() == null
                  || source.getEnterInterval().hasSameRange(groupEntrance.getEnterInterval())))) {
            segmentEdgeInfos.add(context.getPathSearchResult().getEdgeInfo(groupPath));
            invalidPaths.add(groupPath);
          }
        }

          final int splitSize;
          // Only bundles of two or more need splitting; a single path has no shared segment line.
          if (segmentEdgeInfos.size() > 1) {
            YList splitSegments = new YList();
            splitSegments.add(new SegmentLine(segmentEdgeInfos, 0, grid));
            // split the segment lines until no further split lines are produced
            while (!splitSegments.isEmpty()) {
              SegmentLine item = (SegmentLine) splitSegments.remove(0);
              YList segmentLines = item.split();
              if (segmentLines.size() > 0) {
                splitSegments.splice(segmentLines);
              }
            }
            splitSize = groupPaths.size();
          } else {
            splitSize = groupPaths.size();
          }


        // When this pass handled every remaining path, the list is cleared outright; otherwise
        // only the handled paths are removed.
        if (splitSize == invalidPaths.size()) {
          groupPaths.clear();
        } else {
          // remove the handled paths
          groupPaths.removeAll(invalidPaths);
        }

      }
    }
  }

  /**
   * Calculates an additional penalty cost as required by extensions to consider prior to start entrances.
   */
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    // The penalty applies only when the group already has entrances and this one is not among
    // them; ungrouped edges, and a group's first edge, pay nothing. entranceSet gives a
    // constant-time membership check.
    if (this.currentGroup != null && !this.currentGroup.entrances.isEmpty()
            && !this.currentGroup.entranceSet.contains(entrance)) {
      return getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getInvalidEdgeGroupingPenalty();

    }
    return 0;
  }

  /**
   * Appends start entrances as required by extensions to consider in addition to suggested source entrances.
   */
  protected void appendStartEntrances(List startEntrances) {
    // The visited flag is reset because an earlier edge's search may have marked these entrances,
    // which would keep them from serving as starts again.
    if (this.hasGroups && this.currentGroup != null) {
      Iterator startEntrancesIterator = this.currentGroup.entrances.iterator();
      while (startEntrancesIterator.hasNext()) {
        CellEntrance startEntrance = (CellEntrance) startEntrancesIterator.next();
        startEntrance.setVisited(false);
        startEntrances.add(startEntrance);
      }
    }
  }

  /**
   * Splits path-entrances of the edge that is currently processed and adds the split-off clones to the current group.
   */
  private void splitCurrentEdgeEntrances(PathSearchContext context) {
    // Compares, for each inner entrance of the finished path, the interval the edge actually used
    // with the entrance's own interval; a differing interval produces a narrower clone that
    // replaces the path entrance in the group.
    Path path = context.getPathSearch().getFinalizedPath(context.getCurrentEdge());
    if (path == null) {
      return;
    }

    final List entrances = new ArrayList(path.length());
    final HashMap clonesToOriginal = new HashMap();

    // Fills entrances with original entrances and clonesToOriginal with a map from each original
    // to the entrance actually on the path, which is the same object unless the path holds a
    // clone.
    collectCopiedEntrances(context, entrances, clonesToOriginal);

    for (int ei = 0; ei < entrances.size(); ei++) {
      CellEntrance entrance = (CellEntrance) entrances.get(ei);
      CellEntrance prototype = (CellEntrance) clonesToOriginal.get(entrance);

      EdgeCellInfo oeci = findEdgeCellInfo(path, prototype);
      OrthogonalInterval splitInterval = oeci.getEnterInterval();

      // A new entrance is built from the original, given the used interval and recorded so it can
      // later be mapped back; the path's entrance is dropped from the group in favour of it.
      if (!splitInterval.hasSameRange(prototype.getEnterInterval())) {
        CellEntrance splitEntrance = new CellEntrance(entrance);
        splitEntrance.setEnterInterval(splitInterval);
        this.copiedToOriginal.put(splitEntrance, entrance);
        this.currentGroup.removeEntrance(prototype);
        this.currentGroup.addEntrance(splitEntrance);
      } else {
        // otherwise we can use the original entrance
        this.currentGroup.addEntrance(prototype);
      }
    }
  }

  /**
   * Finds EdgeCellInfo for a given entrance.
   */
  private EdgeCellInfo findEdgeCellInfo(Path path, final CellEntrance entrance) {
    // Looks the entrance up directly first; if the path holds a clone in its place, it searches
    // the path's clones for one whose original equals it and returns that clone's info, or null if
    // none matches.
    EdgeInfo info = getContext().getPathSearchResult().getEdgeInfo(path);
    EdgeCellInfo eci = info.getEdgeCellInfo(entrance);
    if (eci != null) {
      return eci;
    }

    List clonedEntrances = (List) this.pathCopiedEntrances.get(path);
    for (Iterator cei = clonedEntrances.iterator(); cei.hasNext(); ) {
      CellEntrance clonedEntrance = (CellEntrance) cei.next();
      if (((CellEntrance) (this.copiedToOriginal.get(clonedEntrance))).equals(entrance)) {
        return info.getEdgeCellInfo(clonedEntrance);
      }
    }

    return null;
  }

  /**
   * Collect entrances and create clones.
   */
  private void collectCopiedEntrances(PathSearchContext context, final List entrances, final HashMap clonesToOriginal) {
    Path path = context.getPathSearch().getFinalizedPath(context.getCurrentEdge());
    if (path == null) {
      return;
    }

    // Visits every entrance of the finished path, skipping source and target cells so that only
    // inner entrances become shared.
    for (int pei = 0,
                 epc = path.length(); pei < epc; pei++) {
      CellEntrance entrance = path.getEntrance(pei);
      // Costs are zeroed because these entrances may be offered to later edges of the group as
      // start entrances.
      entrance.setCosts(0);
      PartitionCell cell = entrance.getCell();
      if (!context.isSourceCell(cell) && !context.isTargetCell(cell)) {
        // An entrance found in copiedToOriginal is a clone from an earlier edge; its original is
        // used, and the clone is recorded under this path for restoreEntrancesOnPaths.
        CellEntrance prototype = (this.copiedToOriginal.containsKey(entrance)) ?
                (CellEntrance) this.copiedToOriginal.get(entrance) : entrance;
        if (entrance != prototype) {
          List clones = (List) this.pathCopiedEntrances.get(path);
          if (clones == null) {
            clones = new ArrayList(3);
            this.pathCopiedEntrances.put(path, clones);
          }
          clones.add(entrance);
        }
        clonesToOriginal.put(prototype, entrance);
        entrances.add(prototype);
      }
    }
  }


  /**
   * Determines whether the given node belongs to the specified cell.
   */
  private boolean cellContainsNode(PartitionCell cell, Node node) {
    // A node counts as in the cell if it is among the cell's nodes or among those within
    // node-to-edge distance; either list may be absent, which counts as not containing it.
    List cellNodes = getCellNodes(cell);
    if (cellNodes != null && cellNodes.contains(node)) {
      return true;
    }
    List neighbors = getNodesInNodeToEdgeDistance(cell);
    return neighbors != null && neighbors.contains(node);
  }


  private List getNodesInNodeToEdgeDistance(PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List getCellNodes(PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }

  /**
   * For a reversed edge, the source is the original target, so the original target id is returned;
   * null when the needed original provider does not exist.
   */
  private static final class SourceGroupIdProvider extends DataProviderAdapter {
    private final GroupedEdgeExtension outer;

    public SourceGroupIdProvider(GroupedEdgeExtension groupedEdgeExtender) {
      this.outer = groupedEdgeExtender;
    }

    public Object get(Object dataHolder) {
      if (this.outer.reversedEdges.getBool(dataHolder)) {
        return this.outer.originalTargetGroupIds != null ? this.outer.originalTargetGroupIds.get(dataHolder) : null;
      } else {
        return this.outer.originalSourceGroupIds != null ? this.outer.originalSourceGroupIds.get(dataHolder) : null;
      }
    }
  }

  /**
   * Mirror of SourceGroupIdProvider: a reversed edge's target is its original source, so the
   * source id is returned.
   */
  private static final class TargetGroupIdProvider extends DataProviderAdapter {
    private final GroupedEdgeExtension outer;

    public TargetGroupIdProvider(GroupedEdgeExtension groupedEdgeExtender) {
      this.outer = groupedEdgeExtender;
    }

    public Object get(Object dataHolder) {
      if (this.outer.reversedEdges.getBool(dataHolder)) {
        return this.outer.originalSourceGroupIds != null ? this.outer.originalSourceGroupIds.get(dataHolder) : null;
      } else {
        return this.outer.originalTargetGroupIds != null ? this.outer.originalTargetGroupIds.get(dataHolder) : null;
      }
    }
  }

  /**
   * Returns the original target constraint for reversed edges and the original source constraint
   * otherwise, so the router sees constraints matching the current direction.
   */
  private static final class SourceConstraintProvider extends DataProviderAdapter {
    private final GroupedEdgeExtension outer;

    public SourceConstraintProvider(GroupedEdgeExtension groupedEdgeExtender) {
      this.outer = groupedEdgeExtender;
    }

    public Object get(Object dataHolder) {
      return (this.outer.reversedEdges.getBool(dataHolder)) ?
              this.outer.originalTargetConstraints != null ?
                      this.outer.originalTargetConstraints.get(dataHolder)
                      : null
              : this.outer.originalSourceConstraints != null ?
              this.outer.originalSourceConstraints.get(dataHolder)
              : null;
    }
  }

  /**
   * Mirror of SourceConstraintProvider: a reversed edge's target constraint is its original source
   * constraint.
   */
  private static final class TargetConstraintProvider extends DataProviderAdapter {
    private final GroupedEdgeExtension outer;

    public TargetConstraintProvider(GroupedEdgeExtension groupedEdgeExtender) {
      this.outer = groupedEdgeExtender;
    }

    public Object get(Object dataHolder) {
      return (this.outer.reversedEdges.getBool(dataHolder)) ?
              this.outer.originalSourceConstraints != null ?
                      this.outer.originalSourceConstraints.get(dataHolder)
                      : null
              : this.outer.originalTargetConstraints != null ?
              this.outer.originalTargetConstraints.get(dataHolder)
              : null;
    }
  }

  /**
   * Port candidates follow the same swap: reversed edges get their original target candidates at
   * their current source.
   */
  private static final class SourceCandidateProvider extends DataProviderAdapter {
    private final GroupedEdgeExtension outer;

    public SourceCandidateProvider(GroupedEdgeExtension groupedEdgeExtender) {
      this.outer = groupedEdgeExtender;
    }

    public Object get(Object dataHolder) {
      return (this.outer.reversedEdges.getBool(dataHolder)) ?
              this.outer.originalTargetCandidates != null ?
                      this.outer.originalTargetCandidates.get(dataHolder)
                      : null
              : this.outer.originalSourceCandidates != null ?
              this.outer.originalSourceCandidates.get(dataHolder)
              : null;
    }
  }

  /**
   * Reversed edges get their original source candidates at their current target; others keep their
   * target candidates.
   */
  private static final class TargetCandidateProvider extends DataProviderAdapter {
    private final GroupedEdgeExtension outer;

    public TargetCandidateProvider(GroupedEdgeExtension groupedEdgeExtender) {
      this.outer = groupedEdgeExtender;
    }

    public Object get(Object dataHolder) {
      return (this.outer.reversedEdges.getBool(dataHolder)) ?
              this.outer.originalSourceCandidates != null ?
                      this.outer.originalSourceCandidates.get(dataHolder)
                      : null
              : this.outer.originalTargetCandidates != null ?
              this.outer.originalTargetCandidates.get(dataHolder)
              : null;
    }
  }

  /**
   * Wraps one grouped edge's descriptor: the first-segment length comes from the shared group, and
   * every other setting, including writes, goes to the delegate. The group is looked up at
   * construction, so the group map must already be registered.
   */
  private static class GroupedLayoutDescriptor extends EdgeLayoutDescriptor {
    private final GroupedEdgeExtension outer;
    private final EdgeLayoutDescriptor delegate;
    private final boolean fromTarget;
    private final EdgeGroup group;

    GroupedLayoutDescriptor(GroupedEdgeExtension outer, final EdgeLayoutDescriptor delegate, Edge edge, boolean reversedEdge) {
      this.outer = outer;
      this.delegate = delegate;
      this.fromTarget = reversedEdge;
      this.group = (EdgeGroup) this.outer.getConfiguration().getGraph().getDataProvider(EdgeRouter.EDGE_GROUP_DPKEY).get(edge);
    }

    /**
     * This reads 0 until initializeEdges has computed the group's value.
     */
    public double getMinimumFirstSegmentLength() {
      return group.minimumFirstSegmentLength;
    }

    public double getMinimumLastSegmentLength() {
      // a reversed edge's last segment is its original first segment
      return fromTarget ? delegate.getMinimumFirstSegmentLength() :
              delegate.getMinimumLastSegmentLength();
    }

    public double getMinimumEdgeToEdgeDistance() {
      return delegate.getMinimumEdgeToEdgeDistance();
    }

    public void setMinimumEdgeToEdgeDistance(final double minimumEdgeToEdgeDistance) {
      delegate.setMinimumEdgeToEdgeDistance(minimumEdgeToEdgeDistance);
    }

    public double getMinimumNodeCornerDistance() {
      return delegate.getMinimumNodeCornerDistance();
    }

    public void setMinimumNodeCornerDistance(final double minimumNodeCornerDistance) {
      delegate.setMinimumNodeCornerDistance(minimumNodeCornerDistance);
    }

    public MonotonicPathRestriction getMonotonicPathRestriction() {
      return delegate.getMonotonicPathRestriction();
    }

    public void setMonotonicPathRestriction(final MonotonicPathRestriction value) {
      delegate.setMonotonicPathRestriction(value);
    }

    public PenaltySettings getPenaltySettings() {
      return delegate.getPenaltySettings();
    }

    public void setPenaltySettings(PenaltySettings penaltySettings) {
      delegate.setPenaltySettings(penaltySettings);
    }
  }

  /**
   * Identity is node, group id and side only; edges and entrances can change without altering
   * equality, so a group can be used as a hash key while it fills up.
   */
  static final class EdgeGroup {
    final ArrayList edges;
    final HashSet entranceSet;
    final List entrances;
    boolean initialized;
    double minimumFirstSegmentLength;
    private final Node node;
    private final Object groupId;
    private final boolean atTarget;

    EdgeGroup(Node node, Object groupId, boolean atTarget) {
      this.node = node;
      this.groupId = groupId;
      this.atTarget = atTarget;
      this.edges = new ArrayList(5);
      this.entranceSet = new HashSet();
      this.entrances = new YList();
    }

    /**
     * The set rejects duplicates, while the list keeps insertion order, which is the order used by
     * appendStartEntrances.
     */
    public final boolean addEntrance(CellEntrance entrance) {
      boolean add = this.entranceSet.add(entrance);
      if (add) {
        this.entrances.add(entrance);
      }
      return add;
    }

    /**
     * Removes the entrance from both collections so they stay in step; an entrance absent from the
     * set leaves the list untouched.
     */
    public final boolean removeEntrance(CellEntrance entrance) {
      boolean remove = this.entranceSet.remove(entrance);
      if (remove) {
        this.entrances.remove(entrance);
      }
      return remove;
    }

    public final ArrayList getEdges() {
      return this.edges;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      EdgeGroup edgeGroup = (EdgeGroup) o;

      // Two groups at the same node with the same id are still distinct when one is at the source
      // and the other at the target.
      if (atTarget != edgeGroup.atTarget) return false;
      if (groupId != null ? !groupId.equals(edgeGroup.groupId) : edgeGroup.groupId != null) return false;
      if (node != null ? !node.equals(edgeGroup.node) : edgeGroup.node != null) return false;

      return true;
    }

    /**
     * Combines the same three fields as equals, so equal groups hash alike, as the canonicalizing
     * map in setUpGrouping requires.
     */
    public int hashCode() {
      int result;
      result = (node != null ? node.hashCode() : 0);
      result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
      result = 31 * result + (atTarget ? 1 : 0);
      return result;
    }
  }


}

/*
 * Detects which edges of a laid-out graph need rerouting or which edge labels need moving. It
 * turns edge paths, edge-label boxes, node boxes and node-label boxes into items for a pairwise
 * pass (y.I.E.ā with PairHandler), then marks whole edges or flags single segments whose geometry
 * conflicts. placeLabels builds the per-edge state (edgeInfoMap, and edgeSegments indexed by
 * edge.index()) that every later step reads through getInfo and segmentsOf, so it must run before
 * groupOverlappingSegments or resolveDependencies, and cleanup releases that state. Subclasses
 * decide applicability, node margin, edge relatedness, info creation and a post-processing step.
 */
package y.G.C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.G.GA;
import y.G.J_2;
import y.G.O_2;
import y.G.T_2;
import y.G.YA;
import y.G.mA;
import y.G.nA;

public abstract class EdgeLabelPlacer
{
  /**
   * Coordinate tolerance below which two values count as equal; the helpers below repeat the
   * literal 0.51d instead of this name.
   */
  protected static final double PIXEL_TOLERANCE = 0.51d;
  /**
   * Tolerance for slopes and angles; checkBends and isClose repeat the literal 0.01.
   */
  private static final double SLOPE_TOLERANCE = 0.01d;
  /**
   * Key for the graph data provider read in placeLabels; its entries are two-slot arrays filled by
   * markRouted and computeLabelOffsets.
   */
  private static final Object AUTO_SCOPE_KEY = "AUTO_SCOPE_INFO_DPKEY";
  /**
   * Length threshold that recordLongSegment repeats as 30.0D.
   */
  private static final int LONG_SEGMENT_LENGTH = 30;
  /**
   * Values returned by placementState; routeEdge, applyFixedEdges and crossesNode test the
   * literals 0, 1 and 2 instead of these names.
   */
  static final int STATE_FREE = 0;
  static final int STATE_PARTIAL = 1;
  static final int STATE_FIXED = 2;
  protected boolean ignoreNodeLabels;
  protected boolean ignoreEdgeLabels;
  /**
   * Passed to routeSide as rerouteEnds, so slanted first or last segments are rerouted only when
   * this is set.
   */
  protected boolean routeAllEdges;
  /**
   * When set, a label conflict flags the label for moving instead of marking the segment it hits.
   */
  protected boolean allowLabelMove;
  /**
   * Used by the grid tests, by intersects (which shrinks boxes by twice this) and by
   * overlapsLabelBox.
   */
  protected double epsilon = 1.0E-6D;
  protected boolean skipRouting;
  protected y.I.O origin;
  /**
   * A value of zero or less turns off the grid check in fixSegmentEnds.
   */
  protected double gridSpacing;
  protected boolean labelsChanged;
  /**
   * One row of segments per edge, indexed by edge.index(); a row is replaced whenever
   * createSegments runs again for that edge.
   */
  private EdgeSegment[][] edgeSegments;
  /**
   * Created in placeLabels and handed back to the graph in cleanup; getInfo returns null outside
   * that span.
   */
  private y.A.M edgeInfoMap;
  private K edgeRouter;
  /**
   * Same object as autoScopeProvider, kept in a second typed field so getAutoScope can write new
   * arrays into it.
   */
  private y.A.H autoScopeMap;
  private y.A.L autoScopeProvider;
  /**
   * Group and port-group id providers captured in placeLabels and compared by areAdjacent.
   */
  private y.A.L sourceGroupIds;
  private y.A.L targetGroupIds;
  private y.A.L sourcePortGroupIds;
  private y.A.L targetPortGroupIds;
  /**
   * Bend angles accepted by checkBends; the check repeats them as literals.
   */
  private static final double THREE_QUARTER_PI = 2.356194490192345d;
  private static final double HALF_PI = 1.5707963267948966d;
  private static final double PI = 3.141592653589793d;
  private static final double TWO_PI = 6.283185307179586d;
  
  /**
   * Returns null before placeLabels has created the map or after cleanup has disposed of it.
   */
  protected b getInfo(y.A.J edge)
  {
    return this.edgeInfoMap != null ? (b)this.edgeInfoMap.Ą(edge) : null;
  }
  
  /**
   * Default treats every edge as state 0; subclasses return 1 or 2 to restrict routing (routeEdge)
   * and to upgrade flagged edges to marked (applyFixedEdges).
   */
  protected int placementState(y.A.J edge)
  {
    return 0;
  }
  
  /**
   * Returns null without touching state when isApplicable fails; otherwise builds segments and
   * label candidates, routes movable edges, runs the pair pass, widens flags, and returns a map
   * holding true for each affected edge that ended up marked or with flagged segments.
   */
  public y.A.L placeLabels(mA graph, y.G.y_2 layout, y.A.L affectedEdges)
  {
    // guard holds the static flag Z.ჳ; every loop in this class stops or returns early when it is
    // set, and these comments describe the run with it false.
    boolean guard = Z.ჳ;
    if (!isApplicable(graph, layout, affectedEdges)) {
      return null;
    }
    // Rows are filled per edge by createSegments, so every edge index must be below the size given
    // here.
    this.edgeSegments = new EdgeSegment[graph.Ċ()][];
    this.edgeRouter = new K(graph, this);
    this.edgeInfoMap = graph.ġ();
    // Only a provider that is also a y.A.H is kept, because getAutoScope has to store new arrays
    // into it.
    y.A.L autoScope = graph.Ă(AUTO_SCOPE_KEY);
    if ((autoScope instanceof y.A.H))
    {
      this.autoScopeProvider = autoScope;
      this.autoScopeMap = ((y.A.H)autoScope);
    }
    // Collects every segment, label candidate, node box and node-label box for the single pair
    // pass below.
    y.A.b obstacles = new y.A.b();
    // The pair pass runs only when at least one unmarked edge contributed segments and at least
    // one label or node was added.
    boolean hasSegments = false;
    boolean hasOtherItems = false;
    B_2 portHelper = new B_2(graph);
    for (y.A.X edgeCursor = graph.ą(); edgeCursor.ă(); edgeCursor.Ă())
    {
      y.A.J edge = edgeCursor.ċ();
      int index = edge.index();
      if (guard) {
        break;
      }
      // Info is created lazily, once per edge, from the subclass with the affected-edge set.
      if (getInfo(edge) == null) {
        this.edgeInfoMap.ā(edge, createInfo(affectedEdges, edge));
      }
      b info = getInfo(edge);
      // Segments are built before labels are matched, because closestSegment below reads this row.
      createSegments(graph, edge);
      if (!this.ignoreEdgeLabels)
      {
        J_2[] labels = graph.Ĉ((Object)edge);
        if (labels.length > 0)
        {
          T_2 edgeLayout = graph.Ċ(edge);
          GA sourceLayout = graph.ć((Object)edge.source());
          GA targetLayout = graph.ć((Object)edge.target());
          ArrayList candidates = new ArrayList(labels.length);
          for (int i = 0; i < labels.length; i++)
          {
            y.I.K labelSize = labels[i].getOrientedBox().ǎ();
            // The label box is computed from the label model for the current edge path and
            // end-node layouts, so it matches where the label sits now.
            y.I.N labelBox = labels[i].getLabelModel().ā(labelSize, edgeLayout, sourceLayout, targetLayout, labels[i].getModelParameter());
            LabelCandidate candidate = new LabelCandidate(edge, labels[i], labelBox.ā(), labelBox, i);
            obstacles.add(candidate);
            candidates.add(candidate);
            if (guard) {
              break;
            }
          }
          // The candidate list is stored in label order, so index i of a candidate equals its
          // position in the info list.
          info.ā(candidates);
          hasOtherItems = true;
          for (int i = 0; i < candidates.size(); i++)
          {
            // Records, per label, the index of the nearest segment; conflicts and
            // refreshEdgeLabels later look that segment up.
            info.ā(i, closestSegment(((LabelCandidate)candidates.get(i)).getLabelBox(), this.edgeSegments[index]));
            if (guard) {
              break;
            }
          }
        }
      }
      // Routing may rebuild this edge's row through createSegments, so obstacles are added only
      // afterwards and see the final segments.
      if (info.isMovable())
      {
        routeEdge(graph, edge, portHelper);
        fixSegmentEnds(edge, graph, portHelper);
      }
      // A marked edge contributes no segments, so nothing is ever paired against its path.
      if (!info.isMarked())
      {
        for (int i = 0; i < this.edgeSegments[index].length; i++)
        {
          obstacles.add(this.edgeSegments[index][i]);
          if (guard) {
            break;
          }
        }
        hasSegments = true;
      }
      if (guard) {
        break;
      }
    }
    // Stored for areAdjacent, which the pair callback calls through shouldSeparate and conflicts.
    this.sourceGroupIds = graph.Ă(O_2.ㄐ);
    this.targetGroupIds = graph.Ă(O_2.ㄓ);
    this.sourcePortGroupIds = graph.Ă(O_2.ㄑ);
    this.targetPortGroupIds = graph.Ă(O_2.ㄒ);
    y.A.L groupNodes = graph.Ă(y.G.S.D_2.ā);
    y.A.L nodeInsets = graph.Ă(nA.ā);
    for (y.A.F nodeCursor = graph.Ď(); nodeCursor.ă(); nodeCursor.Ă())
    {
      y.A.V node = nodeCursor.ĉ();
      boolean isGroupNode = groupNodes != null ? groupNodes.Ă(node) : false;
      // The padded box uses the subclass margin minus 0.51 per side, or none when the margin is
      // 0.51 or less; a margin of 5 gives 4.49 on each side.
      y.I.M paddedBox = expandedNodeBox(graph, node, nodeInsets, getNodeMargin() > 0.51d ? getNodeMargin() - 0.51d : 0.0D);
      // The tight box grows by the node insets only and is used for containment and crossing
      // tests.
      y.I.M tightBox = expandedNodeBox(graph, node, nodeInsets, 0.0D);
      obstacles.add(new NodeBox(node, paddedBox, tightBox, isGroupNode));
      hasOtherItems = true;
      if (!this.ignoreNodeLabels)
      {
        GA nodeLayout = graph.ć((Object)node);
        y.G.x[] nodeLabels = graph.ĉ(node);
        for (int i = 0; i < nodeLabels.length; i++)
        {
          y.G.x nodeLabel = nodeLabels[i];
          y.I.N labelBox = nodeLabel.getLabelModel().ā(nodeLabel.getOrientedBox().ǎ(), nodeLayout, nodeLabel.getModelParameter());
          obstacles.add(new LabelBox(labelBox));
          hasOtherItems = true;
          if (guard) {
            break;
          }
        }
      }
      if (guard) {
        break;
      }
    }
    PairHandler pairHandler = new PairHandler();
    if ((hasOtherItems) && (hasSegments)) {
      y.I.E.ā(obstacles, pairHandler);
    }
    // A candidate can be collected several times; clearing its attached list after the first visit
    // makes later visits skip it.
    if (!pairHandler.getCollected().isEmpty())
    {
      Iterator iterator = pairHandler.getCollected().iterator();
      while (iterator.hasNext())
      {
        LabelCandidate candidate = (LabelCandidate)iterator.next();
        ArrayList attached = candidate.getAttached();
        if (attached != null)
        {
          y.A.J edge = candidate.getEdge();
          b info = getInfo(edge);
          int segmentIndex = info.Ą(candidate.getIndex());
          // Labels whose nearest segment is already marked or flagged are left alone, since that
          // part of the edge changes anyway.
          if (isFixedOrFlagged(this.edgeSegments[edge.index()][segmentIndex])) {
            continue;
          }
          for (y.I.F other : (ArrayList<y.I.F>)attached)
          {
            // Only the first conflicting item counts: the label is flagged for moving when
            // allowed, otherwise only a conflicting segment is marked, and a conflict with a node
            // or label changes nothing.
            if (conflicts(candidate, other))
            {
              if (this.allowLabelMove)
              {
                info.Ă(candidate.getIndex(), true);
                this.labelsChanged = true;
              }
              else if ((other instanceof EdgeSegment))
              {
                markDirty((EdgeSegment)other);
              }
              break;
            }
            if (guard) {
              break;
            }
          }
          candidate.clearAttached();
        }
        if (guard) {
          break;
        }
      }
    }
    // Steps from here run in a fixed order: flags are widened, grouped end segments are resolved,
    // the subclass post-processes, and fixed edges are upgraded before labels are refreshed.
    portHelper.ā(graph, this);
    adjustSegmentFlags(graph);
    groupOverlappingSegments(graph);
    postProcess(graph);
    applyFixedEdges(graph);
    // refreshEdgeLabels drops each edge's label list, so it must run after every step that reads
    // getLabels.
    for (y.A.X edgeCursor = graph.ą(); edgeCursor.ă(); edgeCursor.Ă())
    {
      refreshEdgeLabels(edgeCursor.ċ());
      if (guard) {
        break;
      }
    }
    y.A.M result = y.E.g.Ă();
    for (y.A.X edgeCursor = graph.ą(); edgeCursor.ă(); edgeCursor.Ă())
    {
      y.A.J edge = edgeCursor.ċ();
      if (guard) {
        return result;
      }
      // Edges outside the affected set never appear in the result, even when marked.
      if (affectedEdges.Ă(edge))
      {
        b info = getInfo(edge);
        if ((info.isMarked()) || (info.getFlagged() != null)) {
          result.ā(edge, true);
        }
      }
    }
    // Runs last so the stored scope pairs reflect the final flagged indices.
    computeLabelOffsets(graph);
    return result;
  }
  
  /**
   * False only when labels may not move and edge labels are ignored; routeSide and the end
   * rerouting check this before touching labels.
   */
  private boolean canMoveLabels()
  {
    return (this.allowLabelMove) || (!this.ignoreEdgeLabels);
  }
  
  /**
   * When false, placeLabels returns null and builds no state.
   */
  protected abstract boolean isApplicable(mA graph, y.G.y_2 layout, y.A.L affectedEdges);
  
  /**
   * Margin around node boxes in the pair pass; values of 0.51 or less add no padding.
   */
  protected abstract double getNodeMargin();
  
  /**
   * Called after end-segment grouping and before fixed edges are upgraded to marked.
   */
  protected abstract void postProcess(mA graph);
  
  /**
   * Fallback in areAdjacent when no shared group or port-group id links two edges.
   */
  protected abstract boolean isRelated(y.A.J edge1, y.A.J edge2);
  
  /**
   * Called once per edge that has no info yet; the result must not be null, since placeLabels uses
   * it right away.
   */
  protected abstract b createInfo(y.A.L affectedEdges, y.A.J edge);
  
  /**
   * Resets only the per-run state; the map is handed back to the graph that created it.
   */
  public void cleanup(mA graph)
  {
    if (this.edgeInfoMap != null)
    {
      graph.ā(this.edgeInfoMap);
      this.edgeInfoMap = null;
    }
    this.edgeSegments = null;
    this.edgeRouter = null;
    this.labelsChanged = false;
  }
  
  /**
   * For state-2 edges, having flagged segments is turned into a mark on the whole edge, so such
   * edges never report a partial change.
   */
  private void applyFixedEdges(mA graph)
  {
    boolean guard = Z.ჳ;

    for (y.A.X edgeCursor = graph.ą(); edgeCursor.ă(); edgeCursor.Ă())
    {
      y.A.J edge = edgeCursor.ċ();
      if (placementState(edge) == 2)
      {
        b info = getInfo(edge);
        if ((info.isMarked()) || (info.getFlagged() != null)) {
          info.setMarked(true);
        }
      }
      if (guard) {
        break;
      }
    }
  }

  /**
   * Per node, edges that share a group or port-group id at that node form a group; edges already
   * marked or flagged are marked outright and the rest go to resolveOverlaps when at least two
   * remain.
   */
  protected void groupOverlappingSegments(mA graph)
  {
    boolean guard = Z.ჳ;

    // The group id wins over the port-group id whenever both providers answer for an edge.
    y.A.L sourceIds = combineProviders(graph.Ă(O_2.ㄐ), graph.Ă(O_2.ㄑ));
    y.A.L targetIds = combineProviders(graph.Ă(O_2.ㄓ), graph.Ă(O_2.ㄒ));
    // Without any id provider no groups can form, so the method returns at once.
    if ((sourceIds == null) && (targetIds == null)) {
      return;
    }
    for (y.A.F nodeCursor = graph.Ď(); nodeCursor.ă(); nodeCursor.Ă())
    {
      List[] groups = groupEdgesAt(nodeCursor.ĉ(), sourceIds, targetIds);
      for (int i = 0; i < groups.length; i++)
      {
        List candidates = new ArrayList();
        for (Iterator iterator = groups[i].iterator(); iterator.hasNext();)
        {
          EdgeRef edgeRef = (EdgeRef)iterator.next();
          b info = getInfo(edgeRef.edge);
          if (guard) {
            break;
          }
          if ((info.isMarked()) || (info.getFlagged() != null)) {
            info.setMarked(true);
          } else {
            candidates.add(edgeRef);
          }
        }
        if (candidates.size() > 1) {
          resolveOverlaps(graph, candidates);
        }
        if (guard) {
          break;
        }
      }
      if (guard) {
        return;
      }
    }
  }

  /**
   * Builds a small graph with one node per end segment, links end segments with the same
   * orientation that the pair pass reports, and keeps only the largest connected component;
   * movable edges elsewhere are marked.
   */
  private void resolveOverlaps(mA graph, List edgeRefs)
  {
    boolean guard = Z.ჳ;

    y.A.b segments = new y.A.b();
    final y.A.E dependencyGraph = new y.A.E();
    y.A.K refMap = dependencyGraph.ē();
    for (Iterator iterator = edgeRefs.iterator(); iterator.hasNext();)
    {
      EdgeRef edgeRef = (EdgeRef)iterator.next();
      y.I.R path = graph.ĕ(edgeRef.edge);
      if (guard) {
        break;
      }
      // fromStart selects the segment at the node the group was built for: the first segment for
      // out-edges, the last for in-edges.
      y.I.I endSegment = edgeRef.fromStart ? path.ā(0) : path.ā(path.Ĉ() - 1);
      b info = getInfo(edgeRef.edge);
      // A movable edge whose end segment is slanted is marked and left out of the comparison.
      if ((info.isMovable()) && (!isHorizontal(endSegment)) && (!isVertical(endSegment)))
      {
        info.setMarked(true);
        continue;
      }
      y.A.V node = dependencyGraph.ć();
      refMap.ā(node, edgeRef);
      segments.add(new EdgeSegment(edgeRef.edge, endSegment, node));
    }
    // links end segments with the same orientation
    y.I.E.ā(segments, new y.I.E.D_2()
    {
      public void ā(Object first, Object second)
      {
        EdgeSegment segment1 = (EdgeSegment)first;
        EdgeSegment segment2 = (EdgeSegment)second;
        if (segment1.sameOrientation(segment2)) {
          dependencyGraph.ā((y.A.V)segment1.graphNode, (y.A.V)segment2.graphNode);
        }
      }
    });
    // With one component or none, all end segments agree and nothing is marked.
    y.A.W[] components = y.F.U.Ă(dependencyGraph);
    if (components.length <= 1) {
      return;
    }
    // Ties keep the earliest component because the test is strict; sizes 2, 3, 3 keep index 1.
    int largest = 0;
    for (int i = 1; i < components.length; i++)
    {
      if (components[i].size() > components[largest].size()) {
        largest = i;
      }
      if (guard) {
        break;
      }
    }
    // edges outside the largest component are marked for rerouting
    for (int i = 0; i < components.length; i++)
    {
      if (i != largest)
      {
        for (y.A.F nodeCursor = components[i].Ƙ(); nodeCursor.ă(); nodeCursor.Ă())
        {
          b info = getInfo(((EdgeRef)refMap.Ą(nodeCursor.ĉ())).edge);
          if (info.isMovable()) {
            info.setMarked(true);
          }
          if (guard) {
            break;
          }
        }
      }
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * Returns groups of at least two edges; out-edges are keyed by source id and in-edges by target
   * id in the same map, so an out-edge and an in-edge with equal ids share a group.
   */
  private static List[] groupEdgesAt(y.A.V node, y.A.L sourceIds, y.A.L targetIds)
  {
    boolean guard = Z.ჳ;

    ArrayList groups = new ArrayList();
    HashMap edgesById = new HashMap();
    for (y.A.X edgeCursor = node.outEdges(); edgeCursor.ă(); edgeCursor.Ă())
    {
      y.A.J edge = edgeCursor.ċ();
      // Edges with no id, or a null provider, join no group.
      Object id = sourceIds == null ? null : sourceIds.Ą(edge);
      if (id != null)
      {
        if (!edgesById.containsKey(id)) {
          edgesById.put(id, new ArrayList());
        }
        List group = (List)edgesById.get(id);
        group.add(new EdgeRef(edge, true));
        // a group is returned once it holds more than one edge
        if (group.size() == 2) {
          // The list is added once at size two and is the same object that later edges join, so a
          // third edge with the same id still shows up in the returned group.
          groups.add(group);
        }
      }
      if (guard) {
        break;
      }
    }
    for (y.A.X edgeCursor = node.inEdges(); edgeCursor.ă(); edgeCursor.Ă())
    {
      y.A.J edge = edgeCursor.ċ();
      Object id = targetIds == null ? null : targetIds.Ą(edge);
      if (id != null)
      {
        if (!edgesById.containsKey(id)) {
          edgesById.put(id, new ArrayList());
        }
        List group = (List)edgesById.get(id);
        group.add(new EdgeRef(edge, false));
        if (group.size() == 2) {
          groups.add(group);
        }
      }
      if (guard) {
        break;
      }
    }
    return (List[])groups.toArray(new List[groups.size()]);
  }
  
  /**
   * Returns the non-null provider when only one exists, null when neither does, and otherwise a
   * view that asks first and falls back to second when first returns null.
   */
  private static y.A.L combineProviders(final y.A.L first, final y.A.L second)
  {
    if (first == null) {
      return second;
    }
    if (second == null) {
      return first;
    }
    return new y.E.D_2()
    {
      public Object Ą(Object key)
      {
        Object value = first.Ą(key);
        return value != null ? value : second.Ą(key);
      }
    };
  }
  
  /**
   * Without a stored inset for the node, the default nA.ă is used; margin grows all four sides.
   */
  private static y.I.M expandedNodeBox(mA graph, y.A.V node, y.A.L insets, double margin)
  {
    GA nodeLayout = graph.ć((Object)node);
    nA inset = null;
    if ((insets != null) && (insets.Ą(node) != null)) {
      inset = (nA)insets.Ą(node);
    } else {
      inset = nA.ă;
    }
    // inset.ą and inset.Ć move the corner out and grow the size, inset.Ą and inset.Ă add to the
    // size only; with x = 10, width = 20, ą = 2, Ą = 3 and margin 1 the box spans x = 7 with width
    // 27.
    return new y.I.M(nodeLayout.getX() - inset.ą - margin, nodeLayout.getY() - inset.Ć - margin, nodeLayout.getWidth() + inset.ą + inset.Ą + margin * 2.0D, nodeLayout.getHeight() + inset.Ć + inset.Ă + margin * 2.0D);
  }
  
  /**
   * Checks segments against the grid given by origin and gridSpacing and marks off-grid ones
   * dirty; does nothing when gridSpacing is zero or less.
   */
  private void fixSegmentEnds(y.A.J edge, mA graph, B_2 portHelper)
  {
    boolean guard = Z.ჳ;
    if (this.gridSpacing <= 0.0D) {
      return;
    }
    boolean markedForRouting = getInfo(edge).ċ();
    y.I.R path = graph.ĕ(edge);
    EdgeSegment[] segments = segmentsOf(edge);
    for (int i = 0; i < segments.length; i++)
    {
      EdgeSegment segment = segments[i];
      y.I.I line = segment.segment;
      // The first and last segments are exempt when portHelper.Ă accepts that end; other segments
      // are tested at their start point only, on y when line.ƺ() holds and on x when line.Ƶ()
      // holds.
      if (((i != 0) || (!portHelper.Ă(edge, graph, path, true))) && ((i != segments.length - 1) || (!portHelper.Ă(edge, graph, path, false))) && (((line.ƺ()) && (!onGridY(line.getSource()))) || ((line.Ƶ()) && (!onGridX(line.getSource())))))
      {
        markDirty(segment);
        // When info.ċ() is false, markDirty has already marked the whole edge, so further segments
        // need no check.
        if (!markedForRouting) {
          return;
        }
      }
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * Measures the distance from the origin in grid steps and accepts it when its fractional part is
   * below epsilon; with origin 0 and spacing 10, x = 30 gives 3.0 (on grid) and x = 35 gives 3.5
   * (off grid).
   */
  private boolean onGridX(y.I.O point)
  {
    double d = Math.abs(point.ā() - this.origin.ā()) / this.gridSpacing;
    return Math.abs(d - Math.floor(d)) < this.epsilon;
  }
  
  private boolean onGridY(y.I.O point)
  {
    double d = Math.abs(point.Ă() - this.origin.Ă()) / this.gridSpacing;
    return Math.abs(d - Math.floor(d)) < this.epsilon;
  }
  
  /**
   * Re-evaluates each label against the segment it was matched to: labels on marked or flagged
   * segments are recorded as blocked and also flagged for moving; the label list is dropped at the
   * end.
   */
  private void refreshEdgeLabels(y.A.J edge)
  {
    boolean guard = Z.ჳ;
    b info = getInfo(edge);
    EdgeSegment[] segments = segmentsOf(edge);
    ArrayList labels = info.getLabels();
    if ((labels != null) && (!labels.isEmpty())) {
      for (int i = 0; i < labels.size(); i++)
      {
        boolean blocked = isFixedOrFlagged(segments[info.Ą(i)]);
        info.ā(i, blocked);
        if (guard) {
          return;
        }
        if (blocked) {
          info.Ă(i, true);
        }
      }
    }
    info.ā((ArrayList)null);
  }
  
  /**
   * Replaces the edge's row with one segment per path segment, in path order, giving each its
   * index, the edge's current movability and the padding from info.Ĕ().
   */
  private void createSegments(mA graph, y.A.J edge)
  {
    boolean guard = Z.ჳ;
    int index = edge.index();
    y.I.R path = graph.ĕ(edge);
    b info = getInfo(edge);
    boolean movable = info.isMovable();
    this.edgeSegments[index] = new EdgeSegment[path.Ĉ()];
    int i = 0;
    double padding = info.Ĕ();
    y.I.G segmentCursor = path.Ą();
    while (segmentCursor.ă())
    {
      this.edgeSegments[index][i] = new EdgeSegment(edge, segmentCursor.Ę(), movable, i, padding);
      segmentCursor.Ă();
      i++;
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * For each marked or flagged edge with a scope array, stores in slot 1 how many segments before
   * the first and after the last flagged segment stay untouched.
   */
  private void computeLabelOffsets(mA graph)
  {
    boolean guard = Z.ჳ;
    if (this.autoScopeMap == null) {
      return;
    }
    y.A.X edgeCursor = graph.ą();
    while (edgeCursor.ă())
    {
      y.A.J edge = edgeCursor.ċ();
      b info = getInfo(edge);
      if ((info.isMarked()) || (info.getFlagged() != null))
      {
        Object[] scope = getAutoScope(edge);
        if (scope != null)
        {
          ArrayList indices = info.getFlagged();
          if ((indices != null) && (!indices.isEmpty()))
          {
            // With flagged indices {2, 4} and graph.ĕ(edge).Ċ() equal to 8, lastIndex is 6 and the
            // stored pair is (2, 2).
            int lastIndex = graph.ĕ(edge).Ċ() - 2;
            Integer minIndex = null;
            Integer maxIndex = null;
            Iterator iterator = indices.iterator();
            while (iterator.hasNext())
            {
              Integer current = (Integer)iterator.next();
              if ((minIndex == null) || (current.intValue() < minIndex.intValue())) {
                minIndex = current;
              }
              if ((maxIndex == null) || (current.intValue() > maxIndex.intValue())) {
                maxIndex = current;
              }
              if (guard) {
                break;
              }
            }
            scope[1] = y.E.o.ā(minIndex, new Integer(lastIndex - maxIndex.intValue()));
          }
          else
          {
            // A marked edge without flagged indices stores (0, 0).
            scope[1] = y.E.o.ā(new Integer(0), new Integer(0));
          }
        }
      }
      edgeCursor.Ă();
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * Returns the edge's existing array or creates and stores a new two-slot one; returns null when
   * no writable provider was found.
   */
  private Object[] getAutoScope(y.A.J edge)
  {
    if (this.autoScopeMap == null) {
      return null;
    }
    Object[] scope;
    if (this.autoScopeProvider.Ą(edge) != null) {
      scope = (Object[])this.autoScopeProvider.Ą(edge);
    } else {
      this.autoScopeMap.ā(edge, scope = new Object[2]);
    }
    return scope;
  }
  
  /**
   * Decides whether a label candidate truly conflicts with a paired item; the candidate box is
   * shrunk by insetLabelBox so that touching edges do not count.
   */
  private boolean conflicts(LabelCandidate candidate, y.I.F other)
  {
    if ((other instanceof LabelCandidate))
    {
      LabelCandidate otherCandidate = (LabelCandidate)other;
      y.A.J otherEdge = otherCandidate.getEdge();
      // A label on another edge is ignored when its own nearest segment is marked or flagged,
      // because that label may move with the reroute.
      if (otherEdge != candidate.getEdge())
      {
        int segmentIndex = getInfo(otherEdge).Ą(otherCandidate.getIndex());
        if (isFixedOrFlagged(segmentsOf(otherEdge)[segmentIndex])) {
          return false;
        }
      }
      return intersects(insetLabelBox(candidate), otherCandidate.getLabelBox());
    }
    if ((other instanceof EdgeSegment))
    {
      EdgeSegment segment = (EdgeSegment)other;
      // A label never conflicts with its own edge's segments.
      if (segment.getEdge() == candidate.getEdge()) {
        return false;
      }
      // An unchanged segment conflicts only when the edges are not adjacent and the segment runs
      // through the label box with a 0.51 inset; a segment already marked or flagged is tested by
      // bounding box only.
      if (!isFixedOrFlagged(segment)) {
        return (!areAdjacent(segment.getEdge(), candidate.getEdge())) && (y.I.N.Ă(candidate.getLabelBox(), segment.getSegment(), -0.51d));
      }
      return y.I.N.ā(insetLabelBox(candidate), other.ā(), 0.0D);
    }
    // Group node boxes follow isExemptFromNode; any other item conflicts when the shrunken label
    // box overlaps its bounds.
    if ((other instanceof NodeBox) && (((NodeBox)other).isGroupNode) && (isExemptFromNode(candidate, (NodeBox)other))) {
      return false;
    }
    return y.I.N.ā(insetLabelBox(candidate), other.ā(), 0.0D);
  }
  
  /**
   * Equal boxes intersect; otherwise box1 is shrunk by 2 * epsilon in width and height, and the
   * boxes intersect when one holds all four corners of the other or a side of box2 cuts the
   * shrunken box.
   */
  private boolean intersects(y.I.N box1, y.I.N box2)
  {
    double d = 2.0D * this.epsilon;
    if (box1.equals(box2)) {
      return true;
    }
    y.I.N shrunk = new y.I.N(0.0D, 0.0D, box1.getWidth() - d, box1.getHeight() - d, box1.getUpX(), box1.getUpY());
    shrunk.Ĉ(box1.ǒ());
    y.I.O[] shrunkCorners = y.I.N.Ą(shrunk);
    y.I.O[] corners2 = y.I.N.Ą(box2);
    if ((containsAllCorners(shrunk, corners2)) || (containsAllCorners(box2, shrunkCorners))) {
      return true;
    }
    return (y.I.N.ā(shrunk, corners2[0], corners2[1], 0.0D)) || (y.I.N.ā(shrunk, corners2[1], corners2[2], 0.0D)) || (y.I.N.ā(shrunk, corners2[2], corners2[3], 0.0D)) || (y.I.N.ā(shrunk, corners2[3], corners2[0], 0.0D));
  }
  
  private static boolean containsAllCorners(y.I.N box, y.I.O[] corners)
  {
    return (y.I.N.ā(box, corners[0], 0.0D)) && (y.I.N.ā(box, corners[1], 0.0D)) && (y.I.N.ā(box, corners[2], 0.0D)) && (y.I.N.ā(box, corners[3], 0.0D));
  }
  
  /**
   * Returns true when the label may overlap the group node: always when info.ď() is zero or less,
   * never for a self-loop at that node.
   */
  private boolean isExemptFromNode(LabelCandidate candidate, NodeBox nodeBox)
  {
    y.A.J edge = candidate.getEdge();
    b info = getInfo(edge);
    boolean checkNodes = info.ď() > 0.0D;
    if (!checkNodes) {
      return true;
    }
    y.I.M tightBox = nodeBox.getTightBox();
    boolean atSource = edge.source() == nodeBox.node;
    boolean atTarget = edge.target() == nodeBox.node;
    if ((atSource) && (atTarget)) {
      return false;
    }
    // For an edge not attached to the group node, the label is exempt unless both end nodes lie
    // outside the tight box.
    if ((!atSource) && (!atTarget)) {
      return countEndsOutside(edge, tightBox) != 2;
    }
    // With one end at the group node, the label is exempt only when the other end node overlaps
    // the tight box.
    return overlapsNode(atSource ? edge.target() : edge.source(), tightBox);
  }
  
  /**
   * Two edges count as adjacent when they meet at a node and carry the same group id or port-group
   * id at that shared node; a crossed case compares edge1's source ids with edge2's target ids and
   * needs both providers.
   */
  private boolean areAdjacent(y.A.J edge1, y.A.J edge2)
  {
    if ((edge1.source().equals(edge2.source())) && (((this.sourceGroupIds != null) && (this.sourceGroupIds.Ą(edge1) != null) && (this.sourceGroupIds.Ą(edge1).equals(this.sourceGroupIds.Ą(edge2)))) || ((this.sourcePortGroupIds != null) && (this.sourcePortGroupIds.Ą(edge1) != null) && (this.sourcePortGroupIds.Ą(edge1).equals(this.sourcePortGroupIds.Ą(edge2)))))) {
      return true;
    }
    if ((edge1.target().equals(edge2.target())) && (((this.targetGroupIds != null) && (this.targetGroupIds.Ą(edge1) != null) && (this.targetGroupIds.Ą(edge1).equals(this.targetGroupIds.Ą(edge2)))) || ((this.targetPortGroupIds != null) && (this.targetPortGroupIds.Ą(edge1) != null) && (this.targetPortGroupIds.Ą(edge1).equals(this.targetPortGroupIds.Ą(edge2)))))) {
      return true;
    }
    if ((edge1.source().equals(edge2.target())) && (((this.sourceGroupIds != null) && (this.targetGroupIds != null) && (this.sourceGroupIds.Ą(edge1) != null) && (this.sourceGroupIds.Ą(edge1).equals(this.targetGroupIds.Ą(edge2)))) || ((this.sourcePortGroupIds != null) && (this.targetPortGroupIds != null) && (this.sourcePortGroupIds.Ą(edge1) != null) && (this.sourcePortGroupIds.Ą(edge1).equals(this.targetPortGroupIds.Ą(edge2)))))) {
      return true;
    }
    if ((edge1.target().equals(edge2.source())) && (((this.sourceGroupIds != null) && (this.targetGroupIds != null) && (this.targetGroupIds.Ą(edge1) != null) && (this.targetGroupIds.Ą(edge1).equals(this.sourceGroupIds.Ą(edge2)))) || ((this.sourcePortGroupIds != null) && (this.targetPortGroupIds != null) && (this.targetPortGroupIds.Ą(edge1) != null) && (this.targetPortGroupIds.Ą(edge1).equals(this.sourcePortGroupIds.Ą(edge2))))))
    {
      return true;
    }
    return isRelated(edge1, edge2);
  }
  
  /**
   * Reports parallel segments of unrelated edges that overlap in extent and lie closer than the
   * larger required spacing; returns false when neither edge's info.đ() is positive.
   */
  private boolean shouldSeparate(EdgeSegment segment1, EdgeSegment segment2)
  {
    b info1 = getInfo(segment1.getEdge());
    b info2 = getInfo(segment2.getEdge());
    if ((info1.đ() <= 0.0D) && (info2.đ() <= 0.0D)) {
      return false;
    }
    if ((isAligned(segment1)) && (isAligned(segment2)) && (overlapsInRange(segment1, segment2))) {
      if (!areAdjacent(segment1.getEdge(), segment2.getEdge()))
      {
        // The spacing is the larger info.Ĕ() among edges whose info.ā() is positive, or 0 when
        // neither is; it drops to 0 for different edges whose end segments meet at a shared node,
        // so only exact overlap counts there.
        double d = Math.max(info1.ā() > 0.0D ? info1.Ĕ() : 0.0D, info2.ā() > 0.0D ? info2.Ĕ() : 0.0D);
        if ((segment1.getEdge() != segment2.getEdge()) && (connectsAtEnds(segment1, segment2))) {
          d = 0.0D;
        }
        return isClose(segment1.getSegment(), segment2.getSegment(), d);
      }
    }
    return false;
  }
  
  /**
   * Both horizontal: compares x ranges; both vertical: compares y ranges; mixed orientations never
   * overlap. Touching ranges count, so [0, 10] and [10, 20] overlap.
   */
  private boolean overlapsInRange(EdgeSegment segment1, EdgeSegment segment2)
  {
    y.I.I line1 = segment1.getSegment();
    y.I.I line2 = segment2.getSegment();
    double min1;
    double min2;
    double max1;
    double max2;
    if ((isHorizontal(line1)) && (isHorizontal(line2)))
    {
      min1 = Math.min(line1.getSource().ā(), line1.getTarget().ā());
      min2 = Math.min(line2.getSource().ā(), line2.getTarget().ā());
      max1 = Math.max(line1.getSource().ā(), line1.getTarget().ā());
      max2 = Math.max(line2.getSource().ā(), line2.getTarget().ā());
      return (min1 <= max2) && (max1 >= min2);
    }
    if ((isVertical(line1)) && (isVertical(line2)))
    {
      min1 = Math.min(line1.getSource().Ă(), line1.getTarget().Ă());
      min2 = Math.min(line2.getSource().Ă(), line2.getTarget().Ă());
      max1 = Math.max(line1.getSource().Ă(), line1.getTarget().Ă());
      max2 = Math.max(line2.getSource().Ă(), line2.getTarget().Ă());
      return (min1 <= max2) && (max1 >= min2);
    }
    return false;
  }
  
  /**
   * True when both segments sit at the same node as end segments of their edges, such as the first
   * segments of two edges leaving one source.
   */
  private boolean connectsAtEnds(EdgeSegment segment1, EdgeSegment segment2)
  {
    y.A.V source1 = segment1.getEdge().source();
    y.A.V target1 = segment1.getEdge().target();
    y.A.V source2 = segment2.getEdge().source();
    y.A.V target2 = segment2.getEdge().target();
    boolean connected = false;
    if ((source1 == source2) && (isFirstSegment(segment1)) && (isFirstSegment(segment2))) {
      connected = true;
    }
    if ((source1 == target2) && (isFirstSegment(segment1)) && (isLastSegment(segment2))) {
      connected = true;
    }
    if ((target1 == source2) && (isLastSegment(segment1)) && (isFirstSegment(segment2))) {
      connected = true;
    }
    if ((target1 == target2) && (isLastSegment(segment1)) && (isLastSegment(segment2))) {
      connected = true;
    }
    return connected;
  }
  
  /**
   * Crossing segments are never close; parallel or antiparallel ones are close when their distance
   * is 0 or below maxDistance, so a maxDistance of 0 accepts only touching segments.
   */
  private static boolean isClose(y.I.I line1, y.I.I line2, double maxDistance)
  {
    y.I.O start1 = line1.getSource();
    y.I.O end1 = line1.getTarget();
    y.I.O start2 = line2.getSource();
    y.I.O end2 = line2.getTarget();
    if (y.I.Q.Ă(start1.ā(), start1.Ă(), end1.ā(), end1.Ă(), start2.ā(), start2.Ă(), end2.ā(), end2.Ă())) {
      return false;
    }
    double angle = y.I.H.Ą(line1.ƹ(), line2.ƹ());
    // only (anti-)parallel segments are compared
    if (((angle < 0.01D) && (angle > -0.01D)) || ((angle < 6.293185307179586D) && (angle > 6.2731853071795864D)) || ((angle < 3.151592653589793D) && (angle > 3.1315926535897933D)))
    {
      // Segments joined end to start continue one another and are not treated as close.
      if ((!start1.equals(end2)) && (!end1.equals(start2)))
      {
        // Intersection was already ruled out above, so the distance is taken without that check.
        double distance = segmentDistance(start1, end1, start2, end2, false);
        return (distance == 0.0D) || (distance < maxDistance);
      }
      return false;
    }
    return false;
  }
  
  /**
   * Returns a box 0.51 smaller in width and height with the same direction and the original's ǒ()
   * point; a 40 by 20 label becomes 39.49 by 19.49.
   */
  private static y.I.N insetLabelBox(LabelCandidate candidate)
  {
    y.I.N labelBox = candidate.getLabelBox();
    y.I.N inset = new y.I.N(0.0D, 0.0D, labelBox.getWidth() - 0.51d, labelBox.getHeight() - 0.51d, labelBox.getUpX(), labelBox.getUpY());
    inset.Ĉ(labelBox.ǒ());
    return inset;
  }
  
  /**
   * For each edge where info.ċ() is true and the edge is not marked, widens the flagged range by
   * one aligned neighbour on each side, fills the gaps, and stores the flagged indices and
   * original path. Every row of edgeSegments must hold at least one segment.
   */
  private void adjustSegmentFlags(mA graph)
  {
    boolean guard = Z.ჳ;

    for (int i = 0; i < this.edgeSegments.length; i++)
    {
      EdgeSegment[] segments = this.edgeSegments[i];
      // The edge is taken from the row's first segment, so an empty or missing row would fail
      // here.
      y.A.J edge = segments[0].getEdge();
      b info = getInfo(edge);
      if ((info.ċ()) && (!info.isMarked()))
      {
        // With six segments, flagged 2 and 3, segment 1 slanted and segment 4 aligned, the step
        // flags 1, 0 and 4, giving indices {0, 1, 2, 3, 4}.
        int firstFlagged = Integer.MAX_VALUE;
        int lastFlagged = -1;
        for (int j = 0; j < segments.length; j++)
        {
          if (segments[j].isFlagged())
          {
            if (j < firstFlagged) {
              firstFlagged = j;
            }
            lastFlagged = j;
          }
          if (guard) {
            break;
          }
        }
        if (firstFlagged < Integer.MAX_VALUE)
        {
          // flag the neighbour before the flagged range, or the one before it if the neighbour is slanted
          if (firstFlagged > 0)
          {
            EdgeSegment previous = segments[(firstFlagged - 1)];
            previous.flag();
            if (isAligned(previous))
            {
              recordLongSegment(previous, info);
            }
            else if (firstFlagged > 1)
            {
              EdgeSegment secondPrevious = segments[(firstFlagged - 2)];
              secondPrevious.flag();
              if (isAligned(secondPrevious)) {
                recordLongSegment(secondPrevious, info);
              }
            }
          }
          // same for the neighbour after the flagged range
          if (lastFlagged < segments.length - 1)
          {
            EdgeSegment next = segments[(lastFlagged + 1)];
            next.flag();
            if (isAligned(next))
            {
              recordLongSegment(next, info);
            }
            else if (lastFlagged < segments.length - 2)
            {
              EdgeSegment secondNext = segments[(lastFlagged + 2)];
              secondNext.flag();
              if (isAligned(secondNext)) {
                recordLongSegment(secondNext, info);
              }
            }
          }
          // Everything strictly between the first and last flagged segment is flagged, so the
          // flagged range has no gaps.
          for (int j = firstFlagged + 1; j < lastFlagged; j++)
          {
            segments[j].flag();
            if (guard) {
              break;
            }
          }
        }
        ArrayList flaggedSegments = new ArrayList();
        for (int j = 0; j < segments.length; j++)
        {
          EdgeSegment segment = segments[j];
          if (segment.isFlagged()) {
            flaggedSegments.add(segment);
          }
          if (guard) {
            break;
          }
        }
        if (!flaggedSegments.isEmpty())
        {
          ArrayList indices = new ArrayList(flaggedSegments.size());
          for (int j = 0; j < flaggedSegments.size(); j++)
          {
            indices.add(new Integer(((EdgeSegment)flaggedSegments.get(j)).getIndex()));
            if (guard) {
              break;
            }
          }
          info.setFlagged(indices);
          // The path is stored only when at least one segment is flagged.
          info.setOriginalPath(graph.ĕ(edge));
        }
      }
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * Records the direction of aligned segments for which segment.Ʋ() exceeds 30; callers pass only
   * aligned segments, because getDirection throws for slanted ones.
   */
  private static void recordLongSegment(EdgeSegment segment, b info)
  {
    if (segment.segment.Ʋ() > 30.0D) {
      info.ā(segment.getIndex(), segment.getDirection());
    }
  }
  
  /**
   * Returns null for an edge whose row has not been built yet.
   */
  EdgeSegment[] segmentsOf(y.A.J edge)
  {
    return this.edgeSegments[edge.index()];
  }
  
  /**
   * Re-checks both end orientations first, then acts on the placement state. State 0 returns when
   * every segment is aligned, otherwise routes and flags slanted segments; state 1 routes and
   * checks bends; state 2 marks the edge when bends fail, some segment is slanted and it has more
   * than one segment.
   */
  private void routeEdge(mA graph, y.A.J edge, B_2 portHelper)
  {
    boolean guard = Z.ჳ;
    if (this.skipRouting) {
      return;
    }
    refreshOrientation(graph, edge, true);
    refreshOrientation(graph, edge, false);
    int state = placementState(edge);
    if (state == 0)
    {
      if (allSegmentsAligned(edge)) {
        return;
      }
      routeSide(graph, edge, this.routeAllEdges, portHelper);
      markSlantedSegments(edge);
      // With guard false each state branch returns here, so at most one branch runs.
      if (!guard) {
        return;
      }
    }
    if (state == 1)
    {
      routeSide(graph, edge, this.routeAllEdges, portHelper);
      checkBends(edge, false);
      if (!guard) {
        return;
      }
    }
    if ((state == 2) && (!checkBends(edge, true)) && (!allSegmentsAligned(edge)) && (segmentsOf(edge).length != 1))
    {
      getInfo(edge).setMarked(true);
    }
  }
  
  /**
   * Flags each segment that is neither horizontal nor vertical within 0.51; stops at the first one
   * when info.ċ() is false, since the edge is then marked as a whole.
   */
  private void markSlantedSegments(y.A.J edge)
  {
    boolean guard = Z.ჳ;
    EdgeSegment[] segments = segmentsOf(edge);
    for (int i = 0; i < segments.length; i++)
    {
      EdgeSegment segment = segments[i];
      if (!nearlyAligned(segment.getSegment().getSource(), segment.getSegment().getTarget()))
      {
        markDirty(segment);
        if (!getInfo(edge).ċ()) {
          return;
        }
      }
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * Checks that the end segments are axis aligned and that inner bends use allowed angles. With
   * checkOnly, it returns false at the first problem without marking; otherwise it marks and keeps
   * checking while info.ċ() is true.
   */
  private boolean checkBends(y.A.J edge, boolean checkOnly)
  {
    boolean guard = Z.ჳ;

    EdgeSegment[] segments = segmentsOf(edge);
    boolean markedForRouting = getInfo(edge).ċ();
    if (!isAligned(segments[0]))
    {
      if (checkOnly) {
        return false;
      }
      markDirty(segments[0]);
      if (!markedForRouting) {
        return false;
      }
    }
    if (!isAligned(segments[(segments.length - 1)]))
    {
      if (checkOnly) {
        return false;
      }
      markDirty(segments[(segments.length - 1)]);
      if (!markedForRouting) {
        return false;
      }
    }
    y.I.H previousDirection = new y.I.H(segments[0].getSegment().getTarget(), segments[0].getSegment().getSource());
    for (int i = 1; i < segments.length; i++)
    {
      EdgeSegment segment = segments[i];
      y.I.I line = segment.getSegment();
      double dx = Math.abs(line.getSource().ā() - line.getTarget().ā());
      double dy = Math.abs(line.getSource().Ă() - line.getTarget().Ă());
      boolean axisParallel = (dx < 0.01D) || (dy < 0.01D);
      // Segments shorter than 0.01 on both axes are skipped and do not update previousDirection.
      if ((dx > 0.01D) || (dy > 0.01D))
      {
        // segments must be axis parallel or diagonal
        if ((!axisParallel) && (Math.abs(dx - dy) > 0.01D))
        {
          if (checkOnly) {
            return false;
          }
          markDirty(segment);
          if (!markedForRouting) {
            return false;
          }
        }
        y.I.H direction = new y.I.H(line.getTarget(), line.getSource());
        double angle = y.I.H.Ą(direction, new y.I.H(-previousDirection.ā(), -previousDirection.Ă()));
        // Angles above π are folded to 2π minus the angle; an angle of 4.0 becomes about 2.283,
        // more than 0.01 from 3π/4 (about 2.356), so the bend is rejected.
        double bendAngle = angle > 3.141592653589793D ? 6.283185307179586D - angle : angle;
        // bends are accepted only at these angles
        if ((Math.abs(bendAngle - 1.5707963267948966D) >= 0.01D) && (Math.abs(bendAngle - 2.356194490192345D) >= 0.01D) && (Math.abs(bendAngle - 3.141592653589793D) >= 0.01D) && (Math.abs(bendAngle - 6.283185307179586D) >= 0.01D))
        {
          if (checkOnly) {
            return false;
          }
          markDirty(segment);
          if (!markedForRouting) {
            return false;
          }
        }
        previousDirection = direction;
      }
      if (guard) {
        break;
      }
    }
    return true;
  }
  
  /**
   * Reroutes slanted end segments when rerouteEnds is set, then tries the whole-edge router for
   * state-0 edges whose labels cannot move or which have no labels; a successful router call
   * rebuilds the row and records the edge as routed.
   */
  private void routeSide(mA graph, y.A.J edge, boolean rerouteEnds, B_2 portHelper)
  {
    EdgeSegment[] segments = segmentsOf(edge);
    EdgeSegment first = segments[0];
    if ((rerouteEnds) && (!isAligned(first))) {
      rerouteEnd(graph, edge, true);
    }
    EdgeSegment last = segments[(segments.length - 1)];
    if ((rerouteEnds) && (!isAligned(last))) {
      rerouteEnd(graph, edge, false);
    }
    if ((placementState(edge) == 0) && ((!canMoveLabels()) || (graph.Ĉ((Object)edge).length == 0)) && (this.edgeRouter.ā(edge, portHelper)))
    {
      createSegments(graph, edge);
      markRouted(edge);
    }
  }
  
  /**
   * When the router changes the end, the row is rebuilt, the edge recorded as routed, and labels
   * near that end updated when labels may move.
   */
  private void rerouteEnd(mA graph, y.A.J edge, boolean atSource)
  {
    if (this.edgeRouter.Ă(edge, atSource))
    {
      // from and to both name the end segment and are read from the row before it is rebuilt.
      int from = atSource ? 0 : segmentsOf(edge).length - 1;
      int to = atSource ? 0 : segmentsOf(edge).length - 1;
      createSegments(graph, edge);
      markRouted(edge);
      if (canMoveLabels()) {
        updateLabels(graph, edge, from, to);
      }
    }
  }
  
  /**
   * Only an aligned end segment is passed to the router; when the router reports a change, the row
   * is rebuilt and the labels are handled as in rerouteEnd.
   */
  private void refreshOrientation(mA graph, y.A.J edge, boolean atSource)
  {
    EdgeSegment[] segments = segmentsOf(edge);
    EdgeSegment endSegment = segments[(atSource ? 0 : segments.length - 1)];
    if ((isAligned(endSegment)) && (this.edgeRouter.Ă(edge, endSegment.getSegment(), atSource)))
    {
      int from = atSource ? 0 : segmentsOf(edge).length - 1;
      int to = atSource ? 0 : segmentsOf(edge).length - 1;
      createSegments(graph, edge);
      markRouted(edge);
      if (canMoveLabels()) {
        updateLabels(graph, edge, from, to);
      }
    }
  }
  
  /**
   * Labels matched to a segment in [from, to] are flagged for moving when allowed; all others keep
   * their box, with a model parameter recomputed for the new path, and every label is matched
   * again to the nearest rebuilt segment.
   */
  private void updateLabels(mA graph, y.A.J edge, int from, int to)
  {
    boolean guard = Z.ჳ;
    b info = getInfo(edge);
    ArrayList labels = info.getLabels();
    if (labels != null) {
      for (int i = 0; i < labels.size(); i++)
      {
        LabelCandidate candidate = (LabelCandidate)labels.get(i);
        int segmentIndex = info.Ą(i);
        if ((this.allowLabelMove) && (segmentIndex >= from) && (segmentIndex <= to))
        {
          info.Ă(i, true);
          this.labelsChanged = true;
        }
        else
        {
          y.I.N labelBox = candidate.getLabelBox();
          Object parameter = candidate.getEdgeLabel().getLabelModel().ā(labelBox, graph.Ċ(edge), graph.ć((Object)edge.source()), graph.ć((Object)edge.target()));
          candidate.getEdgeLabel().setModelParameter(parameter);
          candidate.getEdgeLabel().getOrientedBox().ă(labelBox);
        }
        info.ā(i, closestSegment(candidate.getLabelBox(), segmentsOf(edge)));
        if (guard) {
          break;
        }
      }
    }
  }
  
  /**
   * Slot 0 of the scope array is set to TRUE whenever the edge's path is rebuilt.
   */
  private void markRouted(y.A.J edge)
  {
    Object[] scope = getAutoScope(edge);
    if (scope != null) {
      scope[0] = Boolean.TRUE;
    }
  }
  
  /**
   * Keeps one mutually linked set of edges whose segments the pair pass pairs with segments of
   * other edges, and marks secondary edges outside it. Returns null when there are no primary
   * edges, and also when there are primary but no secondary edges, in which case nothing is done.
   */
  protected final HashSet resolveDependencies(mA graph, y.A.A_2 primaryEdges, y.A.A_2 secondaryEdges)
  {
    boolean guard = Z.ჳ;
    y.A.E segmentGraph = new y.A.E();
    y.A.K segmentMap = segmentGraph.ē();
    HashSet primaryUnresolved = null;
    if (primaryEdges.isEmpty())
    {
      // With no primary edges, only the secondary edges are compared, and every edge left out of
      // the kept component is marked.
      HashSet removed = collectSegments(graph, secondaryEdges, segmentGraph, segmentMap);
      separateGroups(segmentGraph, segmentMap, null, removed);
      if (!removed.isEmpty()) {
        for (y.A.X edgeCursor = secondaryEdges.ƕ(); edgeCursor.ă(); edgeCursor.Ă())
        {
          y.A.J edge = edgeCursor.ċ();
          if (removed.contains(edge)) {
            getInfo(edge).setMarked(true);
          }
          if (guard) {
            break;
          }
        }
      }
      segmentGraph.ā(segmentMap);
      return null;
    }
    if (!secondaryEdges.isEmpty())
    {
      // Holds primary edges that fail the bend check plus those dropped by separateGroups; this
      // set is the return value.
      primaryUnresolved = collectSegments(graph, primaryEdges, segmentGraph, segmentMap);
      separateGroups(segmentGraph, segmentMap, null, primaryUnresolved);
      // Taken after the primary separation, so it holds the kept primary nodes and steers the
      // secondary separation towards the component containing them.
      HashSet primaryNodes = new HashSet(new y.A.W(segmentGraph.Ď()));
      HashSet removed = collectSegments(graph, secondaryEdges, segmentGraph, segmentMap);
      separateGroups(segmentGraph, segmentMap, primaryNodes, removed);
      if (!removed.isEmpty()) {
        for (y.A.X edgeCursor = secondaryEdges.ƕ(); edgeCursor.ă(); edgeCursor.Ă())
        {
          y.A.J edge = edgeCursor.ċ();
          if (guard) {
            return removed;
          }
          if (removed.contains(edge)) {
            getInfo(edge).setMarked(true);
          }
        }
      }
    }
    segmentGraph.ā(segmentMap);
    return primaryUnresolved;
  }

  /**
   * Adds one graph node per edge whose path is aligned or passes checkBends, attaches that edge's
   * segments to it, and links nodes whose segments the pair pass reports together. Returns the
   * edges with no node.
   */
  private HashSet collectSegments(mA graph, y.A.A_2 edges, y.A.E segmentGraph, y.A.K segmentMap)
  {
    boolean guard = Z.ჳ;
    HashSet unresolved = new HashSet();
    for (y.A.X edgeCursor = edges.ƕ(); edgeCursor.ă(); edgeCursor.Ă())
    {
      y.A.J edge = edgeCursor.ċ();
      y.A.b points = null;
      if (allSegmentsAligned(edge)) {
        points = graph.č(edge);
      } else if (checkBends(edge, true)) {
        points = y_2.Ą(edge, graph);
      } else {
        unresolved.add(edge);
      }
      if (points != null)
      {
        y.A.V node = segmentGraph.ć();
        // A path of n points yields n - 1 segments, all tied to the edge's one graph node.
        EdgeSegment[] segments = new EdgeSegment[points.size() - 1];
        y.I.O previous = null;
        int i = 0;
        for (y.I.O point : (Iterable<y.I.O>)points)
        {
          if (previous != null) {
            segments[i++] = new EdgeSegment(edge, new y.I.I(previous, point), node);
          }
          previous = point;
          if (guard) {
            break;
          }
        }
        segmentMap.ā(node, segments);
      }
      if (guard) {
        break;
      }
    }
    // Segments of nodes from earlier calls on the same graph are included, so a second call links
    // new edges to the ones already present.
    y.A.b allSegments = new y.A.b();
    for (y.A.F nodeCursor = segmentGraph.Ď(); nodeCursor.ă(); nodeCursor.Ă())
    {
      EdgeSegment[] segments = (EdgeSegment[])segmentMap.Ą(nodeCursor.ĉ());
      if (guard) {
        return unresolved;
      }
      for (int i = 0; i < segments.length; i++)
      {
        allSegments.add(segments[i]);
        if (guard) {
          break;
        }
      }
    }
    y.I.E.ā(allSegments, new SegmentPairLinker(segmentGraph));
    return unresolved;
  }
  
  /**
   * When the graph has more than one component, keeps the first component containing a preferred
   * node, or else the largest one (earliest on ties), and removes every other node from the graph
   * while adding its edge to removedEdges.
   */
  private void separateGroups(y.A.E segmentGraph, y.A.K segmentMap, HashSet preferredNodes, HashSet removedEdges)
  {
    boolean guard = Z.ჳ;
    y.A.W[] components = y.F.U.Ă(segmentGraph);
    if (components.length <= 1) {
      return;
    }
    int kept = -1;
    if ((preferredNodes != null) && (!preferredNodes.isEmpty())) {
      for (int i = 0; i < components.length; i++)
      {
        if (preferredNodes.contains(components[i].Ɨ()))
        {
          kept = i;
          break;
        }
        if (guard) {
          break;
        }
      }
    }
    if (kept < 0)
    {
      kept = 0;
      for (int i = 1; i < components.length; i++)
      {
        if (components[i].size() > components[kept].size()) {
          kept = i;
        }
        if (guard) {
          break;
        }
      }
    }
    // all other components are removed and their edges reported
    for (int i = 0; i < components.length; i++)
    {
      if (i != kept) {
        for (y.A.F nodeCursor = components[i].Ƙ(); nodeCursor.ă(); nodeCursor.Ă())
        {
          removedEdges.add(((EdgeSegment[])segmentMap.Ą(nodeCursor.ĉ()))[0].getEdge());
          segmentGraph.ă(nodeCursor.ĉ());
          if (guard) {
            break;
          }
        }
      }
      if (guard) {
        break;
      }
    }
  }
  
  /**
   * Vertical means the x coordinates differ by less than 0.51, so (5, 0) to (5.4, 100) counts; a
   * zero-length segment counts as both vertical and horizontal.
   */
  private static boolean isVertical(y.I.I line)
  {
    y.I.O start = line.getSource();
    y.I.O end = line.getTarget();
    return sameX(start, end);
  }
  
  private static boolean isHorizontal(y.I.I line)
  {
    y.I.O start = line.getSource();
    y.I.O end = line.getTarget();
    return sameY(start, end);
  }
  
  static boolean sameY(y.I.O point1, y.I.O point2)
  {
    return Math.abs(point1.Ă() - point2.Ă()) < 0.51d;
  }
  
  static boolean sameX(y.I.O point1, y.I.O point2)
  {
    return Math.abs(point1.ā() - point2.ā()) < 0.51d;
  }
  
  static boolean nearlyAligned(y.I.O point1, y.I.O point2)
  {
    return (sameY(point1, point2)) || (sameX(point1, point2));
  }
  
  private static boolean isAligned(EdgeSegment segment)
  {
    return nearlyAligned(segment.getSegment().getSource(), segment.getSegment().getTarget());
  }
  
  /**
   * Returns true for an empty row.
   */
  private boolean allSegmentsAligned(y.A.J edge)
  {
    boolean guard = Z.ჳ;
    EdgeSegment[] segments = segmentsOf(edge);
    for (int i = 0; i < segments.length; i++)
    {
      boolean aligned = isAligned(segments[i]);
      if (guard) {
        return aligned;
      }
      if (!aligned) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Returns the index of the segment nearest to the label box; the strict comparison keeps the
   * earliest segment on ties, and an empty array yields 0.
   */
  private static int closestSegment(y.I.N labelBox, EdgeSegment[] segments)
  {
    boolean guard = Z.ჳ;
    int closest = 0;
    double minDistance = Double.MAX_VALUE;
    for (int i = 0; i < segments.length; i++)
    {
      double distance = boxDistance(labelBox, segments[i].getSegment());
      int comparison = distance == minDistance ? 0 : distance < minDistance ? -1 : 1;
      if (guard) {
        return comparison;
      }
      if (comparison < 0)
      {
        minDistance = distance;
        closest = i;
      }
    }
    return closest;
  }
  
  /**
   * Distance from the box outline to the line: the minimum over the four sides taken from y.I.N.Ą
   * in order, returning early at 0.
   */
  private static double boxDistance(y.I.N box, y.I.I line)
  {
    y.I.O[] corners = y.I.N.Ą(box);
    y.I.O start = line.getSource();
    y.I.O end = line.getTarget();
    double d = segmentDistance(corners[0], corners[1], start, end, true);
    if (d == 0.0D) {
      return 0.0D;
    }
    d = Math.min(d, segmentDistance(corners[1], corners[2], start, end, true));
    if (d == 0.0D) {
      return 0.0D;
    }
    d = Math.min(d, segmentDistance(corners[2], corners[3], start, end, true));
    if (d == 0.0D) {
      return 0.0D;
    }
    d = Math.min(d, segmentDistance(corners[3], corners[0], start, end, true));
    return d;
  }
  
  /**
   * For segments that do not cross, the shortest distance lies at one of the four endpoints, so
   * the minimum of the four point-to-segment distances from y.I.Q.Ą gives the segment distance;
   * with checkIntersection, crossing segments yield 0.
   */
  private static double segmentDistance(y.I.O start1, y.I.O end1, y.I.O start2, y.I.O end2, boolean checkIntersection)
  {
    if ((checkIntersection) && (y.I.Q.Ă(start1.ā(), start1.Ă(), end1.ā(), end1.Ă(), start2.ā(), start2.Ă(), end2.ā(), end2.Ă()))) {
      return 0.0D;
    }
    double d = y.I.Q.Ą(start1.ā(), start1.Ă(), start2.ā(), start2.Ă(), end2.ā(), end2.Ă());
    if (d == 0.0D) {
      return 0.0D;
    }
    d = Math.min(d, y.I.Q.Ą(end1.ā(), end1.Ă(), start2.ā(), start2.Ă(), end2.ā(), end2.Ă()));
    if (d == 0.0D) {
      return 0.0D;
    }
    d = Math.min(d, y.I.Q.Ą(start2.ā(), start2.Ă(), start1.ā(), start1.Ă(), end1.ā(), end1.Ă()));
    if (d == 0.0D) {
      return 0.0D;
    }
    d = Math.min(d, y.I.Q.Ą(end2.ā(), end2.Ă(), start1.ā(), start1.Ă(), end1.ā(), end1.Ă()));
    return d;
  }
  
  /**
   * Always flags the segment; when info.ċ() is false the whole edge is marked as well.
   */
  private void markDirty(EdgeSegment segment)
  {
    b info = getInfo(segment.getEdge());
    if (!info.ċ()) {
      info.setMarked(true);
    }
    segment.flag();
  }
  
  private boolean isFixedOrFlagged(EdgeSegment segment)
  {
    return (getInfo(segment.getEdge()).isMarked()) || (segment.isFlagged());
  }
  
  /**
   * Compares against the current row length, so it must be called after any rebuild of that row.
   */
  private boolean isLastSegment(EdgeSegment segment)
  {
    return segmentsOf(segment.getEdge()).length - 1 == segment.getIndex();
  }
  
  private boolean isFirstSegment(EdgeSegment segment)
  {
    return segment.getIndex() == 0;
  }
  
  private boolean nearPoint(y.I.O point1, y.I.O point2)
  {
    return y.I.O.Ą(point1, point2) < 0.51d;
  }
  
  private boolean isInside(y.I.M box, EdgeSegment segment)
  {
    y.I.I line = segment.segment;
    return (box.ą(line.getSource())) && (box.ą(line.getTarget()));
  }
  
  /**
   * Casts the node's graph to mA, so the node must belong to such a graph.
   */
  private boolean overlapsNode(y.A.V node, y.I.M box)
  {
    return box.Ĉ(((mA)node.getGraph()).Ď(node));
  }
  
  /**
   * Returns 0, 1 or 2.
   */
  private int countEndsOutside(y.A.J edge, y.I.M box)
  {
    int count = 0;
    if (!overlapsNode(edge.source(), box)) {
      count++;
    }
    if (!overlapsNode(edge.target(), box)) {
      count++;
    }
    return count;
  }
  
  private static class EdgeRef
  {
    final y.A.J edge;
    /**
     * True when the edge leaves the grouping node, so its first segment is compared; false for its
     * last segment.
     */
    final boolean fromStart;
    
    EdgeRef(y.A.J edge, boolean fromStart)
    {
      this.edge = edge;
      this.fromStart = fromStart;
    }
  }
  
  /**
   * Label item for the pair pass, reporting the bounding box of its label as bounds; attached
   * collects the items it was paired with until placeLabels evaluates them.
   */
  private static class LabelCandidate
    implements y.I.F
  {
    private final y.A.J edge;
    private final J_2 edgeLabel;
    private final y.I.M bounds;
    private final y.I.N labelBox;
    private final int index;
    private ArrayList attached;
    
    LabelCandidate(y.A.J edge, J_2 edgeLabel, y.I.M bounds, y.I.N labelBox, int index)
    {
      this.edge = edge;
      this.edgeLabel = edgeLabel;
      this.bounds = bounds;
      this.labelBox = labelBox;
      this.index = index;
    }
    
    y.A.J getEdge()
    {
      return this.edge;
    }
    
    J_2 getEdgeLabel()
    {
      return this.edgeLabel;
    }
    
    y.I.N getLabelBox()
    {
      return this.labelBox;
    }
    
    int getIndex()
    {
      return this.index;
    }
    
    void addAttached(y.I.F item)
    {
      if (this.attached == null) {
        this.attached = new ArrayList();
      }
      this.attached.add(item);
    }
    
    void clearAttached()
    {
      this.attached = null;
    }
    
    ArrayList getAttached()
    {
      return this.attached;
    }
    
    public y.I.M ā()
    {
      return this.bounds;
    }
  }
  
  /**
   * Node label as a fixed obstacle; its bounds are computed once from the label box.
   */
  private static class LabelBox
    implements y.I.F
  {
    private final y.I.N label;
    private final y.I.M bounds;
    
    LabelBox(y.I.N label)
    {
      this.label = label;
      this.bounds = this.label.ā();
    }
    
    public y.I.M ā()
    {
      return this.bounds;
    }
    
    public y.I.N getLabel()
    {
      return this.label;
    }
  }
  
  /**
   * Reports the padded box as its bounds for the pair pass, while the tight box serves containment
   * and crossing tests.
   */
  private static class NodeBox
    implements y.I.F
  {
    private final y.A.V node;
    private final y.I.M tightBox;
    private final y.I.M paddedBox;
    private final boolean isGroupNode;
    
    NodeBox(y.A.V node, y.I.M paddedBox, y.I.M tightBox, boolean isGroupNode)
    {
      this.node = node;
      this.tightBox = tightBox;
      this.paddedBox = paddedBox;
      this.isGroupNode = isGroupNode;
    }
    
    public y.I.M getTightBox()
    {
      return this.tightBox;
    }
    
    public y.I.M ā()
    {
      return this.paddedBox;
    }
    
    public y.A.V getNode()
    {
      return this.node;
    }
  }
  
  /**
   * Receives the pairs from y.I.E.ā. Segment–segment pairs may mark one segment, segment–node and
   * segment–node-label pairs may mark the segment, and pairs involving label candidates are stored
   * for placeLabels. With guard false, each segment branch returns before the label code at the
   * end.
   */
  private class PairHandler
    implements y.I.E.D_2
  {
    private final ArrayList collected = new ArrayList();
    
    PairHandler() {}
    
    ArrayList getCollected()
    {
      return this.collected;
    }
    
    public void ā(Object first, Object second)
    {
      boolean guard = Z.ჳ;
      EdgeSegment segment1 = null;
      EdgeSegment segment2 = null;
      y.I.F other = null;
      if ((first instanceof EdgeSegment))
      {
        segment1 = (EdgeSegment)first;
        if ((second instanceof EdgeSegment)) {
          segment2 = (EdgeSegment)second;
        } else {
          other = (y.I.F)second;
        }
      }
      else if ((second instanceof EdgeSegment))
      {
        segment1 = (EdgeSegment)second;
        other = (y.I.F)first;
      }
      if ((segment1 != null) && (segment2 != null))
      {
        // Pairs involving an already marked or flagged segment, or two immovable segments, are
        // ignored.
        if ((EdgeLabelPlacer.this.isFixedOrFlagged(segment1)) || (EdgeLabelPlacer.this.isFixedOrFlagged(segment2)) || ((!segment1.isMovable()) && (!segment2.isMovable()))) {
          return;
        }
        // Two segments of one edge mark the edge only when info.č() is positive and they cross
        // inside both; such pairs are never checked for spacing.
        if (segment1.getEdge() == segment2.getEdge())
        {
          b info = EdgeLabelPlacer.this.getInfo(segment1.getEdge());
          if ((info.č() > 0.0D) && (crossesAtInterior(segment1, segment2))) {
            info.setMarked(true);
          }
          if (!guard) {
            return;
          }
        }
        if (!EdgeLabelPlacer.this.shouldSeparate(segment1, segment2)) {
          return;
        }
        // The segment of the edge with fewer segments is marked: with 5 segments on segment1's
        // edge and 3 on segment2's, segment2 is marked. Ties, or an immovable segment2, mark
        // segment1.
        if ((segment2.isMovable()) && ((!segment1.isMovable()) || (EdgeLabelPlacer.this.segmentsOf(segment1.getEdge()).length > EdgeLabelPlacer.this.segmentsOf(segment2.getEdge()).length)))
        {
          EdgeLabelPlacer.this.markDirty(segment2);
          if (!guard) {
            return;
          }
        }
        EdgeLabelPlacer.this.markDirty(segment1);
        if (!guard) {
          return;
        }
      }
      if ((segment1 != null) && (other != null))
      {
        // Immovable or already changed segments ignore nodes and labels.
        if ((!segment1.isMovable()) || (EdgeLabelPlacer.this.isFixedOrFlagged(segment1))) {
          return;
        }
        b info = EdgeLabelPlacer.this.getInfo(segment1.getEdge());
        if ((other instanceof NodeBox))
        {
          NodeBox nodeBox = (NodeBox)other;
          y.A.J edge = segment1.getEdge();
          // Group nodes are tested by where the edge ends: a self-loop on the node, one end on it,
          // or neither end on it.
          if (nodeBox.isGroupNode)
          {
            boolean checkNodes = info.ď() > 0.0D;
            y.I.M tightBox = nodeBox.getTightBox();
            boolean atSource = edge.source() == nodeBox.node;
            boolean atTarget = edge.target() == nodeBox.node;
            if ((atSource) && (atTarget))
            {
              if ((checkNodes) && (crossesNode(segment1, nodeBox, false))) {
                EdgeLabelPlacer.this.markDirty(segment1);
              }
            }
            else if ((atSource) || (atTarget))
            {
              if (checkNodes)
              {
                y.A.V otherEnd = atSource ? edge.target() : edge.source();
                if (!EdgeLabelPlacer.this.overlapsNode(otherEnd, tightBox))
                {
                  if (crossesNode(segment1, nodeBox, false)) {
                    EdgeLabelPlacer.this.markDirty(segment1);
                  }
                }
                else if ((info.Č()) && (!EdgeLabelPlacer.this.isInside(tightBox, segment1)))
                {
                  EdgeLabelPlacer.this.markDirty(segment1);
                }
              }
            }
            else
            {
              // No end outside the tight box means the segment must stay inside it; both ends
              // outside means it must not cross; exactly one end outside is never marked.
              int endsOutside = EdgeLabelPlacer.this.countEndsOutside(edge, tightBox);
              if (endsOutside == 0)
              {
                if ((checkNodes) && (!EdgeLabelPlacer.this.isInside(tightBox, segment1))) {
                  EdgeLabelPlacer.this.markDirty(segment1);
                }
              }
              else if ((endsOutside == 2) && (((checkNodes) && (crossesNode(segment1, nodeBox, false))) || ((info.Ċ() > 0.0D) && (crossesNode(segment1, nodeBox, true)))))
              {
                EdgeLabelPlacer.this.markDirty(segment1);
              }
            }
          }
          else if (((info.Ć() > 0.0D) && (crossesNode(segment1, nodeBox, false))) || ((info.ā() > 0.0D) && (crossesNode(segment1, nodeBox, true))))
          {
            EdgeLabelPlacer.this.markDirty(segment1);
          }
        }
        else if ((other instanceof LabelCandidate))
        {
          if (info.ē() > 0.0D)
          {
            // The label decision is deferred to conflicts in placeLabels, and only when info.ē()
            // is positive.
            this.collected.add(other);
            ((LabelCandidate)other).addAttached(segment1);
          }
        }
        else if ((other instanceof LabelBox) && (info.ć() > 0.0D) && (overlapsLabelBox(segment1, (LabelBox)other)))
        {
          EdgeLabelPlacer.this.markDirty(segment1);
        }
        if (!guard) {
          return;
        }
      }
      if ((first instanceof LabelCandidate))
      {
        this.collected.add(first);
        ((LabelCandidate)first).addAttached((y.I.F)second);
      }
      if ((second instanceof LabelCandidate))
      {
        this.collected.add(second);
        ((LabelCandidate)second).addAttached((y.I.F)first);
      }
    }
    
    /**
     * Neighbouring segments share an endpoint, so they are excluded from the crossing test.
     */
    private boolean nearIndices(EdgeSegment segment1, EdgeSegment segment2)
    {
      return Math.abs(segment1.index - segment2.index) <= 1;
    }
    
    /**
     * A crossing counts only when its point is at least 0.51 away from all four endpoints, so
     * joints and touching ends are ignored.
     */
    private boolean crossesAtInterior(EdgeSegment segment1, EdgeSegment segment2)
    {
      if (nearIndices(segment1, segment2)) {
        return false;
      }
      y.I.I line1 = segment1.segment;
      y.I.I line2 = segment2.segment;
      y.I.O crossing = y.I.I.Ă(line1, line2);
      if (crossing == null) {
        return false;
      }
      return (!EdgeLabelPlacer.this.nearPoint(crossing, line1.getSource())) && (!EdgeLabelPlacer.this.nearPoint(crossing, line1.getTarget())) && (!EdgeLabelPlacer.this.nearPoint(crossing, line2.getSource())) && (!EdgeLabelPlacer.this.nearPoint(crossing, line2.getTarget()));
    }
    
    /**
     * An end segment at its own end node gets its answer from two router queries: the first must
     * be false and the second true. Otherwise crossing the tight box always counts, and crossing
     * the padded box counts unless the edge is in state 2 and the node is one of its ends.
     */
    private boolean crossesNode(EdgeSegment segment, NodeBox nodeBox, boolean includePadding)
    {
      y.A.J edge = segment.getEdge();
      y.A.V node = nodeBox.getNode();
      y.I.I line = segment.getSegment();
      if ((EdgeLabelPlacer.this.isFirstSegment(segment)) && (node == edge.source())) {
        return (!EdgeLabelPlacer.this.edgeRouter.ā(edge, line, true)) && (EdgeLabelPlacer.this.edgeRouter.ā(edge, true));
      }
      if ((EdgeLabelPlacer.this.isLastSegment(segment)) && (node == edge.target())) {
        return (!EdgeLabelPlacer.this.edgeRouter.ā(edge, line, false)) && (EdgeLabelPlacer.this.edgeRouter.ā(edge, false));
      }
      if (line.ą(nodeBox.getTightBox())) {
        return true;
      }
      if ((includePadding) && (line.ą(nodeBox.ā())))
      {
        if ((EdgeLabelPlacer.this.placementState(edge) == 2) && ((node == edge.source()) || (node == edge.target()))) {
          return false;
        }
        return true;
      }
      return false;
    }
    
    private boolean overlapsLabelBox(EdgeSegment segment, LabelBox labelBox)
    {
      return y.I.N.Ă(labelBox.getLabel(), segment.getSegment(), EdgeLabelPlacer.this.epsilon);
    }
  }
  
  /**
   * Segment item with two forms: the placement form carries index, movability and a padded
   * bounding box; the dependency form carries a graph node and the segment's own bounds, with
   * index 0 and movable false.
   */
  static class EdgeSegment
    implements y.I.F
  {
    private final y.I.I segment;
    private final y.I.M box;
    private final y.A.J edge;
    private boolean movable;
    private int index;
    private Object graphNode;
    private boolean flagged;
    
    EdgeSegment(y.A.J edge, y.I.I segment, boolean movable, int index, double padding)
    {
      this.edge = edge;
      this.movable = movable;
      this.segment = segment;
      this.index = index;
      y.I.O start = segment.getSource();
      y.I.O end = segment.getTarget();
      // The box is the segment's bounding box grown by padding on all sides; (10, 20) to (50, 20)
      // with padding 3 gives x = 7, y = 17, width 46, height 6.
      double minX = Math.min(start.ā, end.ā) - padding;
      double minY = Math.min(start.Ą, end.Ą) - padding;
      double maxX = Math.max(start.ā, end.ā) + padding;
      double maxY = Math.max(start.Ą, end.Ą) + padding;
      this.box = new y.I.M(minX, minY, maxX - minX, maxY - minY);
    }
    
    EdgeSegment(y.A.J edge, y.I.I segment, Object graphNode)
    {
      this.edge = edge;
      this.segment = segment;
      this.graphNode = graphNode;
      this.box = segment.ā();
    }
    
    void flag()
    {
      this.flagged = true;
    }
    
    boolean isFlagged()
    {
      return this.flagged;
    }
    
    boolean isMovable()
    {
      return this.movable;
    }
    
    y.A.J getEdge()
    {
      return this.edge;
    }
    
    int getIndex()
    {
      return this.index;
    }
    
    public y.I.M ā()
    {
      return this.box;
    }
    
    y.I.I getSegment()
    {
      return this.segment;
    }
    
    /**
     * Picks one of four YA constants from the sign of the change along the aligned axis; a slanted
     * or zero-length segment throws.
     */
    YA getDirection()
    {
      y.I.O start = this.segment.getSource();
      y.I.O end = this.segment.getTarget();
      if (start.ā() < end.ā()) {
        if (Math.abs(start.Ă() - end.Ă()) < 0.51d) {
          return YA.Ą;
        }
      }
      if (start.Ă() < end.Ă()) {
        if (Math.abs(start.ā() - end.ā()) < 0.51d) {
          return YA.ă;
        }
      }
      if (end.ā() < start.ā()) {
        if (Math.abs(start.Ă() - end.Ă()) < 0.51d) {
          return YA.Ă;
        }
      }
      if (end.Ă() < start.Ă()) {
        if (Math.abs(start.ā() - end.ā()) < 0.51d) {
          return YA.ā;
        }
      }
      throw new IllegalArgumentException("Can not compute Direction of non-orthogonal segment");
    }
    
    /**
     * A zero-length segment shares an orientation with any aligned segment.
     */
    boolean sameOrientation(EdgeSegment other)
    {
      if ((EdgeLabelPlacer.isVertical(this.segment)) && (EdgeLabelPlacer.isVertical(other.segment))) {
        return true;
      }
      return (EdgeLabelPlacer.isHorizontal(this.segment)) && (EdgeLabelPlacer.isHorizontal(other.segment));
    }
    
    /**
     * Valid only for dependency-form segments, since graphNode is null in the placement form.
     */
    boolean differsFrom(EdgeSegment other)
    {
      return !this.graphNode.equals(other.graphNode);
    }
  }
  
  /**
   * Links the graph nodes of two paired segments that belong to different edges; repeated pairs
   * add parallel links, which leave the connected components unchanged.
   */
  private static class SegmentPairLinker
    implements y.I.E.D_2
  {
    private final y.A.E graph;
    
    SegmentPairLinker(y.A.E graph)
    {
      this.graph = graph;
    }
    
    public void ā(Object first, Object second)
    {
      EdgeLabelPlacer.EdgeSegment segment1 = (EdgeLabelPlacer.EdgeSegment)first;
      EdgeLabelPlacer.EdgeSegment segment2 = (EdgeLabelPlacer.EdgeSegment)second;
      if (segment1.differsFrom(segment2)) {
        this.graph.ā((y.A.V)segment1.graphNode, (y.A.V)segment2.graphNode);
      }
    }
  }
}

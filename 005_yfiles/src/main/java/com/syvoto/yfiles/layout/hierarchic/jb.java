package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/// <summary>
/// This class finds edge endpoint ports based on the port candidates given for sources and targets.
/// 
/// This class inspects the relevant data providers for some given edge to find
/// good connection points using the port candidates.
/// A computed location takes into account
/// <ul>
/// <li>given port constraints,
/// <li>fixed ports indicated by the port candidates,
/// <li>the cost of the connection as defined by the port candidates, and
/// <li>the number of connections of the entries of a candidate set.
/// </ul>
/// <seealso cref="com.syvoto.yfiles.layout.PortCandidate" />
/// <seealso cref="com.syvoto.yfiles.layout.PortCandidate.getCost" />
/// <seealso cref="PortCandidateSet" />
/// </summary>
class jb
{
  // ordinal of the mirror mode
  private final int b;
  // ordinal of the layout orientation
  private final byte c;
  // layout relevant node and edge data
  private final ILayoutDataProvider d;
  // optional port candidate sets per node
  private final IDataProvider e;
  // edge resolvers per node with a candidate set
  private final HashMap f = new HashMap();

  /**
   * Creates an object that references the given data providers for lookup information about node
   * and edge data.
   * @param layoutOrientation
   *          the ordinal of the layout orientation to use.
   * @param mirrorMode
   *          the ordinal of the mirror mode to use.
   * @param layoutDataProvider
   *          data providers for layout relevant data
   * @param candidateSets
   *          [optional] port candidate sets that specify the candidates allowed for a node
   */
  public jb( byte layoutOrientation, int mirrorMode, ILayoutDataProvider layoutDataProvider, IDataProvider candidateSets ) {
    // The orientation is kept as an ordinal and converted with LayoutOrientation.fromOrdinal each
    // time candidate offsets or directions are read.
    this.c = layoutOrientation;
    this.b = mirrorMode;
    this.d = layoutDataProvider;
    this.e = candidateSets;
  }

  /**
   * Attempts to find a good port for the given edge and registers it as temporary port constraint
   * with the given item factory. 
   * The result of this method will be <code>null</code> if neither a port constraint nor port
   * candidates are given for the edge endpoint.
   */
  public PortConstraint b(Edge edge, LayoutGraph graph, IItemFactory factory, boolean sourceGroupingNodeMerged) {
    // The resolver is built from the candidate set of the endpoint's node, or of its group node
    // when the endpoint is a proxy, so connection counts are tracked per set.
    _c edgePortResolver = b(sourceGroupingNodeMerged ? edge.source() : edge.target());
    PortConstraint portConstraintResult = b(edge, graph, edgePortResolver, sourceGroupingNodeMerged);
    // A null factory means the result is only returned and not registered.
    if (portConstraintResult != null && factory != null) {
      factory.setTemporaryPortConstraint(edge, sourceGroupingNodeMerged, portConstraintResult);
    }
    return portConstraintResult;
  }

  /**
   * Attempts to find a good port for the given edge. 
   * The result of this method will be <code>null</code> if neither a port constraint nor port
   * candidates are given for the edge endpoint.
   */
  public PortConstraint b(Edge edge, LayoutGraph graph, boolean sourceGroupingNodeMerged) {
    return b(edge, graph, (IItemFactory)null, sourceGroupingNodeMerged);
  }

  /**
   * Convenience method that checks whether the given edge endpoint has port candidates.
   */
  final boolean b(Edge edge, boolean sourceGroupingNodeMerged) {

    // True only for candidates given on the edge itself; a candidate set registered for the node
    // does not count here.
    ILayoutDataProvider dataProvider = d;
    IEdgeData data = dataProvider.getEdgeData(edge);
    Collection candidates = sourceGroupingNodeMerged ? data.getSourcePortCandidates() : data.getTargetPortCandidates();
    return candidates != null && !candidates.isEmpty();
  }

  private boolean c( Node node ) {
    // A node counts as having a set only if a provider is given and it returns a non-null value
    // for that node.
    return e != null && e.get(node) != null;
  }

  /**
   * Convenience method that checks whether either port candidates have been registered for the
   * given edge endpoint or a candidate set is registered for the respective node.
   */
  public boolean c(Edge edge, boolean sourceGroupingNodeMerged) {
    // Either source of candidates is enough to make the endpoint worth resolving.
    return b(edge, sourceGroupingNodeMerged) || c(sourceGroupingNodeMerged ? edge.source() : edge.target());
  }

  /**
   * Convenience method that finds and registers port constraints for both endpoints of the edge,
   * except for endpoints at proxy nodes for edges at group nodes.
   */
  public void b(Edge edge, LayoutGraph graph, IItemFactory factory) {
    // only endpoints with port candidates are considered
    if(((byte)d.getNodeData(edge.source()).getType().value()) != ((byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) && c(edge, true)) {
      // Proxy endpoints for edges at group nodes are skipped, so they get no temporary constraint
      // from this method.
      b(edge, graph, factory, true);
    }
    if(((byte)d.getNodeData(edge.target()).getType().value()) != ((byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) && c(edge, false)) {
      b(edge, graph, factory, false);
    }
  }

  private _c b(Node node) {
    // get the node to use for accessing the candidate set
    INodeData nodeData = d.getNodeData(node);
    // For a proxy of an edge at a group node, the candidate set of the group node applies, not the
    // one of the proxy.
    Node groupnodeOrNode = ((byte)nodeData.getType().value()) == ((byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) ?
                                         nodeData.getGroupNode()
                                         : node;
    if (e != null) {
      PortCandidateSet candidateSet = (PortCandidateSet)e.get(groupnodeOrNode);
      if (candidateSet != null) {
        // non-null candidate set given => register the entries of the set with the edge resolver
        _c resolver = (_c) f.get(groupnodeOrNode);
        if (resolver == null) {
          resolver = new _c(this, candidateSet.getEntriesI());
          f.put(groupnodeOrNode, resolver);
        }
        return resolver;
      }
    }

    // no candidate set given => create a plain resolver that does not track connection use
    return new _c(this);
  }

  /**
   * Computes the difference of the side index (0 north, 1 east, 2 south, 3 west) of the candidate's
   * direction and the side index of the given direction, modulo 4.
   * The other arguments give the directions that the flow-relative directions of the candidate stand for.
   */
  final int b(int toDirection, int withFlowSide, int againstFlowSide, int rightInFlowSide, int leftInFlowSide, int anySide, PortCandidate candidate) {
    // get 'from' side from edge port candidate
    int fromSide = 0;
    boolean isAlwaysInRightOperandProgressState = NodeDataType.c();
    // Candidate direction values 255, 32, 16, 128 and 64 stand for any side, against flow, with
    // flow, right in flow and left in flow, and are replaced by the side values the caller passes
    // for them.
    int candDirectionValue = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(this.c)).value();
    switch (candDirectionValue) {
      case 255:
        candDirectionValue = anySide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 32:
        candDirectionValue = againstFlowSide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 16:
        candDirectionValue = withFlowSide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 128:
        candDirectionValue = rightInFlowSide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 64:
        candDirectionValue = leftInFlowSide;
        break;
      default:
        break;
    }

    // Side values 1, 4, 2 and 8 become side indices 0 (north), 1 (east), 2 (south) and 3 (west);
    // any other value keeps index 0.
    switch (candDirectionValue) {
      case 1:
        fromSide = 0;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 4:
        fromSide = 1;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 2:
        fromSide = 2;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 8:
        fromSide = 3;
        break;
      default:
        break;
    }

    // get 'to' side from 'to' direction
    int toSide = 0;
    // The target direction is mapped to an index the same way as the candidate direction.
    int dirValue = toDirection;
    switch (dirValue) {
      case 255:
        dirValue = anySide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 32:
        dirValue = againstFlowSide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 16:
        dirValue = withFlowSide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 128:
        dirValue = rightInFlowSide;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 64:
        dirValue = leftInFlowSide;
        break;
      default:
        break;
    }
    switch (dirValue) {
      case 1:
        toSide = 0;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 4:
        toSide = 1;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 2:
        toSide = 2;
        if (!isAlwaysInRightOperandProgressState) {
          break;
        }
      case 8:
        toSide = 3;
        break;
      default:
        break;
    }
    // Adding 4 keeps the difference in 0..3. For example, from west (3) to north (0) gives 3, and
    // from north (0) to west (3) gives 4 - 3 = 1.
    if(fromSide < toSide) {
      fromSide += 4;
    }
    return fromSide - toSide;
  }

  /**
   * Resolves the port constraint of the given edge endpoint with the given edge resolver.
   */
  private PortConstraint b(Edge edge, LayoutGraph graph, _c edgePortResolver, boolean sourceGroupingNodeMerged) {
    return edgePortResolver.b(edge, sourceGroupingNodeMerged, graph);
  }

  /**
   * Creates a port constraint for the given edge endpoint using the given candidate. The resulting constraint
   * is strong if the candidate is fixed.
   * Furthermore, if the candidate is fixed, the relative port location on the edge is set to the candidate's offset.
   */
  final PortConstraint b(LayoutGraph graph, Edge edge, PortCandidate candidate, boolean sourceGroupingNodeMerged) {
    int side;
    boolean isAlwaysInRightOperandProgressState = NodeDataType.c();
    if(sourceGroupingNodeMerged) {
      // At the source, with-flow and any side mean south and against-flow means north. Because the
      // reference direction is north, the returned difference is the side index itself.
      side = b(
          PortDirections.NORTH.value(), PortDirections.SOUTH.value(), PortDirections.NORTH.value(),
          PortDirections.WEST.value(), PortDirections.EAST.value(), PortDirections.SOUTH.value(),
          candidate);
    }
    else {
      // At the target, with-flow and any side mean north and against-flow means south, because the
      // edge enters from the flow's origin.
      side = b(
          PortDirections.NORTH.value(), PortDirections.NORTH.value(), PortDirections.SOUTH.value(),
          PortDirections.WEST.value(), PortDirections.EAST.value(), PortDirections.NORTH.value(),
          candidate);
    }

    // Only fixed candidates move the port. Their offsets are converted for the current orientation
    // and mirror mode before they become the relative end point.
    if(candidate.isFixed()) {
      YPoint location = new YPoint(
        candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(this.c), MirrorModes.fromOrdinal(this.b)),
        candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(this.c), MirrorModes.fromOrdinal(this.b)));
      if(sourceGroupingNodeMerged) {
        graph.setSourcePointRel(edge, location);
        if(isAlwaysInRightOperandProgressState) {
          graph.setTargetPointRel(edge, location);
        }
      }
      else {
        graph.setTargetPointRel(edge, location);
      }
    }

    // Any side index outside 1..3 produces a north constraint.
    switch (side) {
      case 1:
        // The constraint is strong exactly when the candidate is fixed.
        return PortConstraint.create(PortSide.EAST, candidate.isFixed());
      case 2:
        return PortConstraint.create(PortSide.SOUTH, candidate.isFixed());
      case 3:
        return PortConstraint.create(PortSide.WEST, candidate.isFixed());
      default:
      // fall through to top
      case 0:
        return PortConstraint.create(PortSide.NORTH, candidate.isFixed());
    }
  }

  /**
   * Inner class for candidate entries that tracks the remaining connections.
   */
  private static final class _b implements PortCandidateSet.IEntry {
    final PortCandidate j;
    private final int i;
    // connections that are still available
    int h;

    /**
     * The remaining count h starts at the set's connection count and is decremented as ports are
     * assigned. The reported count i never changes.
     */
    _b( PortCandidateSet.IEntry entry ) {
      this.j = entry.getPortCandidate();
      this.h = entry.getConnections();
      this.i = entry.getConnections();
    }

    @Override
    public final int getConnections() {
      return i;
    }

    @Override
    public final PortCandidate getPortCandidate() {
      return j;
    }
  }

  /**
   * Inner class controlling candidate entry comparison.
   */
  private static class _d implements Comparator<Object> {
    /**
     * Candidates are ordered by ascending cost, then by direction value, then by offset along
     * their side.
     */
    @Override
    public int compare( Object o1, Object o2 ) {
      // we sort in multiple levels by cost, direction and location 
      _b entry1 = (_b)o1;
      _b entry2 = (_b)o2;

      PortCandidate p1 = entry1.getPortCandidate();
      PortCandidate p2 = entry2.getPortCandidate();

      // first by cost
      double cost1 = p1.getCost();
      double cost2 = p2.getCost();

      int costCompare = Comparators.compare(cost1, cost2);
      if(costCompare != 0) {
        return costCompare;
      }

      // then by direction
      int dir1 = p1.getDirection().value();
      int dir2 = p2.getDirection().value();

      int dirCompare = Comparators.compare(dir1, dir2);
      if(dirCompare != 0) {
        return dirCompare;
      }

      // then by offset
      if(dir1 == PortDirections.NORTH.value()) {
        return Comparators.compare(p1.getXOffset(), p2.getXOffset());
      }
      if(dir1 == PortDirections.SOUTH.value()) {
        return Comparators.compare(p2.getXOffset(), p1.getXOffset());
      }
      if(dir1 == PortDirections.EAST.value()) {
        return Comparators.compare(p1.getYOffset(), p2.getYOffset());
      }
      return Comparators.compare(p2.getYOffset(), p1.getYOffset());
    }
  }


  /**
   * Helper class for resolving the port constraint for an edge endpoint.
   * An edge resolver does not only find the best port wrt to the given layout but also 
   * counts the use of a candidate entry and removes entries that have used up 
   * their connections.
   */
  private static class _c {
    /// <summary>
    /// candidate entries sorted by cost, direction and offset
    /// </summary>
    private final YList d;
    // candidate entries by port candidate
    private final HashMap c;
    private final jb b;

    /**
     * Creates a resolver object that does not respect any kind of candidate set. It may be used for
     * resolving locations of edges that are incident to nodes without any candidate set.
     */
    public _c( jb owner ) {
      // With no entries the sorted list stays empty, so c(Collection) returns candidates unchanged
      // and every candidate counts as having unlimited connections.
      this(owner, null);
    }

    /**
     * Creates a resolver object that uses entries created from the given candidate set entries.
     */
    _c( jb owner, Iterator candidateSet ) {
      boolean isAlwaysInRightOperandProgressState = NodeDataType.c();
      this.b = owner;
      d = new YList();
      c = new HashMap();

      if (candidateSet != null) {
        for (; candidateSet.hasNext(); ) {
          PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry)candidateSet.next();

          // Each entry is wrapped so the resolver can count down its remaining connections without
          // changing the set's entry.
          _b newEntry = new _b(entry);

          // add to (single) candidate list
          d.add(newEntry);
          // store the candidate entry for a port candidate
          c.put(entry.getPortCandidate(), newEntry);
          if(isAlwaysInRightOperandProgressState) {
            return;
          }
        }

        // sort the list as defined by the custom comparator
        d.sort(new _d());
      }
    }

    /**
     * Attempts to resolve the best port constraint for the given edge end using a port constraint or port candidates
     * found in the given graph.
     */
    final PortConstraint b(Edge edge, boolean sourceGroupingNodeMerged, LayoutGraph graph) {
      // find the constraint that may be specified
      PortConstraint constraint = b(edge, sourceGroupingNodeMerged);
      // The current relative end point is read here because strong constraints only match fixed
      // candidates at exactly this point.
      YPoint point = sourceGroupingNodeMerged ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);
      // now get the candidates
      Collection candidates = c(edge, sourceGroupingNodeMerged);

      // Deciding between port constraint and candidate
      // 
      // 1. If no candidates, return constraint (possibly null if not present)
      // 2. No matching candidates: the constraint if present, else a constraint from the best of all candidates
      // 3. Otherwise: without a constraint, a constraint from the best of the edge's own candidates,
      //    else from the best matching candidate
      //
      if(candidates == null || candidates.isEmpty()) {
        // With no candidates the edge's own constraint is the result, even if it is null.
        return constraint;
      }

      Collection matchingCandidates = b(candidates, constraint, point);
      if(matchingCandidates.isEmpty()) {
        if (constraint != null) {
          return constraint;
        }
        // Without a constraint, the best of all candidates is tried first. This only applies when
        // the edge itself has candidates.
        PortConstraint cand = b(candidates, graph, edge, sourceGroupingNodeMerged);
        if (cand != null) {
          return cand;
        }
        else {
          PortCandidate bestCandidate = b(matchingCandidates);
          return b.b(graph, edge, bestCandidate, sourceGroupingNodeMerged);
        }
      }


      PortConstraint cand = null;
      // An existing constraint takes priority over the edge's own candidates. In that case only
      // the candidates that match it are used.
      if (constraint == null) {
        // There was no constraint, yet we have possible candidates
        cand = b(candidates, graph, edge, sourceGroupingNodeMerged);
      }
      if (cand != null) {
        return cand;
      } else {
        // Continue with best matching candidate
        PortCandidate bestCandidate = b(matchingCandidates);
        return b.b(graph, edge, bestCandidate, sourceGroupingNodeMerged);
      }
    }

    private PortConstraint b( Collection<Object> candidates, LayoutGraph graph, Edge edge, boolean sourceGroupingNodeMerged ) {
      // Only candidates given directly on the edge are used here; candidates taken from a node set
      // return null.
      if(b.b(edge, sourceGroupingNodeMerged)) {
        PortCandidate bestCandidate = b(c(candidates));
        // create a constraint from the best candidate, regardless of the port constraint  
        if (bestCandidate != null) {
          return b.b(graph, edge, bestCandidate, sourceGroupingNodeMerged);
        }
      }
      return null;
    }

    private PortConstraint b(Edge edge, boolean sourceGroupingNodeMerged) {
      // The constraint is read from the layout data provider, not from the graph's data providers.
      return sourceGroupingNodeMerged ? b.d.getEdgeData(edge).getSourcePortConstraint() : b.d.getEdgeData(edge).getTargetPortConstraint();
    }

    private Collection<Object> b( Collection<Object> candidates, PortConstraint constraint, YPoint point ) {
      Collection matchingCandidates = new ArrayList();
      boolean isAlwaysInRightOperandProgressState = NodeDataType.b();
      for (Iterator i = candidates.iterator(); i.hasNext();) {
        PortCandidate candidate = (PortCandidate)i.next();
        // A null constraint accepts every candidate.
        if (constraint == null || b(candidate, constraint, point)) {
          matchingCandidates.add(candidate);
        }
        if(!isAlwaysInRightOperandProgressState) {
          break;
        }
      }
      return matchingCandidates;
    }

    /// <summary>
    /// Creates a candidate collection in the order of the sorted candidate entries (done by constructor).
    /// If there are no candidate entries, the collection itself is returned.
    /// </summary>
    private Collection<Object> c(Collection<Object> candidates) {
      boolean isAlwaysInRightOperandProgressState = NodeDataType.c();
      // create new collection to store candidates
      ArrayList<Object> result = new ArrayList<Object>();
      // Without tracked entries there is no order or capacity to apply.
      if (d.isEmpty()) {
        // no candidate list present: there is no need to sort anything
        return candidates;
      }
      else {
        // candidates in the order of the entries
        HashSet<Object> candidateLookup = new HashSet<Object>(candidates);
        for (Iterator iterator = d.iterator(); iterator.hasNext();) {
          _b entry = (_b) iterator.next();
          PortCandidate candidate = entry.j;
          // Only candidates that have a tracked entry are kept, in the sorted order of the
          // entries.
          if(candidateLookup.contains(candidate)) {
            result.add(candidate);
          }
          if(isAlwaysInRightOperandProgressState){
            break;
          }
        }
      }
      return result;
    }

    private boolean b(PortCandidate candidate, PortConstraint constraint, YPoint point) {
      int candidateDirection = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(b.c)).value();
      double x = candidate.isFixed() ? candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(b.c), MirrorModes.fromOrdinal(b.b)) : 0;
      double y = candidate.isFixed() ? candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(b.c), MirrorModes.fromOrdinal(b.b)) : 0;
      // the candidate matches if both of the following conditions are met:
      boolean positionMatches = !constraint.isStrong() ||
        (    candidate.isFixed() // candidate fixed
         &&  x == point.x        // x position matches
         &&  y == point.y);      // y position matches
      // The side value of the constraint is compared with the orientation-adjusted direction value
      // of the candidate.
      boolean directionMatches = constraint.isAtAnySide() ||
          candidateDirection == ((byte)constraint.getSide().value());
      return positionMatches && directionMatches;
    }


    /**
     * Takes the cheapest candidate with remaining connections from given collection and returns it.
     * One connection of the respective entry is used up; an entry without remaining connections is removed.
     */
    private PortCandidate b(Collection<Object> candidates) {
      PortCandidate bestCandidate = null;
      boolean isAlwaysInRightOperandProgressState = NodeDataType.c();
      // Negating the cost and keeping the strict maximum picks the lowest cost. On ties the
      // earlier candidate wins, so the sorted order decides.
      double costs = -Double.MAX_VALUE;
      _b bestEntry;
      Iterator i = candidates.iterator();
      while (true) {
        if (!i.hasNext()) {
          // all candidates checked: look up the entry of the best candidate
          bestEntry = (_b) c.get(bestCandidate);
          break;
        }
        PortCandidate candidate = (PortCandidate)i.next();
        _b entry = (_b) c.get(candidate);

        if(isAlwaysInRightOperandProgressState) {
          bestEntry = entry;
          break;
        }

        // either there is no entry at all or there are connections remaining
        if (entry == null || entry.h > 0) {
          double candCost = -candidate.getCost();
          if (candCost > costs) {
            costs = candCost;
            bestCandidate = candidate;
          }
        }
      }

      if (bestEntry != null) {
        // use an existing connection
        bestEntry.h--;

        // no more capacity if no more connections
        if (bestEntry.h <= 0) {
          // An entry that is used up is removed from the sorted list, so later orderings in this
          // resolver leave out its candidate.
          d.remove(bestEntry);
        }
      }

      return bestCandidate;
    }

    /**
     * Gets the port candidates associated with the given edge end.
     * If no candidates are registered for the edge end, the candidates of the candidate set
     * of the end node are used (if any).
     */
    private Collection<Object> c(Edge edge, boolean sourceGroupingNodeMerged) {
      boolean isAlwaysInRightOperandProgressState = NodeDataType.c();
      Collection candidates = sourceGroupingNodeMerged ? b.d.getEdgeData(edge).getSourcePortCandidates() : b.d.getEdgeData(edge).getTargetPortCandidates();

      // Candidates given on the edge take priority over the node's candidate set.
      if (candidates != null && !candidates.isEmpty()) {
        return candidates;       // Candidates are directly specified
      }
      // The node set is looked up by the edge's own end node, not the group node used when the
      // resolver was built.
      PortCandidateSet set =
        b(sourceGroupingNodeMerged ? edge.source() : edge.target(), b.e);

      if (set != null) {
        candidates =
          new ArrayList<>();   // collect the candidates of the set
        for (Iterator it = set.getEntriesI(); it.hasNext();) {
          PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry)it.next();
          if(isAlwaysInRightOperandProgressState) {
            break;
          }
          PortCandidate candidate = entry.getPortCandidate();
          candidates.add(candidate);
        }
      }
      // The result can be null when there are neither edge candidates nor a set.
      return candidates;
    }

    private PortCandidateSet b(Node node, IDataProvider candidateSets) {
      return candidateSets != null ? (PortCandidateSet)candidateSets
        .get(node) : null;
    }
  }
}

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

/**
 * Stores necessary data providers and decides how port candidates are assigned to edges.
 */
class PortConstraintAssigner {

  private final byte layoutOrientation;
  private final int mirrorModes;

  private final ILayoutDataProvider layoutData;
  private final IDataProvider candidateSets;

  /** Resolvers by node, so that connection counts carry over between edge ends. */
  private final HashMap resolvers = new HashMap();

  /**
   * Creates a new PortConstraintAssigner instance with the necessary properties.
   * @param orientation the layout orientation associated with the port candidates
   * @param mirrorModes the mirror modes associated with the port candidates
   * @param layoutData a component of the data provider for layout information
   * @param candidateSets a source for port candidates
   */
  public PortConstraintAssigner(final byte orientation, final int mirrorModes, final ILayoutDataProvider layoutData, final IDataProvider candidateSets) {
    this.layoutOrientation = orientation;
    this.mirrorModes = mirrorModes;
    this.layoutData = layoutData;
    this.candidateSets = candidateSets;
  }

  /**
   * Determines an appropriate port constraint for the specified edge and keeps it in the {@link
   * IItemFactory item factory}.
   * @param edge the edge whose source port constraint or target port constraint will be determined
   * @param graph the LayoutGraph that the edge belongs to
   * @param factory the IItemFactory that manages new graph elements, may be <code>null</code>
   * @param atSource determines whether to set the constraint for the edge's source (if <code>true</code>), or an
   *              edge's target (if <code>false</code>).
   * @return the existing port constraint for the edge or a newly created port constraint
   */
  public PortConstraint setPortConstraint(final Edge edge, final LayoutGraph graph, final IItemFactory factory,
                                          final boolean atSource) {
    // resolve the port constraint
    final PortConstraint pc = resolvePortConstraint(edge, graph,
                                                    createEdgePortResolver(atSource ? edge.source() : edge.target()),
                                                    atSource);
    // The constraint is registered only when a factory exists; createPortConstraint passes null to
    // compute it without registering it.
    if (factory != null && pc != null) {
      factory.setTemporaryPortConstraint(edge, atSource, pc);
    }
    return pc;
  }

  /**
   * Determines a port constraint for the specified edge without registering it at an item factory.
   * @param edge the edge whose source port constraint or target port constraint will be obtained
   * @param graph the LayoutGraph that the edge belongs to
   * @param atSource determines whether to set the constraint for the edge's source (if <code>true</code>), or an
   *              edge's target (if <code>false</code>).
   * @return the existing port constraint for the edge or a newly created port constraint
   */
  public PortConstraint createPortConstraint(final Edge edge, final LayoutGraph graph, final boolean atSource) {
    return setPortConstraint(edge, graph, (IItemFactory)null, atSource);
  }

  /**
   * Determines if the specified edge has port candidates.
   * @param edge the edge to check
   * @param atSource whether the source end (if <code>true</code>) or the target end of the edge is checked
   * @return <code>true</code> if there are port candidates for the specified edge
   */
  final boolean hasPortCandidates(final Edge edge, final boolean atSource) {
    final IEdgeData dpe = this.layoutData.getEdgeData(edge);
    final Collection candidates =
        atSource ? dpe.getSourcePortCandidates() : dpe.getTargetPortCandidates();
    // Both null and empty count as no candidates.
    return candidates != null && !candidates.isEmpty();
  }

  /**
   * Determines whether a candidate set is defined for the given node.
   */
  private boolean hasCandidateSet(final Node n) {
    // The set is looked up on the node itself, not on the group node that createEdgePortResolver
    // uses for proxies.
    return candidateSets != null && candidateSets.get(n) != null;
  }

  /**
   * Determines if the specified edge has port candidates.
   * <i>This includes port candidates that are not edge-specific but from a node candidate set</i>.
   * @param atSource the end point of the edge to consider, the source node is considered if <code>true</code>, the target node otherwise
   */
  public boolean hasAnyPortCandidates(Edge edge, boolean atSource) {
    return hasPortCandidates(edge, atSource) || hasCandidateSet(atSource ? edge.source() : edge.target());
  }

  /**
   * Convenience method that calls {@link #setPortConstraint(Edge, LayoutGraph, IItemFactory, boolean)} for all end
   * points of the given edge that have candidates.
   * @see #hasAnyPortCandidates(Edge, boolean) for a description of which ports are considered candidate ports and which
   * not.
   */
  public void assignPortConstraints(Edge e, LayoutGraph graph, IItemFactory itemFactory) {
    // end points at proxy nodes for edges at group nodes are skipped
    INodeData srcData = this.layoutData.getNodeData(e.source());
    // The type values are compared after narrowing to a byte.
    if ((byte) srcData.getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
      if (hasAnyPortCandidates(e, true)) {
        setPortConstraint(e, graph, itemFactory, true);
      }
    }
    INodeData trgData = this.layoutData.getNodeData(e.target());
    if ((byte) trgData.getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
      if (hasAnyPortCandidates(e, false)) {
        setPortConstraint(e, graph, itemFactory, false);
      }
    }
  }

  // Edge port resolver specific code starts here
  private EdgePortResolver createEdgePortResolver(final Node node) {
    final Iterator entries;
    final INodeData np = this.layoutData.getNodeData(node);
    final Node groupNode;
    // Proxies for edges at group nodes take their candidate set from the group node, so the
    // connection limits apply to the group node's set.
    if ((byte) np.getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()) {
      groupNode = np.getGroupNode();
    } else {
      groupNode = node;
    }
    if (candidateSets != null) {
      final PortCandidateSet candidateSet = (PortCandidateSet)candidateSets.get(groupNode);
      if (candidateSet != null) {
        // The resolver is kept per node, so the counts of remaining connections carry over between
        // the edge ends at that node.
        EdgePortResolver resolver = (EdgePortResolver) resolvers.get(groupNode);
        if (resolver == null) {
          entries = candidateSet.getEntriesI();
          resolver = new EdgePortResolver(this, entries);
          resolvers.put(groupNode, resolver);
        }
        return resolver;
      }
    }
    return new EdgePortResolver(this);
  }

  /** 
   * Gets the difference between the direction of the specified port candidate and the base direction.
   * @param dir the base direction for the difference calculation
   * @param top the direction used for direction code 16
   * @param bottom the direction used for direction code 32
   * @param left the direction used for direction code 128
   * @param right the direction used for direction code 64
   * @param undef the direction used for direction code 255
   * @param candidate the port candidate with a direction
   * @return the distance (0 to 3) between the key of the candidate's direction and the key of the base direction
   */
  final int directionDistance(int dir,
                              int top, int bottom, int left, int right, int undef,
                              PortCandidate candidate) {
    int d0;
    int d1;
    
    // replace the remaining direction codes of the candidate by the given directions
    d1 = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation)).value();
    // Codes 16, 32, 64, 128 and 255 are replaced by the given parameters; any other code is kept,
    // so plain direction codes pass through to the key mapping unchanged.
    switch (d1) {
    case 16:
      d1 = top;
      break;
    case 32:
      d1 = bottom;
      break;
    case 64:
      d1 = right;
      break;
    case 128:
      d1 = left;
      break;
    case 255:
      d1 = undef;
      break;
    }

    // the same replacement for the base direction
    d0 = dir;
    switch (d0) {
    case 16:
      d0 = top;
      break;
    case 32:
      d0 = bottom;
      break;
    case 64:
      d0 = right;
      break;
    case 128:
      d0 = left;
      break;
    case 255:
      d0 = undef;
      break;
    }

    // set key values for distance comparisons
    int key1 = 0;
    switch (d1) {
    case 1:
      key1 = 0;
      break;
    case 4:
      key1 = 1;
      break;
    case 2:
      key1 = 2;
      break;
    case 8:
      key1 = 3;
      break;
    }
    int key0 = 0;
    switch (d0) {
    case 1:
      key0 = 0;
      break;
    case 4:
      key0 = 1;
      break;
    case 2:
      key0 = 2;
      break;
    case 8:
      key0 = 3;
      break;
    }

    // normalize
    if (key1 < key0) {
      key1 += 4;
    }
    // Worked example: a base key of 3 and a candidate key of 1 give 1 + 4 - 3 = 2, so the result
    // always lies in 0..3 and counts the quarter turns from the base direction to the candidate
    // direction in the 1, 4, 2, 8 cycle.
    return key1 - key0;
  }

  /**
   * Resolves a port constraint for the given edge using the given resolver.
   * @param edge the edge for which the port constraint is created
   * @param graph the LayoutGraph that the edge belongs to
   * @param provider the source for port candidates for edges
   * @param atSource a flag whether this port constraint applies to the source end or the target end of the edge
   * @return a port constraint for the specified edge
   */
  private PortConstraint resolvePortConstraint(final Edge edge, final LayoutGraph graph,
                                               final EdgePortResolver provider,
                                               final boolean atSource) {
    return provider.resolve(edge, atSource, graph);
  }

  /**
   * Applies the chosen candidate, creating a port constraint.
   * @param graph the graph
   * @param edge the edge from the current source/target point to the other one
   * @param candidate the candidate to apply
   * @param atSource if <code>true</code> the port constraint is applied at the edge source
   * @return the resulting port constraint
   */
  final PortConstraint applyPortCandidate(LayoutGraph graph, Edge edge, PortCandidate candidate, boolean atSource) {
    int dir;
    // select the direction mapping depending on the edge end
    if (atSource) {
    // At the source, the codes passed for 16 and for 255 both map to SOUTH; at the target they map
    // to NORTH, so the same candidate can give a different side at each end.
    dir = this.directionDistance(
      PortDirections.NORTH.value(), PortDirections.SOUTH.value(), PortDirections.NORTH.value(),
      PortDirections.WEST.value(), PortDirections.EAST.value(), PortDirections.SOUTH.value(), candidate);
    } else {
    dir = this.directionDistance(
      PortDirections.NORTH.value(), PortDirections.NORTH.value(), PortDirections.SOUTH.value(),
      PortDirections.WEST.value(), PortDirections.EAST.value(), PortDirections.NORTH.value(), candidate);
    }

    // set the port offset
    if (candidate.isFixed()) {
      final YPoint pointRel = new YPoint(
        candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation), MirrorModes.fromOrdinal(this.mirrorModes)),
        candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(layoutOrientation), MirrorModes.fromOrdinal(this.mirrorModes)));
      if (atSource) {
        graph.setSourcePointRel(edge, pointRel);
      } else { // at target
        graph.setTargetPointRel(edge, pointRel);
      }
    }

    // The switch maps the distance from NORTH to a side: 1 is EAST, 2 is SOUTH, 3 is WEST, and 0
    // falls to the default NORTH.
    switch (dir) {
      case 1:
        return PortConstraint.create(PortSide.EAST, candidate.isFixed());
      case 2:
        return PortConstraint.create(PortSide.SOUTH, candidate.isFixed());
      case 3:
        return PortConstraint.create(PortSide.WEST, candidate.isFixed());
      default:
        return PortConstraint.create(PortSide.NORTH, candidate.isFixed());
    }
  }

  /**
   * Helper class that keeps the number of remaining connections of a port candidate.
   */
  private static final class CandidateEntry implements PortCandidateSet.IEntry {
    /** Port candidate. */
    final PortCandidate candidate;
    /** Degree up to which the candidate may be used. */
    private final int connections;
    /** Number of still allowed edges for the candidate. */
    int remainingConnections;

    CandidateEntry(PortCandidateSet.IEntry entry) {
      candidate = entry.getPortCandidate();
      remainingConnections = entry.getConnections();
      connections = entry.getConnections();
    }

    public final int getConnections() {
      return connections;
    }

    public final PortCandidate getPortCandidate() {
      return candidate;
    }
  }

  private static class EdgePortResolver {
    /**
     * The candidate entries with their remaining connections.
     */
    private final YList entries;

    /**
     * The map that maps the candidate to an entry.
     */
    private final HashMap entryByCandidate;

    /**
     * The port constraint assigner we're depending upon.
     */
    private final PortConstraintAssigner owner;

    public EdgePortResolver(final PortConstraintAssigner assigner) {
      this(assigner,  null);
    }

    EdgePortResolver(PortConstraintAssigner assigner, Iterator entries) {
      owner = assigner;
      this.entries = new YList();
      this.entryByCandidate = new HashMap();
      if (entries != null) {
        while (entries.hasNext()) {
          PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry)entries.next();
          CandidateEntry candidateEntry = new CandidateEntry(entry);
          this.entries.add(candidateEntry);
          // Entries are looked up again through the candidate object, so two entries holding an
          // equal candidate leave only the last one in the map.
          entryByCandidate.put(entry.getPortCandidate(), candidateEntry);
        }
        // Entries are sorted once so that orderedCandidates returns candidates by cost, then
        // direction, then offset.
        this.entries.sort(new CandidateComparator());
      }
    }

    /**
     * Selects a candidate for the edge and returns the resulting port constraint.
     * @param edge the current edge
     * @param atSource if <code>true</code> the port constraint is applied at the edge source
     * @param graph the current graph
     * @return the port constraint resulting from the selected candidate or a previously existing port constraint
     */
    final PortConstraint resolve(Edge edge, boolean atSource, LayoutGraph graph) {  
      final PortConstraint existingPC = existingConstraint(edge, atSource);
      final YPoint point = atSource ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);

      // All candidates are available
      final Collection allCandidates = candidatesFor(edge, atSource);
      if (allCandidates != null && !allCandidates.isEmpty()) {
        // The filtered candidate list
        final Collection filteredCandidates = filterCandidates(allCandidates, existingPC, point);

        // Empty only when an existing constraint rejected every candidate, because with no
        // existing constraint filterCandidates keeps all of them.
        if (filteredCandidates.isEmpty()) {
          // no candidate matches the existing constraint, so keep it as it is
          if (existingPC != null) { 
            return existingPC; 
          }
          // otherwise try the candidates assigned directly to the edge
          final PortConstraint cnd = constraintFromCandidates(allCandidates, graph, edge, atSource);
          if (cnd != null) {
            return cnd;
          }
          // The filtered collection is empty here, so takeBestCandidate finds nothing and returns
          // null, and that null is what reaches applyPortCandidate.
          final PortCandidate bestCandidate = takeBestCandidate(filteredCandidates);
          return owner.applyPortCandidate(graph, edge, bestCandidate, atSource);
        } else {
          // without an existing constraint, prefer the candidates assigned directly to the edge
          PortConstraint cnd = null;
          // An existing constraint takes precedence over edge-specific candidates, so those
          // candidates are only applied directly when no constraint exists.
          if (existingPC == null) {
            cnd = constraintFromCandidates(allCandidates, graph, edge, atSource);
          }
          if (cnd != null) {
            return cnd;
          }

          // the filtered collection is non-empty, so just take the candidate with the lowest cost
          PortCandidate bestCandidate = takeBestCandidate(filteredCandidates);
          return owner.applyPortCandidate(graph, edge, bestCandidate, atSource);
        }
      }

      // Reached when neither the edge nor its end node supplies candidates; the result may be
      // null.
      return existingPC;
    }

    /**
     * Returns the port constraint of the best candidate if port candidates are assigned to the edge itself,
     * <code>null</code> otherwise.
     */
    private PortConstraint constraintFromCandidates(Collection allCandidates, LayoutGraph graph, Edge edge, boolean atSource) {
      if (owner.hasPortCandidates(edge, atSource)) { // Port candidates are assigned to that edge directly
        // take the best candidate, ties are resolved by the order of the entries
        PortCandidate bestCandidate = takeBestCandidate(orderedCandidates(allCandidates));
        if (bestCandidate != null) {
          return owner.applyPortCandidate(graph, edge, bestCandidate, atSource);
        }
      }
      return null;
    }

    /**
     * Returns an existing port constraint as suggested by the owner's layout data.
     */
    private PortConstraint existingConstraint(Edge edge, boolean atSource) {
      return atSource ? owner.layoutData.getEdgeData(edge).getSourcePortConstraint() :
          owner.layoutData.getEdgeData(edge).getTargetPortConstraint();
    }

    /**
     * Filters out candidates from allCandidates that do not meet the strongness (or point) or side requirements
     */
    private Collection filterCandidates(Collection allCandidates, PortConstraint existingPC, YPoint point) {
      Collection filteredCandidates = new ArrayList();
      for (Iterator i = allCandidates.iterator(); i.hasNext();) {
        PortCandidate candidate = (PortCandidate) i.next();
        // Filter out wrong ports
        if (existingPC == null || matchesConstraint(candidate, existingPC, point)) {
          filteredCandidates.add(candidate);
        }
      }
      return filteredCandidates;
    }

    /**
     * Returns the candidates in order, as specified by the setup entries.
     */
    private Collection orderedCandidates(Collection candidates) {
      // With no entries from a node candidate set, the caller's order is kept as given.
      if (entries.isEmpty()) {
        return candidates;
      } else {
        ArrayList list = new ArrayList();
        // The set makes each lookup constant time; the output follows the cost-sorted order of the
        // entries, and candidates that have no live entry are dropped.
        HashSet set = new HashSet(candidates);
        for (Iterator it = entries.iterator(); it.hasNext();) {
          CandidateEntry entry = (CandidateEntry) it.next();
          PortCandidate candidate = entry.candidate;
          if (set.contains(candidate)) {
            list.add(candidate);
          }
        }
        return list;
      }
    }

   /**
    * Matches the existing constraint from the edge point data with the given candidate.
    * A strong constraint requires a fixed candidate located at the given point.
    * A constraint that is not at any side requires the candidate's direction to match its side.
    * @return true if the candidate can be returned, false otherwise
    */
    private boolean matchesConstraint(PortCandidate candidate, PortConstraint existingPC, YPoint point) {
      int dirCode = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(owner.layoutOrientation)).value();

      double x = candidate.isFixed() ?
                 candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(owner.layoutOrientation),
                   MirrorModes.fromOrdinal(owner.mirrorModes)) :
                 0;
      double y = candidate.isFixed() ?
                 candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(owner.layoutOrientation),
                   MirrorModes.fromOrdinal(owner.mirrorModes)) :
                 0;

      // The candidate's offset must equal the end point exactly as double values, so a fixed
      // candidate that is off by any rounding error does not match.
      return (!existingPC.isStrong() // no strong constraint 
                ||        // or  
              (candidate.isFixed() // the candidate is fixed 
                           && // and
               x == point.x && y == point.y))    // the candidate has to match the node point
              &&        // and
              (existingPC.isAtAnySide() // the port has to be on any side
                  || // or
                dirCode == (byte) existingPC.getSide().value()); // the port has to match the given side
    }

    /**
     * Chooses the best (lowest cost) candidate that still allows connections and decreases its remaining
     * connections.
     * @return port candidate the best port candidate or <code>null</code>
     */
    private PortCandidate takeBestCandidate(Collection candidates) {
      PortCandidate bestCandidate = null;
      double bestCandidateCost = -Double.MAX_VALUE;
      for (Iterator it = candidates.iterator(); it.hasNext();) {
        PortCandidate candidate = (PortCandidate) it.next();
        CandidateEntry entry = (CandidateEntry) this.entryByCandidate.get(candidate);
        // Candidates that have no entry have no connection limit; candidates whose entry is used
        // up are skipped.
        if (entry == null || entry.remainingConnections > 0) {
          // Costs are negated so the search keeps the lowest cost; because the comparison is
          // strict, the first candidate with the lowest cost wins a tie, so the order of the
          // iteration decides ties.
          double currentCost = -candidate.getCost();
          if (currentCost > bestCandidateCost) {
            bestCandidate = candidate;
            bestCandidateCost = currentCost;
          }
        }
      }

      // Only the chosen candidate uses up a connection. A null best candidate is looked up in the
      // HashMap, finds no entry, and so changes nothing.
      CandidateEntry entry = (CandidateEntry) this.entryByCandidate.get(bestCandidate);
      if (entry != null) {
        entry.remainingConnections--;
        if (entry.remainingConnections <= 0) {
          // Removing an entry that is used up also drops it from orderedCandidates, so later edges
          // that share this resolver no longer see it.
          this.entries.remove(entry);
        }
      }
      return bestCandidate;
    }
    
    /**
     * Returns a collection containing the port candidates that apply to the specified edge end.
     * @param edge the edge that may have associated port candidates
     * @param atSource determines whether to obtain the source port candidates (if <code>true</code>), or an edge's target port candidates (if <code>false</code>)
     * @return a collection containing the port candidates of the edge or, if there are none, of the node's candidate set
     */
    private Collection candidatesFor(Edge edge, boolean atSource) {
      // Obtain the data provider
      final IEdgeData edp = this.owner.layoutData.getEdgeData(edge);
      // Candidates set on the edge take precedence; the node's candidate set is used only when the
      // edge has none, and the candidates in it are listed in set order without any limit on
      // connections.
      Collection candidates = atSource ? edp.getSourcePortCandidates() : edp.getTargetPortCandidates();
      if (candidates != null && !candidates.isEmpty()) {
        // there are port candidates that are local to the edge
      } else {
        Node nd = atSource ? edge.source() : edge.target();
        PortCandidateSet pcs = candidateSetOf(nd, this.owner.candidateSets);
        if (pcs != null) {
          candidates = new ArrayList();
          for (Iterator it = pcs.getEntriesI(); it.hasNext();) {
            PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry)it.next();
            candidates.add(entry.getPortCandidate());
          }
        }
      }
      return candidates;
    }

    /**
     * Gets the {@link PortCandidateSet} for the given node.
     */
    private PortCandidateSet candidateSetOf(Node node, IDataProvider dp) {
      if (dp != null) {
        return (PortCandidateSet) dp.get(node);
      }
      return null;
    }
  }

  /**
   * Comparator for the Candidate Entry class.
   * Sorts port candidates by cost, then by direction, then by their offsets.
   */
  private static class CandidateComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      CandidateEntry cp1 = (CandidateEntry) o1;
      CandidateEntry cp2 = (CandidateEntry) o2;
      
      // primary order by cost
      PortCandidate ca1 = cp1.getPortCandidate();
      PortCandidate ca2 = cp2.getPortCandidate();
      int order = Comparators.compare(ca1.getCost(), ca2.getCost());
      if (order != 0) {
        return order;
      }
      
      // sort port candidates according to their direction
      int dir1 = ca1.getDirection().value();
      order = Comparators.compare(dir1, ca2.getDirection().value());
      if (order != 0) {
        return order;
      }
      
      // sort port candidates with the same direction
      // according to their offsets
      if (dir1 == PortDirections.NORTH.value()) {
        return Comparators.compare(ca1.getXOffset(), ca2.getXOffset());
      } else if (dir1 == PortDirections.SOUTH.value()) {
        return Comparators.compare(ca2.getXOffset(), ca1.getXOffset());
      } else if (dir1 == PortDirections.EAST.value()) {
        return Comparators.compare(ca1.getYOffset(), ca2.getYOffset());
      } else {
        return Comparators.compare(ca2.getYOffset(), ca1.getYOffset());
      }
    }
  }
}

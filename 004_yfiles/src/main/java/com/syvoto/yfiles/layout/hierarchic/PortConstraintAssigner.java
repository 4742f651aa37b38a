/*
 * Turns port candidates into port constraints for a hierarchic layout. Candidates can be given per
 * edge end, or per node as a set whose entries limit how many connections each candidate takes.
 * assignPortConstraints checks both ends of an edge, and resolvePortConstraint fetches a chooser
 * for the end's node. The chooser picks the cheapest candidate that fits any constraint already on
 * the edge and still has connections left. applyPortCandidate turns that pick into a side relative
 * to the layout orientation and moves the port point for fixed candidates. Choosers for nodes with
 * candidate sets are cached for the assigner's lifetime, so connections used by one edge limit
 * later edges at the same node.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.MirrorModes;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

class PortConstraintAssigner {
  /**
   * Both modes are stored as ordinals and converted with fromOrdinal each time a candidate's
   * direction or offsets are read.
   */
  private byte orientation;
  private int mirrorMode;
  // choosers by node, so that connection counts carry over between edge ends
  private final HashMap choosers = new HashMap();

  public PortConstraintAssigner(byte orientation, int mirrorMode) {
    this.orientation = orientation;
    this.mirrorMode = mirrorMode;
  }

  /**
   * Resolves one edge end through the node's chooser. Only a non-null result is stored on the
   * factory as a temporary constraint; null is still returned, so callers must handle it.
   */
  public com.syvoto.yfiles.layout.PortConstraint resolvePortConstraint(Edge e, ILayoutDataProvider ldp, com.syvoto.yfiles.layout.LayoutGraph layoutGraph, com.syvoto.yfiles.layout.hierarchic.IItemFactory factory, boolean isSource, com.syvoto.yfiles.algorithms.IDataProvider candidateSets) {
    Node node = isSource ? e.source() : e.target();
    EdgePortChooser portChooser = createPortChooser(node, ldp, candidateSets);
    com.syvoto.yfiles.layout.PortConstraint portConstraint = chooseConstraint(e, layoutGraph, portChooser, isSource, ldp, candidateSets);
    if(null != portConstraint) {
      factory.setTemporaryPortConstraint(e, isSource, portConstraint);
    }
    return portConstraint;
  }


  /**
   * Looks only at candidates attached to the edge itself, not at the node's candidate set; a null
   * or empty collection counts as none.
   */
  static final boolean hasPortCandidates(Edge e, boolean source, ILayoutDataProvider ldp) {
    Collection candidates = source ?
      ldp.getEdgeData(e).getSourcePortCandidates() :
      ldp.getEdgeData(e).getTargetPortCandidates();
    return null != candidates && !candidates.isEmpty();
  }


  private static boolean hasPortCandidateSet(Node n, com.syvoto.yfiles.algorithms.IDataProvider candidates) {
    return null != candidates && null != candidates.get(n);
  }


  /**
   * Edge-level candidates are checked first; the node's candidate set is the fallback, and a null
   * provider means no set.
   */
  public boolean hasAnyPortCandidates(Edge edge, boolean atSource, ILayoutDataProvider ldp, com.syvoto.yfiles.algorithms.IDataProvider candidates) {
    if(hasPortCandidates(edge, atSource, ldp)) {
      return true;
    }
    Node node = atSource ? edge.source() : edge.target();
    return hasPortCandidateSet(node, candidates);
  }


  public void assignPortConstraints(Edge edge, com.syvoto.yfiles.layout.LayoutGraph layoutGraph, ILayoutDataProvider ldp, com.syvoto.yfiles.layout.hierarchic.IItemFactory factory, com.syvoto.yfiles.algorithms.IDataProvider candidates) {
    // Ends whose node is a proxy for an edge at a group are skipped here, while the other end is
    // still handled on its own.
    if((byte) ldp.getNodeData(edge.source()).getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()
      && this.hasAnyPortCandidates(edge, true, ldp, candidates)) {
      this.resolvePortConstraint(edge, ldp, layoutGraph, factory, true, candidates);
    }
    if((byte) ldp.getNodeData(edge.target()).getType().value() != (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()
      && this.hasAnyPortCandidates(edge, false,ldp, candidates)) {
      this.resolvePortConstraint(edge, ldp, layoutGraph, factory, false, candidates);
    }
  }


  /**
   * Caching by owner means every edge resolved at the same node, or at proxies of the same group,
   * uses one chooser and one set of remaining connection counts.
   */
  private EdgePortChooser createPortChooser(Node node, ILayoutDataProvider ldp, com.syvoto.yfiles.algorithms.IDataProvider candidateSets) {
    // proxy nodes for edges at groups use the candidate set of their group node
    Node owner = (byte) ldp.getNodeData(node).getType().value() == (byte) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value() ?
      ldp.getNodeData(node).getGroupNode() : node;
    if(null != candidateSets) {
      PortCandidateSet candidateSet = (PortCandidateSet) candidateSets.get(owner);
      if(null != candidateSet) {
        EdgePortChooser chooser = (EdgePortChooser) choosers.get(owner);
        if(null == chooser) {
          chooser = new EdgePortChooser(this, candidateSet.getEntriesI());
          choosers.put(owner, chooser);
        }
        return chooser;
      }
    }
    // Nodes without a candidate set get a fresh chooser with no entries on each call, so none of
    // their candidates has a connection limit.
    return new EdgePortChooser(this);
  }


  /**
   * Holds one node's candidate-set entries with their remaining connection counts and selects a
   * candidate for each edge end handed to it.
   */
  private static class EdgePortChooser {
    private final com.syvoto.yfiles.algorithms.YList entries;
    /**
     * Maps each candidate to its entry so pollBestCandidate can check and decrement its
     * connections; entries stay here even after leaving the sorted list.
     */
    private final HashMap entriesByCandidate;
    private final PortConstraintAssigner owner;

    public EdgePortChooser(PortConstraintAssigner owner) {
      this(owner, null);
    }


    EdgePortChooser(PortConstraintAssigner owner, Iterator<PortCandidateSet.IEntry> portCandidatesIterator) {
      this.owner = owner;
      this.entries = new com.syvoto.yfiles.algorithms.YList();
      this.entriesByCandidate = new HashMap();

      if(null != portCandidatesIterator) {
        Iterator i = portCandidatesIterator;
        while(i.hasNext()) {
          PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) i.next();
          PortEntry portEntry = new PortEntry(entry);
          this.entries.add(portEntry);
          this.entriesByCandidate.put(entry.getPortCandidate(), portEntry);
        }
        // Sorting puts the entries in comparator order, which orderByEntries later uses to break
        // cost ties.
        this.entries.sort(new PortCandidateComparator());
      }
    }

    /**
     * Starts from the edge's existing constraint and the current relative port point, which a
     * strong constraint must match exactly.
     */
    final PortConstraint resolveConstraint(Edge e, boolean source, com.syvoto.yfiles.layout.LayoutGraph layoutGraph, ILayoutDataProvider ldp, com.syvoto.yfiles.algorithms.IDataProvider candidateSets) {
      PortConstraint constraint = getExistingConstraint(e, source, ldp);
      YPoint p = source ? layoutGraph.getSourcePointRel(e) : layoutGraph.getTargetPointRel(e);
      Collection candidates = getCandidates(e, source, ldp, candidateSets);

      // With no candidates anywhere, the existing constraint is returned unchanged, which may be
      // null.
      if(null == candidates || candidates.isEmpty()) {
        return constraint;
      }

      Collection filteredCandidates = filterByConstraint(candidates, constraint, p);
      if(filteredCandidates.isEmpty()) {
        // An existing constraint that no candidate fits is kept as it is, and no connection is
        // used up.
        if(null != constraint) {
          return constraint;
        }

        // if we do not have any port candidates at all
        PortConstraint pc = constraintFromCandidates(candidates, layoutGraph, ldp, e, source);
        if(pc != null) {
          return pc;
        }

        PortCandidate bestCandidate = pollBestCandidate(filteredCandidates);
        return owner.applyPortCandidate(layoutGraph, e, bestCandidate, source);
      }

      // if we have no port constraint,
      // we need to check all port candidates, if they could provide a better constraint
      PortConstraint pc = null;
      // Without an existing constraint, candidates attached to the edge itself are tried first, in
      // entry order. This yields null when they have no matching open entries, and selection then
      // falls through to the filtered list.
      if(null == constraint) {
        pc = constraintFromCandidates(candidates, layoutGraph, ldp, e, source);
      }
      if(pc != null) {
        return pc;
      }

      PortCandidate bestCandidate = pollBestCandidate(filteredCandidates);
      return owner.applyPortCandidate(layoutGraph, e, bestCandidate, source);
    }


    /**
     * Works only when the edge end has its own candidates; otherwise it returns null so the caller
     * picks from the filtered list instead.
     */
    private PortConstraint constraintFromCandidates(Collection<PortCandidate> candidates, com.syvoto.yfiles.layout.LayoutGraph layoutGraph, ILayoutDataProvider ldp, Edge e, boolean source) {
      if (hasPortCandidates(e, source, ldp)) {
        // The order matters only for equal costs, because pollBestCandidate keeps the first of
        // equal scores.
        Collection entriesOrderedCandidates = orderByEntries(candidates);
        PortCandidate bestCandidate = pollBestCandidate(entriesOrderedCandidates);
        if (bestCandidate != null) {
          PortConstraint pc = owner.applyPortCandidate(layoutGraph, e, bestCandidate, source);
          return pc;
        }
      }
      return null;
    }


    private PortConstraint getExistingConstraint(Edge e, boolean source, ILayoutDataProvider ldp) {
      return source ?
        ldp.getEdgeData(e).getSourcePortConstraint() :
        ldp.getEdgeData(e).getTargetPortConstraint();
    }


    /**
     * Returns the candidates which are compatible with the
     * given constraint and the given port point.
     */
    private Collection<PortCandidate> filterByConstraint(Collection<PortCandidate> candidates, PortConstraint constraint, YPoint p) {
      Collection<PortCandidate> filteredCandidates = new ArrayList<PortCandidate>();
      for (PortCandidate candidate : candidates) {
        if(null == constraint || matchesConstraint(candidate, constraint, p)) {
          filteredCandidates.add(candidate);
        }
      }
      return filteredCandidates;
    }


    /**
     * Keeps only candidates that still have an entry in the sorted list, in that list's order.
     * Candidates without an entry, or whose connections are used up, are dropped, which can leave
     * the result empty.
     */
    private Collection<PortCandidate> orderByEntries(Collection<PortCandidate> candidates) {
      ArrayList sorted = new ArrayList();
      // With no entries there is nothing to order by, so the input is returned as it is.
      if(entries.isEmpty()) {
        return candidates;
      }

      HashSet set = new HashSet(candidates);

      for (Iterator it = entries.iterator(); it.hasNext(); ) {
        PortEntry entry = (PortEntry) it.next();
        PortCandidate candidate = entry.candidate;
        if(set.contains(candidate)) {
          sorted.add(candidate);
        }
      }
      return sorted;
    }

    /**
     * The candidate's direction and offsets are read for the current layout orientation, and the
     * offsets also for the mirror mode. A non-fixed candidate counts as offset zero.
     */
    private boolean matchesConstraint(PortCandidate candidate, PortConstraint constraint, YPoint p) {
      int type = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(owner.orientation)).value();
      double xOffset = candidate.isFixed() ?
        candidate.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(owner.orientation),
                                                 MirrorModes.fromOrdinal(owner.mirrorMode)) : 0d;
      double yOffset = candidate.isFixed() ?
        candidate.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(owner.orientation),
                                                 MirrorModes.fromOrdinal(owner.mirrorMode)) : 0d;
      // A strong constraint accepts only a fixed candidate whose adjusted offset equals the
      // current port point in both coordinates.
      if(constraint.isStrong()) {
        if(!candidate.isFixed() || xOffset != p.x || yOffset != p.y) {
          return false;
        }
      }
      if(constraint.isAtAnySide()) {
        return true;
      }
      // Otherwise the candidate's direction value must equal the constraint's side value cast to a
      // byte.
      return (type == (byte) constraint.getSide().value());
    }

    /**
     * Picks the candidate with the lowest cost, scored as negated cost, among those with
     * connections left, and uses up one of its connections. It returns null for an empty list or
     * when every candidate is exhausted.
     */
    private PortCandidate pollBestCandidate(Collection<PortCandidate> candidates) {
      PortCandidate bestCandidate = null;
      double bestScore = -Double.MAX_VALUE;

      for (Iterator it = candidates.iterator(); it.hasNext(); ) {
        PortCandidate candidate = (PortCandidate) it.next();

        PortEntry entry = (PortEntry) this.entriesByCandidate.get(candidate);
        // candidates without an entry have no connection limit
        if(null == entry || entry.remainingConnections > 0) {
          double score = - candidate.getCost();
          // The strict comparison keeps the earlier candidate on equal cost. For example, with
          // costs 2, 1, 1, the second candidate wins.
          if(score > bestScore) {
            bestScore = score;
            bestCandidate = candidate;
          }
        }
      }

      // No entry is decremented when the winner has no entry or nothing was found.
      PortEntry bestEntry = (PortEntry) this.entriesByCandidate.get(bestCandidate);
      if(bestEntry != null) {
        bestEntry.remainingConnections--;
        // An exhausted entry leaves the sorted list, so orderByEntries drops it. It stays in the
        // map, where its count of zero still excludes it here.
        if(bestEntry.remainingConnections <= 0) {
          this.entries.remove(bestEntry);
        }
      }

      return bestCandidate;
    }

    /**
     * Edge-level candidates take priority; only when they are null or empty are the candidates of
     * the end node's set gathered into a new list. This can return null.
     */
    private Collection<PortCandidate> getCandidates(Edge e, boolean source, ILayoutDataProvider ldp, com.syvoto.yfiles.algorithms.IDataProvider candidatesProvider) {
      Collection<PortCandidate> candidates = source ?
        ldp.getEdgeData(e).getSourcePortCandidates() :
        ldp.getEdgeData(e).getTargetPortCandidates();
      if(null == candidates || candidates.isEmpty()) {
        // The set is looked up for the edge's own end node, not for a group node.
        Node owner = source ? e.source() : e.target();
        PortCandidateSet candidateSet = getCandidateSet(owner, candidatesProvider);
        if(null != candidateSet) {
          candidates = new java.util.ArrayList<PortCandidate>();

          Iterator edgeIt = candidateSet.getEntriesI();

          while(edgeIt.hasNext()) {
            PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) edgeIt.next();
            candidates.add(entry.getPortCandidate());
          }
        }
      }
      return candidates;
    }

    private PortCandidateSet getCandidateSet(Node owner, com.syvoto.yfiles.algorithms.IDataProvider candidatesProvider) {
      if(null != candidatesProvider) {
        return (PortCandidateSet) candidatesProvider.get(owner);
      } else {
        return null;
      }
    }

  }


  /**
   * Orders entries by ascending cost, then by raw direction value. Within one side it orders by
   * offset: ascending x for north, descending x for south, ascending y for east, and descending y
   * for any other side. The entries along each side therefore follow one turning direction around
   * the node. The unadjusted direction and offsets are used here, not the orientation-adjusted
   * ones.
   */
  private static class PortCandidateComparator implements Comparator
  {
    public int compare(Object o1, Object o2) {
      PortEntry entry1 = (PortEntry) o1;
      PortEntry entry2 = (PortEntry) o2;
      PortCandidate t1 = entry1.getPortCandidate();
      PortCandidate t2 = entry2.getPortCandidate();

      int costCompare = Comparators.compare(t1.getCost(), t2.getCost());
      if(costCompare != 0) {
        return costCompare;
      }

      int type1 = t1.getDirection().value();
      int type2 = t2.getDirection().value();

      int dirCompare = Comparators.compare(type1, type2);
      if(dirCompare != 0) {
        return dirCompare;
      }

      if(type1 == PortDirections.NORTH.value()) {
        return Comparators.compare(t1.getXOffset(), t2.getXOffset());
      } else if(type1 == PortDirections.SOUTH.value()) {
        return Comparators.compare(t2.getXOffset(), t1.getXOffset());
      } else if(type1 == PortDirections.EAST.value()) {
        return Comparators.compare(t1.getYOffset(), t2.getYOffset());
      } else
        return Comparators.compare(t2.getYOffset(), t1.getYOffset());

    }
  }


  /**
   * Copies a set entry so its connection count can be used up without changing the set.
   * getConnections keeps returning the original count.
   */
  private static final class PortEntry implements PortCandidateSet.IEntry {
    final PortCandidate candidate;
    private final int connections;
    /**
     * Decremented by pollBestCandidate on each use of the candidate.
     */
    int remainingConnections;


    PortEntry(PortCandidateSet.IEntry entry) {
      this.candidate = entry.getPortCandidate();
      this.remainingConnections = entry.getConnections();
      this.connections = entry.getConnections();
    }


    public final int getConnections() {
      return connections;
    }

    public final PortCandidate getPortCandidate() {
      return candidate;
    }

  }

  /**
   * Calculate the 'distance' between the assigned side and the given side
   * */
  final int getSideDistance(int assignedwest, int assignedSouth, int assignedNorth, int westEsquivalent, int southEquivalent, int northEquivalent, PortCandidate candidate) {
      // Computes how many quarter turns the candidate's orientation-adjusted direction lies from
      // the reference direction in the first argument. Codes other than plain directions are first
      // replaced by directions the caller supplies.
      int assignedSide = candidate.getDirectionForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation)).value();
      // The five special codes map to the caller's parameters. In the source call, for example,
      // the code handled as northEquivalent becomes SOUTH, while in the target call it becomes
      // NORTH.
      switch (assignedSide) {
          case 0xff:
              assignedSide = northEquivalent;
              break;
          case 0x80:
              assignedSide = westEsquivalent;
              break;
          case 0x40:
              assignedSide = southEquivalent;
              break;
          case 0x20:
              assignedSide = assignedNorth;
              break;
          case 0x10:
              assignedSide = assignedSouth;
              break;
          default:
              // plain directions are used as they are
              break;
      }
    // Plain direction codes become positions 0 to 3 in turning order (0x1, 0x4, 0x2, 0x8); any
    // other value falls back to position 0.
    int assignedSideCardinal;
    switch(assignedSide) {
      case 0x1:
        assignedSideCardinal = 0;
        break;
      case 0x2:
        assignedSideCardinal = 2;
        break;
      case 0x4:
        assignedSideCardinal = 1;
        break;
      case 0x8:
        assignedSideCardinal = 3;
        break;
      default:
        assignedSideCardinal = 0;
    }

    int delegateSideCardinal;
    // The reference direction goes through the same replacement and mapping as the candidate's
    // direction.
    int delegateSide = assignedwest;
    switch (delegateSide) {
      case 0xff:
        delegateSide = northEquivalent;
        break;
      case 0x80:
        delegateSide = westEsquivalent;
        break;
      case 0x40:
        delegateSide = southEquivalent;
        break;
      case 0x20:
        delegateSide = assignedNorth;
        break;
      case 0x10:
        delegateSide = assignedSouth;
        break;
      default:
        break;
    }
    switch(delegateSide) {
      case 0x1:
        delegateSideCardinal = 0;
        break;
      case 0x2:
        delegateSideCardinal = 2;
        break;
      case 0x4:
        delegateSideCardinal = 1;
        break;
      case 0x8:
        delegateSideCardinal = 3;
        break;
      default:
        delegateSideCardinal = 0;
    }

    // Adding 4 keeps the difference in 0 to 3. For example, a candidate at position 1 and a
    // reference at position 3 gives 1 + 4 - 3 = 2.
    if(assignedSideCardinal < delegateSideCardinal) {
        assignedSideCardinal += 4;
    }

    return assignedSideCardinal - delegateSideCardinal;
  }

  /*
  * Method that sets source or target port according to a given port delegate
  * */
  private com.syvoto.yfiles.layout.PortConstraint chooseConstraint(Edge e, com.syvoto.yfiles.layout.LayoutGraph layoutGraph, EdgePortChooser portChooser, boolean source, ILayoutDataProvider ldp, com.syvoto.yfiles.algorithms.IDataProvider candidateSets)
  {
    // Resolution works on the chooser's state, so each call may use up a connection at the node.
    return portChooser.resolveConstraint(e, source, layoutGraph, ldp, candidateSets);
  }


  /**
   * Creates the port constraint for the specified candidate,
   * moving the port to the candidate's offset, if it is fixed.
   */
  final PortConstraint applyPortCandidate(com.syvoto.yfiles.layout.LayoutGraph layoutGraph, Edge e, PortCandidate pc, boolean source)
  {
    // Both calls pass NORTH as the reference, so the distance picks the side directly. The source
    // and target calls swap which codes resolve to NORTH and which to SOUTH.
    int side = 0;
    if(source) {
      side = getSideDistance(
          PortDirections.NORTH.value(), PortDirections.SOUTH.value(),
          PortDirections.NORTH.value(), PortDirections.WEST.value(), PortDirections.EAST.value(), PortDirections.SOUTH.value(),
          pc
      );
    } else {
      side = getSideDistance(
          PortDirections.NORTH.value(), PortDirections.NORTH.value(),
          PortDirections.SOUTH.value(), PortDirections.WEST.value(), PortDirections.EAST.value(), PortDirections.NORTH.value(), pc
      );
    }
    // A fixed candidate also moves the edge's relative port point to its adjusted offset, which is
    // the point a later strong constraint at this end is compared with.
    if(pc.isFixed()) {
      YPoint p = new YPoint(
        pc.getXOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation), MirrorModes.fromOrdinal(mirrorMode)),
        pc.getYOffsetForLayoutOrientation(LayoutOrientation.fromOrdinal(orientation), MirrorModes.fromOrdinal(mirrorMode))
      );
      if(source) {
        layoutGraph.setSourcePointRel(e, p);
      } else {
        layoutGraph.setTargetPointRel(e, p);
      }
    }
    // A distance of 0 to 3 maps to north, east, south and west. The constraint is strong exactly
    // when the candidate is fixed.
    switch (side) {
      default:
      case 0:
        return PortConstraint.create(com.syvoto.yfiles.layout.PortSide.NORTH, pc.isFixed());
      case 1:
        return PortConstraint.create(com.syvoto.yfiles.layout.PortSide.EAST, pc.isFixed());
      case 2:
        return PortConstraint.create(com.syvoto.yfiles.layout.PortSide.SOUTH, pc.isFixed());
      case 3:
        return PortConstraint.create(com.syvoto.yfiles.layout.PortSide.WEST, pc.isFixed());
    }
  }

}

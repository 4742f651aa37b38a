package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A set of port candidates with capacities, i.e., the maximum number of connections that are
 * allowed to be connected to a candidate.
 */
public class PortCandidateSet {

  /**
   * The connections value is the capacity the entry was created with. Matching does not decrease
   * it.
   */
  public interface IEntry {
    @Nonnull
    PortCandidate getPortCandidate();

    int getConnections();
  }

  /**
   * Attaches a PortCandidateSet to a node.
   */
  @Nonnull
  public static final NodeDpKey<PortCandidateSet> NODE_PORT_CANDIDATE_SET_DPKEY = new NodeDpKey<>(PortCandidateSet.class, PortCandidateSet.class, "PortCandidateSet", "NodePortCandidateSetDpKey");

  /**
   * The comparator is shared and stateless. It casts both arguments to Entry, so it only works on
   * lists of Entry objects.
   */
  static final Comparator<Object> costComparator = new CostComparator();

  private List<Object> entries = new ArrayList<>();
  private long connectionCount;

  /**
   * Adds a counted {@link PortCandidate}s to the set, i.e., a candidate that can be used
   * only once.
   * @param pc The port candidate.
   */
  public final void add(@Nonnull PortCandidate pc) {
    add(pc, 1);
  }

  /**
   * Adds a counted {@link PortCandidate}s to the set.
   * @param pc The port candidate.
   * @param cnt The capacity of the candidate, i.e., the number of connections it can host. Must be positive.
   */
  public void add(@Nonnull PortCandidate pc, int cnt) {
    // A capacity of zero or less is rejected before any state changes, so connectionCount and
    // entries stay consistent.
    if (cnt > 0) {
      this.connectionCount = this.connectionCount + cnt;
      this.entries.add(new Entry(pc, cnt));
    }
    else {
      throw new IllegalArgumentException("Capacity must be > 0: " + cnt);
    }
  }

  /**
   * Returns the total number of connections this set can host.
   * This is the sum of capacities of all candidates.
   * @return The total number of available connections with this candidate set.
   */
  public int getConnectionCount() {
    // The total is kept in a long so summing int capacities cannot overflow, and it is clamped on
    // the way out. For example, two entries of Integer.MAX_VALUE sum to 4294967294, and this
    // returns Integer.MAX_VALUE.
    return this.connectionCount > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) this.connectionCount;
  }

  /**
   * Removes an entry added with {@link #add(PortCandidate)}.
   * @param e The entry to remove.
   */
  public void remove(@Nullable IEntry e) {
    // The lookup goes through equals, and Entry does not override it, so only the identical entry
    // object is found. A null or unknown entry leaves the set unchanged.
    int i = this.entries.indexOf(e);
    if (i < 0) {
      return;
    }
    this.entries.remove(i);
    this.connectionCount = this.connectionCount - e.getConnections();
  }

  /**
   * Returns the candidate entries of this set.
   */
  @Nonnull
  public IEnumerator<Object> getEntries() {
    return CollectionExtensions.getEnumerator(this.entries);
  }

  /**
   * Special internal helper method.
   */
  @Internal
  @Deprecated
  @Nonnull
  public Iterator getEntriesI() {
    return this.entries.iterator();
  }

  /**
   * Returns a matcher for matching candidates to edges using this candidate set.
   */
  @Nonnull
  public ICandidateMatcher createMatcher() {
    // The matcher takes its own copies at creation. Entries added or removed afterwards do not
    // affect an existing matcher, and using a matcher does not change this set.
    return new CandidateMatcher(this, this.entries);
  }

  /**
   * Returns the cost of selecting {@code c} for the given edge {@code e}. The parameter {@code src}
   * describes for which endpoint of {@code e} the cost is asked.
   * <p>
   * This default implementation just returns the cost of c and disregards the other parameters.
   * Sub classes may override this method for more detailed cost computation.
   * </p>
   * @param c The PortCandidate to check.
   * @param e The edge to check for.
   * @param src Whether to check the cost for the source end of {@code e}.
   * @param x Not used.
   * @param y Not used.
   * @return The cost of selecting {@code c} for the given edge {@code e}
   */
  protected double getCost(@Nonnull IEntry c, @Nullable Edge e, boolean src, double x, double y) {
    return c.getPortCandidate().isFixed() ? c.getPortCandidate().getCost() : c.getPortCandidate().getCost();
  }

  /**
   * Returns the priority of selecting {@code c} for the given edge {@code e}. The parameter {@code src}
   * describes for which endpoint of {@code e} the cost is asked.
   * @param c The PortCandidate to check.
   * @param e The edge to check for.
   * @param src Whether to check the cost for the source end of {@code e}.
   * @return The priority of selecting {@code c} for the given edge {@code e}
   */
  protected double getPriority(@Nonnull IEntry c, @Nullable Edge e, boolean src) {
    return -c.getPortCandidate().getCost();
  }

  /**
   * An entry in a port candidate set. Entries are added to a port candidate set using
   * {@link #add(PortCandidate, int)} or {@link PortCandidateSet#add(PortCandidate)}.
   */
  static final class Entry implements IEntry {

    public Entry(Entry other) {
      // A copy takes the source's remaining count as both its capacity and its remaining count. A
      // matcher built from fresh entries therefore starts with the full capacities, while the
      // set's own entries are never consumed.
      this(other.candidate, other.remaining);
    }

    public final int getConnections() {
      return this.connections;
    }

    public final PortCandidate getPortCandidate() {
      return this.candidate;
    }

    Entry(PortCandidate candidate, int numberOfAssignments) {
      this.candidate = candidate;
      this.remaining = numberOfAssignments;
      this.connections = numberOfAssignments;
    }

    int remaining;
    int connections;
    PortCandidate candidate;

    @Override
    public String toString() {
      return "PortCandidateSet.Entry(candidate=" + this.candidate + ", connections=" + this.connections + ")";
    }
  }

  /**
   * Orders entries by the cost of their port candidates.
   */
  final static class CostComparator implements Comparator<Object> {

    public final int compare(Object o1, Object o2) {
      return Comparators.compare(((Entry) o1).getPortCandidate().getCost(), ((Entry) o2).getPortCandidate().getCost());
    }
  }

  static final class CandidateMatcher implements ICandidateMatcher {

    private final PortCandidateSet owner;
    YList candidates;

    CandidateMatcher(PortCandidateSet owner, Collection<Object> entries) {
      this.owner = owner;

      // add copies of the entries of the parent set
      this.candidates = new YList();
      Iterator iterator = entries.iterator();
      while (iterator.hasNext()) {
        // Copying is what lets several matchers consume capacities independently of one another.
        this.candidates.add(new Entry((Entry) iterator.next()));
      }

      // sort the entry copies according to cost
      this.candidates.sort(PortCandidateSet.costComparator);
    }

    /**
     * Finds the candidate with the highest priority among those lying in the given directions
     * and consumes one connection of it.
     *
     * @param e the edge
     * @param src whether <code>e</code>'s source is considered.
     * @param directions the direction specifier to consider.
     * @return the matching entry
     * @throws IllegalStateException if no candidate is left
     */
    public final IEntry findMatchingCandidate(Edge e, boolean src, @Nonnull PortDirections directions) {
      // An empty list fails fast with the same error as a list where no candidate matches.
      if (this.candidates.isEmpty()) {
        throw new IllegalStateException("No candidates left");
      }

      // find cheapest
      ListCell cheapestCell = null;
      // Starting below every finite priority lets any candidate in a valid direction win. The
      // strict comparison keeps the earlier cell on ties, which is the cheaper one because the
      // list is sorted by cost.
      double bestPrio = -Double.MAX_VALUE;
      for (ListCell lc = this.candidates.firstCell(); lc != null; lc = lc.succ()) {
        Entry p = (Entry) lc.getInfo();
        if (p.getPortCandidate().isInDirection(directions)) {
          // By default the priority is the negated cost, so the highest priority means the lowest
          // cost unless a subclass overrides getPriority.
          double prio = this.owner.getPriority(p, e, src);
          if (prio > bestPrio) {
            cheapestCell = lc;
            bestPrio = prio;
          }
        }
      }
      // The list can be non-empty while no candidate lies in the requested directions. That case
      // also ends here.
      if (cheapestCell == null) {
        throw new IllegalStateException("No candidates left");
      }
      Entry entry = (Entry) cheapestCell.getInfo();

      // remove port candidate if no capacity left
      --entry.remaining;
      // Once a copy's capacity is used up it is unlinked, so later calls on this matcher never
      // return it again. The returned entry is the matcher's copy, not the set's entry.
      if (entry.remaining <= 0) {
        this.candidates.removeCell(cheapestCell);
      }
      return entry;
    }

    public final IEntry findMatchingCandidate() {
      if (this.candidates.isEmpty()) {
        throw new IllegalStateException("No candidates left");
      }
      // consume cheapest candidate
      Entry entry = (Entry) this.candidates.first();
      --entry.remaining;
      if (entry.remaining <= 0) {
        this.candidates.removeCell(this.candidates.firstCell());
      }
      return entry;
    }

    public final IEntry findMatchingCandidate(Edge e, boolean src, double x, double y, @Nonnull PortDirections directions) {
      if (this.candidates.isEmpty()) {
        throw new IllegalStateException("No candidates left");
      }

      // find cheapest
      double cheapest = Double.MAX_VALUE;
      ListCell cheapestCell = null;
      for (ListCell lc = this.candidates.firstCell(); lc != null; lc = lc.succ()) {
        Entry p = (Entry) lc.getInfo();
        if (p.getPortCandidate().isInDirection(directions)) {
          double cost = this.owner.getCost(p, e, src, x, y);
          // A cost of zero or below counts as free. The first such candidate in cost order is
          // taken at once, without scanning the rest.
          if (cost > 0) {
            if (cost < cheapest) {
              cheapest = cost;
              cheapestCell = lc;
            }
          }
          // a candidate without positive cost is taken at once
          else {
            cheapestCell = lc;
            break;
          }
        }
      }

      // This is reached when no remaining candidate lies in the requested directions.
      if (cheapestCell == null) {
        throw new IllegalStateException("No candidates left");
      }
      Entry entry = (Entry) cheapestCell.getInfo();

      // remove port candidate if no capacity left
      --entry.remaining;
      if (entry.remaining <= 0) {
        this.candidates.removeCell(cheapestCell);
      }
      return entry;
    }
  }

  /**
   * Interface used by {@link PortCandidateSet} to provide dynamic matching of edges and
   * port candidates based on already assigned ports.
   */
  public interface ICandidateMatcher {
    /**
     * Removes the most cost-efficient candidate from this set.
     * @return The most cost-efficient candidate of this set.
     */
    @Nonnull
    com.syvoto.yfiles.layout.PortCandidateSet.IEntry findMatchingCandidate();

    /**
     * Finds the most cost-efficient candidate available for edge e with the given coordinates
     * and {@link PortDirections}.
     * Calling this method will remove the candidate from the set.
     */
    @Nonnull
    com.syvoto.yfiles.layout.PortCandidateSet.IEntry findMatchingCandidate(@Nonnull Edge e, boolean src,
                                                                           double x, double y,
                                                                           @Nonnull PortDirections directions);

    /**
     * Finds the most cost-efficient candidate available for edge e with {@link PortDirections} d.
     * Calling this method will remove the candidate from the set.
     */
    @Nonnull
    com.syvoto.yfiles.layout.PortCandidateSet.IEntry findMatchingCandidate(@Nonnull Edge e, boolean src,
                                                                           @Nonnull PortDirections directions);
  }

}

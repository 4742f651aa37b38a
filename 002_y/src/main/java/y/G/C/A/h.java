/*
 * Copies the per-edge port candidates, port constraints, edge group ids, port group ids and
 * descriptors from the graph's data providers once, in the constructor. Later phases then change
 * these copies, not the provider data. End lookups go through invert, which picks the source or
 * target map from atSource and the edge's reversed mark. The class also tracks routing groups,
 * with a primary and a secondary slot per edge, and the owner each edge traces back to. It records
 * the bend nodes it creates and caches a vA and an s per edge, and Ă() clears all of these maps.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central information of the router that is required by several phases: the edge settings, the
 * port data of both edge ends, the routing groups, the edge owners and the bend nodes.
 * <p>
 * The end lookups take a flag <code>atSource</code>; for an edge the router reversed the data of
 * the other end is returned, so callers always see the ends of the original edge.
 */
class h {
  private final y.G.mA graph;
  private final BA defaultDescriptor;
  private final y.A.M flagMap;
  /**
   * Set to true when port data is read or later set to a non-null value; nothing resets them, not
   * even Ă().
   */
  private boolean hasPortCandidates;
  private boolean hasPortConstraints;

  private final Map sourcePortCandidates = new HashMap();
  private final Map targetPortCandidates = new HashMap();
  private final Map sourcePortConstraints = new HashMap();
  private final Map targetPortConstraints = new HashMap();
  private final Map sourceGroupIds = new HashMap();
  private final Map targetGroupIds = new HashMap();
  private final Map sourcePortGroupIds = new HashMap();
  private final Map targetPortGroupIds = new HashMap();
  private final Map descriptors = new HashMap();
  private final Map owners = new HashMap();
  private final Map routingGroupEdges = new HashMap();
  private final Map secondaryRoutingGroupEdges = new HashMap();
  private final List routingGroups = new ArrayList();
  private final Map reversedEdges = new HashMap();
  private final Map bendNodes = new HashMap();
  private final Map edgeStates = new HashMap();
  private final Map edgeLayouts = new HashMap();

  /**
   * Creates the state for the graph. Port data and group ids are read from the graph's data
   * providers; the settings of each edge from the provider registered under
   * <code>descriptorKey</code>, falling back to <code>defaultDescriptor</code>.
   * <code>flagMap</code> stores a boolean flag for each edge (see {@link #Č(y.A.J)}).
   */
  h(final y.G.mA graph, final BA defaultDescriptor, final y.A.M flagMap, final Object descriptorKey) {
    this.graph = graph;
    this.defaultDescriptor = defaultDescriptor;
    this.flagMap = flagMap;

    // Each provider may be missing; a null provider leaves every edge without that kind of data.
    final y.A.L spc = graph.Ă(y.G.Q_2.Ą);
    final y.A.L tpc = graph.Ă(y.G.Q_2.č);
    final y.A.L spcs = graph.Ă(y.G.O_2.ㄔ);
    final y.A.L tpcs = graph.Ă(y.G.O_2.ㄕ);
    final y.A.L sgi = graph.Ă(y.G.O_2.ㄐ);
    final y.A.L tgi = graph.Ă(y.G.O_2.ㄓ);
    final y.A.L spgi = graph.Ă(y.G.O_2.ㄑ);
    final y.A.L tpgi = graph.Ă(y.G.O_2.ㄒ);
    final y.A.L dp = descriptorKey != null ? graph.Ă(descriptorKey) : null;

    for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final y.A.J e = ec.ċ();
      Object value = spc != null ? spc.Ą(e) : null;
      if (value != null) {
        sourcePortCandidates.put(e, value);
        hasPortCandidates = true;
      }
      value = tpc != null ? tpc.Ą(e) : null;
      if (value != null) {
        targetPortCandidates.put(e, value);
        hasPortCandidates = true;
      }
      value = spcs != null ? spcs.Ą(e) : null;
      if (value != null) {
        sourcePortConstraints.put(e, value);
        hasPortConstraints = true;
      }
      value = tpcs != null ? tpcs.Ą(e) : null;
      if (value != null) {
        targetPortConstraints.put(e, value);
        hasPortConstraints = true;
      }
      // Kept in locals because they decide, just below, whether the port group ids are read at
      // all.
      final Object sourceGroupId = sgi != null ? sgi.Ą(e) : null;
      if (sourceGroupId != null) {
        sourceGroupIds.put(e, sourceGroupId);
      }
      final Object targetGroupId = tgi != null ? tgi.Ą(e) : null;
      if (targetGroupId != null) {
        targetGroupIds.put(e, targetGroupId);
      }
      // A port group id is only read where the end has no edge group id.
      value = spgi != null && sourceGroupId == null ? spgi.Ą(e) : null;
      if (value != null) {
        sourcePortGroupIds.put(e, value);
      }
      value = tpgi != null && targetGroupId == null ? tpgi.Ą(e) : null;
      if (value != null) {
        targetPortGroupIds.put(e, value);
      }
      final Object descriptor = dp != null ? dp.Ą(e) : null;
      // Every edge present now gets an entry: its own when the provider returns a BA, else the
      // default, so a value of any other type is ignored.
      descriptors.put(e, descriptor instanceof BA ? descriptor : defaultDescriptor);
    }
  }

  /**
   * Returns the graph of this state.
   */
  y.G.mA getGraph() {
    return graph;
  }

  /**
   * Whether port constraints are available.
   */
  boolean hasPortConstraints() {
    return hasPortConstraints;
  }

  /**
   * Whether port candidate collections are available.
   */
  boolean hasPortCandidates() {
    return hasPortCandidates;
  }

  /**
   * Whether routing groups have been added.
   */
  boolean Ć() {
    return !routingGroups.isEmpty();
  }

  /**
   * Returns the routing groups in the order they were added.
   */
  List getRoutingGroups() {
    return routingGroups;
  }

  /**
   * Adds the routing group; each of its edges gets it as primary group, or as secondary group if
   * it already has a primary one.
   */
  void ā(final qA group) {
    // Groups are appended in call order, and adding the same group twice lists it twice.
    routingGroups.add(group);
    for (y.A.X ec = group.getGraph().ƕ(); ec.ă(); ec.Ă()) {
      final y.A.J e = ec.ċ();
      // The first group an edge joins becomes primary, and each later group overwrites the
      // secondary slot, so an edge added to three groups keeps the first and the third.
      if (routingGroupEdges.get(e) == null) {
        routingGroupEdges.put(e, group);
      } else {
        secondaryRoutingGroupEdges.put(e, group);
      }
    }
  }

  /**
   * Returns the (primary) routing group of the edge, or <code>null</code>.
   */
  qA ĉ(final y.A.J e) {
    return (qA) routingGroupEdges.get(e);
  }

  /**
   * Whether the edge belongs to a routing group, as primary or secondary group.
   */
  boolean ā(final y.A.J e) {
    // Stays true after Ą(e) if the edge still has a secondary group.
    return ĉ(e) != null || ă(e) != null;
  }

  /**
   * Returns the secondary routing group of the edge, or <code>null</code>.
   */
  qA ă(final y.A.J e) {
    return (qA) secondaryRoutingGroupEdges.get(e);
  }

  /**
   * Makes the group the routing group of the edge, e.g. of an edge created for it.
   */
  void ā(final y.A.J e, final qA group) {
    // Overwrites the primary group and leaves any secondary group untouched.
    routingGroupEdges.put(e, group);
  }

  /**
   * Detaches the edge from its primary routing group; a secondary group stays.
   */
  void Ą(final y.A.J e) {
    routingGroupEdges.remove(e);
  }

  /**
   * Returns the settings of the edge.
   */
  BA Ċ(final y.A.J e) {
    final BA descriptor = (BA) descriptors.get(e);
    // Falls back to the default for edges with no entry, and for edges whose entry was set to null
    // through Ă.
    return descriptor != null ? descriptor : defaultDescriptor;
  }

  /**
   * Sets the settings of the edge.
   */
  void Ă(final y.A.J e, final BA descriptor) {
    descriptors.put(e, descriptor);
  }

  /**
   * Whether the edge is flagged (to be routed).
   */
  boolean Č(final y.A.J e) {
    // Reads the flag map passed in; in _A that is the edge map in which every edge is marked in or
    // out of scope.
    return flagMap.Ă(e);
  }

  /**
   * Flags the edge or clears its flag.
   */
  void ā(final y.A.J e, final boolean flagged) {
    flagMap.ā(e, flagged);
  }

  /**
   * Returns the edge the given one was created for, the edge itself if it has no other owner.
   */
  Object ċ(final y.A.J e) {
    final Object owner = owners.get(e);
    // An edge without an owner entry is its own owner.
    return owner != null ? owner : e;
  }

  /**
   * Makes the owner of <code>owned</code> the owner of <code>e</code>, e.g. for a piece of a
   * split edge.
   */
  void ā(final y.A.J e, final y.A.J owned) {
    // The owner is resolved through ċ first, so chains are flattened: if b is owned by a and c is
    // given b's owner, c maps straight to a, not to b.
    owners.put(e, ċ(owned));
  }

  /**
   * Whether the edge was reversed by the router.
   */
  boolean Ă(final y.A.J e) {
    final Boolean reversed = (Boolean) reversedEdges.get(e);
    // A missing entry counts as not reversed.
    return reversed != null && reversed.booleanValue();
  }

  /**
   * Returns the port candidates of the edge, read again from the current port data.
   */
  vA Ĉ(final y.A.J e) {
    // One vA per edge is kept; later calls pass it through ā(this, e) again instead of creating a
    // new one, so all callers share the same object.
    vA candidates = (vA) edgeStates.get(e);
    if (candidates == null) {
      candidates = new vA(this, e);
      edgeStates.put(e, candidates);
    } else {
      candidates.ā(this, e);
    }
    return candidates;
  }

  /**
   * Returns the layout of the edge in the given partition, created on first request with the
   * obstacles of the edge's end nodes; later requests return the same layout.
   */
  s ā(final y.A.J e, final RoutingStage partition) {
    s layout = (s) edgeLayouts.get(e);
    if (layout == null) {
      // The partition argument is used only on the first request; a later call with another
      // partition still returns the layout built for the first one.
      layout = new s(e, partition.ā((Object) e.source()), partition.ā((Object) e.target()), this);
      edgeLayouts.put(e, layout);
    }
    return layout;
  }

  private boolean invert(final y.A.J e, final boolean atSource) {
    // XOR: for an edge that is not reversed, true selects the source maps; for a reversed edge,
    // true selects the target maps and false the source maps.
    return atSource ^ Ă(e);
  }

  /**
   * Returns the port candidates of the given end of the edge, or <code>null</code>.
   */
  Collection ă(final y.A.J e, final boolean atSource) {
    return (Collection) (invert(e, atSource) ? sourcePortCandidates : targetPortCandidates).get(e);
  }

  /**
   * Sets the port candidates of the given end of the edge.
   */
  void ā(final y.A.J e, final Collection candidates, final boolean atSource) {
    put(invert(e, atSource) ? sourcePortCandidates : targetPortCandidates, e, candidates);
    if (candidates != null) {
      // Setting null removes the entry through put but leaves hasPortCandidates unchanged.
      hasPortCandidates = true;
    }
  }

  /**
   * Returns the port constraint of the given end of the edge, or <code>null</code>.
   */
  y.G.w Ą(final y.A.J e, final boolean atSource) {
    return (y.G.w) (invert(e, atSource) ? sourcePortConstraints : targetPortConstraints).get(e);
  }

  /**
   * Sets the port constraint of the given end of the edge.
   */
  void ā(final y.A.J e, final y.G.w constraint, final boolean atSource) {
    put(invert(e, atSource) ? sourcePortConstraints : targetPortConstraints, e, constraint);
    if (constraint != null) {
      hasPortConstraints = true;
    }
  }

  /**
   * Returns the edge group id of the given end of the edge, or <code>null</code>.
   */
  Object ą(final y.A.J e, final boolean atSource) {
    return (invert(e, atSource) ? sourceGroupIds : targetGroupIds).get(e);
  }

  /**
   * Sets the edge group id of the given end of the edge.
   */
  void ā(final y.A.J e, final Object groupId, final boolean atSource) {
    put(invert(e, atSource) ? sourceGroupIds : targetGroupIds, e, groupId);
  }

  /**
   * Returns the port group id of the given end of the edge, or <code>null</code>.
   */
  Object Ă(final y.A.J e, final boolean atSource) {
    return (invert(e, atSource) ? sourcePortGroupIds : targetPortGroupIds).get(e);
  }

  /**
   * Sets the port group id of the given end of the edge.
   */
  void Ă(final y.A.J e, final Object portGroupId, final boolean atSource) {
    put(invert(e, atSource) ? sourcePortGroupIds : targetPortGroupIds, e, portGroupId);
  }

  private static void put(final Map map, final Object key, final Object value) {
    // A null value removes the key instead of storing it, so the getters never see a null entry.
    if (value == null) {
      map.remove(key);
    } else {
      map.put(key, value);
    }
  }

  /**
   * Whether the node is a bend node created by this state.
   */
  boolean Ă(final y.A.V v) {
    // Only nodes made by ā(point) count; the null check lets callers pass a missing node.
    return v != null && bendNodes.containsKey(v);
  }

  /**
   * Creates a bend node of size 1x1 centered at the point.
   */
  y.A.V ā(final y.I.O point) {
    final y.A.V v = graph.ć();
    graph.ā(v, 1.0, 1.0);
    graph.Ă(v, point);
    // Recorded so Ă(v) can tell these nodes apart from the graph's other nodes.
    bendNodes.put(v, Boolean.TRUE);
    return v;
  }

  /**
   * Creates an edge between the nodes with the default settings.
   */
  y.A.J ā(final y.A.V source, final y.A.V target) {
    final y.A.J e = graph.ā(source, target);
    // New edges get the default descriptor here, because the constructor's provider pass only
    // covered the edges present at that time.
    descriptors.put(e, defaultDescriptor);
    return e;
  }

  /**
   * Releases the data kept for the edges and nodes.
   */
  void Ă() {
    // Clears every map and the group list, but not the two has-flags, the graph or the flag map;
    // bend nodes and edges already created stay in the graph.
    sourcePortCandidates.clear();
    targetPortCandidates.clear();
    sourcePortConstraints.clear();
    targetPortConstraints.clear();
    sourceGroupIds.clear();
    targetGroupIds.clear();
    sourcePortGroupIds.clear();
    targetPortGroupIds.clear();
    descriptors.clear();
    owners.clear();
    routingGroupEdges.clear();
    secondaryRoutingGroupEdges.clear();
    routingGroups.clear();
    reversedEdges.clear();
    bendNodes.clear();
    edgeStates.clear();
    edgeLayouts.clear();
  }
}

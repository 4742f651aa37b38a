/*
 * Routes the current part over groups of e items. A best-first search first looks for a connection
 * between the state's two item sides, and only when that search returns false does the router
 * build a coarse graph with one node per group and walk its cheapest paths. Groups come from a
 * flood fill that keeps weighted and unweighted items apart. An item is weighted when
 * computeWeights finds attached data whose penalty in the current S is positive. The reach map
 * caches these findings and edgeValues stores each item's group id; both are discarded when the
 * three penalties in S change.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.G.J_2;
import y.G.Q_2;

class GroupRouter {
  /**
   * Incremented for every neighbour the search loop does not skip, and passed to each path-search
   * call; it is never reset, so it keeps counting across route calls.
   */
  private int counter;
  private final L context;
  private final RoutingStage adjacency;
  private KA state;
  private S settings;
  /**
   * Maps an item to the set of attached data objects that gave it a positive weight. An empty set
   * means the item was examined and found unweighted. No entry means it was never examined, or all
   * penalties were zero.
   */
  private HashMap reach;
  private y.A.E subgraph;
  /**
   * Starts true so the first route call builds the group graph, since settingsChanged reports
   * false while no previous settings exist.
   */
  private boolean dirty = true;

  /**
   * Cost of each group-graph edge: 1 when it enters a weighted group and 0 otherwise, so a path's
   * cost counts the weighted groups it passes into.
   */
  private y.A.M weights;
  /**
   * Maps a group id to its node in subgraph; groupMembers maps that node back to the list of items
   * in the group.
   */
  private y.A.O nodeMap;
  /**
   * Group id per item, an Integer taken from ĉ() of the item that seeded the group.
   */
  private HashMap edgeValues;
  private y.A.K groupMembers;

  GroupRouter(L context) {
    this.context = context;
    this.adjacency = context.getRouter().getPartition();
    this.reach = new HashMap();
    this.edgeValues = new HashMap();
  }

  /**
   * The state is stored first because search, collectSeeds and computeWeights all read it through
   * the field.
   */
  void route(KA state) {
    this.state = state;
    P router = state.Ċ();

    S s = state.getCurrentPart().getGraphInfo().ą();
    // Cached reach sets and group ids depend on the three penalties, so a change drops both and
    // forces the group graph to be rebuilt.
    if (settingsChanged(s)) {
      reach = new HashMap();
      clearValues();
      dirty = true;
    }
    settings = s;

    // search returns true when it stops early or meets the other side; the group routing below
    // runs only on a false result.
    boolean noSolution = this.search(true);
    router.setSearchEnded(noSolution);
    if (!noSolution) {
      if (dirty) {
        buildGroups(collectSeeds());
        dirty = false;
      }

      // The source and target items carry group ids from collectSeeds; those ids select the start
      // and end nodes in subgraph.
      y.A.V source = (y.A.V) nodeMap.Ą(getValue(router.getSourceCell()));
      y.A.V target = (y.A.V) nodeMap.Ą(getValue(router.getTargetCell()));

      // Keep the shortest paths as long as their cost does not grow.
      y.A.I it = y.F.GraphPaths.edgeOrdering(subgraph, weights, source, target, 10);
      // Up to 10 paths come from edgeOrdering. A path is kept while its cost does not exceed the
      // smallest seen so far, and the loop stops at the first costlier one; costs 1, 1, 2 keep two
      // paths.
      List candidates = new ArrayList();
      int min = Integer.MAX_VALUE;
      for (; it.ă(); it.Ă()) {
        y.A.A_2 path = (y.A.A_2) it.Ą();
        int cost = 0;
        for (y.A.X a = path.ƕ(); a.ă(); a.Ă()) {
          cost += weights.ā(a.ċ());
        }
        if (cost > min) break;
        min = cost;
        candidates.add(path);
      }
      for (Iterator cI = candidates.iterator(); cI.hasNext(); ) {
        y.A.A_2 path = (y.A.A_2) cI.next();
        // cnt drops by one after every second path edge, so each pair of steps shares a level. For
        // a 4-edge path, num is 2 and cnt starts at 1. The groups entered by edges 0 and 1 get 1,
        // the group entered by edge 2 gets 0, and edge 3 reaches the target group, which is
        // skipped.
        int num = path.size() / 2;
        int cnt = num - 1;
        router.ā(getValue(router.getSourceCell()), num);
        router.ā(getValue(router.getTargetCell()), 0);

        boolean moveBack = false;
        for (y.A.X a = path.ƕ(); a.ă(); a.Ă()) {
          y.A.V v = a.ċ().target();
          // The target group was already given level 0 above, so its members are not handed to the
          // router again.
          if (v != target) {
            for (Iterator myEdges = ((y.A.b) groupMembers.Ą(v)).iterator(); myEdges.hasNext(); ) {
              e myEdge = (e) myEdges.next();
              router.ą(myEdge);
              pushItems(router, myEdge, true);
              router.ā(getValue(myEdge), cnt);
            }
            if (moveBack) {
              cnt--;
            }
          }
          moveBack = !moveBack;
        }
      }
    }
  }

  /**
   * Returns null for an item that no flood fill has put into a group yet.
   */
  Object getValue(e edge) {
    return edgeValues.get(edge);
  }

  private void setValue(e edge, Object value) {
    edgeValues.put(edge, value);
  }

  private void clearValues() {
    edgeValues = new HashMap();
  }

  /**
   * Returns false on the first call, because there are no previous settings to compare.
   */
  private boolean settingsChanged(S s) {
    return settings != null && (s.getNodeLabelCrossingPenalty() != settings.getNodeLabelCrossingPenalty() ||
                                s.ē() != settings.ē() ||
                                s.getGroupNodeCrossingPenalty() != settings.getGroupNodeCrossingPenalty());
  }

  /**
   * Builds one node per distinct group id and links two groups with a pair of opposite edges when
   * any of their items are adjacent. Each edge is weighted by whether its target group is
   * weighted.
   */
  private void buildGroups(y.A.b contour) {
    this.weights = y.E.g.Ă();
    this.nodeMap = y.E.g.ā();
    this.groupMembers = y.E.g.ă();
    this.subgraph = new y.A.E();

    y.A.K groupBelonging = y.E.g.ă();
    for (Iterator it = contour.iterator(); it.hasNext(); ) {
      e edge = (e) it.next();
      final Object group = getValue(edge);
      y.A.V groupNode = (y.A.V) nodeMap.Ą(group);
      if (groupNode == null) {
        groupNode = subgraph.ć();
        nodeMap.ā(group, groupNode);
        y.A.b members = new y.A.b();
        groupMembers.ā(groupNode, members);
        members.add(edge);
        // A group's weighted status is read from its first member only. This relies on expand
        // joining an item only when its weighted status matches the item it was reached from.
        groupBelonging.ā(groupNode, isWeighted(edge));
      } else {
        ((y.A.b) groupMembers.Ą(groupNode)).add(edge);
      }
    }

    for (y.A.F f = subgraph.Ď(); f.ă(); f.Ă()) {
      y.A.V groupNode = f.ĉ();
      y.A.b groupEdges = (y.A.b) groupMembers.Ą(groupNode);
      Set neighbours = new HashSet();
      for (Iterator gI = groupEdges.iterator(); gI.hasNext(); ) {
        e edge = (e) gI.next();
        for (Iterator aI = adjacency.Ą(edge).iterator(); aI.hasNext(); ) {
          final Object group = getValue((e) aI.next());
          // The neighbours set handles each neighbouring group id once per group node. getEdgeFrom
          // prevents a second pair when the other group has already linked to this one.
          if (neighbours.add(group)) {
            if (!getValue(edge).equals(group)) {
              y.A.V adj = (y.A.V) nodeMap.Ą(group);
              if (adj.getEdgeFrom(groupNode) == null) {
                subgraph.ā(groupNode, adj);
                subgraph.ā(adj, groupNode);
              }
            }
          }
        }
      }
    }

    // Weights depend only on the entered node, so A→B costs 1 exactly when B is weighted, while
    // B→A may cost 0.
    for (y.A.X a = subgraph.ą(); a.ă(); a.Ă()) {
      y.A.J edge = a.ċ();
      if (groupBelonging.Ă(edge.target())) {
        weights.ā(edge, 1);
      } else {
        weights.ā(edge, 0);
      }
    }
  }

  /**
   * Flood-fills groups outward from the state's first item. It returns every item the fills took,
   * in the order taken, and stores each item's group through setValue.
   */
  private y.A.b collectSeeds() {
    y.A.b contour = new y.A.b();
    e start = state.ā(0);
    // The result is discarded; the call only fills the reach cache for the start item when a
    // penalty is non-zero.
    isWeighted(start);
    setValue(start, new Integer(start.ĉ()));
    y.A.b queue = new y.A.b();
    queue.add(start);
    while (!queue.isEmpty()) {
      e curr = (e) queue.Ƈ();
      final Object g = getValue(curr);
      // An item can be queued by several fills and is skipped here once one of them has given it
      // an id. The start item is let through although collectSeeds already gave it an id.
      if (g == null || start.equals(curr)) {
        expand(contour, queue, curr);
      }
    }
    return contour;
  }

  /**
   * Grows one group from start. Items already holding the same id are walked through. Unassigned
   * items join when their weighted status matches the current item's, and weighted ones also need
   * the same reach set. Other unassigned items go on the shared queue to seed later groups.
   */
  private void expand(y.A.b contour, y.A.b queue, e start) {
    y.A.b group = new y.A.b();
    HashSet visited = new HashSet();
    group.add(start);
    visited.add(start);
    Object gid = getValue(start);
    if (gid == null) {
      gid = new Integer(start.ĉ());
      setValue(start, gid);
    }
    while (!group.isEmpty()) {
      e curr = (e) group.Ƈ();

      contour.add(curr);
      boolean uA = isWeighted(curr);

      for (Iterator it2 = adjacency.Ą(curr).iterator(); it2.hasNext(); ) {
        e adj = (e) it2.next();
        if (!visited.add(adj)) continue;
        final Object g = getValue(adj);
        if (gid.equals(g)) {
          group.add(adj);
          continue;
        }
        if (g != null)
          continue;
        // Weighted and unweighted edges do not share a group.
        boolean add;
        if (isWeighted(adj)) {
          add = uA && sameReach(curr, adj);
        } else {
          add = !uA;
        }
        if (add) {
          setValue(adj, gid);
          group.add(adj);
        } else {
          // A neighbour may be queued several times; collectSeeds skips it later if another fill
          // has claimed it meanwhile.
          queue.add(adj);
        }
      }
    }
  }

  /**
   * Returns true when either end node's data is an RA.A_2, or when RA.ā holds between an end
   * node's bounds and one of the Q_2 values the path gives for that end: ā(true) for the source,
   * ā(false) for the target.
   */
  private static boolean hasSpecialEnds(EdgeLayout edge) {
    bA pairSource = edge.getSourceNode();
    bA pairTarget = edge.getTargetNode();
    if (isWrapper(pairSource.getData()) || isWrapper(pairTarget.getData())) {
      return true;
    }

    vA qeS = edge.getPath();
    for (Iterator out = qeS.ā(true).iterator(); out.hasNext(); ) {
      Q_2 qe = (Q_2) out.next();
      if (RA.ā(pairSource.getBounds(), qe)) {
        return true;
      }
    }
    for (Iterator in = qeS.ā(false).iterator(); in.hasNext(); ) {
      Q_2 pars = (Q_2) in.next();
      if (RA.ā(pairTarget.getBounds(), pars)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isWrapper(Object o) {
    return o instanceof RA.A_2;
  }

  /**
   * With reference reach {x} and node reach {x, y}, y is missing from the reference, so the node
   * blocks; with the sets swapped it does not. A node with an empty recorded set blocks only a
   * reference that has no recorded set.
   */
  private boolean blocks(e reference, e node) {
    if (sameReach(reference, node)) {
      return false;
    }
    // Only a node with a recorded reach set can be blocked.
    if (reach.containsKey(node) == false) {
      return false;
    }
    if (reach.containsKey(reference) == false) {
      return true;
    }
    // Blocked when the node reaches something the reference does not.
    Set a = (Set) reach.get(reference);
    for (Iterator it = ((Set) reach.get(node)).iterator(); it.hasNext();) {
      if (!a.contains(it.next())) {
        return true;
      }
    }
    return false;
  }

  // Both edges have recorded reach sets with the same elements.
  private boolean sameReach(e reference, e node) {
    if (reach.containsKey(reference) && reach.containsKey(node)) {
      Set a = (Set) reach.get(reference);
      Set b = (Set) reach.get(node);
      return sameElements(a, b);
    }
    return false;
  }

  private static boolean sameElements(Set fst, Set snd) {
    if (fst.size() != snd.size()) {
      return false;
    }
    for (Iterator it = fst.iterator(); it.hasNext();) {
      if (!snd.contains(it.next())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Runs a best-first search from one item side toward the frontier of the other. It returns true
   * when it stops early (link part, special ends, empty frontier, self-loop, no start items) or
   * when it reaches a border item or a frontier group. It returns false only after roam.ą()
   * reports true. The execute flag swaps the sides and enables the path-search calls.
   */
  private boolean search(boolean execute) {
    P router = state.Ċ();

    if (state.getCurrentPart().getLink()) { 
      return true;
    }

    if (hasSpecialEnds(state.getCurrentPart())) {
        return true;
    }

    // A single-element array lets collectFrontier report whether the frontier came from the direct
    // scan (true) or from cheapest tree paths (false).
    boolean[] bounds = new boolean[1];
    HashSet borderQueue = new HashSet();
    y.E.M ntf = collectFrontier(execute, bounds, borderQueue);

    if (ntf.Ą()) {
        return true;
    }

    router.setSourceCell((e) ntf.Ă(0));
    // If path to search for is a selfloop, is trivial.
    if (state.getCurrentEdge().isSelfLoop()) {
        return true;
    }

    e goal  = e.ā(ntf);

    y.A.O tableMap = y.E.g.ā();
    y.E.A.A_2 roam =
            new y.E.A.A_2(100, tableMap, tableMap);
    HashSet targets = null;
    if (bounds[0]) {
      // Groups of the frontier edges that end the search when reached.
      targets = new HashSet();
      for (int k = 0; k < ntf.ă(); k++) {
        final Object contourGroup = getValue((e) ntf.Ă(k));
        if (contourGroup != null) {
          targets.add(contourGroup);
        }
      }
    }
    // ntf is replaced rather than reused, so the taken list starts empty; border items stay
    // recorded in borderQueue.
    ntf = new y.E.M();
    y.E.M newTakenNodes = ntf;
    HashSet expanded = new HashSet();
    // Seeds roam from the side opposite to the one collectFrontier scanned.
    expandFrontier(roam, goal, expanded, newTakenNodes, execute);
    if (newTakenNodes.Ą()) {
        return true;
    }

    router.setTargetCell((e) newTakenNodes.Ă(0));

    // Becomes true at the first popped frame whose item is unweighted. From then on, weighted
    // neighbours are not enqueued, though they still count as expanded.
    boolean checkedUp = false;
 l3:
    while (true) {
      if (roam.ą()) {
        break l3;
      }
      a currentAFrame = (a) roam.ā();
      if (!checkedUp) {
        checkedUp = ! isWeighted(currentAFrame.getCell());
      }
      List path = null;
      // The frame list for all items taken so far is built fresh for each popped frame, with no
      // previous links set.
      if (execute && state.getPathSearch().ā(state, true)) {
        currentAFrame.setEnterDirection(DA.ā(currentAFrame.getPrevious(),
                                 currentAFrame.getCell()));

        path = new ArrayList(newTakenNodes.ă());
        for (int k = 0; k < newTakenNodes.ă(); k++) {
            path.add(new a((e) newTakenNodes.Ă(k)));
        }
        state.getPathSearch().ā(currentAFrame,
                    null, path,
                    null, state, null, new int[] {0}, counter,
                    true);
      }
      path = adjacency.Ą(currentAFrame.getCell());
      for (Iterator itr = path.iterator(); itr.hasNext(); ) {
        e neighbor = (e) itr.next();
        boolean skip = execute ? state.Ą(neighbor) : state.Ă(neighbor);
        if (skip) {
          continue;
        }
        counter++;
        // expanded is shared with expandFrontier, so each item is considered at most once, whether
        // or not it is enqueued.
        if (expanded.add(neighbor)) {
          newTakenNodes.Ą(neighbor);
          // The border of the other side has been reached.
          if (borderQueue.contains(neighbor)) {
            if (execute && state.getPathSearch().ā(state, true)) {
              a endAFrame = new a(neighbor);
              endAFrame.setPrevious(currentAFrame);
              endAFrame.setEnterDirection(DA.ā(currentAFrame,
                                       endAFrame.getCell()));

              state.getPathSearch().ā(endAFrame,
                          null, null,
                          null, state, null, new int[] {0}, counter,
                          true);
            }
            return true;
          }
          if (targets != null) {
            Object gid = getValue(neighbor);
            // When the frontier has group ids, ungrouped neighbours are skipped; when it has none,
            // grouped neighbours are skipped. A grouped neighbour ends the search only if its id
            // is in targets: with targets {7}, id 7 stops the search and id 3 is skipped.
            if ((gid == null && !targets.isEmpty())
                || (gid != null && targets.isEmpty())) {
              continue;
            }
            if (gid != null) {
              if (targets.contains(gid)) {
                return true;
              }
              continue;
            }
          }
          if (!checkedUp ||
              !isWeighted(neighbor)) {
            a h = new a(neighbor);
            h.setPrevious(currentAFrame);
            double cost = distance(goal, neighbor);
            roam.Ą(h, cost);
          }
        }
      }
    }
    //no results left
    return false;
  }

  /**
   * For each item on one side, pushes a frame for every unskipped, not yet expanded neighbour.
   * Each frame's previous frame is a fresh frame for that item, and its priority is its distance
   * to goal.
   */
  private void expandFrontier(y.E.A.A_2 roam,
                              e goal,
                              HashSet expanded,
                              y.E.M newTakenNodes,
                              boolean execute) {
    for (int i = 0; i < (execute ? state.ċ() : state.Ć()); i++) {
        final e search = execute ? state.ā(i) : state.Ą(i);

        for (Iterator neighbours = adjacency.Ą(search).iterator();
	     neighbours.hasNext();) {
            final e other = (e) neighbours.next();
            boolean skip = execute ? state.Ą(other) : state.Ă(other);
            if (expanded.contains(other) || skip) {
                continue;
            }

            a h = new a(other);
            h.setPrevious(new a(search));
            double cost = distance(goal, other);
            roam.Ą(h, cost);
            expanded.add(other);
            newTakenNodes.Ą(other);
        }
    }
  }

  /**
   * Sums the three components from computeWeights, caching the array per item; {2.0, 0.0, 1.5}
   * gives 3.5. A null result never counts as a cache hit, so an unweighted item is recomputed on
   * each call and weighs 0.
   */
  private double weightOf(e n, Map cache) {
    double[] weights;
    if (cache.get(n) != null) {
      weights = (double[]) cache.get(n);
    } else {
      weights = computeWeights(n);
      cache.put(n, weights);
    }
    double weight = 0.0d;
    if (weights != null) {
      for (int i = 0; i < weights.length; i++) {
        weight += weights[i];
      }
    }
    return weight;
  }

  /**
   * A zero-weight neighbour that the path reports as blocking joins the border directly. If none
   * does, all queued neighbours feed a tree whose cheapest root paths pick the border items, and
   * the router's weights are raised. borderQueue is filled as a side effect and read later by
   * search.
   */
  private y.E.M collectFrontier(boolean execute,
                                          boolean[] bounds, HashSet borderQueue) {
    y.E.M ntf = new y.E.M();
    bounds[0] = true;
    y.A.b q = new y.A.b();
    HashSet seen = new HashSet();
    HashMap weights = new HashMap();
    HashSet blockers = new HashSet();

    for (int i = 0; i < (execute ? state.Ć() : state.ċ()); i++) {
        final e search = execute ? state.Ą(i) : state.ā(i);
        for (Iterator neighbours = adjacency.Ą(search).iterator();
             neighbours.hasNext();) {
          final e other = (e) neighbours.next();

          boolean skip = execute ? state.Ă(other) : state.Ą(other);
          if (borderQueue.contains(other) || skip) {
            continue;
          }
          // This is the three-argument blocks overload, which asks the path about the direction
          // between the two items instead of comparing reach sets.
          boolean nonZeroWeight = weightOf(other, weights) > 0.0d;
          boolean blocking = blocks(search, other, !execute);
          if (blocking) {
            blockers.add(other);
          }
          // Every neighbour that is not a weightless blocker is queued once, as a tree leaf.
          if (!nonZeroWeight && blocking) {
            borderQueue.add(other);
            ntf.Ą(other);
          } else {
            if (!seen.contains(other)) {
              q.add(other);
              seen.add(other);
            }
          }
        }
    }
    if (ntf.Ą()) {
      bounds[0] = false;
      P router = state.Ċ();

      y.A.O tables = y.E.g.ā();
      y.A.K mapper = y.E.g.ă();
      y.A.M dists = y.E.g.Ă();
      y.A.E cugg = new y.A.E();
      y.A.V root = buildTree(cugg, q, tables, mapper, dists, weights, execute);

      // Collect the cheapest paths from the root to the queued edges.
      y.A.b packages = new y.A.b();
      double minCost = Double.MAX_VALUE;
      y.E.a optimizer = new y.E.a(cugg);
      // Up to 16 successive shortest root paths are tried per queued item, stopping early at an
      // empty path or at the first path costlier than the cheapest so far. minCost is shared
      // across all items, so packages keeps only the globally cheapest paths.
      for (Iterator nI = q.iterator(); nI.hasNext();) {
        Object n = nI.next();
        y.A.V target = (y.A.V) tables.Ą(n);
        int i = 0;
        y.A.b path = y.F.GraphPaths.shortestPath(cugg, root, target, true, (y.A.L) dists);
        while (i < 16 && !((y.A.A_2) path).isEmpty()) {
          i++;
          double cost = pathCost((y.A.A_2) path, dists);
          // Non-blocking items pay the port crossing penalty. A path cost of 2 plus a penalty of 5
          // gives 7, so a blocking item with path cost 6 wins.
          if (!blockers.contains(n)) {
               cost += settings.getPortCrossingPenalty();
          }
          if (cost < minCost) {
            minCost = cost;
            packages.clear();
            packages.add(path);
          } else if (cost == minCost) {
            // Pack equal paths.
            packages.add(path);
          } else {
            break;
          }
          optimizer.ă(((y.A.A_2) path).Ɣ());
          path = y.F.GraphPaths.shortestPath(cugg, root, target, true, (y.A.L) dists);
        }
        optimizer.Ċ();
      }

      // Every tree edge ends at a node mapped to an item, because root only appears as a source.
      // Each such item joins the border once.
      for (Iterator it = packages.iterator(); it.hasNext(); ) {
        y.A.X eS = ((y.A.A_2) it.next()).ƕ();
        while (eS.ă()) {
          e elem = (e) mapper.Ą(eS.ċ().target());
          if (borderQueue.add(elem)) {
              ntf.Ą(elem);
              final Object wObj = weights.get(elem);
              if (wObj != null) {
                double[] w = (double[]) wObj;
                // Each router weight only grows here, taking the largest matching component seen.
                router.setConstraintWeight(Math.max(router.getConstraintWeight(), w[0]));
                router.setSeparationWeight(Math.max(router.getSeparationWeight(), w[1]));
                router.setLabelWeight(Math.max(router.getLabelWeight(), w[2]));
              }
              router.Ą(elem);
              pushItems(router, elem, false);
          }
          eS.Ă();
        }
      }
    }
    return ntf;
  }

  private double pathCost(y.A.A_2 path, y.A.M distance) {
    double a = 0.0d;
    for (y.A.X eS = path.ƕ(); eS.ă(); eS.Ă()) {
      a += distance.ă(eS.ċ());
    }
    return a;
  }

  /**
   * Links an item to root once when it has a weightless neighbour, costed by the item's own
   * weight. Two weighted neighbours get a pair of opposite edges, each costed only when blocks
   * holds in that direction. The returned root has no incoming edges.
   */
  private y.A.V buildTree(y.A.E tree, List leave,
          y.A.O tables, y.A.K mapper,
          y.A.M dists, HashMap weights, boolean execute) {
    Iterator it = null;
    y.A.b q = new y.A.b();
    for (it = leave.iterator(); it.hasNext();) {
      e n  = (e) it.next();
      if (tables.Ą(n) == null) {
        y.A.V nTable = tree.ć();
        tables.ā(n, nTable);
        mapper.ā(nTable, n);
        q.add(n);
      }
    }

    y.A.V root = tree.ć();
    while (!q.isEmpty()) {
      e node = (e) q.Ƈ();
      y.A.V subTable = (y.A.V) tables.Ą(node);
      boolean edge = false;

      for (Iterator nIt = adjacency.Ą(node).iterator();
	   nIt.hasNext();) {
        e next = (e) nIt.next();
        boolean skip = execute ? state.Ă(next) : state.Ą(next);
        if (skip) {
          continue;
        }
        double weight = weightOf(next, weights);
        // A weightless neighbour links the node to the root, once per node.
        if (weight == 0.0d) {
          if (edge) continue;
          else {
            y.A.J newEdge = tree.ā(root, subTable);
            dists.ā(newEdge, weightOf(node, weights));
            edge = true;
            continue;
          }
        }

        y.A.V superTable = (y.A.V) tables.Ą(next);
        if (superTable == null) {
          superTable = tree.ć();
          tables.ā(next, superTable);
          mapper.ā(superTable, next);
          q.add(next);
        }
        // Prevents a second pair of edges when the two items are neighbours of each other.
        if (superTable.getEdgeTo(subTable) == null) {
          y.A.J superTableEdge = tree.ā(subTable, superTable);
          boolean e = blocks(node, next);
          if (e) {
            dists.ā(superTableEdge, weight);
          }
          y.A.J subTableEdge = tree.ā(superTable, subTable);
          e = blocks(next, node);
          if (e) {
            dists.ā(subTableEdge, weight);
          }
        }
      }
    }
    return root;
  }

  /**
   * Hands the items attached to the specified edge to the specified P.
   */
  private void pushItems( P ptree, e node, boolean getValues ) {
    // route passes true and collectFrontier passes false, choosing P.ā or P.ă for each attached V
    // node and each non-null W.A_2 or E.A_2 label.
    for( Iterator it = adjacency.ć(node).iterator(); it.hasNext(); ) {
      bA pair = (bA)it.next();
      final Object entry = pair.getData();
      if( entry instanceof y.A.V) {
        if( getValues ) {
	  ptree.ā( entry );
        } else {
           ptree.ă( entry );
        }
      }
      if( entry instanceof W.A_2 ) {
	  y.G.x qe = ((W.A_2) entry).getLabel();
	  if( qe != null ) {
	      if (getValues) {
		  ptree.ā( qe );
	      } else {
		  ptree.ă( qe );
	      }
	  }

      }
      if( entry instanceof E.A_2 ) {
	  J_2 pars = ((E.A_2) entry).getLabel();
	  if( pars != null ) {
	      if (getValues) {
		  ptree.ā( pars );
	      } else {
		  ptree.ă( pars );
	      }
	  }
      }
    }
  }

  private boolean blocks(e a, e b, boolean preferRegular) {
    boolean blocks = state.getCurrentPart().getPath().ā(DA.ā(a, b), preferRegular);
    return blocks;
  }

  private static double distance(e source, e target) {
    return target.getBounds().ć(source.getBounds());
  }

  /**
   * A cached reach set decides directly, with non-empty meaning weighted. Otherwise computeWeights
   * decides, and it also records the set when any penalty is non-zero.
   */
  private boolean isWeighted(e search) {
    if (reach.containsKey(search)) {
      return !((Set) reach.get(search)).isEmpty();
    }
    return computeWeights(search) != null;
  }


  /**
   * Returns the constraint, separation and group-crossing penalties that apply, or null when none
   * does. Each slot holds the penalty itself rather than a count, so two W.A_2 data still give one
   * separation penalty.
   */
  private double[] computeWeights(e search) {
    final double constraintWeight = settings.getNodeLabelCrossingPenalty();
    final double separationWeight = settings.ē();
    final double nakedRacWeight = settings.getGroupNodeCrossingPenalty();

    //don't compute anything, nothing has to be done anyway.
    if (constraintWeight == 0.0d && separationWeight == 0.0d && nakedRacWeight == 0.0d) {
      return null;
    }

    Set writable = null;
    // The reach set is written only on an item's first examination; later calls recompute the
    // array but leave the set unchanged.
    if (!reach.containsKey(search)) {
      writable = new HashSet();
      reach.put(search, writable);

    }
    boolean found = false;
    double[] weights = new double[3];

    List path = adjacency.ć(search);
    h isolatedVertices = context.getState();
    for (Iterator pIt = path.iterator(); pIt.hasNext();) {
      Object end = ((bA) pIt.next()).getData();
      if (constraintWeight > 0.0d) {
        if (end instanceof y.A.V) {
          // A V node counts only when neither the state's h nor context.ą() reports it through Ă.
          if (!isolatedVertices.Ă((y.A.V) end) &&
	      !context.ą().Ă((y.A.V) end)) {
            weights[0] = constraintWeight;
            found = true;
            if (writable != null) {
              writable.add(end);
            }
            continue;
          }
        }
      }

      if (separationWeight > 0.0d) {
        if (end instanceof W.A_2) {
          weights[1] = separationWeight;
          found = true;
          if(writable != null) {
            writable.add(end);
          }
          continue;
        }
      }
      if (nakedRacWeight > 0.0d) {
        if (end instanceof E.A_2) {
          weights[2] = nakedRacWeight;
          found = true;
          if (writable != null) {
            writable.add(end);
          }
        }
      }
    }
    // An item whose data matched nothing keeps an empty reach set, so isWeighted reports it as
    // unweighted from then on.
    return found ? weights : null;
  }
}

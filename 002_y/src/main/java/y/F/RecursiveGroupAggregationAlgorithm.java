/*
 * Wraps a core aggregation algorithm so that it also works on graphs with nested groups. A graph
 * without group nodes goes straight to the core. Otherwise the core runs once for each grouped
 * node and then once for the top level. Before each run, edges that cross the group's border are
 * moved onto the group node, the group's members are marked, and three grouping data providers are
 * swapped for ones that describe only that group; after the run, all of this is undone. Last, the
 * trees that the data provider holds for each group's children are hung under the group node's own
 * tree. The helpers share the fields below, so they must run in the order that aggregate calls
 * them.
 */
package y.F;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.P;
import y.A.V;
import y.A.W;
import y.A.X;
import y.G.S.N;

/**
 * This class helps to implement aggregation algorithms that preserve grouping information. It contains special handling for graphs with
 * hierarchical grouping information. The actual aggregation is delegated to another aggregation algorithm that is responsible for
 * handling flat (aka non-hierarchical) graphs/groupings.
 */
class RecursiveGroupAggregationAlgorithm implements D_2 {

  /**
   * coreFor returns this field for every group and for the top level, so a pass is skipped only
   * when it is null.
   */
  private final D_2 core;

  private E graph;

  /**
   * Created at the start of each grouped call; grouping.Ă() is called on both the failure and the
   * success path before returning.
   */
  private N grouping;

  /**
   * Creates a new instance.
   */
  public RecursiveGroupAggregationAlgorithm(final D_2 core) {
    this.core = core;
  }

  public boolean ā(final v context) {
    return core.ā(context);
  }

  /**
   * A false from aggregate returns at once, so no trees are linked after a failed aggregation.
   */
  public boolean ā(final E graph, final K dataProvider, final v context) {
    if (!needsGrouping(graph)) {
      return core.ā(graph, dataProvider, context);
    } else {
      // create graph model from grouping information
      grouping = new N(graph);

      // start aggregation at the topmost level
      if (!aggregate(graph, dataProvider, context)) {
        grouping.Ă();
        return false;
      }

      // link the results of the groups to their group nodes
      final F nodes = graph.Ď();
      do {
        if (!nodes.ă()) {
          break;
        }
        final V node = nodes.ĉ();
        if (grouping.Ă(node)) {
          final W subgraphNodes = grouping.Ć(node);
          if (subgraphNodes != null && !subgraphNodes.isEmpty()) {
            final PA nodeTree = (PA) dataProvider.Ą(node);
            // The root is found from the first child only; the other children of the group are
            // assumed to end in the same root.
            final PA rootTree = root((PA) dataProvider.Ą(subgraphNodes.Ɨ()));
            // Each leaf climbs toward rootTree until the next parent is that root, and the topmost
            // tree reached is attached once. Example: leaves L1 and L2 both under P, and P under
            // rootTree: L1 attaches P; L2 climbs to P, finds P already in the set and stops.
            // Without the set, L2 would follow P's new parent and climb past the group.
            if (rootTree.ą) {
              // attach the topmost not yet visited ancestor of each leaf to the node's tree
              final Set aggregated = new HashSet();
              for (final F subgraphLeafNodes = subgraphNodes.Ƙ(); subgraphLeafNodes.ă(); ) {
                final PA leafNodeTree = (PA) dataProvider.Ą(subgraphLeafNodes.ĉ());
                PA current = leafNodeTree;
                PA parent = current.getParent();
                while (parent != null) {
                  if ((parent == rootTree)) {
                    break;
                  }
                  if ((!aggregated.add(current))) {
                    break;
                  }
                  current = parent;
                  parent = parent.getParent();
                }
                if (aggregated.add(current)) {
                  current.setParent(nodeTree);
                }
                subgraphLeafNodes.Ă();
              }
            } else {
              // Otherwise the whole root tree, and with it every child's tree, goes under the
              // group node's tree.
              rootTree.setParent(nodeTree);
            }
          }
        }
        nodes.Ă();
      } while (true);
      grouping.Ă();
      return true;
    }
  }

  public String toString() {
    return "RecursiveGroupAggregationAlgorithm{" +
        "core=" + core +
        '}';
  }

  /**
   * Invokes the core algorithm on each grouped node and finally on the top level nodes.
   * @return true, if every invocation of the core algorithm returned true.
   */
  private boolean aggregate(final E graph, final K dataProvider, final v context) {
    // Per-call state is reset here because the edge redirection and provider swapping helpers read
    // these fields.
    this.graph = graph;
    tracker = new y.E.a(graph);
    sourceOf = new HashMap();
    targetOf = new HashMap();
    boolean result = true;
    final K visited = graph.ē();
    // Each node is mapped to the group that directly contains it; children of the top-level root
    // get a fresh Object as their marker.
    propagate(grouping.ā(), new Object(), visited);
    // Must run before the first processGroup, which reads the value provider kept here.
    saveState();
    final M selectionData = graph.ġ();
    // Let's invoke the core algorithm for each grouped node.
    final W nodes = grouping.Ĉ(grouping.ā());
    final Q moveCursor = Q.ą(graph);
    // The list is walked from its last element to its first, and each grouped node gets its own
    // core run.
    containmentsLoop: for (P item = nodes.getLast(); item != null; item = item
        .getPrev()) {
      V node = (V) item.getInfo();
      if (isGrouped(node)) {
        moveCursor.ą();
        final D_2 algorithm = coreFor(node);
        markGroup(node);
        if (algorithm != null) {
          redirectEdges();
          processGroup(node, grouping);
          // The results are combined with &=, so one false makes the overall result false, while
          // the remaining groups still run.
          result &= algorithm.ā(this.graph, dataProvider, context);
          clearSaved();
          restoreEdges();
        }
      } else {
        // ignore individual nodes
      }
    }
    {
      // process the top level nodes
      final D_2 algorithm = coreFor(null);
      markGroup(grouping.ā());
      if (algorithm != null) {
        moveCursor.ą();
        redirectEdges();
        processGroup(grouping.ā(), grouping);
        result &= algorithm.ā(this.graph, dataProvider, context);
        clearSaved();
        restoreEdges();
      }

    }
    // The steps after the passes come in reverse order of setup; restoreSaved runs after the last
    // clearSaved so that the kept providers survive.
    tracker.Ċ();
    graph.ā(selectionData);
    // get original node data back
    restoreSaved();
    graph.ā(visited);
    return result;
  }

  /**
   * Returns true, if the specified graph contains grouping information with at least one group node.
   */
  private static boolean needsGrouping(final E graph) {
    // A graph that fails N.ă is treated as flat; otherwise a single node reported true by the
    // first grouping provider is enough.
    if (!N.ă(graph))  {
      return false;
    }

    final L isGroupNode = graph.Ă(y.G.S.D_2.ā);
    for (final F nodes = graph.Ď(); nodes.ă(); ) {
      if (isGroupNode.Ă(nodes.ĉ())) {
        return true;
      }
      nodes.Ă();
    }
    return false;
  }

  // aggregation control
  private D_2 coreFor(final V node)  {
    // The node is ignored; every pass gets the same core.
    return core;
  }

  private y.E.a tracker;

  private void markGroup(final V rootNode) {
    tracker.Ć();
    tracker.ā(grouping.Ć(rootNode), true);
  }

  private boolean isGrouped(final V node) {
    return grouping.ā(node);
  }

  // grouping information propagation
  private void propagate(final V node, final Object groupNode,  final K groupElement) {
    // Recurses into nested groups, so the recursion depth equals the nesting depth of the
    // grouping.
    for (final F elements = grouping.Ć(node).Ƙ(); elements.ă(); ) {
      final V item = elements.ĉ();
      groupElement.ā(item, groupNode);
      if (isGrouped(item)) {
        propagate(item, item, groupElement);
      }
      elements.Ă();
    }
  }

  // grouping data providers that are replaced while the core algorithm runs
  private L savedA;
  private L valueMap;
  private L savedC;

  /**
   * The providers are kept in fields before graph.ą is called for each key, so each pass can
   * install its own and restoreSaved can put these back.
   */
  private void saveState() {
    savedA = graph.Ă(y.G.S.D_2.ā);
    valueMap = graph.Ă(y.G.S.D_2.ą);
    savedC = graph.Ă(y.G.S.D_2.Ă);
    graph.ą(y.G.S.D_2.ā);
    graph.ą(y.G.S.D_2.ą);
    graph.ą(y.G.S.D_2.Ă);
  }

  private void restoreSaved() {
    graph.ā(y.G.S.D_2.ā, savedA);
    graph.ā(y.G.S.D_2.ą, valueMap);
    graph.ā(y.G.S.D_2.Ă, savedC);
  }

  /**
   * Acts only when a provider is present under the first key, as after processGroup found the
   * current root in the graph.
   */
  private void clearSaved() {
    if (graph.Ă(y.G.S.D_2.ā) != null) {
      graph.ą(y.G.S.D_2.ā);
      graph.ą(y.G.S.D_2.ą);
      graph.ą(y.G.S.D_2.Ă);
    }
  }

  // registers the grouping data of the current group for the core algorithm
  private void processGroup(final V currentRoot, final N grouping) {
    final K transitVisitorB = y.E.g.ă();
    final K statusVisitorC = y.E.g.ă();
    boolean hasMarks = false;
    // Only currentRoot is matched; the first map marks it true, and the second maps each of its
    // children to the root's value from the kept valueMap.
    for (final F gridEnum = graph.Ď(); gridEnum.ă(); ) {
      final V node = gridEnum.ĉ();
      if (isGrouped(node)) {
        if (node == currentRoot) {
          hasMarks = true;
          transitVisitorB.ā(node, true);
          for (final F elementEnumeration = grouping.Ć(node)
              .Ƙ(); elementEnumeration.ă(); ) {
            statusVisitorC.ā(elementEnumeration.ĉ(),
                             valueMap.Ą(node));
            elementEnumeration.Ă();
          }
        }
      }
      gridEnum.Ă();
    }
    if (hasMarks) {
      graph.ā(y.G.S.D_2.ā, transitVisitorB);
      graph.ā(y.G.S.D_2.Ă, statusVisitorC);
      // The third provider forwards every lookup to the kept valueMap.
      graph.ā(y.G.S.D_2.ą, new y.E.D_2() {
        public Object Ą(final Object key) {
          return valueMap.Ą(key);
        }
      });
    }
  }

  // original endpoints of the redirected edges
  private HashMap sourceOf;
  private HashMap targetOf;

  /**
   * For each grouped node, edges from the first list whose target is not the node are retargeted
   * to it. If the source is not in the graph, the edge runs from the supernode that grouping.Ă
   * finds instead, but only when that supernode is in the graph. The second list mirrors this on
   * the source side. The original endpoints are recorded so restoreEdges can put them back, and an
   * edge still outside the graph after the move is passed to graph.ā.
   */
  private void redirectEdges() {
    for (final F edgeInstances = graph.Ď();
         edgeInstances.ă(); ) {
      final V node = edgeInstances.ĉ();
      if (isGrouped(node)) {
        for (X neighborIterator = grouping.ć(node).ƕ();
             neighborIterator.ă(); ) {
          final J transit = neighborIterator.ċ();
          final V otherNode = transit.target();
          final V lastFoundRoot = node;
          if (otherNode != lastFoundRoot) {
            if (transit.source().getGraph() != null) {
              targetOf.put(transit, transit.target());
              moveEdge(transit, transit.source(), node);
              if (transit.getGraph() == null) {
                graph.ā(transit);
              }
            } else {
              final V supernode = grouping.Ă(transit.source(), grouping
                  .ă(node));
              if (supernode != null) {
                if (supernode.getGraph() != null) {
                  sourceOf.put(transit, transit.source());
                  targetOf.put(transit, transit.target());
                  moveEdge(transit, supernode, node);
                  if (transit.getGraph() == null) {
                    graph.ā(transit);
                  }
                }
              }
            }
          }
          neighborIterator.Ă();
        }
        for (X neighborIterator = grouping.Ą(node).ƕ();
             neighborIterator.ă(); ) {
          final J transit = neighborIterator.ċ();
          final V otherNode = transit.source();
          final V lastFoundRoot = node;
          if (otherNode != lastFoundRoot) {
            if (transit.target().getGraph() != null) {
              sourceOf.put(transit, transit.source());
              moveEdge(transit, node, transit.target());
              if (transit.getGraph() == null) {
                graph.ā(transit);
              }
            } else {
              final V supernode = grouping.Ă(transit.target(), grouping
                  .ă(node));
              if (supernode != null) {
                if (supernode.getGraph() != null) {
                  sourceOf.put(transit, transit.source());
                  targetOf.put(transit, transit.target());
                  moveEdge(transit, node, supernode);
                  if (transit.getGraph() == null) {
                    graph.ā(transit);
                  }
                }
              }
            }
          }
          neighborIterator.Ă();
        }
      }
      edgeInstances.Ă();
    }
  }

  private void restoreEdges() {
    // Works on a snapshot of the graph's edges, so changes made while restoring do not disturb the
    // iteration.
    final A_2 edges = new A_2(graph.ą());
    V lastFound = null;
    J transit = null;
    X neighborIterator = edges.ƕ();
    {
      while (neighborIterator.ă()) {
        transit = neighborIterator.ċ();
        final V otherNode = (V) sourceOf.get(transit);
        lastFound = otherNode;
        if (lastFound != null) {
          moveEdge(transit, lastFound, transit.target());
          if (transit.getGraph() != null) {
            graph.ĉ(transit);
          }
        }
        neighborIterator.Ă();
      }
    }
    neighborIterator = edges.ƕ();
    // Each edge takes two iterations: the first fetches it with its recorded target, the second
    // moves it and advances the cursor.
    boolean first = false;
    do {
      if (first) {
        if (lastFound != null) {
          moveEdge(transit, transit.source(), lastFound);
          if (transit.getGraph() != null) {
            graph.ĉ(transit);
          }
        }
        neighborIterator.Ă();
        first = false;
      } else {
        if (!neighborIterator.ă()) {
          break;
        }
        transit = neighborIterator.ċ();
        final V otherNode = (V) targetOf.get(transit);
        lastFound = otherNode;
        first = true;
      }
    } while (true);
  }

  // temporarily unhides the edge and its endpoints to change the endpoints
  private void moveEdge(J edge, final V newSource, final V newTarget) {
    // The flags record which elements this call itself passed to graph.ć or graph.ā, so only those
    // are handed back after graph.Ă changes the endpoints.
    boolean srcUnhidden = false;
    final V edgeSource = edge.source();
    if (edgeSource.getGraph() == null) {
      graph.ć(edgeSource);
      srcUnhidden = true;
    }
    boolean tgtUnhidden = false;
    final V edgeTarget = edge.target();
    if (edgeTarget.getGraph() == null) {
      graph.ć(edgeTarget);
      tgtUnhidden = true;
    }
    boolean edgeUnhidden = false;
    if (edge.getGraph() == null) {
      graph.ā(edge);
      edgeUnhidden = true;
    }
    graph.Ă(edge, newSource, newTarget);
    if (edgeUnhidden) {
      graph.ĉ(edge);
    }
    if (srcUnhidden) {
      graph.Ć(edgeSource);
    }
    if (tgtUnhidden) {
      graph.Ć(edgeTarget);
    }
  }

  /**
   * Follows parent links up to the tree with no parent and returns the given tree itself when it
   * has none.
   */
  private static PA root(final PA node) {
    PA current = node;
    while (current.getParent() != null) {
      current = current.getParent();
    }
    return current;
  }

}

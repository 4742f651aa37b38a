/*
 * Assigns each node a layer, honoring below, above and same-layer constraints read from a list
 * that a factory publishes through a graph data provider under MEMENTO_KEY. Nodes are matched by
 * id, or by the node object itself when no id is given. Same-layer constraints first merge nodes
 * into union-find groups. Below and above constraints, and then graph edges, become weighted arcs
 * between groups, and an arc is dropped if it would close a cycle. A longest-path pass in
 * topological order sets the group layers, which are copied to the nodes, and edges that point
 * upwards are reversed. The factory must stay alive until assignNodeLayer has run and be disposed
 * afterwards.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layers a graph while honoring relative layer constraints (below, above, same layer) created with
 * a {@link IConstraintFactory}. The constraints are stored at the graph under
 * {@link IConstraintFactory#MEMENTO_KEY} and refer to nodes by their {@link LayoutKeys#NODE_ID_DPKEY}
 * ids, or by the nodes themselves when no ids are registered.
 * <p>
 * Constraints with a higher weight are honored first; a constraint that contradicts the ones
 * already taken is dropped. Edges are kept pointing downwards where the constraints allow it; edges
 * that end up pointing upwards are reversed and reported.
 */
public class ConstraintLayerer implements RankingPolicyHolder {

  /**
   * Kind codes of a Constraint; above constraints use -1, which is neither.
   */
  private static final byte BELOW = 1;
  private static final byte SAME = 0;

  /**
   * Selects the arc length of graph edges: 0 in group mode, 1 otherwise.
   */
  private boolean groupMode;

  public ConstraintLayerer() {
  }

  /**
   * Whether the graph edges only keep their direction (minimum length 0) because the constraints
   * already describe the distances, as it is the case for the border nodes of groups. Otherwise
   * each edge asks for a distance of one layer.
   */
  public void setGroupMode(boolean groupMode) {
    this.groupMode = groupMode;
  }

  public boolean isGroupMode() {
    return groupMode;
  }

  /**
   * Creates a factory whose constraints are read by this layerer for the given graph. The factory
   * must be disposed after the layering.
   */
  public static IConstraintFactory createConstraintFactory(Graph graph) {
    return new ConstraintFactoryImpl(graph);
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layerIds, EdgeList reversedEdges) {
    final Node[] nodes = graph.getNodeArray();
    final int n = nodes.length;
    if (n == 0) {
      return 0;
    }
    final Map<Node, Integer> indices = new HashMap<Node, Integer>();
    final Map<Object, Integer> keyToIndex = new HashMap<Object, Integer>();
    final IDataProvider ids = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    for (int i = 0; i < n; i++) {
      indices.put(nodes[i], i);
      // A node whose id is null is keyed by itself. When two nodes share an id, the later one
      // overwrites the entry, so constraints naming that id reach only it.
      Object key = ids != null ? ids.get(nodes[i]) : null;
      keyToIndex.put(key != null ? key : nodes[i], i);
    }

    // collect the constraints of the nodes of this graph
    final List<Constraint> constraints = new ArrayList<Constraint>();
    final IDataProvider mementoProvider = graph.getDataProvider(IConstraintFactory.MEMENTO_KEY);
    // The provider registered by ConstraintFactoryImpl ignores its argument and returns the
    // factory's live list, so constraints added before this call are seen.
    final Object memento = mementoProvider != null ? mementoProvider.get(IConstraintFactory.MEMENTO_KEY) : null;
    if (memento instanceof List) {
      for (Object o : (List<?>) memento) {
        Constraint c = (Constraint) o;
        // Constraints naming a node outside this graph are skipped, so a factory may hold
        // constraints for several graphs.
        if (keyToIndex.containsKey(c.reference) && keyToIndex.containsKey(c.node)) {
          constraints.add(c);
        }
      }
    }
    // stable: constraints of equal weight keep the order they were added in
    constraints.sort((c1, c2) -> Integer.compare(c2.weight, c1.weight));

    // nodes in the same layer are merged into one group
    final int[] parent = new int[n];
    // Union-find start: every node is its own group.
    for (int i = 0; i < n; i++) {
      parent[i] = i;
    }
    for (Constraint c : constraints) {
      if (c.kind == SAME) {
        int a = find(parent, keyToIndex.get(c.reference));
        int b = find(parent, keyToIndex.get(c.node));
        // A same-layer constraint is dropped only if a heavier constraint keeps the groups at
        // least one layer apart. After merging, a lighter separating constraint becomes a self-arc
        // and is ignored in addArcIfAcyclic.
        if (a != b && !isSeparatedByHeavier(constraints, c.weight, parent, keyToIndex, a, b)) {
          // b is hung below a; find compresses the paths later.
          parent[b] = a;
        }
      }
    }

    // arcs between groups: layer(to) >= layer(from) + length
    final List<List<int[]>> arcs = new ArrayList<List<int[]>>(n);
    for (int i = 0; i < n; i++) {
      arcs.add(new ArrayList<int[]>());
    }
    for (Constraint c : constraints) {
      if (c.kind != SAME) {
        // For below, the arc runs from the reference to the node. For above (kind -1) it runs from
        // the node to the reference, so the above node ends up at least gap layers higher.
        int from = find(parent, keyToIndex.get(c.kind == BELOW ? c.reference : c.node));
        int to = find(parent, keyToIndex.get(c.kind == BELOW ? c.node : c.reference));
        // Constraints arrive in descending weight, so a heavier arc is present before a lighter
        // contradicting one. For A below B with weight 5 and B below A with weight 1, the second
        // arc would close a cycle and is dropped.
        addArcIfAcyclic(arcs, from, to, c.gap, n);
      }
    }
    final int edgeLength = groupMode ? 0 : 1;
    final Edge[] edges = graph.getEdgeArray();
    // Edge arcs are added after all constraint arcs, so an edge never overrides a constraint; an
    // edge that contradicts one is dropped here and reversed below.
    for (Edge e : edges) {
      int from = find(parent, indices.get(e.source()));
      int to = find(parent, indices.get(e.target()));
      if (from != to) {
        addArcIfAcyclic(arcs, from, to, edgeLength, n);
      }
    }

    // longest path layering of the groups in topological order
    final int[] inDegree = new int[n];
    // inDegree counts the arcs entering each group. Indices that are not group roots have no arcs
    // and stay at layer 0, which is harmless because nodes read their layer through find.
    for (int i = 0; i < n; i++) {
      for (int[] arc : arcs.get(i)) {
        inDegree[arc[0]]++;
      }
    }
    final int[] layer = new int[n];
    final int[] queue = new int[n];
    int head = 0;
    int tail = 0;
    // Since addArcIfAcyclic keeps the arcs acyclic, this queue reaches every group.
    for (int i = 0; i < n; i++) {
      if (inDegree[i] == 0) {
        queue[tail++] = i;
      }
    }
    while (head < tail) {
      int g = queue[head++];
      for (int[] arc : arcs.get(g)) {
        // Each group gets the largest layer of a predecessor plus the arc length: with arcs A→B of
        // length 2 and C→B of length 1, and C on layer 3, B = max(0+2, 3+1) = 4.
        layer[arc[0]] = Math.max(layer[arc[0]], layer[g] + arc[1]);
        if (--inDegree[arc[0]] == 0) {
          queue[tail++] = arc[0];
        }
      }
    }

    int maxLayer = 0;
    for (int i = 0; i < n; i++) {
      int l = layer[find(parent, i)];
      layerIds.setInt(nodes[i], l);
      maxLayer = Math.max(maxLayer, l);
    }

    // edges pointing upwards are turned around
    for (Edge e : edges) {
      // Only strictly upward edges are reversed; edges inside one layer, possible with same-layer
      // constraints or group mode, keep their direction.
      if (layerIds.getInt(e.source()) > layerIds.getInt(e.target())) {
        graph.reverseEdge(e);
        reversedEdges.add(e);
      }
    }
    // Layers are counted from 0, so this is the number of layers, including empty ones a gap can
    // leave: a single arc of length 2 gives layers 0 and 2 and a result of 3.
    return maxLayer + 1;
  }

  /**
   * Whether a constraint heavier than the given weight keeps the groups {@code a} and {@code b} at
   * least one layer apart. The constraints are sorted by descending weight.
   */
  private static boolean isSeparatedByHeavier(List<Constraint> constraints, int weight, int[] parent,
      Map<Object, Integer> keyToIndex, int a, int b) {
    // Relies on the descending sort: the first constraint that is not heavier ends the search.
    for (Constraint d : constraints) {
      if (d.weight <= weight) {
        return false;
      }
      // Only below or above constraints with a positive gap separate; a gap of 0 allows the same
      // layer.
      if (d.kind != SAME && d.gap > 0) {
        int x = find(parent, keyToIndex.get(d.reference));
        int y = find(parent, keyToIndex.get(d.node));
        if ((x == a && y == b) || (x == b && y == a)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Path halving: each step points a node at its grandparent, which shortens later lookups.
   */
  private static int find(int[] parent, int i) {
    while (parent[i] != i) {
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }

  /**
   * Adds the arc unless its source can be reached from its target, which would close a cycle.
   */
  private static void addArcIfAcyclic(List<List<int[]>> arcs, int from, int to, int length, int n) {
    // An arc within one group, left by a constraint between merged nodes, is ignored.
    if (from == to) {
      return;
    }
    // A depth-first search from to; if from can be reached, the new arc would close a cycle. Each
    // call costs time linear in the groups and arcs.
    final boolean[] visited = new boolean[n];
    final int[] stack = new int[n];
    int size = 0;
    stack[size++] = to;
    visited[to] = true;
    while (size > 0) {
      int g = stack[--size];
      if (g == from) {
        return;
      }
      for (int[] arc : arcs.get(g)) {
        if (!visited[arc[0]]) {
          visited[arc[0]] = true;
          stack[size++] = arc[0];
        }
      }
    }
    // Negative gaps are clamped to 0, so no arc ever allows its target above its source.
    arcs.get(from).add(new int[]{to, Math.max(0, length)});
  }

  /**
   * A constraint between two node ids: {@link #node} lies {@link #gap} layers below (or above) or
   * in the same layer as {@link #reference}.
   */
  private static final class Constraint {
    /**
     * BELOW, SAME, or -1 for above.
     */
    final byte kind;
    final Object reference;
    final Object node;
    final int gap;
    final int weight;

    Constraint(byte kind, Object reference, Object node, int gap, int weight) {
      this.kind = kind;
      this.reference = reference;
      this.node = node;
      this.gap = gap;
      this.weight = weight;
    }
  }

  /**
   * Creates layer constraints between nodes, referred to by their ids.
   */
  public interface IConstraintFactory {
    /**
     * Key under which the constraints are registered at the graph.
     */
    Object MEMENTO_KEY = "com.syvoto.yfiles.layout.hierarchic.ConstraintLayerer.IConstraintFactory.MEMENTO_KEY";

    /**
     * Places {@code below} at least one layer below {@code reference}.
     */
    void addPlaceNodeBelowConstraint(Object reference, Object below);

    /**
     * Places {@code below} at least {@code minDistance} layers below {@code reference}.
     */
    void addPlaceNodeBelowConstraint(Object reference, Object below, int minDistance);

    /**
     * Places {@code below} at least {@code minDistance} layers below {@code reference}; constraints
     * with a higher weight win over contradicting ones.
     */
    void addPlaceNodeBelowConstraint(Object reference, Object below, int minDistance, int weight);

    /**
     * Places {@code above} at least {@code minDistance} layers above {@code reference}.
     */
    void addPlaceNodeAboveConstraint(Object reference, Object above, int minDistance);

    /**
     * Places {@code above} at least {@code minDistance} layers above {@code reference}; constraints
     * with a higher weight win over contradicting ones.
     */
    void addPlaceNodeAboveConstraint(Object reference, Object above, int minDistance, int weight);

    /**
     * Places {@code sameLayer} in the layer of {@code reference}.
     */
    void addPlaceNodeInSameLayerConstraint(Object reference, Object sameLayer);

    /**
     * Removes the constraints from the graph.
     */
    void dispose();
  }

  private static final class ConstraintFactoryImpl implements IConstraintFactory {
    /**
     * Set to null by dispose, so a second dispose does not remove the provider again.
     */
    private Graph graph;
    private List<Constraint> constraints = new ArrayList<Constraint>();

    ConstraintFactoryImpl(Graph graph) {
      this.graph = graph;
      // The provider returns this captured list, so later adds through the field are visible as
      // long as it is not replaced.
      final List<Constraint> data = constraints;
      if (graph != null) {
        graph.addDataProvider(MEMENTO_KEY, new DataProviderAdapter() {
          @Override
          public Object get(Object dataHolder) {
            return data;
          }
        });
      }
    }

    public void addPlaceNodeBelowConstraint(Object reference, Object below) {
      // The defaults are a distance of 1 and a weight of 0.
      addPlaceNodeBelowConstraint(reference, below, 1, 0);
    }

    public void addPlaceNodeBelowConstraint(Object reference, Object below, int minDistance) {
      addPlaceNodeBelowConstraint(reference, below, minDistance, 0);
    }

    public void addPlaceNodeBelowConstraint(Object reference, Object below, int minDistance, int weight) {
      constraints.add(new Constraint(BELOW, reference, below, minDistance, weight));
    }

    public void addPlaceNodeAboveConstraint(Object reference, Object above, int minDistance) {
      addPlaceNodeAboveConstraint(reference, above, minDistance, 0);
    }

    public void addPlaceNodeAboveConstraint(Object reference, Object above, int minDistance, int weight) {
      // Kind -1 marks above; assignNodeLayer takes every kind other than BELOW and SAME as above.
      constraints.add(new Constraint((byte) -1, reference, above, minDistance, weight));
    }

    public void addPlaceNodeInSameLayerConstraint(Object reference, Object sameLayer) {
      // Same-layer constraints always have weight 0, so any heavier separating constraint with a
      // positive gap wins over them.
      constraints.add(new Constraint(SAME, reference, sameLayer, 0, 0));
    }

    public void dispose() {
      if (graph != null) {
        graph.removeDataProvider(MEMENTO_KEY);
        graph = null;
      }
      // Constraints added after dispose go to a fresh list that no provider exposes.
      constraints = new ArrayList<Constraint>();
    }
  }
}

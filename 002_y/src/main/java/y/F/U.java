package y.F;

import java.util.ArrayList;
import java.util.List;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.K;
import y.A.V;
import y.A.W;

/**
 * Connectivity of graphs: connected and biconnected components, reachability, and linking the
 * components of a graph. Edge directions are ignored unless stated otherwise.
 */
public class U {
  private U() {
  }

  /**
   * Stores in the map for every node the index of its connected component (0, 1, ...) and returns
   * the number of components.
   */
  public static int Ą(E graph, K componentIndex) {
    // Component numbers follow the order of the components, which is the order of their first
    // nodes.
    W[] components = Ă(graph);
    for (int i = 0; i < components.length; i++) {
      for (y.A.F it = components[i].Ƙ(); it.ă(); it.Ă()) {
        componentIndex.ā(it.ĉ(), i);
      }
    }
    return components.length;
  }

  /** Returns the nodes of each connected component, components ordered by their first node. */
  public static W[] Ă(E graph) {
    V[] nodes = graph.ğ();
    boolean[] seen = new boolean[nodes.length];
    List result = new ArrayList();
    for (int i = 0; i < nodes.length; i++) {
      if (seen[i]) {
        continue;
      }
      W component = new W();
      W queue = new W(nodes[i]);
      seen[i] = true;
      while (!queue.isEmpty()) {
        V v = queue.ƙ();
        component.add(v);
        for (y.A.F n = v.neighbors(); n.ă(); n.Ă()) {
          V w = n.ĉ();
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            queue.add(w);
          }
        }
      }
      result.add(component);
    }
    return (W[]) result.toArray(new W[result.size()]);
  }

  /** Returns whether the graph has at most one connected component. */
  public static boolean ą(E graph) {
    return Ă(graph).length <= 1;
  }

  /**
   * Returns whether the graph has no cycle, edge directions ignored: every connected component is a
   * tree. Self-loops and parallel edges count as cycles.
   */
  public static boolean Ĉ(E graph) {
    // A forest has exactly nodes minus components edges. For example, 5 nodes in 2 trees have 3
    // edges, and any self-loop or parallel edge adds one more.
    return graph.ė() == graph.Ĝ() - Ă(graph).length;
  }

  /**
   * Returns whether the graph is biconnected: it is connected and no single node separates it, so it
   * has at most one biconnected component.
   */
  public static boolean ć(E graph) {
    // Being connected and having at most one edge component means no cut node exists. A graph
    // without edges has no component and passes if connected.
    return ą(graph) && Ą(graph).length <= 1;
  }

  /**
   * Returns the nodes that can be reached from the given start nodes along out-edges in at most
   * <code>maxSteps</code> steps, the start nodes included.
   */
  public static W Ă(E graph, W start, int maxSteps) {
    boolean[] seen = new boolean[graph.Ĝ()];
    W result = new W();
    W level = new W();
    for (y.A.F it = start.Ƙ(); it.ă(); it.Ă()) {
      V v = it.ĉ();
      if (!seen[v.index()]) {
        seen[v.index()] = true;
        result.add(v);
        level.add(v);
      }
    }
    // The start nodes are step 0, and each round adds the nodes first reached one step further.
    for (int step = 0; step < maxSteps && !level.isEmpty(); step++) {
      W next = new W();
      for (y.A.F it = level.Ƙ(); it.ă(); it.Ă()) {
        for (y.A.F s = it.ĉ().successors(); s.ă(); s.Ă()) {
          V w = s.ĉ();
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            result.add(w);
            next.add(w);
          }
        }
      }
      level = next;
    }
    return result;
  }

  /**
   * Marks in <code>reached</code> the nodes that can be reached from the start node over edges
   * whose entry in <code>skipEdges</code> is false, following the edge directions when
   * <code>directed</code> is set. Both arrays are indexed by index; the start node is marked too.
   */
  public static void ā(E graph, V start, boolean directed, boolean[] skipEdges, boolean[] reached) {
    W stack = new W(start);
    // A node is marked when it is first found, so it enters the list once.
    reached[start.index()] = true;
    while (!stack.isEmpty()) {
      V v = stack.ƙ();
      for (y.A.X it = directed ? v.outEdges() : v.edges(); it.ă(); it.Ă()) {
        J e = it.ċ();
        // Both arrays are indexed by index, so skipEdges needs an entry for every edge and reached
        // one for every node.
        if (skipEdges[e.index()]) {
          continue;
        }
        V w = e.opposite(v);
        if (!reached[w.index()]) {
          reached[w.index()] = true;
          stack.Ē(w);
        }
      }
    }
  }

  /**
   * Links the connected components of the graph: for every component after the first one a new
   * edge runs from the first node of the first component to the component's first node. Returns
   * the new edges, so they can be removed again.
   */
  public static A_2 Ć(E graph) {
    W[] components = Ă(graph);
    A_2 added = new A_2();
    for (int i = 1; i < components.length; i++) {
      // With one component or none, no edge is added.
      added.add(graph.ā(components[0].Ɨ(), components[i].Ɨ()));
    }
    return added;
  }

  /**
   * Returns the edges of each biconnected component. Self-loops belong to no component.
   */
  public static A_2[] Ą(E graph) {
    int n = graph.Ĝ();
    int[] number = new int[n];
    int[] low = new int[n];
    List result = new ArrayList();
    // The counter lives in an array so that the recursive calls share it. Numbers start at 1
    // because 0 marks an unvisited node.
    int[] counter = {0};
    V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      if (number[i] == 0) {
        // The search recurses once per tree edge, so its depth grows with the longest search path.
        biconnect(nodes[i], null, number, low, counter, new A_2(), result);
      }
    }
    return (A_2[]) result.toArray(new A_2[result.size()]);
  }

  /**
   * Numbers the biconnected components of the graph: stores in <code>componentIndex</code> for
   * every edge the index of its component (0, 1, ...; -1 for self-loops) and marks in
   * <code>cutNodes</code> the nodes that belong to more than one component. Returns the number of
   * components.
   */
  public static int ā(E graph, y.A.M componentIndex, K cutNodes) {
    A_2[] components = Ą(graph);
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      componentIndex.ā(it.ċ(), -1);
    }
    int[] count = new int[graph.Ĝ()];
    for (int i = 0; i < components.length; i++) {
      // Per-component marks count a node once per component, so a count above 1 marks a node
      // shared by several components.
      boolean[] seen = new boolean[graph.Ĝ()];
      for (y.A.X it = components[i].ƕ(); it.ă(); it.Ă()) {
        J e = it.ċ();
        componentIndex.ā(e, i);
        V[] ends = {e.source(), e.target()};
        for (int k = 0; k < ends.length; k++) {
          if (!seen[ends[k].index()]) {
            seen[ends[k].index()] = true;
            count[ends[k].index()]++;
          }
        }
      }
    }
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
      cutNodes.ā(it.ĉ(), count[it.ĉ().index()] > 1);
    }
    return components.length;
  }

  /**
   * Numbers the biconnected components of the graph like {@link #ā(E, y.A.M, K)}, without
   * reporting the cut nodes. Returns the number of components.
   */
  public static int ā(E graph, y.A.M componentIndex) {
    // The temporary node map is released even when numbering throws.
    K cutNodes = graph.ē();
    try {
      return ā(graph, componentIndex, cutNodes);
    } finally {
      graph.ā(cutNodes);
    }
  }

  /**
   * Numbers the strongly connected components of the graph, edge directions respected: stores in
   * the map for every node the index of its component (0, 1, ...) and returns the number of
   * components. Two nodes share a component when each can be reached from the other.
   */
  public static int Ă(E graph, K componentIndex) {
    int n = graph.Ĝ();
    int[] number = new int[n];
    int[] low = new int[n];
    int[] component = new int[n];
    boolean[] onStack = new boolean[n];
    // Numbering starts at 0 here, so -1 marks an unvisited node.
    java.util.Arrays.fill(number, -1);
    java.util.Arrays.fill(component, -1);
    int counter = 0;
    int count = 0;
    V[] nodes = graph.ğ();
    List stack = new ArrayList();
    for (int r = 0; r < nodes.length; r++) {
      if (number[nodes[r].index()] >= 0) {
        continue;
      }
      // iterative Tarjan search; a frame is the node and the next out edge to look at
      List frames = new ArrayList();
      frames.add(new Object[] {nodes[r], nodes[r].firstOutEdge()});
      number[nodes[r].index()] = low[nodes[r].index()] = counter++;
      stack.add(nodes[r]);
      onStack[nodes[r].index()] = true;
      while (!frames.isEmpty()) {
        Object[] frame = (Object[]) frames.get(frames.size() - 1);
        V v = (V) frame[0];
        J e = (J) frame[1];
        if (e != null) {
          // The frame moves past e before any descent, so the node resumes at its next edge when
          // the child's frame is popped.
          frame[1] = e.nextOutEdge();
          V w = e.target();
          if (number[w.index()] < 0) {
            number[w.index()] = low[w.index()] = counter++;
            stack.add(w);
            onStack[w.index()] = true;
            frames.add(new Object[] {w, w.firstOutEdge()});
          } else if (onStack[w.index()]) {
            // Only nodes still on the stack lower low. Nodes in components already finished are
            // ignored.
            low[v.index()] = Math.min(low[v.index()], number[w.index()]);
          }
          continue;
        }
        frames.remove(frames.size() - 1);
        if (!frames.isEmpty()) {
          V parent = (V) ((Object[]) frames.get(frames.size() - 1))[0];
          // A finished child passes its low value up to its parent.
          low[parent.index()] = Math.min(low[parent.index()], low[v.index()]);
        }
        // v is the first node of its component, and the stack above and including v holds exactly
        // that component.
        if (low[v.index()] == number[v.index()]) {
          V w;
          do {
            w = (V) stack.remove(stack.size() - 1);
            onStack[w.index()] = false;
            component[w.index()] = count;
          } while (w != v);
          count++;
        }
      }
    }
    for (int i = 0; i < nodes.length; i++) {
      componentIndex.ā(nodes[i], component[nodes[i].index()]);
    }
    return count;
  }

  /**
   * Returns the edges of each component, given the component index of every edge and the number
   * of components; edges with an index outside 0 to count - 1 belong to none.
   */
  public static A_2[] ā(E graph, y.A.L componentIndex, int count) {
    A_2[] result = new A_2[count];
    for (int i = 0; i < count; i++) {
      result[i] = new A_2();
    }
    for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
      int index = componentIndex.ā(it.ċ());
      if (index >= 0 && index < count) {
        result[index].add(it.ċ());
      }
    }
    return result;
  }

  private static void biconnect(V v, J parentEdge, int[] number, int[] low, int[] counter,
      A_2 stack, List result) {
    number[v.index()] = low[v.index()] = ++counter[0];
    for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
      J e = it.ċ();
      // The parent edge is skipped by identity, so a parallel edge back to the parent still counts
      // as a back edge.
      if (e == parentEdge || e.isSelfLoop()) {
        continue;
      }
      V w = e.opposite(v);
      if (number[w.index()] == 0) {
        stack.add(e);
        biconnect(w, e, number, low, counter, stack, result);
        low[v.index()] = Math.min(low[v.index()], low[w.index()]);
        // The subtree of w reaches no node above v, so the edges pushed since e, e included, form
        // one component.
        if (low[w.index()] >= number[v.index()]) {
          A_2 component = new A_2();
          J top;
          do {
            top = (J) stack.Ɗ();
            component.add(top);
          } while (top != e);
          result.add(component);
        }
      } else if (number[w.index()] < number[v.index()]) {
        stack.add(e);
        low[v.index()] = Math.min(low[v.index()], number[w.index()]);
      }
    }
  }
}

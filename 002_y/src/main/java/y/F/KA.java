package y.F;

import java.util.Arrays;
import java.util.Comparator;

import y.A.A_2;
import y.A.E;
import y.A.J;
import y.A.L;
import y.A.M;
import y.A.V;

/**
 * Finds cycles and sets of edges whose reversal makes a graph acyclic.
 */
public class KA {
  private KA() {
  }

  /**
   * Returns the edges of a cycle of the graph in the order they are walked, or an empty list when
   * there is none. With <code>directed</code> only cycles that follow the edge directions count.
   */
  public static A_2 ā(E graph, boolean directed) {
    int n = graph.Ĝ();
    // 0 means not reached, 1 on the current search path, 2 finished.
    int[] state = new int[n];
    J[] via = new J[n];
    V[] nodes = graph.ğ();
    for (int i = 0; i < n; i++) {
      if (state[i] == 0) {
        A_2 cycle = search(nodes[i], null, directed, state, via);
        if (cycle != null) {
          return cycle;
        }
      }
    }
    return new A_2();
  }

  /** Depth first search that returns a cycle as soon as an edge leads back to the current path. */
  private static A_2 search(V start, J from, boolean directed, int[] state, J[] via) {
    state[start.index()] = 1;
    y.A.X edges = directed ? start.outEdges() : start.edges();
    for (; edges.ă(); edges.Ă()) {
      J e = edges.ċ();
      // In the undirected search the edge just used to arrive is skipped, so it does not read as a
      // cycle of two; a parallel edge is another object and still closes one.
      if (!directed && e == from) {
        continue;
      }
      V w = e.opposite(start);
      // Only a node still on the path closes a cycle; a finished node never does.
      if (state[w.index()] == 1) {
        A_2 cycle = new A_2();
        cycle.Ē(e);
        // The via edges lead from start back up to w; together with e they make up the cycle.
        for (V v = start; v != w; v = via[v.index()].opposite(v)) {
          cycle.Ē(via[v.index()]);
        }
        return cycle;
      }
      if (state[w.index()] == 0) {
        via[w.index()] = e;
        A_2 cycle = search(w, e, directed, state, via);
        if (cycle != null) {
          return cycle;
        }
      }
    }
    state[start.index()] = 2;
    return null;
  }

  /**
   * Marks with true the edges that, when reversed, leave the graph without directed cycles: the
   * edges that lead back to a node on the current path of a depth first search. All other edges
   * are marked false.
   */
  public static void Ă(E graph, M marks) {
    int n = graph.Ĝ();
    int[] state = new int[n];
    J[] edges = graph.Đ();
    // Every edge is first set to false, so the map holds a value for all of them.
    for (int i = 0; i < edges.length; i++) {
      marks.ā(edges[i], false);
    }
    V[] nodes = graph.ğ();
    for (int i = 0; i < n; i++) {
      if (state[i] == 0) {
        mark(nodes[i], state, marks);
      }
    }
  }

  private static void mark(V v, int[] state, M marks) {
    state[v.index()] = 1;
    for (J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      V w = e.target();
      // A self-loop meets its own node on the path and is always marked. Edges to finished nodes
      // stay false.
      if (state[w.index()] == 1) {
        marks.ā(e, true);
      } else if (state[w.index()] == 0) {
        mark(w, state, marks);
      }
    }
    state[v.index()] = 2;
  }

  /** Marks edges like {@link #Ă(E, M)}. */
  public static void ā(E graph, M marks) {
    Ă(graph, marks);
  }

  /**
   * Marks with true edges whose reversal leaves the graph without directed cycles, preferring
   * edges of low cost: the edges are taken by decreasing cost, and an edge is marked when it would
   * close a cycle with the edges kept so far. Self-loops are always marked.
   */
  public static void ā(E graph, M marks, final L costs) {
    J[] edges = graph.Đ();
    // Expensive edges come first and are kept while possible, so the marked edges tend to be
    // cheap.
    Arrays.sort(edges, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(costs.ă(b), costs.ă(a));
      }
    });
    // kept holds one copy node per original node index and only the unmarked edges, so it stays
    // free of directed cycles.
    E kept = new E();
    V[] copies = new V[graph.Ĝ()];
    for (int i = 0; i < copies.length; i++) {
      copies[i] = kept.ć();
    }
    for (int i = 0; i < edges.length; i++) {
      J e = edges[i];
      V s = copies[e.source().index()];
      V t = copies[e.target().index()];
      // Adding s→t would close a cycle exactly when kept already has a path from t to s.
      if (s == t || reaches(t, s, kept.Ĝ())) {
        marks.ā(e, true);
      } else {
        marks.ā(e, false);
        kept.ā(s, t);
      }
    }
  }

  /** Returns whether a directed path leads from the first node to the second one. */
  private static boolean reaches(V from, V to, int n) {
    // Breadth first search over kept; each call may touch the whole kept graph, and it runs once
    // per edge.
    boolean[] seen = new boolean[n];
    y.A.W queue = new y.A.W(from);
    seen[from.index()] = true;
    while (!queue.isEmpty()) {
      V v = queue.ƙ();
      if (v == to) {
        return true;
      }
      for (J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        V w = e.target();
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          queue.add(w);
        }
      }
    }
    return false;
  }
}

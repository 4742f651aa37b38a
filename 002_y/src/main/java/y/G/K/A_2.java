package y.G.K;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.A.X;
import y.G.mA;

/**
 * The decomposition of series-parallel graphs. A directed graph is two-terminal series-parallel
 * if merging parallel edges (a parallel composition) and replacing a node with one in-edge and
 * one out-edge by a single edge (a series composition) reduces it to one edge from its only
 * source to its only sink. Self-loops take no part.
 */
final class A_2 {
  /**
   * Key of the data provider of a decomposition graph that gives each of its nodes the reduction
   * edge ({@link K}) it stands for.
   */
  static final Object DECOMPOSITION_NODES =
      "y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY";

  private A_2() {
  }

  /**
   * Returns whether the graph is series-parallel. Without a helper for grouped graphs, or for a
   * flat graph, the whole graph is reduced at once; otherwise the content of each group node, and
   * then the content of the root, is reduced on its own, the inner groups first, between an entry
   * that leads to every node of the content without in-edges there and an exit that every node
   * without out-edges there leads to.
   *
   * @param out if not null, receives the decomposition: a node for every edge of the graph and
   *     for every composition, with edges from each composition to its two parts and the reduction
   *     edge of each node under {@link #DECOMPOSITION_NODES}; it is cleared first, and again when
   *     the graph turns out not to be series-parallel
   */
  static boolean ā(mA graph, y.A.E out, G dummies) {
    // The data map is registered before any reduction, so record() can fill it as nodes are
    // created.
    y.A.K data = null;
    if (out != null) {
      out.Ą();
      data = out.ē();
      out.ā(DECOMPOSITION_NODES, data);
    }
    boolean result;
    // A flat graph, or a call without a helper, is reduced in one pass with no added entry or
    // exit.
    if (dummies == null || y.G.S.N.ā(graph)) {
      result = reduce(graph.ğ(), false, out, data);
    } else {
      y.G.S.N grouping = new y.G.S.N(graph);
      try {
        y.A.W groups = SeriesParallelHelper.collectGroupNodes(grouping);
        // Null stands for the root; it is appended so the root's content is reduced last.
        groups.add(null);
        result = true;
        // The loop stops at the first content that is not series-parallel.
        for (y.A.F it = groups.Ƙ(); it.ă() && result; it.Ă()) {
          y.A.W children = grouping.Ć(it.ĉ());
          result = reduce((V[]) children.toArray(new V[children.size()]), true, out, data);
        }
      } finally {
        // The grouping is disposed even when a reduction throws.
        grouping.Ă();
      }
    }
    // A failed run leaves an empty decomposition graph, not a partial one.
    if (!result && out != null) {
      out.Ą();
    }
    return result;
  }

  /** One edge of the reduced graph: its ends and the decomposition node it stands for. */
  private static final class Link {
    final int source;
    final int target;
    final V part;
    boolean alive = true;

    Link(int source, int target, V part) {
      this.source = source;
      this.target = target;
      this.part = part;
    }
  }

  /**
   * Reduces the subgraph of the given nodes and the edges between them, with an entry and an exit
   * around them if <code>terminals</code> holds.
   */
  private static boolean reduce(V[] content, boolean terminals, y.A.E out, y.A.K data) {
    // Empty content is always series-parallel. Without terminals, a single node is too, since
    // self-loops are ignored.
    if (content.length == 0 || content.length < 2 && !terminals) {
      return true;
    }
    int real = content.length;
    // the entry and the exit are the last two nodes; they have no node of the graph
    V[] nodes = new V[terminals ? real + 2 : real];
    System.arraycopy(content, 0, nodes, 0, real);
    int n = nodes.length;
    Map index = new HashMap();
    for (int i = 0; i < n; i++) {
      index.put(nodes[i], new Integer(i));
    }
    List[] outLinks = new List[n];
    List[] inLinks = new List[n];
    for (int i = 0; i < n; i++) {
      outLinks[i] = new ArrayList();
      inLinks[i] = new ArrayList();
    }
    for (int i = 0; i < real; i++) {
      for (X ec = nodes[i].outEdges(); ec.ă(); ec.Ă()) {
        J e = ec.ċ();
        Integer t = (Integer) index.get(e.target());
        // Edges that leave the content (target not indexed) and self-loops are skipped.
        if (t == null || t.intValue() == i) {
          continue;
        }
        V part = record(out, data, (byte) 0, e.source(), e.target(), null, null);
        add(new Link(i, t.intValue(), part), outLinks, inLinks);
      }
    }
    if (terminals) {
      for (int i = 0; i < real; i++) {
        // Both flags are read before any terminal link is added. A node with neither in- nor
        // out-links gets an entry link and an exit link, forming a chain from entry to exit.
        boolean noIn = inLinks[i].isEmpty();
        boolean noOut = outLinks[i].isEmpty();
        if (noIn) {
          add(new Link(real, i, record(out, data, (byte) 0, null, nodes[i], null, null)),
              outLinks, inLinks);
        }
        if (noOut) {
          add(new Link(i, real + 1, record(out, data, (byte) 0, nodes[i], null, null, null)),
              outLinks, inLinks);
        }
      }
    }
    boolean changed = true;
    while (changed) {
      changed = false;
      // parallel compositions: edges with the same ends become one
      for (int u = 0; u < n; u++) {
        // Built per source node. The merged link replaces the first one under its key, so a third
        // parallel link merges with the result.
        Map byTarget = new HashMap();
        List links = alive(outLinks[u]);
        for (int k = 0; k < links.size(); k++) {
          Link link = (Link) links.get(k);
          Integer key = new Integer(link.target);
          Link first = (Link) byTarget.get(key);
          if (first == null) {
            byTarget.put(key, link);
          } else {
            first.alive = false;
            link.alive = false;
            V part = record(out, data, (byte) 2, nodes[u], nodes[link.target], first.part,
                link.part);
            Link merged = new Link(u, link.target, part);
            add(merged, outLinks, inLinks);
            byTarget.put(key, merged);
            changed = true;
          }
        }
      }
      // series compositions: a node with one in-edge and one out-edge is bridged
      for (int w = 0; w < n; w++) {
        List in = alive(inLinks[w]);
        List outs = alive(outLinks[w]);
        if (in.size() == 1 && outs.size() == 1) {
          Link a = (Link) in.get(0);
          Link b = (Link) outs.get(0);
          // Bridging here would produce a self-loop (for example the cycle u→w→u), so such nodes
          // are left alone.
          if (a.source == b.target) {
            continue;
          }
          a.alive = false;
          b.alive = false;
          V part = record(out, data, (byte) 1, nodes[a.source], nodes[b.target], a.part, b.part);
          add(new Link(a.source, b.target, part), outLinks, inLinks);
          changed = true;
        }
      }
    }
    // what is left must be one edge from the only source to the only sink
    int links = 0;
    int isolated = 0;
    for (int u = 0; u < n; u++) {
      links += alive(outLinks[u]).size();
      if (alive(outLinks[u]).isEmpty() && alive(inLinks[u]).isEmpty()) {
        isolated++;
      }
    }
    // Exactly one live link may remain, and every node except its two ends must be isolated.
    // Example: 3 content nodes with terminals give n = 5, so 3 nodes must be isolated.
    return links == 1 && isolated == n - 2;
  }

  private static void add(Link link, List[] outLinks, List[] inLinks) {
    outLinks[link.source].add(link);
    inLinks[link.target].add(link);
  }

  private static List alive(List links) {
    List result = new ArrayList();
    for (int i = 0; i < links.size(); i++) {
      if (((Link) links.get(i)).alive) {
        result.add(links.get(i));
      }
    }
    return result;
  }

  /**
   * Adds a node for a reduction edge to the decomposition graph, with edges to its two parts;
   * returns null when no decomposition is recorded.
   */
  private static V record(y.A.E out, y.A.K data, byte kind, V source, V target, V first,
      V second) {
    // Without a decomposition graph nothing is recorded, and parts stay null throughout.
    if (out == null) {
      return null;
    }
    V node = out.ć();
    // The kind follows the callers: 0 is a single edge, 1 a series composition, 2 a parallel
    // composition. Source or target is null for links from the entry or to the exit.
    data.ā(node, new K(kind, source, target));
    // Single edges (kind 0) have no parts, so no child edges are added for them.
    if (first != null) {
      out.ā(node, first);
      out.ā(node, second);
    }
    return node;
  }
}

package com.syvoto.yfiles.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Enumerates the simple paths (paths that visit no node twice) between two nodes by depth-first
 * search. If source and target are the same node, the only path is the empty one.
 */
final class PathEnumerator {

  private PathEnumerator() {
  }

  /**
   * Returns all paths from <code>source</code> to <code>target</code>, in the order of the depth-first
   * search; with a predicate, only the paths it accepts.
   */
  static EdgeList[] enumeratePaths(Graph g, Node source, Node target, boolean directed,
                                   Predicate<EdgeList> predicate) {
    Search search = new Search(g, source, target, directed);
    List<EdgeList> result = new ArrayList<EdgeList>();
    for (EdgeList path = search.nextPath(); path != null; path = search.nextPath()) {
      if (predicate == null || predicate.test(path)) {
        result.add(path);
      }
    }
    return result.toArray(new EdgeList[result.size()]);
  }

  /**
   * Returns a cursor over the paths from <code>source</code> to <code>target</code>; its elements are
   * {@link EdgeList}s. The paths are searched only as far as the cursor is moved.
   */
  static ICursor createPathCursor(Graph g, Node source, Node target, boolean directed) {
    return new PathCursor(new Search(g, source, target, directed));
  }

  /**
   * The state of a depth-first search that stops at each path found.
   */
  private static final class Search {
    private final Node source;
    private final Node target;
    private final boolean directed;
    private final boolean[] onPath;
    private final Deque<Frame> frames = new ArrayDeque<Frame>();
    private final Deque<Edge> pathEdges = new ArrayDeque<Edge>();
    private boolean started;

    Search(Graph g, Node source, Node target, boolean directed) {
      this.source = source;
      this.target = target;
      this.directed = directed;
      // Indexed by node index, so every node index must be below the node count when the search is
      // created.
      this.onPath = new boolean[g.nodeCount()];
    }

    /**
     * Returns the next path, or <code>null</code> if there is none.
     */
    EdgeList nextPath() {
      if (!started) {
        started = true;
        // Returns the empty path only once. The next call finds no frames and returns null.
        if (source == target) {
          return new EdgeList();
        }
        push(source);
      }
      while (!frames.isEmpty()) {
        Frame frame = frames.peek();
        // All edges of this node are tried, so the search backtracks. Clearing the node's mark
        // lets other branches pass through it again.
        if (frame.index >= frame.edges.size()) {
          frames.pop();
          onPath[frame.node.index()] = false;
          // The source's frame was pushed without an edge, so only the other frames have an edge
          // to remove.
          if (!frames.isEmpty()) {
            pathEdges.removeLast();
          }
          continue;
        }
        Edge e = frame.edges.get(frame.index++);
        Node w = e.opposite(frame.node);
        // Skipping nodes already on the path keeps paths simple. In undirected mode this also
        // stops the search from going straight back over the edge it came by.
        if (onPath[w.index()]) {
          continue;
        }
        // The target is never pushed, so a path ends at its first visit to the target. The frames
        // stay as they are, and the next call continues with the following edge.
        if (w == target) {
          EdgeList path = new EdgeList();
          for (Edge pathEdge : pathEdges) {
            path.add(pathEdge);
          }
          path.add(e);
          return path;
        }
        pathEdges.addLast(e);
        push(w);
      }
      return null;
    }

    private void push(Node v) {
      // The edges of a node are copied when it is pushed. The frame then walks a fixed list while
      // the search is suspended between calls.
      List<Edge> edges = new ArrayList<Edge>();
      if (directed) {
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          edges.add(e);
        }
      } else {
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          edges.add(ec.edge());
        }
      }
      onPath[v.index()] = true;
      frames.push(new Frame(v, edges));
    }
  }

  private static final class Frame {
    final Node node;
    final List<Edge> edges;
    int index;

    Frame(Node node, List<Edge> edges) {
      this.node = node;
      this.edges = edges;
    }
  }

  /**
   * A cursor over the paths of a search; the paths found so far are kept, so the cursor can move
   * back.
   */
  private static final class PathCursor implements ICursor {
    private final Search search;
    private final List<EdgeList> found = new ArrayList<EdgeList>();
    private boolean exhausted;
    private int position;

    PathCursor(Search search) {
      this.search = search;
    }

    /**
     * Searches until the path at the given position is known or there are no more paths.
     */
    private boolean reach(int index) {
      // Paths are fetched only as far as the index needs. Once the search returns null it is never
      // asked again.
      while (!exhausted && found.size() <= index) {
        EdgeList path = search.nextPath();
        if (path == null) {
          exhausted = true;
        } else {
          found.add(path);
        }
      }
      return index >= 0 && index < found.size();
    }

    @Override
    public boolean ok() {
      return reach(position);
    }

    @Override
    public void next() {
      if (reach(position)) {
        position++;
      }
    }

    @Override
    public void prev() {
      // Position can drop to -1, where ok() is false and current() returns null. It goes no lower.
      if (position >= 0) {
        position--;
      }
    }

    @Override
    public Object current() {
      return reach(position) ? found.get(position) : null;
    }

    @Override
    public int size() {
      // Runs the search to the end, so this counts all paths. That can be costly when there are
      // many.
      reach(Integer.MAX_VALUE - 1);
      return found.size();
    }

    @Override
    public void toFirst() {
      position = 0;
    }

    @Override
    public void toLast() {
      // For no paths this sets position to -1.
      position = size() - 1;
    }
  }
}

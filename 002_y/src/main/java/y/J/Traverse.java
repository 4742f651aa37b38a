package y.J;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Breadth-first walk in levels. It keeps no state between calls, so each call to traverse builds a
 * fresh Walk.
 */
class Traverse {
  private Traverse() {
  }

  /**
   * direction 1 follows in-edges, 2 follows out-edges, and any other value follows both. A
   * maxSteps below 1 means the depth is unlimited.
   */
  static void traverse(y.J.A.A_2 graph, Collection starters, byte direction, int maxSteps, boolean enforceSingleVisits,
      Visitor callback) {
    new Walk(graph, direction, maxSteps, enforceSingleVisits).run(starters, callback);
  }

  static Visitor collectNodes(Collection nodeCollection) {
    return new NodeCollector(nodeCollection);
  }

  static Visitor limitedCollector(Collection nodeCollection, Collection edgeCollection, int maxLevel) {
    return new LimitedCollector(nodeCollection, edgeCollection, maxLevel);
  }

  static Visitor edgeCollector(Collection nodeCollection, Collection edgeCollection) {
    return new EdgeCollector(nodeCollection, edgeCollection);
  }

  private static final class Walk {

    // the graph to traverse
    private final y.J.A.A_2 graph;
    // the maximum depth the traversal may take
    private final int maxDepth;
    // whether or not node visits are limited
    private final boolean keepVisited;
    // the direction in which the traversal is allowed to move
    private final int directions;

    Walk(y.J.A.A_2 graph, byte direction, int maxDepth, boolean keepVisited) {
      this.graph = graph;
      this.maxDepth = maxDepth;
      this.keepVisited = keepVisited;
      this.directions = toDirections(direction);
    }

    /**
     * Any byte other than 1 or 2 falls through to BOTH, so unknown directions widen the walk
     * instead of failing.
     */
    private static int toDirections(byte direction) {
      switch (direction) {
        case 1:
          return IN;

        case 2:
          return OUT;

        default:
          return BOTH;
      }
    }

    /**
     * Runs a traversal over the underlying graph.
     *
     * @param starters a collection of y.A.V startpoints
     * @param callback the Visitor object to notify of traversal steps
     */
    void run(Collection starters, Visitor callback) {
      // whether the traversal continues with the next level
      boolean keepGoing = true;

      // the set of nodes to check if visited
      Set checkSet = new HashSet();

      // the set of nodes that have been visited during the traversal already
      Set visited = new HashSet();

      // the list of nodes that are going to be processed in the current frame
      List currentFrame = new ArrayList();

      // temporary object for iterating over the input collection
      Iterator it = starters.iterator();

      // seed the starting objects
      int loopLevel = 0;

      // Duplicate starters are dropped by visited.add, so addStart runs once per distinct node and
      // every starter sits at level 0.
      while (it.hasNext()) {
        y.A.V node = (y.A.V) it.next();
        if (visited.add(node)) {
          callback.addStart(node);
          currentFrame.add(node);
          // checkSet stays empty unless keepVisited is set, and then reachesVisited always answers
          // false.
          if (keepVisited) {
            checkSet.add(node);
          }
        }
      }

      // loop until level is exhausted or until maximum depth is reached
      while (keepGoing && !currentFrame.isEmpty() && (maxDepth < 1 || loopLevel < maxDepth)) {
        // Levels reported to the callback start at 1. With maxDepth 2, only levels 1 and 2 are
        // expanded.
        loopLevel++;

        // create a new frame that is going to be filled with destination nodes
        List nextFrame = new ArrayList();

        // notify the callback that a new level is about to be processed
        callback.startLevel(loopLevel);

        // go over all nodes of the current frame
        for (Iterator sourceIt = currentFrame.iterator(); keepGoing && sourceIt.hasNext(); ) {
          // grab the source node for processing
          y.A.V source = (y.A.V) sourceIt.next();

          // This loop also walks the chain reached by repeatedly applying graph.ā to source. Edges
          // of those chain nodes count only when graph.Ć holds for them.
          if ((directions & IN) == IN) {
            // iterate the in-edges of the source node and of all its ancestors
            for (y.A.V sibling = source; sibling != null; sibling = graph.ā(sibling)) {
              // iterate over all edges adjacent to the current node that are in-edges
              for (y.A.X in = sibling.inEdges(); keepGoing && in.ă(); in.Ă()) {
                // grab the current edge for processing
                final y.A.J edge = in.ċ();

                // whether or not to check for a target node
                boolean checkTarget = false;
                // When graph.Ć(edge) is false the edge is a plain edge and is taken only from
                // source itself.
                if (!graph.Ć(edge)) {
                  checkTarget = false;
                } else {
                  checkTarget = true;
                }

                // notify the callback if an edge is being followed
                if (checkTarget) {
                  // The edge is followed only if graph.ā(edge) is source or has a member of
                  // checkSet above it. With an empty checkSet this reduces to opposite == source.
                  y.A.V opposite = graph.ā(edge);

                  // test if the traversal wants this direction to be followed
                  if (opposite == source || reachesVisited(checkSet, opposite)) {
                    y.A.V target = graph.Ă(edge);

                    // visitEdge fires for every followed edge, even when the target was seen
                    // before. addNode fires only for the first arrival.
                    callback.visitEdge(source, edge, target, loopLevel);

                    // add the opposite to the next frame, if not already encountered
                    if (visited.add(target) && !reachesVisited(checkSet, target)) {
                      // target was already put into visited by the test above, even when
                      // reachesVisited rejects it. A rejected target is not reached later in the
                      // walk.
                      if (callback.addNode(source, edge, target, loopLevel)) {
                        nextFrame.add(target);
                      } else {
                        // abort if Callback returns false
                        return;
                      }
                    }
                  }
                } else if (sibling == source) {
                  // otherwise follow the edge to its source, for edges of the source node only
                  y.A.V opposite = edge.source();
                  callback.visitEdge(source, edge, opposite, loopLevel);

                  if (visited.add(opposite)) {
                    if (callback.addNode(source, edge, opposite, loopLevel)) {
                      nextFrame.add(opposite);
                    } else {
                      // abort if Callback returns false
                      return;
                    }
                  }
                }
              }
            }
          }

          // This branch mirrors the in-edge branch, with graph.ā and graph.Ă swapped and
          // edge.target() in place of edge.source().
          if ((directions & OUT) == OUT) {
            // iterate the out-edges of the source node and of all its ancestors
            for (y.A.V sibling = source; sibling != null; sibling = graph.ā(sibling)) {
              // iterate over all edges adjacent to the current node that are out edges
              for (y.A.X out = sibling.outEdges(); keepGoing && out.ă(); out.Ă()) {
                // grab the current edge for processing
                final y.A.J edge = out.ċ();

                // whether or not to check for a target node
                boolean checkTarget = false;
                if (!graph.Ć(edge)) {
                  checkTarget = false;
                } else {
                  checkTarget = true;
                }

                // notify the callback if an edge is being followed
                if (checkTarget) {
                  y.A.V opposite = graph.Ă(edge);

                  // test if the traversal wants this direction to be followed
                  if (opposite == source || reachesVisited(checkSet, opposite)) {
                    y.A.V target = graph.ā(edge);

                    callback.visitEdge(source, edge, target, loopLevel);

                    // add the opposite to the next frame, if not already encountered
                    if (visited.add(target) && !reachesVisited(checkSet, target)) {
                      if (callback.addNode(source, edge, target, loopLevel)) {
                        nextFrame.add(target);
                      } else {
                        // abort if Callback returns false
                        return;
                      }
                    }
                  }
                } else if (sibling == source) {
                  // otherwise follow the edge to its target, for edges of the source node only
                  y.A.V opposite = edge.target();
                  callback.visitEdge(source, edge, opposite, loopLevel);

                  if (visited.add(opposite)) {
                    if (callback.addNode(source, edge, opposite, loopLevel)) {
                      nextFrame.add(opposite);
                    } else {
                      // abort if Callback returns false
                      return;
                    }
                  }
                }
              }
            }
          }
        }

        // continue with the nodes newly encountered in this level
        currentFrame = nextFrame;

        // currentFrame already holds the next level, but a false answer from endLevel ends the
        // loop before it is expanded.
        keepGoing &= callback.endLevel(loopLevel);
      }
    }

    /*
     * Predicate for testing if any of the ancestors of n are contained in
     * checkSet.
     */
    private boolean reachesVisited(Set checkSet, y.A.V n) {
      // The walk starts at the parent of n, so n itself is never tested.
      if (!checkSet.isEmpty()) {
        // walk upward and stop at first already visited node
        List history = new ArrayList();
        for (y.A.V parent = graph.ā(n); parent != null; parent = graph.ā(parent)) {
          boolean contains = checkSet.contains(parent);
          if (contains) {
            // move nodes on path to parent into visited set 
            checkSet.addAll(history);
            return true;
          } else {
            history.add(parent);
          }
        }
      }

      return false;
    }

    private static final int IN = 0x01;
    private static final int OUT = 0x02;
    private static final int BOTH = IN | OUT;
  }

  /**
   * Keeps only edges that go from one level to the next. A node stored at level 2 joined to one at
   * level 3 keeps its edge, and an edge between two level-3 nodes is dropped.
   */
  private static class EdgeCollector implements Visitor {
    private final Collection nodes;
    private final Collection targetEdges;
    private final y.A.K order;

    /**
     * These three lists run in parallel: index i in each belongs to the same visitEdge call.
     */
    private final ArrayList pendingSources;
    private final ArrayList pendingEdges;
    private final ArrayList pendingTargets;

    EdgeCollector(Collection nodeCollection, Collection edgeCollection) {
      this.nodes = nodeCollection;
      this.targetEdges = edgeCollection;
      this.order = y.E.g.ă();
      this.pendingSources = new ArrayList();
      this.pendingEdges = new ArrayList();
      this.pendingTargets = new ArrayList();
    }

    public void startLevel(int level) {
    }

    public boolean endLevel(int level) {
      // Edges are judged only at the end of a level, once every node of that level has its level
      // recorded through order.
      for (int i = 0, n = pendingEdges.size(); i < n; ++i) {
        final y.A.J e = (y.A.J) pendingEdges.get(i);
        if (!targetEdges.contains(e)) {
          final Object source = pendingSources.get(i);
          final Object target = pendingTargets.get(i);

          if (nodes.contains(source) && nodes.contains(target)) {
            // Starters are stored with 0 and level-k nodes with k, so this accepts exactly the k
            // to k+1 edges.
            if ((order.ā(source) + 1) == order.ā(target)) {
              targetEdges.add(e);
            }
          }
        }
      }

      // The buffers are cleared each level, so an edge is judged only against the level in which
      // it was visited.
      pendingSources.clear();
      pendingEdges.clear();
      pendingTargets.clear();
      return true;
    }

    public void visitEdge(y.A.V source, y.A.J edge, y.A.V target, int level) {
      pendingSources.add(source);
      pendingEdges.add(edge);
      pendingTargets.add(target);
    }

    public boolean addNode(y.A.V source, y.A.J edge, y.A.V target, int level) {
      nodes.add(target);
      order.ā(target, level);
      return true;
    }

    public void addStart(y.A.V node) {
      nodes.add(node);
      order.ā(node, 0);
    }
  }

  /**
   * A limit below 1 collects everything. Otherwise nodes are collected only for levels below
   * limit. addNode never stops the walk, so deeper levels are still visited.
   */
  private static class LimitedCollector implements Visitor {
    private final Collection nodeSink;
    private final Collection edgeSink;
    private final int limit;

    LimitedCollector(Collection nodeCollection, Collection edgeCollection, int maxLevel) {
      this.nodeSink = nodeCollection;
      this.edgeSink = edgeCollection;
      this.limit = maxLevel;
    }

    public void startLevel(int level) {
    }

    public boolean endLevel(int level) {
      return true;
    }

    public void visitEdge(y.A.V source, y.A.J edge, y.A.V target, int level) {
      // visitEdge runs before addNode for the same step. Below the limit every edge is kept. At
      // the limit or beyond, an edge is kept only if its target was collected earlier, for example
      // on a shallower level.
      if (!(limit >= 1 && level >= limit) || nodeSink.contains(target)) {
        edgeSink.add(edge);
      } 
    }

    public boolean addNode(y.A.V source, y.A.J edge, y.A.V target, int level) {
      if (!(limit >= 1 && level >= limit)) {
        nodeSink.add(target);
      }
      return true;
    }

    public void addStart(y.A.V node) {
      nodeSink.add(node);
    }
  }

  /**
   * Collects every node reached, starters included, and never stops the walk.
   */
  private static class NodeCollector implements Visitor {
    private final Collection nodes;

    NodeCollector(Collection nodeCollection) {
      this.nodes = nodeCollection;
    }

    public void startLevel(int level) {
    }

    public boolean endLevel(int level) {
      return true;
    }

    public void visitEdge(y.A.V source, y.A.J edge, y.A.V target, int level) {
    }

    public boolean addNode(y.A.V source, y.A.J edge, y.A.V target, int level) {
      nodes.add(target);
      return true;
    }

    public void addStart(y.A.V node) {
      nodes.add(node);
    }
  }

  /**
   * For each step, visitEdge comes before addNode. Every addStart call comes before the first
   * startLevel.
   */
  static interface Visitor {
    /**
     * Called when entering a level.
     */
    public void startLevel(int level);

    /**
     * Called when leaving a level. Returning <code>false</code> will stop the
     * traversal.
     */
    public boolean endLevel(int level);

    /**
     * A new edge gets followed.
     */
    public void visitEdge(y.A.V source, y.A.J edge, y.A.V target, int level);

    /**
     * Called when a node is reached for the first time. Returning
     * <code>false</code> will stop the traversal.
     */
    public boolean addNode(y.A.V source, y.A.J edge, y.A.V target, int level);

    /**
     * Called for each distinct start node of the traversal.
     */
    public void addStart(y.A.V node);
  }
}

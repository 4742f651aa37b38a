/*
 * Runs a Dijkstra search over the partition cells. All source cells start at cost 0 in a priority
 * queue ordered by cost, and the first target cell taken from the queue ends the search with the
 * cheapest path. Each move into a neighbour adds the clamped penalties, records the border and
 * direction on a new entrance, and keeps the entrance only if it beats the best known cost for its
 * key. The key is the cell alone, or in thorough mode the cell with its entry direction, so bends
 * are charged by the way a cell is entered. On success the path listeners of the owning search are
 * told before the path is returned.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Finds the path of the current edge of a routing context through the cells of the partition:
 * the cheapest chain of neighbouring cells from a source cell to a target cell. A step costs the
 * distance between the centers of the two cells times the edge length penalty of the edge's
 * settings, and entering a cell inside a node other than the end nodes costs the node crossing
 * penalty. In the thorough mode (see {@link #setThorough(boolean)}) a change of direction costs the bend
 * penalty as well, and the search tells apart the directions a cell is entered in.
 */
class B_2 {
  private final DA pathSearch;
  /**
   * Read on every search. The owning search reuses one finder, so the mode stays set between
   * calls.
   */
  private boolean thorough;

  /**
   * Creates the finder of the given path search.
   */
  B_2(final DA pathSearch) {
    this.pathSearch = pathSearch;
  }

  /**
   * Whether the thorough mode is on.
   */
  boolean isThorough() {
    return thorough;
  }

  /**
   * Turns the thorough mode on or off.
   */
  void setThorough(final boolean thorough) {
    this.thorough = thorough;
  }

  /**
   * Returns the path of the current edge of the context, or null if no target cell can be
   * reached.
   */
  QA ā(final KA context) {
    return ā(context, null);
  }

  /**
   * Returns the path of the current edge of the context, or null if no target cell can be
   * reached. The path is taken to arrive in the given direction (null for none), so a first move
   * in another direction counts as a bend.
   */
  QA ā(final KA context, final y.G.YA arrival) {
    final RoutingStage partition = context.getConfiguration().getRouter().getPartition();
    final List sources = cells(context, partition, true);
    final List targets = cells(context, partition, false);
    // Without a source or a target there is nothing to connect, so no search runs.
    if (sources.isEmpty() || targets.isEmpty()) {
      return null;
    }
    final Set targetSet = new HashSet(targets);
    final S penalties = context.ď().ą();
    // Negative penalties are raised to 0 because the search relies on costs never falling along a
    // path. Otherwise a cell already taken from the queue could later be reached more cheaply.
    final double lengthPenalty = Math.max(penalties.getEdgeLengthPenalty(), 0.0);
    final double bendPenalty = thorough ? Math.max(penalties.Ę(), 0.0) : 0.0;
    final double nodePenalty = Math.max(penalties.getNodeCrossingPenalty(), 0.0);

    final Map best = new HashMap();
    final PriorityQueue queue = new PriorityQueue();
    for (int k = 0; k < sources.size(); k++) {
      final a start = new a((e) sources.get(k));
      // With a null arrival the first move is never counted as a bend.
      start.setEnterDirection(arrival);
      start.setCosts(0.0);
      final Step step = new Step(start, 0.0);
      best.put(key(start), step);
      queue.add(step);
    }

    final Set done = new HashSet();
    while (!queue.isEmpty()) {
      final Step step = (Step) queue.poll();
      final Object stepKey = key(step.entrance);
      // The queue may hold stale, dearer copies for a key already settled. The first time a key is
      // taken, its cost is final, and later copies are skipped.
      if (!done.add(stepKey)) {
        continue;
      }
      final e cell = step.entrance.getCell();
      if (targetSet.contains(cell)) {
        // A source that is also a target yields a path of one entrance with cost 0.
        final QA path = new QA(context.getCurrentEdge(), chain(step.entrance), step.cost);
        pathSearch.pathFound(step.entrance, context, (byte) 0);
        return path;
      }
      final List neighbours = partition.Ą(cell);
      for (int k = 0; neighbours != null && k < neighbours.size(); k++) {
        final e next = (e) neighbours.get(k);
        final i border = DA.ā(cell, next);
        if (border == null) {
          continue;
        }
        final y.G.YA direction = DA.ā(step.entrance, next);
        // The bend flag is recorded in both modes, but it only adds cost in thorough mode, where
        // bendPenalty is not 0.
        final boolean bent = step.entrance.getEnterDirection() != null && step.entrance.getEnterDirection() != direction;
        final double cost = step.cost + lengthPenalty * centerDistance(cell, next)
            + (bent ? bendPenalty : 0.0)
            + (crossesNode(partition, next, context.getCurrentEdge()) ? nodePenalty : 0.0);
        final a entrance = new a(next);
        entrance.setPrevious(step.entrance);
        entrance.setEnterInterval(border);
        entrance.setEnterDirection(direction);
        entrance.setBent(bent);
        entrance.setCosts(cost);
        final Object nextKey = key(entrance);
        final Step known = (Step) best.get(nextKey);
        // An entrance of equal cost does not replace the known one, so on a tie the first one
        // found is kept.
        if (!done.contains(nextKey) && (known == null || cost < known.cost)) {
          final Step nextStep = new Step(entrance, cost);
          best.put(nextKey, nextStep);
          queue.add(nextStep);
        }
      }
    }
    return null;
  }

  /**
   * The source (or target) cells of the context; without any, the cells of the source (target)
   * node of the current part.
   */
  private static List cells(final KA context, final RoutingStage partition, final boolean source) {
    final List result = new ArrayList();
    final int count = source ? context.ċ() : context.Ć();
    for (int k = 0; k < count; k++) {
      result.add(source ? context.ā(k) : context.Ą(k));
    }
    final EdgeLayout part = context.getCurrentPart();
    if (result.isEmpty() && part != null) {
      final y.A.V node = source ? part.getSource() : part.getTarget();
      if (node != null && partition.ā((Object) node) != null) {
        result.addAll(partition.ā(node));
      }
    }
    return result;
  }

  /**
   * The key a cell is visited under: the cell alone, or in the thorough mode the cell and the
   * direction it is entered in.
   */
  private Object key(final a entrance) {
    if (!thorough) {
      return entrance.getCell();
    }
    final List key = new ArrayList(2);
    key.add(entrance.getCell());
    key.add(entrance.getEnterDirection());
    return key;
  }

  /**
   * The entrances of the path from its start to the given entrance, in order.
   */
  private static List chain(final a last) {
    final ArrayList entrances = new ArrayList();
    for (a entrance = last; entrance != null; entrance = entrance.getPrevious()) {
      entrances.add(0, entrance);
    }
    return entrances;
  }

  /**
   * Whether the cell lies in a node other than an end node of the edge.
   */
  private static boolean crossesNode(final RoutingStage partition, final e cell, final y.A.J edge) {
    // With no current edge every node counts as crossed; otherwise only nodes other than the
    // edge's source and target count.
    final List obstacles = partition.ć(cell);
    for (int k = 0; obstacles != null && k < obstacles.size(); k++) {
      final Object holder = ((bA) obstacles.get(k)).getData();
      if (holder instanceof y.A.V && (edge == null
          || (holder != edge.source() && holder != edge.target()))) {
        return true;
      }
    }
    return false;
  }

  private static double centerDistance(final e first, final e second) {
    // Adds the horizontal and vertical distances between centers, since a sum of two bounds is
    // twice the center. Example: x ranges 0..10 and 10..30 with equal y ranges give |10 − 40| ×
    // 0.5 = 15.
    return Math.abs((first.Ą() + first.ć()) - (second.Ą() + second.ć())) * 0.5
        + Math.abs((first.Ć() + first.Ĉ()) - (second.Ć() + second.Ĉ())) * 0.5;
  }

  /**
   * An entrance of the search and the costs of the path up to it.
   */
  private static final class Step implements Comparable {
    private final a entrance;
    private final double cost;

    Step(final a entrance, final double cost) {
      this.entrance = entrance;
      this.cost = cost;
    }

    public int compareTo(final Object other) {
      // Only the cost orders the queue; steps of equal cost come out in no defined order.
      return Double.compare(cost, ((Step) other).cost);
    }
  }
}

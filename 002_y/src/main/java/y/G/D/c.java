/*
 * Collects the marked nodes once and, optionally, sorts them largest first. It then visits them
 * round after round. A node that is already free is skipped; any other node goes to the first
 * candidate corner where its box, at its current size, would be free. Overlap is tested against
 * the current boxes of the other nodes, so a node moved earlier in a pass changes what later nodes
 * see. Subclasses supply obstacles and candidate places through the two protected hooks.
 */
package y.G.D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import y.G.mA;

/**
 * Moves the nodes that the provider under {@link #ổ} marks to places where they overlap neither
 * another node nor one of their own obstacles ({@link #ā(mA, y.A.V)}). Each marked node that
 * overlaps something goes to the nearest free one of its candidate places
 * ({@link #Ă(mA, y.A.V)}); a node without a free place stays. The pass over the marked nodes is
 * repeated while a node moved, at most {@link #setRounds(int)} times and while time is left
 * ({@link #setMaximumDuration(long)}).
 */
public class c {
  /** Key of the data provider that marks the nodes that may be moved. */
  public static final Object ổ = "y.G.D.c.SELECTED_NODES";

  /** The number of steps a node may move in each allowed direction by default. */
  private static final int STEPS = 10;

  /**
   * The default 0 keeps graph order.
   */
  private byte order;
  /**
   * The default 3 sets both bits, so moves are allowed horizontally and vertically.
   */
  private byte directions = 3;
  /**
   * With the default, the elapsed time can never exceed the limit, so the time check never stops a
   * pass.
   */
  private long maximumDuration = Long.MAX_VALUE;
  /**
   * The default allows a single pass.
   */
  private int rounds = 1;

  /**
   * Sets the order in which the marked nodes are moved: 0 the order of the graph, any other value
   * larger nodes first.
   */
  public void setOrder(byte order) {
    this.order = order;
  }

  /**
   * Sets the directions in which a node may move by default: bit 1 horizontally, bit 2
   * vertically.
   */
  public void setDirections(byte directions) {
    this.directions = directions;
  }

  /**
   * Sets the time the pass may take, in milliseconds.
   */
  public void setMaximumDuration(long duration) {
    this.maximumDuration = duration;
  }

  /**
   * Sets the greatest number of passes over the marked nodes; at least one pass is made.
   */
  public void setRounds(int rounds) {
    // Zero or a negative value still gives one pass, because the loop uses the larger of 1 and
    // this value.
    this.rounds = rounds;
  }

  /**
   * Moves the marked nodes of the graph; nothing happens if no provider is registered under
   * {@link #ổ}.
   */
  public void Ă(final mA graph) {
    final y.A.L marked = graph.Ă(ổ);
    if (marked == null) {
      return;
    }
    final List nodes = new ArrayList();
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      if (marked.Ă(nit.ĉ())) {
        nodes.add(nit.ĉ());
      }
    }
    if (order != 0) {
      Collections.sort(nodes, new Comparator() {
        public int compare(Object first, Object second) {
          final y.I.M a = graph.Ď((y.A.V) first);
          final y.I.M b = graph.Ď((y.A.V) second);
          // The arguments are swapped (b before a), so the larger product ƿ()*ǀ() comes first.
          // Collections.sort is stable, so nodes with equal products keep graph order.
          return Double.compare(b.ƿ() * b.ǀ(), a.ƿ() * a.ǀ());
        }
      });
    }
    // A single clock start serves all rounds, so the limit covers the whole call, not each pass.
    final long start = System.currentTimeMillis();
    for (int round = 0; round < Math.max(1, rounds); round++) {
      boolean moved = false;
      for (int k = 0; k < nodes.size(); k++) {
        // The limit is checked before each node. It can cut a pass short, but a node that is
        // already being placed always finishes.
        if (System.currentTimeMillis() - start > maximumDuration) {
          return;
        }
        final y.A.V node = (y.A.V) nodes.get(k);
        final y.I.M box = graph.Ď(node);
        // A free node is skipped without asking the hook for places.
        if (isFree(graph, node, box)) {
          continue;
        }
        final List places = Ă(graph, node);
        for (int p = 0; p < places.size(); p++) {
          final y.I.O place = (y.I.O) places.get(p);
          // The candidate box keeps the node's ƿ() and ǀ(). The first free place in the hook's
          // list wins, so the list order decides where the node goes.
          if (isFree(graph, node, new y.I.M(place.ā(), place.Ă(), box.ƿ(), box.ǀ()))) {
            graph.ā(node, place);
            moved = true;
            break;
          }
        }
      }
      // If nothing moved, the graph is unchanged, and with the default hooks another pass would
      // reach the same result, so the method stops early.
      if (!moved) {
        return;
      }
    }
  }

  /**
   * Whether the box of the node overlaps neither another node nor an obstacle of the node.
   */
  private boolean isFree(final mA graph, final y.A.V node, final y.I.M box) {
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      // The node is excluded by identity so that it never overlaps itself. Each check walks all
      // nodes.
      if (nit.ĉ() != node && overlaps(box, graph.Ď(nit.ĉ()))) {
        return false;
      }
    }
    final List obstacles = ā(graph, node);
    for (int k = 0; k < obstacles.size(); k++) {
      if (overlaps(box, (y.I.M) obstacles.get(k))) {
        return false;
      }
    }
    return true;
  }

  private static boolean overlaps(final y.I.M a, final y.I.M b) {
    // The tests are strict, so boxes that only touch do not overlap. Example: a box at ǁ() 0 with
    // ƿ() 10 and a box at ǁ() 10 fail the test 10 < 10, so they are not overlapping.
    return a.ǁ() < b.ǁ() + b.ƿ() && b.ǁ() < a.ǁ() + a.ƿ()
        && a.ǂ() < b.ǂ() + b.ǀ() && b.ǂ() < a.ǂ() + a.ǀ();
  }

  /**
   * Returns the boxes ({@link y.I.M}) the node must not overlap besides the other nodes. This
   * implementation gives none.
   */
  protected List ā(final mA graph, final y.A.V node) {
    // Returns a new empty list on each call.
    return new ArrayList(0);
  }

  /**
   * Returns the upper left corners ({@link y.I.O}) the node may move to, nearest first. This
   * implementation offers the current place moved by up to ten times the node's width
   * horizontally and its height vertically, in the allowed directions ({@link #setDirections(byte)}).
   */
  protected List Ă(final mA graph, final y.A.V node) {
    final y.I.M box = graph.Ď(node);
    final List places = new ArrayList();
    // Worked example: a box at (100,50) of size 20 by 10, with directions 3, gives at step 1 the
    // places (120,50), (80,50), (100,60) and (100,40). Step 2 doubles the offsets. That makes at
    // most 40 places, nearer steps first.
    for (int step = 1; step <= STEPS; step++) {
      // Bit tests on the directions value. With 0, no place is offered and every overlapping node
      // stays where it is.
      if ((directions & 1) != 0) {
        places.add(new y.I.O(box.ǁ() + step * box.ƿ(), box.ǂ()));
        places.add(new y.I.O(box.ǁ() - step * box.ƿ(), box.ǂ()));
      }
      if ((directions & 2) != 0) {
        places.add(new y.I.O(box.ǁ(), box.ǂ() + step * box.ǀ()));
        places.add(new y.I.O(box.ǁ(), box.ǂ() - step * box.ǀ()));
      }
    }
    return places;
  }
}

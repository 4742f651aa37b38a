package y.G.G.B;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.A.J;
import y.A.V;
import y.A.X;
import y.G.G.C.A_2;
import y.G.G.C.G;
import y.G.G.C.P;
import y.I.O;

/**
 * Turns the shape of a {@link P} into grid coordinates. Every bend of an edge becomes a node of
 * its own, so that each edge is a single horizontal or vertical segment. On each axis, the nodes
 * joined by segments across the axis share a slot; a segment along the axis requires its end slot
 * to lie its length after its start slot, and so does each segment ({@link G}) of the shape. The
 * faces are refined into rectangles before, so that the distances keep the parts of a face apart.
 * The slots first get the smallest coordinates these distances allow, then the stages run on the
 * slots of both axes, in the order they were added; an {@link H} runs last, once the coordinates
 * are fixed. Directions {@link A_2#ć} and {@link A_2#Ą} are up and down, {@link A_2#Ă} and
 * {@link A_2#ā} right and left; a face lies to the right of its edges. The embedding of the shape
 * must be a {@link y.G.H.F}.
 */
public class M {
  private int level = 1;
  private boolean compact;
  private P shape;
  private final List stages = new ArrayList();
  private final List bendRemovalStages = new ArrayList();

  /**
   * Sets the number of rounds the stages run in when compacting; at least 1.
   */
  public void ā(int level) {
    this.level = Math.max(1, level);
  }

  /**
   * Sets whether the stages run {@link #ā(int) level} rounds instead of one.
   */
  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public void setShape(P shape) {
    this.shape = shape;
  }

  public void ā(F stage) {
    stages.add(stage);
  }

  public void ā(E stage) {
    stages.add(stage);
  }

  public void ā(I stage) {
    stages.add(stage);
  }

  public void ā(H stage) {
    bendRemovalStages.add(stage);
  }

  /**
   * Computes the coordinates of all nodes of the shape's graph, in grid units, and stores them as
   * {@link O}s in the given map.
   */
  public void ā(y.A.K coordinates) {
    y.G.H.F pi = (y.G.H.F) shape.getPlanarInformation();
    y.A.E graph = shape.Ă();
    // Bends are split first so that every turn of a face happens at a node, because rectangulate
    // can only start extensions at nodes and createSlots reads only the first direction of each
    // edge.
    List bendNodes = splitBends(pi);
    rectangulate(pi);

    K xSlots = createSlots(graph, true);
    K ySlots = createSlots(graph, false);
    I initial = new I();
    initial.ā(xSlots);
    initial.ā(ySlots);
    int rounds = compact ? level : 1;
    for (int round = 0; round < rounds; round++) {
      for (Iterator it = stages.iterator(); it.hasNext();) {
        Object stage = it.next();
        applyStage(stage, xSlots);
        applyStage(stage, ySlots);
      }
    }
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      V v = nc.ĉ();
      coordinates.ā(v, new O(xSlots.ā(v).getCoordinate(), ySlots.ā(v).getCoordinate()));
    }
    // The H stages read the coordinates just written, so they must run after the map is filled.
    for (Iterator it = bendRemovalStages.iterator(); it.hasNext();) {
      ((H) it.next()).ā(shape, bendNodes, coordinates);
    }
  }

  private static void applyStage(Object stage, K slots) {
    if (stage instanceof F) {
      ((F) stage).ā(slots);
    } else if (stage instanceof E) {
      ((E) stage).ā(slots);
    } else if (stage instanceof I) {
      ((I) stage).ā(slots);
    }
  }

  /**
   * Gives the edge and its reverse one straight segment in the given direction.
   */
  private void setStraight(J edge, A_2 direction, int length) {
    // The bends are cleared before č, which copies the empty bends and the length to the reverse;
    // č leaves directions alone, so the reverse's direction is set afterwards.
    shape.ā(edge, "");
    shape.ā(edge, direction);
    shape.Ă(edge, length);
    shape.č(edge);
    J reverse = shape.Đ(edge);
    if (reverse != null) {
      shape.ā(reverse, direction.Ă());
    }
  }

  /**
   * Splits every edge with bends into one edge per segment and returns the new bend nodes.
   */
  private List splitBends(y.G.H.F pi) {
    List bendNodes = new ArrayList();
    y.A.E graph = shape.Ă();
    J[] edges = graph.Đ();
    for (int k = 0; k < edges.length; k++) {
      J e = edges[k];
      String s = shape.Ą(e);
      A_2 d = shape.Ć(e);
      // an edge whose reverse was split before it (neither of the two being the reversed one) is
      // no longer in the graph
      if (e.getGraph() != graph || shape.đ(e) || s.length() < 1 || d == null) {
        continue;
      }
      // Each piece gets the whole minimum length of the edge, at least 1, so every piece of an
      // edge of length 3 gets length 3.
      int length = Math.max(1, shape.Ă(e));
      y.A.A_2 chain = pi.Ă(e, s.length());
      int i = 0;
      for (X ec = chain.ƕ(); ec.ă(); ec.Ă(), i++) {
        J piece = ec.ċ();
        setStraight(piece, d, length);
        if (i > 0) {
          // The source of every piece except the first is a new bend node.
          bendNodes.add(piece.source());
        }
        // After each piece, the next character of the bend string sets the direction of the
        // following piece: '>' applies Ĉ and '<' applies ą.
        if (i < s.length()) {
          char c = s.charAt(i);
          d = c == '>' ? d.Ĉ() : c == '<' ? d.ą() : d;
        }
      }
    }
    // The pieces change the directions of the out-edges at nodes, so the angles are recomputed.
    shape.Č();
    return bendNodes;
  }

  /**
   * Refines the faces into rectangles, so that no part of a face can slide over another part of it
   * when the slots are placed: the graph is put into a frame of its own, and every corner at which
   * a face turns left or turns back at the end of an edge is extended in the direction of its edge
   * up to the front edge of the face, the first edge after it at which the face has turned right
   * once more than left. The front edge is split by a new node at the end of the extension; its
   * length stays a segment of the shape.
   */
  private void rectangulate(y.G.H.F pi) {
    y.A.E graph = shape.Ă();
    Set followers = new HashSet();
    J[] edges = graph.Đ();
    // Every edge is checked before anything changes, so on failure the graph stays as it was; the
    // follower set catches two edges that share the same next edge.
    for (int k = 0; k < edges.length; k++) {
      J e = edges[k];
      if (pi.Ċ(e) == null || lastDirection(e) == null || pi.Ą(e) == null
          || !followers.add(next(pi, e))) {
        // without a direction for every edge and faces that each edge follows one edge in, there
        // are no faces to refine
        return;
      }
    }
    y.G.H.P outer = pi.getOuterFace();
    J start = null;
    // Looks for the first edge of the outer face at whose end the outer face turns left or back.
    for (X ec = outer != null ? outer.ā() : null; ec != null && ec.ă() && start == null; ec.Ă()) {
      if (turn(ec.ċ(), pi) < 0) {
        start = ec.ċ();
      }
    }
    if (start == null) {
      return;
    }
    // the frame: a rectangle around the graph, joined to it by the extension of a corner of the
    // outer face
    A_2 d = lastDirection(start);
    // The join runs from the corner to s in the corner's own direction d; the sides then turn by Ĉ
    // each time, going d.Ĉ(), two, three and four steps on, and back to s one step from d, so the
    // four new nodes are the frame's corners and s lies on a side, where the join meets it at a
    // right angle.
    V s = graph.ć();
    J join = addSegment(pi, start.target(), s, d, start, null);
    J side = join;
    J firstSide = null;
    A_2 dir = d.Ĉ();
    for (int i = 0; i < 4; i++) {
      side = addSegment(pi, side.target(), graph.ć(), dir, side, null);
      firstSide = firstSide == null ? side : firstSide;
      dir = dir.Ĉ();
    }
    J close = addSegment(pi, side.target(), s, dir, side, pi.Ċ(firstSide));
    pi.setOuterFace(pi.Ą(pi.Ċ(close)));
    // extend the left turns up to their front edges, one after the other; the edges of the two
    // faces an extension makes are looked at again, since the faces turn anew at its ends
    ArrayDeque corners = new ArrayDeque(Arrays.asList(graph.Đ()));
    while (!corners.isEmpty()) {
      J corner = (J) corners.poll();
      // Skips edges no longer in the graph, edges of the outer face, and ends where the face does
      // not turn left or back.
      if (corner.getGraph() != graph || pi.Ą(corner) == pi.getOuterFace() || turn(corner, pi) >= 0) {
        continue;
      }
      J front = front(corner, pi);
      if (front == null) {
        continue;
      }
      V a = front.source();
      V b = front.target();
      A_2 frontDirection = lastDirection(front);
      int length = shape.Ă(front);
      // w, the node ĕ puts on front, has edges from a and to b; both halves get length 0 so that w
      // may slide along the front.
      V w = pi.ĕ(front);
      J first = w.getEdgeFrom(a);
      setStraight(first, frontDirection, 0);
      setStraight(w.getEdgeTo(b), frontDirection, 0);
      // The G keeps the front's length between a and b, which the two 0-length halves no longer
      // carry.
      if (length > 1) {
        shape.ā(new G(a, b, length, 1, frontDirection));
      }
      J extension = graph.ā(corner.target(), w);
      shape.ċ(extension);
      setStraight(extension, lastDirection(corner), shape.Ă(extension));
      pi.ā(pi.Ą(corner), extension, corner, first);
      J[] sides = {extension, pi.Ċ(extension)};
      for (int i = 0; i < sides.length; i++) {
        for (X ec = pi.Ą(sides[i]).ā(); ec.ă(); ec.Ă()) {
          corners.add(ec.ċ());
        }
      }
    }
  }

  /**
   * Adds the segment from <code>from</code> to the new node <code>to</code> in the given direction,
   * entering the face of <code>atSource</code> after it; a <code>closing</code> edge arriving at
   * the target closes a face.
   */
  private J addSegment(y.G.H.F pi, V from, V to, A_2 d, J atSource, J closing) {
    J e = shape.Ă().ā(from, to);
    shape.ċ(e);
    setStraight(e, d, shape.Ă(e));
    if (closing != null) {
      pi.ā(pi.Ą(atSource), e, atSource, closing);
    } else {
      pi.ā(e, atSource, null);
    }
    return e;
  }

  /** Returns the edge that follows the edge in its face. */
  private static J next(y.G.H.F pi, J e) {
    return pi.ĉ(pi.Ċ(e));
  }

  /**
   * Returns the edge of the face of <code>e</code> that the extension of <code>e</code> reaches,
   * or <code>null</code> if the face never turns right often enough.
   */
  private J front(J e, y.G.H.F pi) {
    // Starting from e's own turn, adds the turns of the following edges until the sum is 1, for at
    // most as many edges as the face has; for example, e turns -1, e1 turns +1 (sum 0) and e2
    // turns +1 (sum 1), so the front is the edge after e2.
    int sum = turn(e, pi);
    J current = next(pi, e);
    int size = 0;
    for (X ec = pi.Ą(e).ā(); ec.ă(); ec.Ă()) {
      size++;
    }
    for (int i = size; i > 0 && sum != 1; i--) {
      sum += turn(current, pi);
      current = next(pi, current);
    }
    return sum == 1 ? current : null;
  }

  /**
   * Returns the turn of the face of <code>e</code> at the end of <code>e</code>: 1 to the right, -1
   * to the left, -2 back, 0 straight on or for an edge without a direction.
   */
  private int turn(J e, y.G.H.F pi) {
    J next = next(pi, e);
    A_2 in = lastDirection(e);
    A_2 out = shape.Ć(next);
    if (in == null || out == null) {
      return 0;
    }
    // Adding 4 before the second modulo makes Java's negative remainders positive: with indices
    // from ă(), in at 2 and out at 1 give -1, then 3, so the turn is -1 (left).
    int turns = ((out.ă() - in.ă()) % 4 + 4) % 4;
    return turns == 3 ? -1 : turns == 2 ? -2 : turns;
  }

  /** Returns the direction of the last segment of the edge, or null. */
  private A_2 lastDirection(J e) {
    // Applies the bend turns in the same way as P's end direction, but a missing direction stays
    // null.
    A_2 d = shape.Ć(e);
    String s = shape.Ą(e);
    for (int i = 0; d != null && i < s.length(); i++) {
      char c = s.charAt(i);
      d = c == '>' ? d.Ĉ() : c == '<' ? d.ą() : d;
    }
    return d;
  }

  /**
   * Creates the slots of one axis: x if <code>horizontal</code>, else y.
   */
  private K createSlots(y.A.E graph, boolean horizontal) {
    J[] edges = graph.Đ();
    Map parent = new HashMap();
    List nodes = new ArrayList();
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      nodes.add(nc.ĉ());
      parent.put(nc.ĉ(), nc.ĉ());
    }
    // nodes joined by a segment across the axis share a slot
    for (int k = 0; k < edges.length; k++) {
      J e = edges[k];
      A_2 d = shape.Ć(e);
      // Union-find over the nodes: an edge whose direction runs across the axis merges the sets of
      // its two ends.
      if (d != null && d.Ć() != horizontal) {
        V a = find(parent, e.source());
        V b = find(parent, e.target());
        if (a != b) {
          parent.put(a, b);
        }
      }
    }
    K slots = new K();
    Map slotOf = new HashMap();
    for (Iterator it = nodes.iterator(); it.hasNext();) {
      V v = (V) it.next();
      V root = find(parent, v);
      D_2 slot = (D_2) slotOf.get(root);
      if (slot == null) {
        slot = new D_2(0);
        slotOf.put(root, slot);
      }
      slots.ā(v, slot);
    }
    for (int k = 0; k < edges.length; k++) {
      J e = edges[k];
      A_2 d = shape.Ć(e);
      // Reverse edges are skipped so that each pair of edges gives one requirement; pieces of
      // length 0 still require 1.
      if (d != null && !shape.đ(e) && d.Ć() == horizontal) {
        addDistance(slots, e.source(), e.target(), d, Math.max(1, shape.Ă(e)));
      }
    }
    for (Iterator it = shape.segments().iterator(); it.hasNext();) {
      G segment = (G) it.next();
      A_2 d = segment.direction();
      if (segment.source() != null && segment.target() != null && d != null && d.Ć() == horizontal) {
        addDistance(slots, segment.source(), segment.target(), d, segment.length());
      }
    }
    return slots;
  }

  /**
   * Requires <code>target</code> to lie <code>length</code> from <code>source</code> in direction
   * <code>d</code>; right and down mean larger coordinates.
   */
  private static void addDistance(K slots, V source, V target, A_2 d, int length) {
    D_2 from = slots.ā(source);
    D_2 to = slots.ā(target);
    // For example, an edge from u to v going left with length 2 requires u's slot to lie 2 after
    // v's slot.
    if (d.ā(A_2.Ă) || d.ā(A_2.Ą)) {
      slots.ā(from, to, length);
    } else {
      slots.ā(to, from, length);
    }
  }

  private static V find(Map parent, V v) {
    V root = v;
    // Follows parent links to the root, which maps to itself; afterwards only v's own link is
    // shortened.
    while (parent.get(root) != root) {
      root = (V) parent.get(root);
    }
    parent.put(v, root);
    return root;
  }
}

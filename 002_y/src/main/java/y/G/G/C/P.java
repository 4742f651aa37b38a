/*
 * Keeps per-edge orthogonal data in a map keyed by edge and passes face and reverse queries on to
 * the embedding. č mirrors bends onto a reverse only once ċ or the embedding has given the edge
 * one. ā(shapes, first, direction) spreads directions from one edge over the graph, Č rebuilds the
 * angles from them, and ą(edge, count) splits an edge into straight pieces behind label nodes.
 */
package y.G.G.C;

import java.util.HashMap;
import java.util.Map;

import y.A.E;
import y.A.J;
import y.A.V;
import y.A.X;
import y.A.b;

/**
 * The shape of an orthogonal drawing on top of a planar embedding: for every edge the direction in
 * which it leaves its source, its bends as a string of turns ('&gt;' and '&lt;'), the angle to the
 * next out-edge at its source in quarter turns, a minimum length and a weight. It also collects the
 * segments ({@link G}) that must be kept between nodes.
 */
public class P {
  /** A flag that the steps working on shapes read; 0 lets them run as usual. */
  public static int ć;

  private final y.G.H.A_2 planarInformation;
  private final Map edgeData = new HashMap();
  private final b segments = new b();
  private final b labelNodes = new b();

  /**
   * Creates the shape for the given embedding.
   */
  public P(y.G.H.A_2 planarInformation) {
    this.planarInformation = planarInformation;
  }

  /** The values the shape keeps for one edge. */
  private static class EdgeData {
    /**
     * Defaults for an edge that was never set: angle 0, length 1, weight 1.0, no direction and no
     * bends.
     */
    int angle;
    int length = 1;
    double weight = 1.0;
    A_2 direction;
    String shape = "";
  }

  private EdgeData data(J edge) {
    // Entries are created on first access, so even a getter on an unknown edge adds one, and this
    // method never returns null.
    EdgeData data = (EdgeData) edgeData.get(edge);
    if (data == null) {
      data = new EdgeData();
      edgeData.put(edge, data);
    }
    return data;
  }

  /** Returns the graph of the shape. */
  public E Ă() {
    return planarInformation.getGraph();
  }

  /** Returns the planar embedding of the shape. */
  public y.G.H.A_2 getPlanarInformation() {
    return planarInformation;
  }

  /** Returns a cursor over the faces. */
  public y.G.H.Z Ď() {
    return planarInformation.ď();
  }

  /** Returns the face to the side of the edge. */
  public y.G.H.P Ď(J edge) {
    return planarInformation.Ą(edge);
  }

  /** Returns the outer face. */
  public y.G.H.P ċ() {
    return planarInformation.getOuterFace();
  }

  /** Creates a map whose keys are faces. */
  public y.G.H.D_2 Ĕ() {
    return planarInformation.Ď();
  }

  /** Returns the reverse edge of the edge. */
  public J Đ(J edge) {
    return planarInformation.Ċ(edge);
  }

  /** Returns whether the edge was inserted as the reverse of an edge of the input graph. */
  public boolean đ(J edge) {
    return planarInformation.ć(edge);
  }

  /**
   * Prepares an edge: it gets its data and a reverse edge, if it has none yet.
   */
  public void ċ(J edge) {
    data(edge);
    if (planarInformation.Ċ(edge) == null) {
      // The reverse runs from target to source and gets default data.
      J reverse = Ă().ā(edge.target(), edge.source());
      planarInformation.ā(edge, reverse);
      planarInformation.Č(reverse);
      data(reverse);
    }
  }

  /** Returns the angle at the source of the edge to the next out-edge, in quarter turns. */
  public int ď(J edge) {
    return data(edge).angle;
  }

  /** Sets the angle at the source of the edge to the next out-edge, in quarter turns. */
  public void ć(J edge, int angle) {
    data(edge).angle = angle;
  }

  /** Returns the minimum length of the edge in grid units. */
  public int Ă(J edge) {
    return data(edge).length;
  }

  /** Sets the minimum length of the edge in grid units. */
  public void Ă(J edge, int length) {
    data(edge).length = length;
  }

  /** Sets the weight of the length of the edge. */
  public void ā(J edge, double weight) {
    data(edge).weight = weight;
  }

  /** Returns the direction in which the edge leaves its source, or null. */
  public A_2 Ć(J edge) {
    return data(edge).direction;
  }

  /** Sets the direction in which the edge leaves its source. */
  public void ā(J edge, A_2 direction) {
    data(edge).direction = direction;
  }

  /** Returns the bends of the edge as a string of turns. */
  public String Ą(J edge) {
    return data(edge).shape;
  }

  /** Sets the bends of the edge as a string of turns. */
  public void ā(J edge, String shape) {
    // Null is stored as "", so Ą never returns null and callers may call length() on its result
    // directly.
    data(edge).shape = shape != null ? shape : "";
  }

  /** Adds a segment that must be kept between two nodes. */
  public void ā(G segment) {
    segments.add(segment);
  }

  /**
   * Subdivides the edge by <code>count</code> label nodes that keep space free for its labels. The
   * first piece keeps the bends of the edge, the others run straight on in its direction. The
   * embedding must be a {@link y.G.H.F}.
   */
  public void ą(J edge, int count) {
    // A count of 0 or less leaves the edge as it is.
    if (count <= 0) {
      return;
    }
    String shape = Ą(edge);
    A_2 direction = Ć(edge);
    int length = Ă(edge);
    int angle = ď(edge);
    J reverse = Đ(edge);
    // The original edge's values are read before the subdivision and then spread over the pieces.
    int reverseAngle = reverse != null ? ď(reverse) : 0;
    // The pieces after the first continue in the direction the edge ends in.
    A_2 straight = direction != null ? endDirection(edge) : null;
    y.A.A_2 chain = ((y.G.H.F) planarInformation).Ă(edge, count);
    int i = 0;
    int last = chain.size() - 1;
    for (X ec = chain.ƕ(); ec.ă(); ec.Ă(), i++) {
      J piece = ec.ċ();
      if (i < last) {
        labelNodes.add(piece.target());
      }
      ā(piece, i == 0 ? shape : "");
      ā(piece, i == 0 ? direction : straight);
      // Each piece gets the full original length, at least 1.
      Ă(piece, Math.max(1, length));
      // The first piece keeps the original angle at the source; each of the others starts at a
      // label node with angle 2, a half turn to the next out-edge.
      ć(piece, i == 0 ? angle : 2);
      J pieceReverse = Đ(piece);
      if (pieceReverse != null) {
        č(piece);
        if (straight != null) {
          ā(pieceReverse, straight.Ă());
        }
        ć(pieceReverse, i == last ? reverseAngle : 2);
      }
    }
  }

  /**
   * Called when the label of the label node has got its place; the node is kept as a label node.
   */
  public void ą(V node) {
    if (!labelNodes.contains(node)) {
      labelNodes.add(node);
    }
  }

  /** Returns the segments added with {@link #ā(G)}. */
  public b segments() {
    return segments;
  }

  /**
   * Takes the bends of every edge from <code>shapes</code> and gives <code>first</code> the
   * direction <code>direction</code>; the directions of the other edges follow from the angles at
   * the nodes and from the bends.
   */
  public void ā(y.A.L shapes, J first, A_2 direction) {
    for (X ec = Ă().ą(); ec.ă(); ec.Ă()) {
      J edge = ec.ċ();
      Object shape = shapes.Ą(edge);
      ā(edge, shape != null ? shape.toString() : "");
      // All directions are cleared so that the walk below fills them in again; only the edges it
      // reaches get a direction.
      data(edge).direction = null;
    }
    ā(first, direction);
    b queue = new b();
    queue.add(first);
    while (!queue.isEmpty()) {
      J edge = (J) queue.Ƈ();
      A_2 d = Ć(edge);
      J next = planarInformation.ĉ(edge);
      // ĉ(edge) leaves in the edge's direction turned by the edge's angle, so an edge leaving in ć
      // with angle 1 makes it leave in ć.Ĉ().
      if (next != null && Ć(next) == null) {
        ā(next, turn(d, ď(edge)));
        queue.add(next);
      }
      J reverse = Đ(edge);
      // The reverse leaves in Ă() of the direction the edge ends in; the null checks set each
      // direction only once, so every edge enters the queue at most once.
      if (reverse != null && Ć(reverse) == null) {
        ā(reverse, endDirection(edge).Ă());
        queue.add(reverse);
      }
    }
  }

  /** Returns the direction after the given number of quarter turns in the cyclic order. */
  private static A_2 turn(A_2 direction, int quarterTurns) {
    A_2 result = direction;
    // The double modulo maps negative counts into 0 to 3, so -1 becomes 3 steps of Ĉ.
    for (int i = ((quarterTurns % 4) + 4) % 4; i > 0; i--) {
      result = result.Ĉ();
    }
    return result;
  }

  /** Returns the direction of the last segment of the edge. */
  private A_2 endDirection(J edge) {
    // The edge must have a direction if it has bends.
    A_2 d = Ć(edge);
    String shape = Ą(edge);
    for (int i = 0; i < shape.length(); i++) {
      char c = shape.charAt(i);
      if (c == '>') {
        d = d.Ĉ();
      } else if (c == '<') {
        d = d.ą();
      }
    }
    return d;
  }

  /** Returns the position of the direction in the cyclic order, starting at {@link A_2#ć}. */
  private static int index(A_2 direction) {
    int index = 0;
    // The loop ends only when the steps of Ĉ from ć reach the given direction.
    for (A_2 d = A_2.ć; !d.ā(direction); d = d.Ĉ()) {
      index++;
    }
    return index;
  }

  /**
   * Gives the reverse edge the mirrored bends and the minimum length of the edge.
   */
  public void č(J edge) {
    J reverse = Đ(edge);
    if (reverse == null) {
      return;
    }
    String shape = Ą(edge);
    StringBuffer sb = new StringBuffer();
    // Reads the bends back to front and flips each turn, so ">><" becomes "><<"; other characters
    // are kept as they are.
    for (int i = shape.length() - 1; i >= 0; i--) {
      char c = shape.charAt(i);
      sb.append(c == '>' ? '<' : c == '<' ? '>' : c);
    }
    ā(reverse, sb.toString());
    Ă(reverse, Ă(edge));
  }

  /** Recomputes the faces from the current order of the out-edges. */
  public void Ę() {
    planarInformation.ē();
  }

  /**
   * Recomputes the angles at every node from the directions of the out-edges; a node with one
   * out-edge gets a full turn.
   */
  public void Č() {
    for (X ec = Ă().ą(); ec.ă(); ec.Ă()) {
      J edge = ec.ċ();
      J next = planarInformation.ĉ(edge);
      A_2 d1 = Ć(edge);
      A_2 d2 = next != null ? Ć(next) : null;
      if (d1 == null || d2 == null) {
        continue;
      }
      // Indices 3 then 1 give (1 - 3) mod 4 = 2; two equal directions give 0, which is stored as
      // 4.
      int turns = ((index(d2) - index(d1)) % 4 + 4) % 4;
      ć(edge, turns == 0 ? 4 : turns);
    }
  }

  /**
   * Gives the reverse edge of every edge of the input graph the mirrored bends.
   */
  public void ć() {
    for (X ec = Ă().ą(); ec.ă(); ec.Ă()) {
      J edge = ec.ċ();
      // Only input edges are mirrored, so the reverses take their bends from them and not the
      // other way round.
      if (!đ(edge)) {
        č(edge);
      }
    }
  }
}

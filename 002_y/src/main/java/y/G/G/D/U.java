package y.G.G.D;

import java.util.HashSet;
import java.util.Set;

import y.A.J;
import y.A.V;
import y.A.X;

/**
 * A shape that additionally knows extended nodes, the nodes on the outer face, end nodes and
 * parallel edges, as the face compaction of {@link D_2} reads them.
 */
public class U extends y.G.G.C.P {
  private final Set extendedNodes = new HashSet();

  /**
   * Creates the shape for the given embedding.
   */
  public U(y.G.H.A_2 planarInformation) {
    super(planarInformation);
  }

  /** Returns whether the node lies on the outer face. */
  public boolean č(V node) {
    y.G.H.P outer = ċ();
    if (outer == null) {
      return false;
    }
    // A node is on the outer face only if some edge of that face starts at it. Without an outer
    // face the answer is false.
    for (X ec = outer.ā(); ec.ă(); ec.Ă()) {
      if (ec.ċ().source() == node) {
        return true;
      }
    }
    return false;
  }

  /** Returns whether the node is the end of a single edge, that is, it has exactly one out-edge. */
  public boolean Ċ(V node) {
    // Only out-edges count; in-edges do not change the result.
    return node.outDegree() == 1;
  }

  /** Returns whether the node is marked as extended. */
  public boolean Ĉ(V node) {
    return extendedNodes.contains(node);
  }

  /** Marks the node as extended or not. */
  public void Ĉ(V node, boolean extended) {
    if (extended) {
      extendedNodes.add(node);
    } else {
      extendedNodes.remove(node);
    }
  }

  /** Returns whether another edge, other than the reverse edge, joins the same two nodes. */
  public boolean Ė(J edge) {
    if (edge == null) {
      return false;
    }
    J reverse = Đ(edge);
    V source = edge.source();
    V target = edge.target();
    // edges() holds in-edges and out-edges, so an edge from target back to source also counts,
    // unless it is the reverse.
    for (X ec = source.edges(); ec.ă(); ec.Ă()) {
      J other = ec.ċ();
      if (other != edge && other != reverse
          && (other.target() == target || other.source() == target)) {
        return true;
      }
    }
    return false;
  }
}

/*
 * Extends EdgeLayout for a whole edge and keeps a path-ordered list of part layouts. It starts
 * with one part that spans source to target. ā(EdgeLayout, bA) splits a part at an intermediate
 * obstacle and inserts the new part right after it. Port candidate setters forward the source
 * ports to the first part and the target ports to the last, so the ends of the chain stay in step
 * with the whole layout.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The layout of a whole edge, made of a list of edge layouts in path order. It starts as a single
 * part from the source to the target and is split at intermediate points; the first part holds
 * the source ports, the last part the target ports.
 */
class s extends EdgeLayout {
  /**
   * Starts with room for one element, since the constructor adds exactly one part.
   */
  private final ArrayList parts = new ArrayList(1);
  private final List intermediatePoints;

  /**
   * Creates the layout of the edge between the given obstacles with the settings and port
   * candidates the state holds for the edge.
   */
  s(y.A.J edge, bA sourceNode, bA targetNode, h context) {
    // The whole layout takes the edge's settings and both ends' port candidates from the context.
    super(edge, sourceNode, targetNode, context, context.Ċ(edge),
        context.ă(edge, true), context.ă(edge, false));
    this.intermediatePoints = getGraphInfo().Č();
    // The first part gets the same forward and backward candidates, so it is both the first and
    // the last part until a split.
    parts.add(new EdgeLayout(edge, sourceNode, targetNode, context, getGraphInfo().Đ(),
        getForward(), getBackward()));
  }

  /**
   * Returns the parts of this layout in path order.
   */
  List Ė() {
    return parts;
  }

  /**
   * Returns the first part, the one that starts at the source.
   */
  EdgeLayout Ĕ() {
    return (EdgeLayout) parts.get(0);
  }

  /**
   * Returns the last part, the one that ends at the target.
   */
  EdgeLayout Ę() {
    return (EdgeLayout) parts.get(parts.size() - 1);
  }

  /**
   * Returns the points the edge should run through, or <code>null</code>.
   */
  List getIntermediatePoints() {
    return intermediatePoints;
  }

  /**
   * Sets the source port candidates of the edge and of its first part.
   */
  void setForward(Collection forward) {
    super.setForward(forward);
    if (!parts.isEmpty()) {
      // After a split the first part is the one that begins at the source, so source ports never
      // go to a later part.
      Ĕ().setForward(forward);
    }
  }

  /**
   * Sets the target port candidates of the edge and of its last part.
   */
  void setBackward(Collection backward) {
    super.setBackward(backward);
    if (!parts.isEmpty()) {
      Ę().setBackward(backward);
    }
  }

  /**
   * Splits the given part at the node: the part then ends at the node without target ports, and
   * the returned new part runs from the node to the old end with the old target ports. Returns
   * <code>null</code> if the part does not belong to this layout.
   */
  EdgeLayout ā(EdgeLayout part, bA node) {
    final int idx = parts.indexOf(part);
    if (idx < 0) {
      return null;
    }
    // The new part starts at the intermediate node, so it has no source candidates. It takes over
    // the old end node and target candidates, which must be read before the two lines below
    // overwrite them.
    final EdgeLayout next = new EdgeLayout(getEdge(), node, part.getTargetNode(), getContext(), part.getGraphInfo().Đ(),
        Collections.EMPTY_LIST, part.getBackward());
    part.setTargetNode(node);
    part.setBackward(Collections.EMPTY_LIST);
    // Inserting at idx + 1 keeps path order. Example: parts [A→B] split at N become [A→N, N→B].
    parts.add(idx + 1, next);
    return next;
  }
}

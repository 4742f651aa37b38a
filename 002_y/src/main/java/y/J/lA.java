package y.J;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Label model that places a label of a node at one of the node's ports ({@link fA}): the label is
 * centered horizontally on the port and lies just below it. The model parameter names the port by
 * its index at the realizer.
 */
public class lA implements y.G.k {
  /** The gap between the port and its label. */
  private static final double GAP = 2;

  /** The model parameter: the index of the port at the realizer. */
  private static final class PortParameter {
    /**
     * The index is not checked here; ā returns null for an index outside the realizer's ports.
     */
    final int index;

    PortParameter(final int index) {
      this.index = index;
    }
  }

  /**
   * Returns the port of the realizer that the parameter of this model names, or null if the
   * parameter is no parameter of this model or the realizer has no such port.
   */
  public static fA ā(final LA realizer, final Object parameter) {
    if (!(parameter instanceof PortParameter)) {
      return null;
    }
    final int index = ((PortParameter) parameter).index;
    return index >= 0 && index < realizer.portCount() ? realizer.getPort(index) : null;
  }

  /** Returns the labels of the port's realizer that this model places at the port. */
  public static Collection ā(final fA port) {
    final List result = new ArrayList();
    final LA realizer = port.getRealizer();
    if (realizer == null) {
      return result;
    }
    for (int i = 0; i < realizer.labelCount(); i++) {
      final aB label = realizer.getLabel(i);
      // Ports are compared by identity, so only labels naming this very port are returned.
      if (label.getLabelModel() instanceof lA && ā(realizer, label.getModelParameter()) == port) {
        result.add(label);
      }
    }
    return result;
  }

  public Object getDefaultModelParameter() {
    return new PortParameter(0);
  }

  /** Returns the place below the port; without the port the label sits at the node's center. */
  public y.I.N getLabelBox(final y.I.K labelSize, final y.G.GA node, final Object parameter) {
    final double w = labelSize.ʴ;
    final double h = labelSize.ʳ;
    final fA port = node instanceof LA ? ā((LA) node, parameter) : null;
    if (port == null) {
      final double cx = node.getX() + node.getWidth() / 2;
      final double cy = node.getY() + node.getHeight() / 2;
      // Example: center (50, 50) and a 20 by 10 label give the anchor (40, 55), h/2 below the
      // center.
      return new y.I.N(cx - w / 2, cy + h / 2, w, h, 0, -1);
    }
    final y.I.M bounds = port.getBounds();
    final double x = bounds.x + bounds.ʴ / 2 - w / 2;
    // Example: port bounds with y 10 and height 6 give top 18, and the anchor lies at 18 + h.
    final double top = bounds.y + bounds.ʳ + GAP;
    return new y.I.N(x, top + h, w, h, 0, -1);
  }

  /** Offers the places below every port of the node. */
  public y.A.b getCandidates(final y.G.x label, final y.G.GA node) {
    final y.A.b candidates = new y.A.b();
    if (node instanceof LA) {
      for (int i = 0; i < ((LA) node).portCount(); i++) {
        final Object parameter = new PortParameter(i);
        candidates.add(new y.G.OA(getLabelBox(label.getBox(), node, parameter), parameter, label, false));
      }
    }
    return candidates;
  }

  /** Returns the parameter of the port nearest to the center of the box. */
  public Object getModelParameter(final y.I.N box, final y.G.GA node) {
    final y.I.O center = box.ǒ();
    int best = 0;
    if (node instanceof LA) {
      final LA realizer = (LA) node;
      double bestDistance = Double.POSITIVE_INFINITY;
      // Strict less-than keeps the lowest index on ties. With no ports, or a node that is no LA,
      // the parameter is 0.
      for (int i = 0; i < realizer.portCount(); i++) {
        final y.I.O location = realizer.getPort(i).getLocation();
        final double d = location.distance(center);
        if (d < bestDistance) {
          bestDistance = d;
          best = i;
        }
      }
    }
    return new PortParameter(best);
  }
}

/*
 * Places a node's label in the space left below the node's first label when
 * AttributesLabelPainter.hasBottomLabel holds, and centres it on the node otherwise. Every
 * candidate and every lookup uses one shared marker parameter, so the model offers a single
 * position. The nested GraphmlSerializer reads and writes the model and its parameter as empty
 * elements in its own namespace.
 */
package D.A.B.A;

import org.w3c.dom.Node;

import y.A.b;
import y.G.GA;
import y.G.OA;
import y.G.k;
import y.G.x;
import y.H.B.A.T;
import y.H.B.B.P;
import y.I.K;
import y.I.M;
import y.I.N;
import y.J.LA;
import y.J.aB;

/**
 * Label model that creates label parameters to place an attributes label below the node's
 * first label while using all of the remaining space.
 */
public class ErdAttributesNodeLabelModel implements k {
  /**
   * MIN_DISTANCE is the least gap kept below the first label and above the node's bottom; INSET is
   * the margin kept on the left and right.
   */
  private static final double MIN_DISTANCE = 2.0d;
  private static final double INSET = 2.0d;
  private static final Parameter PARAMETER = new Parameter();
  // Shared flag read by the painters and flipped by ErdNodePainter's inner painter.
  public static boolean toggle;

  public Object ā() {
    return PARAMETER;
  }

  public N ā(final K placee, final GA owner, final Object param) {
    return new N(computeBox(placee, owner));
  }

  /**
   * Yields exactly one candidate, built from the box that computeBox derives from the placement's
   * current box.
   */
  public b ā(final x placement, final GA owner) {
    final b parameters = new b();
    final M box = computeBox(placement.getBox(), owner);
    parameters
        .add(new OA(box.ǃ(), box, PARAMETER, placement, true));
    return parameters;
  }

  public Object ā(final N param, final GA owner) {
    return PARAMETER;
  }

  /**
   * For a node at (0,0) sized 100x80 whose first label ends at extent 30 with distance 1, dist
   * becomes 2, so the box starts at (2,32) and spans at least 96 by 46; the placee's ʴ and ʳ take
   * over when larger, so the box never shrinks below them.
   */
  private static M computeBox(final K placee, final GA owner) {
    if (owner instanceof LA) {
      final LA node = (LA) owner;
      if (AttributesLabelPainter.hasBottomLabel(node)) {
        final aB label = node.getLabel();
        final double y = AttributesLabelPainter.labelExtent(label);
        final double dist = Math.max(MIN_DISTANCE, label.getDistance());
        final double x1 = node.getX() + INSET;
        final double y1 = y + dist;
        final double w = Math.max(placee.ʴ, node.getX() + node.getWidth() - INSET - x1);
        final double h = Math.max(placee.ʳ, node.getY() + node.getHeight() - dist - y1);
        return new M(x1, y1, w, h);
      }
    }
    return defaultBox(placee, owner);
  }

  /**
   * Centres a box of the placee's ʴ and ʳ on the owner; e.g. 40 by 10 on a node at (0,0) sized
   * 100x80 starts at (30,35).
   */
  private static M defaultBox(final K placee, final GA owner) {
    final double width = placee.ʴ;
    final double height = placee.ʳ;
    return new M(owner.getX() + 0.5 * (owner.getWidth() - width), owner.getY()
                                                                    + 0.5 * (owner.getHeight() - height), width, height);
  }

  public static final class GraphmlSerializer implements T, P {
    private static final String MODEL_ELEMENT = "ErdAttributesNodeLabelModel";
    private static final String PARAMETER_ELEMENT = "ErdAttributesNodeLabelModelParameter";
    private static final String GRAPHML_NS = "http://www.syvoto.com/xml/graphml";

    /**
     * Only elements in this namespace are handled: the model element yields a new model and the
     * parameter element yields the shared parameter; any other node is left untouched.
     */
    public void ā(final y.H.B.B.H ctx) throws y.H.B.B.b {
      final Node node = ctx.ā();
      if (node.getNodeType() == Node.ELEMENT_NODE
          && GRAPHML_NS.equals(node.getNamespaceURI())) {
        final String name = node.getLocalName();
        if (MODEL_ELEMENT.equals(name)) {
          ctx.ā(new ErdAttributesNodeLabelModel());
        } else if (PARAMETER_ELEMENT.equals(name)) {
          ctx.ā(PARAMETER);
        }
      }
    }

    /**
     * Marks the context handled only for a model instance or the shared parameter, writing each as
     * an empty element; other values stay unhandled.
     */
    public void ā(final y.H.B.A.A_2 ctx) throws y.H.B.A.B_2 {
      final Object o = ctx.getValue();
      if (o instanceof ErdAttributesNodeLabelModel) {
        final y.H.B.A.K io = ctx.Ă();
        io.ă(MODEL_ELEMENT, GRAPHML_NS);
        io.ă();
        ctx.setHandled(true);
      }
      if (o == PARAMETER) {
        final y.H.B.A.K io = ctx.Ă();
        io.ă(PARAMETER_ELEMENT, GRAPHML_NS);
        io.ă();
        ctx.setHandled(true);
      }
    }
  }

  /** Marker type of the model's single label parameter. */
  private static final class Parameter {}
}

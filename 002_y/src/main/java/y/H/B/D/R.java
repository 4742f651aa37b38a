package y.H.B.D;

import org.w3c.dom.Node;

import y.J.LA;
import y.J.aB;

/**
 * Base class of the readers and writers of node realizers whose labels are written in full: with
 * their text color and label model ({@link o}, {@link E}), not only their text.
 */
public abstract class R extends w {
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  protected void ā(final aB label, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    writer.ă("NodeLabel", NS);
    new o().ă(label, writer, context);
    writer.ă();
  }

  protected void Ă(final LA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    final E reader = new E() {
      protected aB ā(final y.H.B.B.C_2 context, final Node node) {
        return realizer.createNodeLabel();
      }
    };
    final aB label = reader.ā(context, node);
    reader.Ă(context, node, label);
    realizer.addLabel(label);
  }
}

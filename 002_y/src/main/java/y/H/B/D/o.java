package y.H.B.D;

import y.J.aB;

/**
 * Writes a node label into the open label element: its visibility, text color and text, then its
 * label model ({@link #ā(aB, y.H.B.A.K, y.H.B.A.E)}). {@link E} reads it back.
 */
public class o {
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  /** Writes the label into the open label element. */
  public void ă(final aB label, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    writer.ā("visible", label.isVisible());
    // A null text color leaves the attribute out.
    if (label.getTextColor() != null) {
      writer.Ă("textColor", x.ā(label.getTextColor()));
    }
    // The model is written as an element of its own, which readers recognize by this name.
    writer.Ă("modelName", "custom");
    // A null text is written as empty text.
    writer.ā(label.getText() == null ? "" : label.getText());
    ā(label, writer, context);
  }

  /**
   * Writes the label model of the label; by default a <code>LabelModel</code> element naming the
   * class of the model, which is created again on reading.
   */
  protected void ā(final aB label, final y.H.B.A.K writer, final y.H.B.A.E context) {
    final y.G.k model = label.getLabelModel();
    // A label without a model gets no LabelModel element.
    if (model != null) {
      writer.ă("LabelModel", NS).Ă("class", model.getClass().getName()).ă();
    }
  }
}

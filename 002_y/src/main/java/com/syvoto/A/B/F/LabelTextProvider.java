/*
 * Adds a "labelText" node before the inherited label nodes, then calls super. Its property reads
 * and writes the label text. The node also carries editor hints: lineNumber 4, popupLineNumber 12
 * and popupLineLength 60.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.I_2;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import y.J.aB;

/**
 * Property provider that adds the label text to the label properties.
 */
public class LabelTextProvider extends LabelPropertyProvider {
  protected void ā(com.syvoto.A.X.U layer, final I_2 implementor) {
    //text
    com.syvoto.A.X.B.A_2 propLabel = new com.syvoto.A.X.B.A_2();
    propLabel.ą(com.syvoto.A.J.E.class, new PropertyBase<String>("labelText", String.class) {

      @Override
      protected String Ă(@NotNull aB label) {
        return label.getText();
      }

      @Override
      void ā(@NotNull aB label, @NotNull String value) {
        label.setText(value);
      }

      // The label is taken only directly from the lookup, with no fallback to a node realizer's
      // first label, so a lookup without an aB yields null.
      @Override
      protected aB Ă(@NotNull com.syvoto.A.a.O lookup) {
        return lookup.ā(aB.class);
      }
    });
    propLabel.ą(I_2.class, implementor);

    HashMap<String, Object> fields = new HashMap<String, Object>();
    fields.put("lineNumber", new Integer(4));
    fields.put("popupLineNumber", new Integer(12));
    fields.put("popupLineLength", new Integer(60));
    com.syvoto.A.J.G specifics = new com.syvoto.A.J.G(fields);

    propLabel.ą(com.syvoto.A.J.G.class, specifics);
    layer.Ă(new com.syvoto.A.X.U("labelText", propLabel));

    // Calling super last puts the text node ahead of all inherited label nodes.
    super.ā(layer, implementor);
  }
}

package com.syvoto.A.B.F;

import com.syvoto.A.B.H.PA;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import org.jetbrains.annotations.NotNull;

import y.J.gA;

/**
 * Fills a properties panel with a type chooser for the realizers of the selected edges.
 */
public class PlacementPanelBuilder implements com.syvoto.A.J.B.D_2 {

  /**
   * Replaces everything in container with the property editor in the centre and a "type" combo
   * above it; container is expected to use BorderLayout.
   */
  public void ā(@NotNull y.D.p property, @NotNull JPanel container, @NotNull final com.syvoto.A.J.M selection) {
    final com.syvoto.A.J.H category = selection.Ă();
    if (category == null) {
      throw new IllegalArgumentException("no category found");
    }
    final gA graph = selection.Ą().ā(gA.class);
    if (graph == null) {
      throw new IllegalStateException("Invalid selection provider: No graph " + selection);
    }
    com.syvoto.A.X.X model = com.syvoto.A.B.Z.Ċ(category.getName());

    com.syvoto.A.E.N nValues = new com.syvoto.A.E.N(model, new com.syvoto.A.E.N.A_2() {
      @NotNull
      public Action ā(@NotNull com.syvoto.A.X.X x) {
        return new PA(x, graph, selection);
      }
    });
    final JComboBox combo = (JComboBox) nValues.ċ(com.syvoto.A.a.C_2.ā());
    // on OSX ComboBoxes do not look fine with standard editor (use also in OSX a plain BasicComboBoxEditor)
    ComboBoxEditor comboBoxEditor = combo.getEditor();
    // Checked by class name, so the Aqua editor class is never referenced directly.
    if (comboBoxEditor.getClass().getName().contains("AquaComboBoxEditor")) {
      combo.setEditor(new BasicComboBoxEditor());
    }
    // The flag stays TRUE while the selection is set from code below and is reset to FALSE after
    // the loop.
    combo.putClientProperty("ignoreChanges", Boolean.TRUE);
    // The combo stays disabled unless some selected item's realizer class matches an option, so an
    // empty selection leaves it disabled.
    combo.setEnabled(false);
    // find out whether the selected items share the same realizer type
    int defaultIndex = -1;
    for (Object o : selection.ā()) {
      final com.syvoto.A.a.O item = (com.syvoto.A.a.O) o;
      y.J.y_2 realizer = item.ā(y.J.y_2.class);
      if (realizer == null) {
        throw new IllegalStateException("No realizer found");
      }
      // Every selected realizer must be bound to an edge, otherwise an IllegalStateException is
      // thrown.
      if (realizer.getEdge() == null) {
        throw new IllegalStateException("realizer has no node " + realizer);
      }
      for (int i = 0; i < combo.getItemCount(); i++) {
        final com.syvoto.A.X.X x = (com.syvoto.A.X.X) combo.getItemAt(i);
        final y.J.y_2 optionRealizer = x.ā(y.J.y_2.class);
        if (optionRealizer == null) {
          throw new IllegalStateException("No realizer found");
        }
        // Matching uses the exact realizer class, so a subclass does not match its parent option.
        if (optionRealizer.getClass().equals(realizer.getClass())) {
          // The first match fixes defaultIndex; a match at a different index disables the combo.
          if (defaultIndex == -1 || defaultIndex == i) {
            // select the combo entry that matches the selected items
            defaultIndex = i;
            combo.setSelectedIndex(i);
            combo.setEnabled(true);
          } else {
            // the selected items differ in their type: show nothing
            combo.setEnabled(false);
          }
        }
      }
    }
    combo.putClientProperty("ignoreChanges", Boolean.FALSE);
    container.removeAll();
    container.add(property.ă(), BorderLayout.CENTER);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(com.syvoto.A.B.T.getYFilesModule().ā("type")), BorderLayout.WEST);
    panel.add(combo, BorderLayout.CENTER);
    container.add(panel, BorderLayout.NORTH);
    // The children were replaced, so layout and painting must be redone.
    container.validate();
    container.repaint();
  }
}

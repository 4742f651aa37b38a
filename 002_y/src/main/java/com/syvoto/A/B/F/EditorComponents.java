/*
 * Static helpers that build Swing editor parts. These are combo boxes whose Aqua editor is swapped
 * for a basic one, and a two-column grid panel of labels and components. The helpers also look up
 * resource strings and parse '&' mnemonic markers. Each label's text is looked up with its
 * component's name as the resource key, so components given to createPanel must have names that
 * exist in the bundle.
 */
package com.syvoto.A.B.F;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

final class EditorComponents {
  private EditorComponents() {
  }

  static JComboBox createComboBox(String name) {
    JComboBox comboBox = new JComboBox();
    comboBox.setName(name);
    fixComboEditor(comboBox);

    return comboBox;
  }


  private static void fixComboEditor(final JComboBox combo) {
    // The class name is matched as a string, so no Aqua class is needed at compile time.
    if (combo.getEditor().getClass().getName().contains("AquaComboBoxEditor")) {
      combo.setEditor(new BasicComboBoxEditor());
    }
  }

  static JPanel createPanel(JComponent... components) {
    // With null or no components the result is an empty panel.
    if (components == null || components.length == 0) {
      return new JPanel();
    }


    JPanel labelPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    // The first row has no top inset; later rows get a 5 pixel top gap.
    c.insets = new Insets(0, 1, 0, 6);
    labelPanel.add(createLabel(components[0].getName(), components[0]), c);

    c.insets = new Insets(5, 1, 0, 6);
    for (int i = 1; i < components.length; i ++) {
      c.gridy++;
      labelPanel.add(createLabel(components[i].getName(), components[i]), c);
    }

    // Components go into column 1 and take all extra width through weightx 1.0, while labels in
    // column 0 keep their preferred width.
    c = new GridBagConstraints();
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    c.gridy = 0;
    c.insets = new Insets(0, 5, 0, 0);
    labelPanel.add(components[0], c);

    c.insets = new Insets(5, 5, 0, 0);
    for (int i = 1; i < components.length; i ++) {
      c.gridy++;
      labelPanel.add(components[i], c);
    }

    JPanel panel = new JPanel(new BorderLayout());
    // Placing the grid at NORTH keeps the rows packed at the top when the panel is taller than
    // they need.
    panel.add(labelPanel, BorderLayout.NORTH);
    return panel;
  }

  private static JLabel createLabel(String key, JComponent comp) {
    JLabel label = new JLabel();
    setMnemonicText(label, localize(key));
    label.setLabelFor(comp);
    return label;
  }

  static String localize(String key) {
    // getString throws MissingResourceException for a key not in the bundle.
    return ResourceBundle.getBundle("com/syvoto/yfx/yfiles/properties/PropertiesEditor")
            .getString(key);
  }

  /**
   * An '&' marks the next character as the mnemonic and is dropped, and "&&" gives a literal '&'.
   * Only the first marker counts, and a trailing '&' is dropped. For example, "Line &Width"
   * becomes "Line Width" with mnemonic 'W' at index 5.
   */
  private static void setMnemonicText(JLabel result, String text) {
    StringBuilder result2 = new StringBuilder(32);

    boolean hasMnemonic = false;
    char mnemonic = 0;
    int index = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          // & at the end
          break;
        }
        if (!hasMnemonic && text.charAt(i) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(i);
          index = result2.length();
        }
      }
      result2.append(text.charAt(i));
    }
    result.setText(result2.toString());
    if (hasMnemonic) {
      result.setDisplayedMnemonic(mnemonic);
      result.setDisplayedMnemonicIndex(index);
    }
  }

  static boolean isPopUp(Map editorParameters) {
    // Only Boolean.TRUE counts; a null map, a missing key or any other value gives false.
    return editorParameters != null && Boolean.TRUE.equals(editorParameters.get("TableEditorFactory.asPopUp"));
  }
}

/*
 * Swing panel laying out a URL text field and a combo of FileFilter entries in a two-column
 * GridBagLayout, with an error label below. The constructor builds the components first, then
 * fills the combo and attaches listeners, because populate uses fields that initComponents
 * creates. Each edit to the URL field parses the text with java.net.URL and shows the
 * MalformedURLException message in the error label; an empty field just clears it. Callers read
 * the input through getUrlField and getTypeCombo.
 */
package com.syvoto.A.K;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The panel contains the url input textfield and the file type combobox.
 * It can be used like a swing component
 */
public class UrlPanel extends JPanel {
  public UrlPanel(final List<? extends FileFilter> filters) {
    // Swapping these calls would make populate hit null fields.
    initComponents();
    populate(filters);
  }

  private void populate(List<? extends FileFilter> filters) {
    for (final FileFilter filter : filters) {
      getTypeCombo().addItem(filter);
    }

    // Each item is cast to FileFilter and shown by its description, so only FileFilter objects may
    // go into this combo.
    getTypeCombo().setRenderer(new BasicComboBoxRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setText(((FileFilter) value).getDescription());
        return this;
      }
    });

    urlField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        update();
      }

      public void removeUpdate(DocumentEvent e) {
        update();
      }

      public void changedUpdate(DocumentEvent e) {
        update();
      }

      // The label is cleared first so that a corrected URL removes the old message; the URL built
      // is only used as a check and then dropped.
      private void update() {
        errorLabel.setText("");
        final String urlText = getUrlField().getText();
        if (urlText.length() == 0) {
          return;
        }
        try {
          new URL(urlText);
        } catch (MalformedURLException ex) {
          errorLabel.setText(ex.getMessage());
        }
      }
    });
  }

  private void initComponents() {
    final ResourceBundle bundle = ResourceBundle.getBundle("com.syvoto.yfx.io.IoModule");
    urlLabel = new JLabel();
    urlField = new JTextField();
    typeLabel = new JLabel();
    typeCombo = new JComboBox();
    // Editors whose class name contains "AquaComboBoxEditor" are swapped for BasicComboBoxEditor;
    // any other editor is kept.
    if (typeCombo.getEditor().getClass().getName().contains("AquaComboBoxEditor")) {
      typeCombo.setEditor(new BasicComboBoxEditor());
    }
    errorLabel = new JLabel();

    //======== this ========
    setLayout(new GridBagLayout());
    ((GridBagLayout) getLayout()).columnWidths = new int[]{0, 0, 0};
    ((GridBagLayout) getLayout()).rowHeights = new int[]{0, 0, 0, 0};
    ((GridBagLayout) getLayout()).columnWeights = new double[]{0.0, 1.0, 1.0E-4};
    ((GridBagLayout) getLayout()).rowWeights = new double[]{0.0, 0.0, 0.0, 1.0E-4};

    //---- urlLabel ----
    urlLabel.setText(bundle.getString("UrlPanel.url.text"));
    // Column 0 holds right-aligned labels and column 1 the inputs; with the column weights above,
    // column 1 takes all extra width, and row 3 takes the extra height.
    add(urlLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
        new Insets(0, 0, 5, 5), 0, 0));

    //---- urlField ----
    urlField.setColumns(10);
    add(urlField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 5, 0), 0, 0));

    //---- typeLabel ----
    typeLabel.setText(bundle.getString("UrlPanel.type.text"));
    add(typeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
        new Insets(0, 0, 5, 5), 0, 0));
    add(typeCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 5, 0), 0, 0));

    //---- errorLabel ----
    errorLabel.setText(bundle.getString("UrlPanel.errorLabel.text"));
    // Starts with the bundle's text and is cleared on the first edit of the URL field.
    add(errorLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
        new Insets(0, 0, 0, 0), 0, 0));
  }

  public JTextField getUrlField() {
    return urlField;
  }

  public JComboBox getTypeCombo() {
    return typeCombo;
  }

  /**
   * These fields are set in initComponents and are null before it runs.
   */
  private JLabel urlLabel;
  private JTextField urlField;
  private JLabel typeLabel;
  private JComboBox typeCombo;
  private JLabel errorLabel;
}

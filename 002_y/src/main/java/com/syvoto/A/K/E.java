/*
 * Fills a list model once from the importer's history, in reverse order, and wraps it in a padded
 * panel with a caption above it. The list is not refreshed afterwards, so later history changes
 * show only in a newly created component. A double click hands the selected entry back to the
 * importer.
 */
package com.syvoto.A.K;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the content shown while no document is open: the documents opened recently, newest
 * first; a double click opens one again.
 */
final class E {

  private E() {
  }

  /**
   * Creates the component.
   */
  @NotNull
  static Component Ă() {
    final DefaultListModel model = new DefaultListModel();
    final List<com.syvoto.A.X.X> history = Importer.getInstance().history().Ē();
    // Walks the history from its end, so a history of a, b, c is shown as c, b, a.
    for (int i = history.size() - 1; i >= 0; i--) {
      model.addElement(history.get(i));
    }
    final JList list = new JList(model);
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        // A double click on an empty list, with nothing selected, does nothing.
        if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
          Importer.getInstance().importDocument((com.syvoto.A.X.X) list.getSelectedValue());
        }
      }
    });
    final JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(new JLabel(X.ĉ().ā("recent.documents")), BorderLayout.NORTH);
    panel.add(new JScrollPane(list), BorderLayout.CENTER);
    return panel;
  }
}

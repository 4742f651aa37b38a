package com.syvoto.A.A;

import com.syvoto.A.X.X;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

/**
 * The panel that shows the entries of one palette section in a list. Handlers that belong to the
 * section, for example the one of a section made from the styles of a document, are kept as client
 * properties of the panel.
 */
public class O extends JPanel {
  /**
   * @param section the section whose children are the entries shown
   */
  public O(@NotNull X section) {
    super(new BorderLayout());
    // The entries are read once, when the panel is built. The list's default renderer shows each
    // entry by its toString.
    add(new JScrollPane(new JList(section.Ē().toArray())), BorderLayout.CENTER);
  }
}

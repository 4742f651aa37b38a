package com.syvoto.A.B.A;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import y.J.LA;

/**
 * Shows node realizers in a list as pictures of the given size, without text. Other values are
 * shown as text.
 */
class l extends DefaultListCellRenderer {
  private final int width;
  private final int height;

  l(final int width, final int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                final boolean isSelected, final boolean cellHasFocus) {
    if (!(value instanceof LA)) {
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
    // Passing null lets the superclass set up the selection and focus colors without using the
    // realizer's toString as text; the text is then cleared.
    final JLabel label = (JLabel) super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
    label.setText(null);
    // A new icon is built for every call, sized by the width and height given at construction.
    label.setIcon(new com.syvoto.A.B.S.M((LA) value, width, height));
    return label;
  }
}

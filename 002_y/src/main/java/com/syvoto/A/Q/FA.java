package com.syvoto.A.Q;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Combo box used as table cell editor: its popup is at least as wide as its widest entry, even
 * when the cell is narrower.
 */
public class FA extends JComboBox {
  private boolean layingOut;

  @Override
  public void doLayout() {
    try {
      // While this is true getSize returns the real size, so the combo's own arrow button and
      // editor are placed within its actual bounds.
      layingOut = true;
      super.doLayout();
    } finally {
      layingOut = false;
    }
  }

  /**
   * While the popup is laid out the preferred width is reported as size, so the popup gets the
   * width of the widest entry.
   */
  @Override
  public Dimension getSize() {
    final Dimension size = super.getSize();
    if (!layingOut) {
      size.width = Math.max(size.width, getPreferredSize().width);
    }
    return size;
  }
}

package com.drarator.aurora.ui.view.find;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Implemented by classes which are able to define searches
 * on a table.
 */
public interface FindProvider {
    /**
     * Returns a new strategy on each call.
     */
    FindStrategy createFindStrategy();
    JDialog createFindDialog(Window parent);
    String getFindProviderName();
}

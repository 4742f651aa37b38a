package com.drarator.aurora.ui.view.find;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Implemented by classes which search and replace on a table.
 */
public interface FindReplaceProvider extends FindProvider {

    /**
     * Extends find support with replacement on the same table.
     */
    FindReplaceStrategy createFindReplaceStrategy();
    JDialog createFindReplaceDialog(Window parent);
}

/*
 * Empty abstract ActionListener base with no members of its own.
 */
package com.drarator.aurora.ui.view.actions;

import java.awt.event.ActionListener;

public abstract class FindCriticalChainAction implements ActionListener {
}

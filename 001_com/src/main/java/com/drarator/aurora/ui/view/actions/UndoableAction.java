package com.drarator.aurora.ui.view.actions;

/**
 * Base for actions that can be undone.
 */
abstract public class UndoableAction {
	
	/**
	 * Restores the state prior to the action being performed
	 */
	abstract public void performUndo();	
}

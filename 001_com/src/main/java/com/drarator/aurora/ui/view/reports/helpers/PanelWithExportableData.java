package com.drarator.aurora.ui.view.reports.helpers;

import com.drarator.aurora.ui.view.reports.actions.GenericExportAction;
import com.drarator.aurora.util.Pair;

import java.util.List;

/**
 * Implementors expose their export actions as label/action pairs; the existing javadoc sets the
 * uniqueness rule on type and label.
 */
public interface PanelWithExportableData {
	/**
	 * @return Children must be unique on the type & label combination
	 * The label is a user-presentable identifier of the particular flavor
	 * of a certain type that the child manages
	 */
	public List<Pair<String,GenericExportAction>> getAllExportActions(); 
}

/*
 * Contract for a Swing importance editor: get or set a Double value and be notified of edits.
 */
package com.drarator.aurora.ui.view.constraints;

import javax.swing.JComponent;

public interface ConstraintImportanceWidget {

	public JComponent asComponent();
	public void setImportance(Double importance);
	public Double getImportance();
	public void registerEditListener(Runnable listener);
}

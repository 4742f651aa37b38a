/*
 * Lets the ergonomic grouping panel read and replace the labor selection set held by a plot
 * display.
 */
package com.drarator.boeing.ui.plugins.abstractergo.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Set;

public interface ErgonomicPlotDisplayInterface {

	public abstract void setCurrentLaborGroupingSelection(
			Set<GuiModelElementWrapper> newSelection);

	public abstract Set<GuiModelElementWrapper> getCurrentLaborGroupingSelection();

}

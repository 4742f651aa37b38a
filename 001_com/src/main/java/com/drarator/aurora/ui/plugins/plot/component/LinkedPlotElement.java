/*
 * Plot element named after its entity's GUI model element; both constructors pass straight through
 * to PlotElement.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * PlotElement that is linked to a specific GuiModelElement
 *
 */
public class LinkedPlotElement extends PlotElement {

	private static final long serialVersionUID = 3604527718838281999L;

	
	public LinkedPlotElement(PlotEntity entity, String snapshotName, boolean initStyle) {
		super(entity, snapshotName, initStyle);
	}

	public LinkedPlotElement(PlotEntity entity, boolean initStyle) {
		super(entity, initStyle);
	}
	
	/**
	 * Looked up through the entity on every call; nothing is stored in this class.
	 */
	public Identifier getUniqueName() {
		return getEntity().getGuiModelElement().getUniqueName();
	}
}

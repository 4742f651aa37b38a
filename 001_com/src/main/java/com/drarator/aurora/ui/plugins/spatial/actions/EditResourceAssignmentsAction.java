/*
 * Opens a ResourceAssignmentsEditor for one model element, using the shared GUI data model.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.ResourceAssignmentsEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditResourceAssignmentsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final GuiModelElementWrapper _element;

	public EditResourceAssignmentsAction( String name, GuiModelElementWrapper element ) {
		super(name);
		_element = element;
	}

	/**
	 * @see AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A new editor is built on each invocation, so no editor state carries over between runs.
		ResourceAssignmentsEditor editor = new ResourceAssignmentsEditor(_element, GuiFacade.getGuiDataModel());
		editor.display();
	}
}

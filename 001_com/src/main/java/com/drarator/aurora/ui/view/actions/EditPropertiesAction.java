/*
 * Opens the property editor for a model element through a static EditDialogFactory shared by every
 * instance and by the static showEditPanel helpers. Replacing the factory with
 * setEditDialogFactory changes the dialog used by all later calls.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.EditDialogFactory;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditPropertiesAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final GuiModelElementWrapper _element;
	/**
	 * Name of the property to focus in the dialog, or null for none.
	 */
	private final String _focusedProperty;
	
	private static EditDialogFactory _dialogFactory = new EditDialogFactory();
	
	public static void setEditDialogFactory(EditDialogFactory dialogFactory) {
		_dialogFactory = dialogFactory;
	}
	
	public EditPropertiesAction(String name, GuiModelElementWrapper element) {
		this(name, element, null);
	}
	
	public EditPropertiesAction(String name, GuiModelElementWrapper element, String property) {
		super(name);
		_element = element;
		_focusedProperty = property;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no element the action does nothing.
		if (_element != null) {
			// The event source is cast to Component, so this action must be fired from a
			// component.
			showEditPanel(_element, _focusedProperty, GuiFacade.getGuiDataModel(), (Component) e.getSource());
		}
	}
	
	public static void showEditPanel(Identifier id, String focusedProperty, SchedulingGuiDataModel dataModel, Component component) {
		// Looks the element up in the data model, then delegates to the wrapper overload below.
		final GuiModelElementWrapper el = dataModel.getElement(id);
		showEditPanel(el, focusedProperty, dataModel, component);
	}

	public static void showEditPanel(GuiModelElementWrapper el, String focusedProperty, SchedulingGuiDataModel dataModel, Component component) {
		_dialogFactory.showEditDialog(el, focusedProperty, dataModel, component);
	}
}

/*
 * Handles the buttons of the ergonomic grouping panel. add sorts the current selection: each
 * ergonomic resource becomes its own named group, and labor resources go into a set shared with
 * the panel. removeLabor takes the selected elements back out of that set. Both refresh the
 * panel's labor tree afterwards.
 */
package com.drarator.boeing.ui.plugins.abstractergo.component;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.SpatialGroupingConfigurationControl;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class ErgonomicGroupingConfigurationControl extends SpatialGroupingConfigurationControl {

	/**
	 * This is the same set object as the panel's _laborSelection, so additions here reach the
	 * panel directly. The panel reassigns this field on cancel to keep the two shared.
	 */
	Set<GuiModelElementWrapper> _laborElements;
	
	public ErgonomicGroupingConfigurationControl(ErgonomicGroupingConfigurationPanel dialog) {
		super(dialog);
		_laborElements = dialog._laborSelection;
	}
	
	@Override
	protected void add() {
		Collection<GuiModelElementWrapper> elements = getSelection();
		List<GuiModelElementWrapper> errorElements = new ArrayList<GuiModelElementWrapper>();
		for(GuiModelElementWrapper el : elements) {
			String rsrcType = (String) el.getPropertyValue("resource type");
			if("resource".equals(el.getElementType()) && "Ergonomic".equals(rsrcType)) {
				NamedElementGroup group = new NamedElementGroup(
						el.getDescriptiveName(), 
						Arrays.asList(new GuiModelElementWrapper[] { el }));
				addSelectedElement(group);
			}
			else if("resource".equals(el.getElementType()) && "Labor".equals(rsrcType)) {
				_laborElements.add(el);
			}
			else {
				// An element that is not a resource of type Ergonomic or Labor is only counted.
				// For example, two such elements produce the message "2 resources were not added".
				errorElements.add(el);
			}
		}
		getDialog().clearSelections();
		getDialog().refreshSelectedTree();
		getDialog().refreshLaborTree();
		if(!errorElements.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("<html>Resources must be of type Ergonomic or Labor.<br>");
			sb.append(errorElements.size());
			sb.append(" resources were not added.</html>");
			JOptionPane.showMessageDialog(getDialog(), sb.toString());
		}
	}

	protected void removeLabor() {
		List<GuiModelElementWrapper> elements = getDialog().getLaborTreeSelection();
		for(GuiModelElementWrapper el : elements) {
			_laborElements.remove(el);
		}
		getDialog().refreshLaborTree();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		// The base handler runs first for the inherited buttons. Only the labor Remove button is
		// handled here.
		if(e.getSource() == getDialog()._removeLaborButton) {
			removeLabor();
		}
	}

	private ErgonomicGroupingConfigurationPanel getDialog() {
		return (ErgonomicGroupingConfigurationPanel) _dialog;
	}
}

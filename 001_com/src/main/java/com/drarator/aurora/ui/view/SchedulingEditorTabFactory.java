/*
 * Builds the editor tabs for a selected model element, with the element's properties and type
 * deciding which tabs appear. A constraints tab comes first when allowed. Resources then get a
 * capacity tab, and resource instances also get a client-usage tab. Other elements with resource
 * requirements get a requirements tab instead. Flow elements get constraint and requirement tabs
 * only when the matching ConfigObject flags allow it, and each panel comes from a protected method
 * sharing the data model given at construction.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.constraints.ConstraintTreeViewer;
import com.drarator.aurora.ui.view.dynamicslots.TabPane;
import com.drarator.aurora.ui.view.resource.ClientUsageViewer;
import com.drarator.aurora.ui.view.resource.ResourceCapacityEditor;
import com.drarator.aurora.ui.view.resource.ResourceRequirementEditor;
import com.drarator.aurora.util.ConfigObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SchedulingEditorTabFactory implements EditorTabFactory
{
	public SchedulingEditorTabFactory(SchedulingGuiDataModel dataModel)
	{
		_dataModel = dataModel;
	}

	@Override
	public List<TabPane> buildTabPanes(GuiModelElementWrapper guiWrapper, UserAuthority.UserLevel minUserLevel)
	{
		// A null selection yields null rather than an empty list, so callers must handle both.
		if (guiWrapper == null)
			return null;

		List<TabPane> tabPanes = new ArrayList<TabPane>();
		// For example, a "flow" element with a "constraints" property gets the tab only when
		// ALLOW_FLOW_CONSTRAINTS is true; any other type only needs the property.
		if (guiWrapper.hasProperty("constraints") && (!"flow".equals(guiWrapper.getElementType()) || ConfigObject.ALLOW_FLOW_CONSTRAINTS))
			tabPanes.add(new TabPane("Constraints", createConstraintPanel(guiWrapper, minUserLevel)));

		if ("resource".equals(guiWrapper.getElementType()))
		{
			tabPanes.add(new TabPane("Capacity", createCapacityPanel(guiWrapper)));

			// The cast assumes every element of type "resource" is a ResourceWrapper.
			if (((ResourceWrapper)guiWrapper).isInstance())
				tabPanes.add(new TabPane("Client Usage", createClientUsageViewer(guiWrapper)));
		}
		else if (guiWrapper.hasProperty("resource requirement") && (!"flow".equals(guiWrapper.getElementType()) || ConfigObject.ALLOW_FLOW_RSRC_REQS))
		  	tabPanes.add(new TabPane("Requirements", createResourcePanel(guiWrapper, minUserLevel)));

		return tabPanes;
	}

	protected JComponent createResourcePanel(GuiModelElementWrapper selElement, UserAuthority.UserLevel minUserLevel)
	{
		// The cast assumes the element is a SchedulableWrapper; the requirements branch calls this
		// for any non-resource element that has the property.
		ResourceRequirementEditor editor = new ResourceRequirementEditor((SchedulableWrapper)selElement, _dataModel, minUserLevel);

		return editor;
	}

	protected JComponent createConstraintPanel(GuiModelElementWrapper selElement, UserAuthority.UserLevel minUserLevel)
	{
		return new ConstraintTreeViewer(selElement, _dataModel, minUserLevel);
	}

	protected JComponent createCapacityPanel(GuiModelElementWrapper selElement)
	{
		return new ResourceCapacityEditor((ResourceWrapper)selElement, _dataModel);
	}
	protected JPanel createClientUsageViewer(GuiModelElementWrapper wrapper)
	{
		return new ClientUsageViewer(wrapper, _dataModel);
	}
	protected SchedulingGuiDataModel _dataModel;
}

/*
 * Viewer for resource-maintenance constraints whose edit area lets the user pick one resource
 * requirement from each of the two constrained elements, reusing the pair panel from
 * SameResourceConstraintViewer. The pair panel is built in getEditPanel during init. getAVList
 * then appends the two chosen ids as "roe1" and "roe2" after the core-property values.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.properties.ResourceMaintenanceConstraintProperties;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.ResourceMaintenanceConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResourceMaintenanceConstraintViewer extends ConstraintViewer implements ResourceMaintenanceConstraintProperties
{
	private static final long serialVersionUID = -4477083367783663977L;
	private SameResourceConstraintViewer.ResourceRequirementPairPanel _requirementPairPanel;

	public ResourceMaintenanceConstraintViewer(ConstraintViewEditPanel viewEditPanel, List<ConstraintWrapper> constraints,
			SchedulingGuiDataModel dataModel, UserAuthority.UserLevel minUserLevel, boolean sendUpdates)
	{
		super(viewEditPanel, constraints, dataModel, minUserLevel, sendUpdates);
	}

	public ResourceMaintenanceConstraintWrapper getConstraint()
	{
		// Throws ClassCastException if the first constraint is some other wrapper type.
		return (ResourceMaintenanceConstraintWrapper) _constraints.get(0);
	}

	public SchedulingGuiDataModel getDataModel()
	{
		return _dataModel;
	}

	@Override
	public List<AttributeValue> getAVList()
	{
		List<AttributeValue> list = super.getAVList();
		
		// _requirementPairPanel is set only in getEditPanel, so this must not be called before
		// init.
		Identifier roe1 = _requirementPairPanel.getRequirement1();
		Identifier roe2 = _requirementPairPanel.getRequirement2();
		// If either side has no selection, the method returns null instead of a partial list,
		// dropping the core-property values as well.
		if(roe1 == null || roe2 == null)
		{
			return null;
		}
		
		AttributeValue av1 = new AttributeValue("roe1", roe1);
		list.add(av1);
		
		AttributeValue av2 = new AttributeValue("roe2", roe2);
		list.add(av2);
		
		return list;
	}

	@Override
	protected Component getEditPanel()
	{
		// Both elements are looked up in the data model and cast to SchedulableWrapper; a
		// different element type throws ClassCastException here.
		SchedulableWrapper firstElement = (SchedulableWrapper) _dataModel.getElement(getConstraint().getFirstElement());
		SchedulableWrapper secondElement = (SchedulableWrapper) _dataModel.getElement(getConstraint().getSecondElement());
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel("Select a ResourceSet in each list to constrain."), BorderLayout.NORTH);

		// Each side's requirements are converted through ResourceCombination and passed together
		// with the constraint's current requirement for that side.
		_requirementPairPanel = new SameResourceConstraintViewer.ResourceRequirementPairPanel(_dataModel, _minUserLevel, 
				ResourceCombination.getConvertedResourceRequirements(firstElement.getResourceRequirements()), getConstraint().getResourceRequirement1(),
				ResourceCombination.getConvertedResourceRequirements(secondElement.getResourceRequirements()), getConstraint().getResourceRequirement2());
		
		p.add(_requirementPairPanel, BorderLayout.CENTER);

		return p;
	}
}

/*
 * Customizes constraint creation: it hides the spatial constraint type from the offered choices
 * and makes sure every constraint it creates carries a BoeingConstraintHistory in its "history"
 * property.
 */
package com.drarator.boeing.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ConstraintHistory;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingConstraintHistory;

import java.util.List;

public class BoeingConstraintGenerator extends ConstraintGenerator
{
	public static final boolean ALLOW_SAME_RESOURCE_CONSTRAINTS = true;

	public BoeingConstraintGenerator(SchedulingGuiDataModel dataModel) 
	{
		super(dataModel);
	}
	
	@Override
	public List<String> getConstraintTypes(String driverElementType, 
										   String triggeredElementType)
	{
		List<String> constraintTypes =
				super.getConstraintTypes(driverElementType, triggeredElementType);
		// Removes the entry from the list the superclass returned, so callers never see
		// "spatialConstraintType" for any pair of element types; remove does nothing when the
		// entry is absent.
		constraintTypes.remove("spatialConstraintType");
		return constraintTypes;
	}
	
	@Override
	public ConstraintWrapper createConstraint(String constraintType,
											  Identifier id, PropertyMap properties,
											  DisplayedButtonManager buttonMgr)
	{
		ConstraintWrapper newConstraint =
			super.createConstraint(constraintType, id, properties, buttonMgr);
		ConstraintHistory history =
			(ConstraintHistory) newConstraint.getPropertyValue("history");
		// A missing history, or one of another ConstraintHistory type, is replaced by a fresh
		// BoeingConstraintHistory, so the contents of a non-Boeing history are not carried over.
		if (history == null || !(history instanceof BoeingConstraintHistory))
		{
			history = new BoeingConstraintHistory();
			newConstraint.setPropertyValue("history", history);
		}
		return newConstraint;
	}
}

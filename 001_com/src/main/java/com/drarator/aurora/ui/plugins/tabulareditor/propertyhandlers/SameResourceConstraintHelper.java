/*
 * Builds same-resource constraints by sending a "GuiCreateConstraint" message through the
 * dispatcher, and picks out existing constraints whose type equals the target type. The target
 * type defaults to "sameResourceConstraintType" and can be replaced through the constructor, so
 * the same helper serves other constraint types.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.logic.stringparser.SameResourceConstraintParser;
import com.drarator.aurora.ui.view.constraints.ConstraintWizard;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Helper class to produce same-resource constraints.
 *
 */
public class SameResourceConstraintHelper implements ConstraintPropertyHandler.InclusionHelper, ConstraintPropertyHandler.CreationHelper,
ConstraintProperties.SameResourceConstraintProperties
{
	protected String _targetType = "sameResourceConstraintType";
	
	public SameResourceConstraintHelper() { }
	
	public SameResourceConstraintHelper(String targetType) {
		_targetType = targetType;
	}
	@Override
	public void createConstraint(ConstraintParser.AbstractConstraintIdentifier constraintID)
	{
		// Identifiers of any other kind are ignored without a message.
		if (constraintID instanceof SameResourceConstraintParser.AbstractSameResourceConstraintIdentifier)
		{
			SameResourceConstraintParser.AbstractSameResourceConstraintIdentifier sameRsrcId = (SameResourceConstraintParser.AbstractSameResourceConstraintIdentifier) constraintID;
			AuroraMessage message = new AuroraMessage("GuiCreateConstraint");
			// Origin and other become the constraint's first and second elements, each with its
			// resource option element; importance is fixed at 1.0 and the current constraint
			// editor's user name is recorded.
			message.setField("first", constraintID.origin);
			message.setField("second", constraintID.other);
			message.setField("roe1", sameRsrcId._roe1);
			message.setField("roe2", sameRsrcId._roe2);
			message.setField("importance", 1.0);
			message.setField("type", _targetType);
			message.setField("last updated by", ConstraintWizard.getConstraintEditUsername());
			GuiFacade.getDispatcher().sendMessage(message);
		}
	}

	@Override
	public boolean includeConstraint(Identifier elementID, Constraint constraint)
	{
		// Just filter by type and ignore the element.
		return _targetType.equals(constraint.getConstraintType());
	}

}

package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * 
 * Edits an Aurora constraint.
 *
 *
 */
public class EditAuroraConstraint extends MessageRule {
	
	public EditAuroraConstraint()
	{
		super("DomainSetValue");
	}

	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException 
	{		
		if (super.isTriggered(rah, msg))
		{
			Identifier element = (Identifier) msg.getField("uniqueName");
			if (rah.hasElement(element))
			{
				if (rah.getPropertyValueSingle(element, "elem_type").equals("constraint"))
				{
					// The work and resources must be instances.
					Identifier firstEl = (Identifier) rah.getPropertyValueSingle(element, "first");
					Identifier secondEl = (Identifier) rah.getPropertyValueSingle(element, "second");
					// If either end of the constraint is not an element, the rule is not
					// triggered.
					if (!rah.hasElement(firstEl) || !rah.hasElement(secondEl))
					{
						return false;
					}
					if (rah.hasPropertyValue(firstEl, "isInstance", Boolean.TRUE) && rah.hasPropertyValue(secondEl, "isInstance", Boolean.TRUE))
					{
						return true;
					}
				}
			}
		}
		return false;
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException 
	{
		Identifier name = (Identifier) msg.getField("uniqueName");

		List<AttributeValue> attList = (List<AttributeValue>) msg.getField("changedAttributes");

		/*
		 * There shouldn't be more than change at once, so I'll just check the
		 * first one, and ignore the others.
		 */

		if (attList.size() == 0)
		{
			return;
		}

		AttributeValue prop = attList.get(0);

		if (prop.getName().equals("note") && prop.getValue() != null)
		{
			/*
			 * This is a special case. For lag constraints, the type will be
			 * contained in the note attribute. Thus, this method detects the
			 * type from the note and sends it as the offset type instead.
			 */
			String note = (String) prop.getValue();
			// MAX_LAG is checked first, so a note containing both markers is sent as MAX_LAG. A
			// note with neither marker is sent as the plain note.
			if (note.contains("MAX_LAG"))
			{
				prop = new AttributeValue("offset type", "MAX_LAG");
			}
			else if (note.contains("MIN_LAG"))
			{
				prop = new AttributeValue("offset type", "MIN_LAG");
			}
		}

		// Server type names without a mapping below are passed to the engine unchanged.
		String type = (String) rah.getPropertyValueSingle(name, "type");

		/*
		 * Map the server constraint type to the engine's constraint type.
		 */

		if (type.equals("temporalConstraintType"))
		{
			type = "TemporalConstraint";
		}
		else if (type.equals("spatialConstraintType"))
		{
			type = "SpatialConstraint";
		}
		else if (type.equals("sameResourceConstraintType"))
		{
			type = "SameResourceConstraint";
		}
		else if (type.equals("capacityChangeConstraintType"))
		{
			type = "CapacityChangeConstraint";
		}
		else if(type.equals("resourceMaintenanceConstraintType"))
		{
			type = "ResourceMaintenanceConstraint";
		}

		AttributeValue farmerbob[] = new AttributeValue[] { new AttributeValue("id", name),
				new AttributeValue("type", type), new AttributeValue("attribute", prop) };
		rah.sendAppMessage("OgSetAttribute", farmerbob);

	}

}

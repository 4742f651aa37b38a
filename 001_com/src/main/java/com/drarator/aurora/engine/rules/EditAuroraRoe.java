package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Edits property list for Aurora resource option elements.
 * 
 * 
 */
public class EditAuroraRoe extends RoeMessageRule
{
	/**
	 * When both constants keep their values, the full quantity is substituted for every client
	 * except those flagged as work assignments.
	 */
	public static final boolean PRE_CALCULATE_USE_FULL_SET = true;
	public static final boolean PRE_CALCULATE_USE_FULL_FOR_WORK_ASSIGNMENTS = false;

	AuroraEnginePropertyManipulator _propertyManipulator;

	public EditAuroraRoe()
	{
		super("DomainSetValue");
		_propertyManipulator = createPropertyManipulator();
	}

	protected AuroraEnginePropertyManipulator createPropertyManipulator()
	{
		return new AuroraRoePropertyManipulator();
	}

	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{

		if (super.isTriggered(rah, msg))
		{
			Identifier roe = (Identifier) msg.getField("uniqueName");
			if (rah.hasElement(roe))
			{
				if (rah.getPropertyValueSingle(roe, "elem_type").equals(
						"resource_requirement"))
				{
					/*
					 * Only resource options whose element is an instance are
					 * sent to Aurora.
					 */
					Identifier element = (Identifier) rah.getPropertyValueSingle(roe, "element");
					// This assumes the element's isInstance value is a non-null Boolean. A null
					// value would fail when it is unboxed.
					if ((Boolean) rah.getPropertyValueSingle(element, "isInstance"))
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
		Identifier roe = (Identifier) msg.getField("uniqueName");

		List<AttributeValue> changedAttributes = (List<AttributeValue>) msg
				.getField("changedAttributes");

		/*
		 * There shouldn't be more than change at once, so I'll just check the
		 * first one, and ignore the others.
		 */
		if (changedAttributes == null || changedAttributes.size() == 0)
		{
			return;
		}

		// The attribute is cloned so that the changes below do not alter the attribute held in the
		// message.
		AttributeValue av = (AttributeValue) changedAttributes.get(0).clone();

		String attrib = av.getAttribute();
		if (attrib.equals("resource"))
		{
			List<?> retVals = (List<?>) rah.sendRuleMessage(
					"ConvertResourceSet", new AttributeValue(
							"resource", av.getValue()), new AttributeValue(
							"roe", roe));
			// The ConvertResourceSet result replaces the resource value, and the attribute is
			// renamed "instances" for the engine.
			av.setValue(retVals.get(0));
			av.setAttribute("instances");
		}
		else if(calculateUseFullSet(rah, roe, attrib, av.getValue()))
		{
			// A quantity of -1 means "all". The concrete full quantity is sent in its place.
			av.setValue(new Double(getFullQuantity(rah, roe)));
		}

		List<AttributeValue> output = _propertyManipulator.getManipulatedProperty(rah, roe, av);
		// When the manipulator produces nothing, the attribute itself is sent unchanged.
		if (output.size() == 0)
		{
			/*
			 * In case it's an ID, etc.
			 */
			output.add(av);
		}

		Double customDuration = null;
		ResourceCombination combo = CreateAuroraRoe.getParentCombination(rah, roe);
		if(combo != null)
		{
			customDuration = combo.getDuration();
			if(customDuration != null)
			{
				// Convert hours to seconds.
				customDuration = customDuration * 3600.0;
			}
		}
		if(customDuration == null)
		{
			// A value of -1.0 signals that there is no custom duration. A combination duration is
			// in hours, so 2.0 hours is sent as 7200.0 seconds.
			customDuration = -1.0;
		}

		output.add(new AttributeValue("customDuration", customDuration));

		for (AttributeValue currAtt : output)
		{
			rah.sendAppMessage("OgSetAttribute", new AttributeValue[] { new AttributeValue(
					"id", roe), new AttributeValue(
					"type", "ResourceOptionElement"),
					new AttributeValue("attribute", currAtt) });
		}
	}

	/**
	 * Returns true if RoeMessageRule should send the resource full string as a
	 * value; true if the modifiedAtt is "quantity", the attVal is -1 and the
	 * client is not a work assignment.
	 */
	public static boolean calculateUseFullSet(RuleActionHandler rah, Identifier roe, String modifiedAtt,
			Object attVal)
	{
		if (!modifiedAtt.equals("quantity"))
		{
			return false;
		}

		if (attVal == null)
		{
			return false;
		}

		// This assumes a non-null quantity is a Double; any other type would throw
		// ClassCastException.
		if (((Double) attVal).doubleValue() != -1)
		{
			return false;
		}

		if (PRE_CALCULATE_USE_FULL_SET)
		{
			try
			{
				Identifier client = (Identifier) rah.getPropertyValueSingle(roe, "element");
				if (client == null || !rah.hasProperty(client, "work assignment"))
				{
					return true;
				}
				Boolean isWorkAssignment = (Boolean) rah.getPropertyValueSingle(client,
						"work assignment");
				if (isWorkAssignment == null || !isWorkAssignment || PRE_CALCULATE_USE_FULL_FOR_WORK_ASSIGNMENTS)
				{
					return true;
				}
			} catch (Exception e)
			{
				// The client could not be looked up.
				return true;
			}
		}

		return false;

	}

}

/*
 * Rule fired by "DomainAddProperty" messages that turns a property added to a domain element into
 * an "OgAddAttribute" application message. isTriggered accepts only elements the handler knows
 * about that are instances or resource requirements. fire maps the element's elem_type to a target
 * type name and rewrites the property's type string through the four lookup tables filled by
 * initialize, so initialize must run before fire. The type string is first matched as a whole,
 * then split at its first bracket into an outer and an inner name; each name is converted on its
 * own and the two are joined with "::".
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

public class AddAuroraProperty extends MessageRule
{
	/**
	 * Whole-string replacements, tried before any bracket parsing. For example, the weekday
	 * enumeration becomes "Array[String]", which is then parsed further.
	 */
	private Map<String, String> _wholeMap;
	/**
	 * Outer type names that become "Array"; a name not listed here passes through unchanged.
	 */
	private Map<String, String> _typeMap;
	/**
	 * Inner-name mapping used when the outer name is anything but "List"; the element kinds become
	 * "String".
	 */
	private Map<String, String> _modifierMapDefault;
	/**
	 * Inner-name mapping used only when the outer name is exactly "List"; the same element kinds
	 * become "Identifier" instead.
	 */
	private Map<String, String> _modifierMapForList;

	public AddAuroraProperty()
	{
		super("DomainAddProperty");
	}

	@Override
	public void initialize(RuleActionHandler rah, ConfigObject config)
	{
		_wholeMap = new HashMap<String, String>();
		_wholeMap.put("Activity[FlowActivities]", "Identifier");
		_wholeMap.put("Enumeration[Flexible;Forward;Backward;Exact]", "String");
		_wholeMap.put("Enumeration[Sunday;Monday;Tuesday;Wednesday;Thursday;Friday;Saturday]", "Array[String]");

		_typeMap = new HashMap<String, String>();
		_typeMap.put("List", "Array");
		_typeMap.put("Rule", "Array");
		_typeMap.put("UserAttribute", "Array");

		_modifierMapDefault = new HashMap<String, String>();
		_modifierMapDefault.put("Activity", "String");
		_modifierMapDefault.put("Resource", "String");
		_modifierMapDefault.put("Flow", "String");

		_modifierMapForList = new HashMap<String, String>();
		_modifierMapForList.put("Activity", "Identifier");
		_modifierMapForList.put("Resource", "Identifier");
		_modifierMapForList.put("Flow", "Identifier");
	}

	@Override
	public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		if (super.isTriggered(rah, msg))
		{
			// Unknown elements are rejected before any property lookup on them.
			Identifier element = (Identifier) msg.getField("uniqueName");
			if (!rah.hasElement(element))
			{ return false; }
			// Either an element marked isInstance or a resource_requirement qualifies, so fire can
			// also see non-instance resource requirements.
			if (rah.hasPropertyValue(element, "isInstance", true)
					|| "resource_requirement".equals(rah.getPropertyValueSingle(element, "elem_type")))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
	{
		Identifier element = (Identifier) msg.getField("uniqueName");
		ElementProperty property = (ElementProperty) msg.getField("property");

		String type = (String) rah.getPropertyValueSingle(element, "elem_type");
		// flow and activity both map to Task, resource maps to Resource, and resource_requirement
		// maps to ResourceOptionElement; any other elem_type throws, and nothing is sent.
		if (type.equals("flow") || type.equals("activity"))
		{
			type = "Task";
		} else if (type.equals("resource"))
		{
			type = "Resource";
		} else if (type.equals("resource_requirement"))
		{
			type = "ResourceOptionElement";
		} else
		{
			throw new DomainException("Cannot add property for elements of type " + type);
		}

		String attributeType = property.getType();

		// An aggregate without brackets is forced into list form. For example, "Activity" becomes
		// "List[Activity]", which the code below turns into "Array::Identifier".
		if (property.isAggregate())
		{
			// if property is of aggregate type, unambiguously claim that it is a list.
			if (attributeType.indexOf('[') == -1)
			{
				attributeType = "List[" + attributeType + "]";
			}
		}

		// The whole-string table is applied before splitting, so its results are split and
		// converted again.
		attributeType = convertType(attributeType, _wholeMap);

		String auroraType;
		int openBracket = attributeType.indexOf('[');
		// Requires the bracket at index 1 or later; a string starting with '[' falls to the
		// unbracketed branch. Trace: "Array[String]" gives preBracket "Array", which is not in the
		// table and stays "Array", and postBracket "String", which stays unchanged, so the result
		// is "Array::String".
		if (openBracket > 0)
		{
			String preBracket = attributeType.substring(0, openBracket);
			auroraType = convertType(preBracket, _typeMap);
			// The first ']' ends the inner name, so any text after it is ignored.
			int closeBracket = attributeType.indexOf(']');
			if (closeBracket < 0)
			{ throw new DomainException("Parse error on " + attributeType + " type"); }
			String postBracket = attributeType.substring(openBracket + 1, closeBracket);

			// The list mapping is chosen by the original outer name "List", not by its converted
			// form "Array".
			if (preBracket.equals("List"))
			{
				auroraType += "::" + convertType(postBracket, _modifierMapForList);
			} else
			{
				auroraType += "::" + convertType(postBracket, _modifierMapDefault);
			}
		} else
		{
			// Without brackets only the outer table applies, e.g. "Rule" becomes "Array" and
			// "Integer" stays "Integer".
			auroraType = convertType(attributeType, _typeMap);
		}

		// The attribute field nests the property's name, value and flags, so the receiver gets the
		// initial value along with the type.
		AttributeValue[] fields = { new AttributeValue("id", element), new AttributeValue("type", type),
				new AttributeValue("attributeType", auroraType), new AttributeValue("attributeName", property.getName()),
				new AttributeValue("attribute",
						new AttributeValue(property.getName(), property.getValue(), property.getFlags())) };
		rah.sendAppMessage("OgAddAttribute", fields);
	}

	/**
	 * Returns the mapped value, or the input itself when the map has no entry, so unknown names
	 * pass through untouched.
	 */
	private String convertType(String type, Map<String, String> convMap)
	{
		String ret = convMap.get(type);
		return ret == null ? type : ret;
	}
}

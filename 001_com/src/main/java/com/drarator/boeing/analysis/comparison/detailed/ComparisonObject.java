/*
 * Base for comparison results that turns mismatched properties, supplied by subclasses, into edit
 * messages and remembers which of them have been transferred. Properties other than "constraints",
 * "resource requirement" and "flow" are sent together in one "GuiEditActivity" message, whose
 * slots list holds each property's mismatched value; those three go through
 * prepareComplexPropertyEditMessage instead. Building a slot marks its property as transferred,
 * which hides it from getActiveMismatches until removeTransferredProp is called.
 * removeSimpleEditMessage takes the slot back out of queued messages.
 */
package com.drarator.boeing.analysis.comparison.detailed;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ComparisonObject implements Cloneable, Serializable
{
	
	private static final long serialVersionUID = 7932388733244646823L;
	public abstract PropertyMap getMismatchedProperties();

	protected String _identifier;		// Unique identifier for this element ("IP Number" or "Name")
	protected Boolean _isInstance;		// True if this element is an instance, false if a class.
	
	/**
	 * Names of properties already put into an edit message. Because it is a list, a property added
	 * twice needs two removals to leave it.
	 */
	protected List<String> _transferred = new ArrayList<String>();
	
	public ComparisonObject() {}
	
	public ComparisonObject(String textId, Boolean isInstance)
	{
		_identifier = textId;
		_isInstance = isInstance;
	}
		
	public String getTextualIdentifier()
	{
		return _identifier;
	}
	
	/**
	 * Identifies the element by its IP Number, as an activity.
	 */
	public Identifier createAbstractIdentifier()
	{
		return new AbstractIdentifier("IP Number", _identifier, "activity");
	}
	
	/**
	 * Returns an empty list when no regular property is mismatched, otherwise exactly one message
	 * holding all of them.
	 */
	public List<AuroraMessage> createAllEditMessages(Identifier id)
	{
		List<AuroraMessage> editMessages = new ArrayList<AuroraMessage>(1);
		List<String> regProps = getRegularSetProperties();
		if (regProps.size() != 0)
		{
			editMessages.add(prepareActivityEditMessage(id, regProps));
		}
		return editMessages;
	}
	
	public List<AuroraMessage> createSimpleEditMessage(Identifier id, String propName)
	{
		List<AuroraMessage> editMessages = new ArrayList<AuroraMessage>(1);

		if (isRegularSetProperty(propName))
		{
			List<String> prop = new ArrayList<String>(1);
			prop.add(propName);
			editMessages.add(prepareActivityEditMessage(id, prop));
		}
		else
		{
			List<String> prop = new ArrayList<String>(1);
			prop.add(propName);
			editMessages.addAll(prepareComplexPropertyEditMessage(id, propName));
		}
		return editMessages;
	}
	
	/**
	 * Messages are gathered first and removed after the loop, since removing from the list while
	 * iterating it would fail. Only messages for id are touched, and a message is dropped only
	 * when taking out the property leaves it with no slots.
	 */
	public void removeSimpleEditMessage(Identifier id, String propName, List<AuroraMessage> messages)
	{
		List<AuroraMessage> messagesToRemove = new LinkedList<AuroraMessage>();
		for (AuroraMessage msg : messages)
		{
			if (id.equals(msg.getField(EditSchedulable.ID_PROP)))
			{
				@SuppressWarnings("unchecked")
				List<AttributeValue> slotsChanged = (List<AttributeValue>) msg.getField("slotsChangedArray");
				if (removeSlotForProp(slotsChanged, propName))
					messagesToRemove.add(msg);
			}
		}
		
		messages.removeAll(messagesToRemove);
	}
	
	/**
	 * Removes the first slot for targetProp and returns true only when that leaves the list empty.
	 * For example, slots [duration, name] minus duration returns false and keeps [name]. A
	 * property with no slot returns false and changes nothing.
	 */
	protected boolean removeSlotForProp(List<AttributeValue> slotsChanged, String targetProp)
	{
		AttributeValue valToRemove = null;
		for (AttributeValue val : slotsChanged)
		{
			if (targetProp.equals(val.getAttribute()))
			{
				valToRemove = val;
				break;
			}
		}
		
		if (valToRemove != null)
		{
			slotsChanged.remove(valToRemove);
			if (slotsChanged.size() == 0)
				return true;
			return false;
		}
		
		return false;
	}
	
	protected List<String> getRegularSetProperties()
	{
		Set<String> allProps = getMismatchedProperties().getPropertySet();
		List<String> regSetProps = new ArrayList<String>(allProps.size());
		for (String prop : allProps)
		{
			if (isRegularSetProperty(prop))
				regSetProps.add(prop);
		}
		return regSetProps;		
	}
	
	/**
	 * The three names excluded here are handled by prepareComplexPropertyEditMessage rather than
	 * as slot values.
	 */
	protected boolean isRegularSetProperty(String propName)
	{
		if (propName.equals("constraints") || propName.equals("resource requirement")|| propName.equals("flow"))
			return false;
		return true;
	}
	
	protected AuroraMessage prepareActivityEditMessage(Identifier editId, List<String> properties)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditSchedulable.ID_PROP, editId);


		params.put(EditSchedulable.SLOTS_CHANGED_PROP, setSlotsChanged(properties));
		
		params.put(EditSchedulable.EDIT_CONTEXT_PROP, "comparison");
		
		return new AuroraMessage("GuiEditActivity", params);		
	}
	
	
	/**
	 * The base version returns an empty list for every name; CmadComparisonObject puts its own
	 * messages before this result.
	 */
	protected List<AuroraMessage> prepareComplexPropertyEditMessage(Identifier editId, String propName)
	{
		ArrayList<AuroraMessage> msgList = new ArrayList<AuroraMessage>();
		
		if (propName.equals("constraints"))
		{

		}
		else if (propName.equals("resource requirement"))
		{
			
		}
		else if (propName.equals("flow"))
		{
			
		}
		
		return msgList;
	}
	
	


	/**
	 * Properties with no mismatch entry are skipped. Each one found is copied with its mismatched
	 * value and recorded as transferred at the moment the message is built, not when it is sent.
	 */
	protected List<AttributeValue> setSlotsChanged(List<String> properties)
	{
		PropertyMap mismatchedProps = getMismatchedProperties();
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(properties.size());
		
		for (String prop : properties)
		{
			ElementProperty elProp = mismatchedProps.get(prop);
			if (elProp != null)
			{
				slotsChanged.add(new AttributeValue(prop, elProp.getValue()));
				_transferred.add(prop);
			}
		}
		return slotsChanged;
	}
	
	
	@Override
	public Object clone()
	{
		return null;
	}
	
	/**
	 * Copies the set before removing, so the mismatch map's own property set is left untouched.
	 */
	public Set<String> getActiveMismatches()
	{
		Set<String> propertySet = getMismatchedProperties().getPropertySet();
		propertySet = new HashSet<String>(propertySet);
		propertySet.removeAll(_transferred);
		return propertySet;
	}
	
	public List<String> getTransferredProps()
	{
		return _transferred;
	}
	
	public void removeTransferredProp(String prop)
	{
		_transferred.remove(prop);
	}
}

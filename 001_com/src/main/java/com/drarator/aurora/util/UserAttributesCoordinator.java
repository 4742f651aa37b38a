/*
 * Holds, as a single enum instance, the user-attribute catalog (a UserAttributesByType) shared by
 * every caller. Each lookup through getUserAttributeDirectory first calls refresh. refresh reloads
 * the catalog from the data model's global "user attributes by type", then merges in the attribute
 * names found on activity, flow and resource elements. save sends the catalog back in a
 * SetGlobalValue message. A catalog given to setUserAttributesByType is replaced on the next
 * lookup by whatever the data model then holds.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeDirectory;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeInfo;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public enum UserAttributesCoordinator
{
	INSTANCE;
	
	private UserAttributesByType _userAttributesByType;
	
	public void refresh(SchedulingGuiDataModel dataModel)
	{
		// Replaces the cached catalog with the global from the data model, then merges in the
		// attributes elements actually use. If the global is absent an empty catalog is
		// created for the merge below.
		_userAttributesByType = (UserAttributesByType) dataModel.getGlobal("user attributes by type");
		refreshUserAttributesByType(dataModel);
	}
		
	/**
	 * Created lazily, so callers of this getter never get null, though the field itself can still
	 * be null.
	 */
	public UserAttributesByType getUserAttributesByType()
	{
		if (_userAttributesByType == null)
		{
			_userAttributesByType = new UserAttributesByType();
		}
		return _userAttributesByType;
	}
	
	public void setUserAttributesByType(UserAttributesByType userAttributesByType)
	{
		_userAttributesByType = userAttributesByType;
	}
	
	/**
	 * Retrieve the property name where the user attributes will be stored on the element
	 */
	public String getUserAttributeProperty(String type)
	{
		// Just stick everything in one single property
		return "user attributes";
	}
	
	public void save()
	{
		// Sends the field as it stands, which is null if neither a refresh nor the getter has
		// filled it yet.
		AuroraMessage editMsg = new AuroraMessage("SetGlobalValue");
		editMsg.setField("prop", "user attributes by type");
		editMsg.setField("value", _userAttributesByType);
		GuiFacade.getDispatcher().sendMessage(editMsg);
	}
	
	public List<String> getSupportedValues(String elementType, String userAttributeName, SchedulingGuiDataModel dataModel)
	{
		// Missing types and missing attribute names both give an empty list rather than null.
		UserAttributeInfo userAttributeInfo = getUserAttributeInfo(elementType, userAttributeName, dataModel);
		if (userAttributeInfo != null) { return userAttributeInfo.getSupportedValues(); }
		return Collections.emptyList();
	}
	
	/**
	 * Retrieve the attribute info specialized to the element type
	 */
	public UserAttributeInfo getUserAttributeInfo(String elementType, String userAttributeName, SchedulingGuiDataModel dataModel)
	{
		UserAttributeDirectory userAttributesDirectory = getUserAttributeDirectory(elementType, dataModel);
		if (userAttributesDirectory != null)
		{	
			Map<String, UserAttributeInfo> userAttributes = userAttributesDirectory.getUserAttributes();
			UserAttributeInfo userAttributeInfo = userAttributes.get(userAttributeName);
			if (userAttributeInfo != null) { return userAttributeInfo; }
		}
		return null;
	}
	
	/**
	 * Retrieve the type-specific user attributes
	 */
	public UserAttributeDirectory getUserAttributeDirectory(String elementType, SchedulingGuiDataModel dataModel)
	{
		// Every lookup rescans all elements of the attribute-bearing types, so repeated lookups
		// repeat that work.
		refresh(dataModel);
		UserAttributesByType userAttributesByType = getUserAttributesByType();
		if (userAttributesByType != null)
		{
			return userAttributesByType.getUserAttributesForType(elementType);
		}
		return null;
	}
	
	private void refreshUserAttributesByType(SchedulingGuiDataModel dataModel)
	{
		// Names found on elements are merged into the catalog just reloaded from the data model.
		UserAttributesByType attributesInUse = getCurrentUserAttributes(dataModel);
		getUserAttributesByType().updateAttributeInfo(attributesInUse);
	}
	
	/**
	 * Gather up all the user attributes currently being used in this configuration
	 */
	private UserAttributesByType getCurrentUserAttributes(SchedulingGuiDataModel dataModel)
	{		
		// A fresh catalog holding only attribute names seen on elements, with no other details.
		UserAttributesByType currentUserAttributes = new UserAttributesByType();
		
		// Look through each supported type and collect user attributes
		for (String type : getTypesWithAttributes())
		{
			UserAttributeDirectory userAttributesForType = null;
			List<GuiModelElementWrapper> elements = dataModel.getElementsOfType(type);
			String property = getUserAttributeProperty(type);
			if (property == null)
			{
				continue;
			}
			for (GuiModelElementWrapper element : elements)
			{
				if (!element.hasProperty(property))
				{
					continue;
				}
				@SuppressWarnings("unchecked")
				List<Pair<String, String>> attributes = (List<Pair<String, String>>) element.getPropertyValue(property);
				if (attributes != null && !attributes.isEmpty())
				{
					// A type gets a directory only once one of its elements has a non-empty list,
					// so types without attributes are left out of the result.
					if (userAttributesForType == null)
					{
						userAttributesForType = new UserAttributeDirectory();
						currentUserAttributes.setUserAttributeForType(type, userAttributesForType);
					}
					for(Pair<String, String> attribute : attributes)
					{
						// Filter out attributes with no name
						String attributeName = attribute.getFirst();
						// Null and blank names are skipped. Names are trimmed, so " size " and
						// "size" count as one attribute.
						if (attributeName == null || "".equals(attributeName.trim()))
						{
							continue;
						}
						attributeName = attributeName.trim();
						// Checking first means a name used on many elements is added once.
						if (userAttributesForType.getDetailsForAttribute(attributeName) == null)
						{
							userAttributesForType.addAttribute(attributeName);
						}
					}
				}
			}
		}
		
		return currentUserAttributes;
	}
	
	public List<String> getTypesWithAttributes()
	{
		// Only these element types are scanned, so attributes on any other type are never
		// gathered.
		return Arrays.asList(new String[]{"activity", "flow", "resource"});
	}
}

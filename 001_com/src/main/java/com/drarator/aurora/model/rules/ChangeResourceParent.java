/*
 * Moves a resource under a new parent on "GuiChangeResourceParent" and passes the new parent's
 * remaining properties on to it. As with flows, the old parent is read from the resource and the
 * name is moved between the two parents' "children" lists. The resource's "parent" is then set.
 * Next, the new parent's other properties are packed into a "GuiEditResource" message for the
 * moved resource, which is handed straight to the core dispatcher. Finally
 * "DomainUpdateResourceTreeData" is sent with the name and new parent.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChangeResourceParent extends SchedulingMessageRule
{

	public ChangeResourceParent()
	{
		super("GuiChangeResourceParent");
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		final String parentString = "parent";
		final String childrenString = "children";
		Identifier name = (Identifier) msg.getField("name");
		Identifier newParent = (Identifier) msg.getField("newParent");
		Identifier oldParent = (Identifier) srah.getPropertyValueSingle(name, parentString);
		// Gets one AttributeValue for each property of the new parent that is left after the four
		// removals below.
		List<AttributeValue> slotsChanged = new ArrayList();
		List<Identifier> newParentChildren = new ArrayList();
		List<Identifier> oldParentChildren = new ArrayList();

		// The empty lists created above are replaced here by the lists stored on each parent.
		newParentChildren = (List<Identifier>) srah.getPropertyValueSingle(newParent, childrenString);
		oldParentChildren = (List<Identifier>) srah.getPropertyValueSingle(oldParent, childrenString);
		newParentChildren.add(name);
		oldParentChildren.remove(name);
		srah.setProperty(newParent,childrenString, newParentChildren);
		srah.setProperty(oldParent,childrenString, oldParentChildren);
		srah.setProperty(name,parentString, newParent);
		// The parent's property map is fetched after its children list has been written.
		PropertyMap parentPMap = srah.getPropertyMap(newParent);
		
		// These four keys are left out so they are not copied into the edit message. For example,
		// a parent holding name, parent, children, isInstance and colour yields a single entry,
		// colour.
		parentPMap.remove("parent");
		parentPMap.remove("children");
		parentPMap.remove("isInstance");
		parentPMap.remove("name");
		Iterator<String> keys = parentPMap.getPropertySet().iterator();
		while(keys.hasNext())
		{
			String next = keys.next();
			// Each remaining property's stored value is unwrapped with getValue and paired with
			// its key.
			AttributeValue attributeValue = new AttributeValue(next, parentPMap.get(next).getValue());
			slotsChanged.add(attributeValue);
		}
		Map<String,Object> propMap = new HashMap<String,Object>(2);
		propMap.put("name",name);
		propMap.put("slotsChangedArray",slotsChanged);
		// This edit message goes to the core dispatcher directly rather than through srah, and it
		// is sent before the tree update.
		MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("GuiEditResource",propMap));
		AttributeValue[] updateFields =
		{ new AttributeValue("name", name), new AttributeValue("newParent", newParent) };
		// The tree is told about the new parent only after the inherited properties have been
		// dispatched.
		srah.sendAuroraMessage("DomainUpdateResourceTreeData", updateFields);

	}

}

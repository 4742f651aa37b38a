/*
 * Maintains a tree of resource sets that starts from one root. initialize creates the root and
 * records it, and a starting suffix of 1, as globals. fire copies a parent set, chosen from the
 * message or defaulting to the root, and names the copy after the parent plus the parent's child
 * counter. The copy's children, resources and counter are reset, and the parent's counter is
 * advanced. The GUI insert, the optional slot edits, the reply and the closing of the change event
 * then follow in that order.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.List;

public class CreateResourceSet extends CreateSchedulable {
	public CreateResourceSet() {
		super("GuiCreateResourceSet");
	}

	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
			throws DomainException {
		// The root must exist before its id is stored as a global, because fire falls back to that
		// global when a message names no parent.
		Identifier rootSetId = createRootSet(srah);
		srah.setGlobal("resourceSetSuffix", Integer.valueOf(1));
		srah.setGlobal("rootResourceSetId", rootSetId);
		// The config receives the root element object itself, not its identifier.
		config.setParam("rootResourceSet", srah.getElement(rootSetId));
	}

	protected Identifier createRootSet(SchedulingRuleActionHandler srah) throws DomainException {
		Identifier rootSetId = srah.createResourceSet();
		initRootSet((ResourceSet) srah.getElement(rootSetId));
		return rootSetId;
	}
	
	protected void initRootSet(ResourceSet rootSet) throws DomainException {
		rootSet.setName("ResourceSet");
		rootSet.setIsVisible(true);
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {

		// Stored on the rule instance and overwritten on every fire, so the flag applies only to
		// the current message.
		_suppressUiSend = msg.getBooleanField(SUPPRESS_UI_SEND_PARAM, Boolean.FALSE.booleanValue());
		Identifier root = (Identifier)msg.getField("root");
		if(root == null) root = (Identifier)srah.getGlobal("rootResourceSetId");
		// The new set starts as a copy of its parent. The properties that must not be shared with
		// the parent are overwritten below.
		Identifier newElement = srah.copyElement(root);
		
		srah.setProperty(newElement, "parent", root);
		srah.addToList(root, "children", newElement);
		srah.setProperty(newElement, "children", new ArrayList(0));
		// The parent must already have an Integer childCounter. For example, a root named
		// ResourceSet with counter 3 yields a child named ResourceSet-3, the root's counter
		// becomes 4, and the new set's counter starts at 1.
		int childCounter = ((Integer)srah.getPropertyValueSingle(root, "childCounter")).intValue();
		srah.setProperty(root, "childCounter", Integer.valueOf(childCounter+1));
		srah.setProperty(newElement, "childCounter", Integer.valueOf(1));

		List<AttributeValue> slotsChanged = (List<AttributeValue>)msg.getField("slotsChangedArray");
		String parentName = (String)srah.getPropertyValueSingle(root, "name");
		srah.setProperty(newElement, "name", parentName + "-" + childCounter);
		// The global suffix follows whichever parent was used last, not one counter for the whole
		// tree.
		srah.setGlobal("resourceSetSuffix", Integer.valueOf(childCounter+1));
		srah.setProperty(newElement, "resources", new ArrayList());
		// Flag 2 is cleared on every property of the copy, so no flag 2 carried over from the
		// parent survives.
		for(String propName: srah.getPropertyNames(newElement)) {
			srah.clearFlag(newElement, propName, 2);
		}
		if(!_suppressUiSend) {
			AttributeValue[] fields = new AttributeValue[] {
					new AttributeValue("uniqueName", newElement)
					, new AttributeValue("properties"
							, srah.getPropertyMap(newElement))};
			srah.sendAuroraMessage("DomainInsertResourceSet", fields);
		}
		if(slotsChanged != null) {
			AttributeValue[] pippen = new AttributeValue[] { 
					new AttributeValue("name", newElement)
					, new AttributeValue("slotsChangedArray", slotsChanged)
					};
			// Slot edits are applied by the EditResourceSet rule after the insert message, so they
			// act on a set the GUI already holds.
			srah.sendRuleMessage("EditResourceSet", pippen);
		}

		srah.returnValue(msg, newElement);
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
	}
}

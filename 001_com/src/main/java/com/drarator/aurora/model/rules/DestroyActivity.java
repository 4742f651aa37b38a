package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestroyActivity extends DestroySchedulable
{	
	Identifier _rootAct = null;
	public DestroyActivity() 
	{ 
		super("GuiDestroyActivity"); 	
	}
	
	public DestroyActivity(String triggerMsg) 
	{ 
		super(triggerMsg); 	
	}
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException 
	{
		// The root id is cached on first use and never refreshed afterward.
		if(_rootAct == null)
			_rootAct = (Identifier)srah.getGlobal("rootActivityId");

		Identifier name = (Identifier)msg.getField("name");
		// The root activity is never deleted, even when a child deletion reaches it by recursion.
		if(_rootAct.equals(name))
		{
			System.out.println("Suppressing attempt to delete root");
			return;
		}	
		
		// the element may already have been deleted
		if(!srah.hasElement(name))
		{
			System.out.println("WARNING: "+name+" already deleted; returning");
			return;
		}

		Identifier rootParent = ((Identifier)msg.getField("rootParent"));
		boolean flowDelete = false;
		Boolean msgVal = (Boolean)msg.getField("flowDelete");
		if(msgVal != null)
		    flowDelete = msgVal.booleanValue();
		
		// this method may be invoked twice because there can be more than one GUI
		// deletion message sent for the same element.  Check again to make certain
		// that the element to be deleted still exists.
		if(!srah.hasElement(name))
			return;
		
		doPreDestroyProcessing(srah, msg, name);
		// A null rootParent means this is the top of the deletion; it is then fixed to this
		// activity's parent and passed unchanged to every recursive child deletion.
		if(rootParent == null)
			rootParent = (Identifier)(srah.getPropertyValueSingle(name, "parent"));
		
		AttributeValue[] fields = new AttributeValue[2];
		fields[0] = new AttributeValue("element", name);
		fields[1] = new AttributeValue("killChildren", Boolean.FALSE);
		// Resource requirements and constraints are removed through rule messages before the
		// children are handled and before the element itself is deleted.
		srah.sendRuleMessage("DestroyResourceRequirement", fields);
		
		AttributeValue[] safeDeleteFields = new AttributeValue[2];
		safeDeleteFields[0] = new AttributeValue("element", name);
		safeDeleteFields[1] = new AttributeValue("killChildren", Boolean.FALSE);
		srah.sendRuleMessage("DestroyConstraints", safeDeleteFields);
		manageBacklinks(srah, name);
		List<Identifier> children = srah.getPropertyValueMultiple(name, "children", true);
		if(children != null)
		{
			// Children outside a flow are deleted recursively; children in a flow are reattached
			// to rootParent so that the flow keeps them.
			for(Identifier child : children)
			{
				if(!srah.hasElement(child))
					continue;
				Identifier childFlow = (Identifier)srah.getPropertyValueSingle(child, "flow");
				// this activity lived outside a flow, kill it.
				if(childFlow == null)
				{
					// kill each child activity
					AttributeValue[] childFields = new AttributeValue[3];
					childFields[0] = new AttributeValue("name", child);
					childFields[1] =new AttributeValue("rootParent", rootParent);
					childFields[2] = new AttributeValue("flowDelete", Boolean.valueOf(flowDelete));
					srah.sendRuleMessage("DestroyActivity", childFields);
				}
				// this activity belongs to a flow; move it under the root parent but don't kill it
				else if(rootParent != null)
				{
					srah.setProperty(child, "parent", rootParent);
					srah.sendDomainSetValue(child, new AttributeValue("parent", rootParent), name);
					srah.addToList(rootParent, "children", child);
				}
				else
					System.out.println("WARNING: rootParent is null in DestroyActivity; root may have been deleted by mistake");
			}
		}
		// The parent is read again here, after the children have been handled, to unlink this
		// activity from its parent's "children" list.
		Identifier parent = (Identifier)srah.getPropertyValueSingle(name, "parent");
		if(parent != null)
			srah.removeFromList(parent, "children", name);
		
		sendRemovalNotification(srah, name, flowDelete);
		IntermediateActivityLayerManager.getIntermediateActivityLayerManager().removeActivityFromNodes(srah, name);
		// Deleted last, because sendRemovalNotification and removeActivityFromNodes still read
		// this element's properties.
		srah.deleteElement(name);
	}

	/* Notifies the tree or flow view that the activity was removed.
	 */
	protected void sendRemovalNotification(SchedulingRuleActionHandler srah, Identifier name, boolean flowDelete) throws DomainException
	{
		Boolean isInstance = (Boolean)srah.getPropertyValueSingle(name, "isInstance");
		// this element could have been deleted directly in the flow view
		Identifier flow = (Identifier)srah.getPropertyValueSingle(name, "flow");
		if(flow == null)
		{
			AttributeValue[] removalFields = { new AttributeValue("uniqueName", name), new AttributeValue("isInstance", isInstance) };
			srah.sendAuroraMessage("DomainRemoveActivityFromTree", removalFields);		
		}
		else if(srah.hasElement(flow))
		{
			// The activity is removed from the flow's own list in place, before the view is told.
			List activities = srah.getPropertyValueMultiple(flow, "activities", false);
			activities.remove(name);
			Map<String, Object> flowFields = new HashMap<String, Object>();
			flowFields.put("uniqueName", name);
			flowFields.put("flowName", flow);
			flowFields.put("isInstance", isInstance);
			// "translated" is set only when the deletion came through a flow deletion.
			if(flowDelete)
				flowFields.put("translated", Boolean.valueOf(true));

			srah.sendAuroraMessage("DomainRemoveActivityFromFlow", flowFields);		
		}
	}
	
	//intended for inheritors
	protected void doPreDestroyProcessing(SchedulingRuleActionHandler srah, AuroraMessage msg, Identifier name) throws DomainException
	{
		// intentionally blank
	}
}

package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Copies one ROE into a given combination; it is sent as a rule message, not by a GUI trigger.
 */
public class CopyResourceOptionElement extends CreateResourceOptionElement
{
	public static final String SET_ORIGIN_PARAM = "set origin";
	
	/**
	 * This rule uses CreateResourceOptionElement's code extensively.
	 */
	public CopyResourceOptionElement()
	{
		super("Not Triggered");
	}
	
	/**
	 * Copy individual resource option elements (ROEs).
	 * ROEs do not copy their children.
	 * 
	 * After copying the ROE, the creation is propagated to the client.
	 * 
	 * @param element The schedulable element
	 * @param origRoe An original ROE to generate a new one from
	 * @param invokedByCopy If true, treat this as the item under tree copy mode.
	 * That means we honor the parent if one is listed.
	 * If it is false, the new ROE becomes a child of the original.
	 * @param set origin True if this newborn ROE is to be labeled with the original's origin
	 */
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		Identifier element = (Identifier)msg.getField(ID_PROP);
		Identifier origRoe = (Identifier)msg.getField("origRoe");
		Integer whichOption = (Integer)msg.getField("whichOption");
		
		// Read before creating the ROE so the GUI update is built from the list as it was before
		// the change.
		List<ResourceCombination> oldRoL = srah.getPropertyValueMultiple(
				element, "resource requirement", true);
		
		Identifier newRoe = createRoe(srah, msg, element);
		
		// Look up the new ROE's resource
		Identifier resource = (Identifier)srah.getPropertyValueSingle(newRoe, "resource");
		
		// Add appropriate triggers to the new ROE 
		linkRoeContext(srah, whichOption, element, resource, newRoe);

      Boolean setOrigin = (Boolean)msg.getField(SET_ORIGIN_PARAM);
      // A missing "set origin" field counts as false.
      if (setOrigin != null && setOrigin)
      {
         // Runs before the GUI update so the client receives the origin too.
         setRoeOrigin(srah, origRoe, newRoe);
      }

		// Propagate the new roe to the client
		sendCreationToGui(srah, whichOption, element, resource, oldRoL, newRoe);
		
		// Return the copied element
		srah.returnValue(msg, newRoe);
	}

	@Override
	protected Identifier createRoe(SchedulingRuleActionHandler srah, AuroraMessage msg, Identifier element) throws DomainException
	{
		Identifier origRoe = (Identifier)msg.getField("origRoe");
		Boolean invokedByCopy = (Boolean)msg.getField("invokedByCopy");

		// Copy the ROE
		Identifier newRoe = srah.copyElement(origRoe);

		// Give it the new parent
		srah.setProperty(newRoe, "element", element);

		// Clear the children
		srah.setProperty(newRoe, "children", null);

		// Add the ROE to the parental ROE
		Identifier parent;
		// Unboxed, so the message must carry "invokedByCopy".
		if (invokedByCopy)
		{
			// Copy mode: incorporate a parent
			parent = (Identifier)srah.getPropertyValueSingle(origRoe, "parent");
		}
		else
		{
			// Unrelated: set the parent to our original
			parent = origRoe;
		}
		// A null parent makes the copy top level, with no children list to join.
		if (parent != null)
		{
			srah.addToList(parent, "children", newRoe);
		}
		srah.setProperty(newRoe, "parent", parent);

		// Clear constraints
		srah.setProperty(newRoe, "constrained_by", null);
		return newRoe;
	}
	
   /**
    * Mark the old ROE's origin as the new ROE's origin, or if that value is null, let the old stand in instead.
    */
   protected void setRoeOrigin(SchedulingRuleActionHandler srah, Identifier oldRoe, Identifier newRoe) throws DomainException
   {
      Identifier oldRoeOrigin = (Identifier) srah.getPropertyValueSingle(oldRoe, "originating ROE");
      // Points at the root ROE, so copies of copies share one origin rather than chaining.
      Identifier origin = oldRoeOrigin == null ? oldRoe : oldRoeOrigin;

      srah.setProperty(newRoe, "originating ROE", origin);
   }
}

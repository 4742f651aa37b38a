package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit a resource combination from the RON
 * 
 * 
 */
public class EditResourceCombination extends EditRule {

	/**
     * Rule model shortname used to edit a resource combination
     * element from the requirement option network
     */
	public static final String EDIT_ROE_MSG = "GuiEditResourceCombination";

	/**
     * Message field name used to indentify the resource combination
     * requiring editing.
     */
	public static final String WHICH_OPTION_PARAM = "whichOption";

	/**
     * Resource combination property attribute name identifying if the 
     * resource combination is active
     */
	public static final String IS_ACTIVE_PROP = "is active";

	/**
     * Resource combination property attribute name identifying the
     * duration of the resource combination.
     */
	public static final String DURATION_PROP = "duration";

   /**
     * To create an instance of EditResourceCombination class.
     */
	public EditResourceCombination(){
		super(EDIT_ROE_MSG);
	}

   /**
     * To create an instance of EditResourceCombination class.
     *
     * @param msg message type associated with the resource combination
     * editing rule.
     */
	public EditResourceCombination(String msg){
		super(msg);
	}

	/**
     * To fire the edits an resource combination,
     *
     * @param srah RuleActionHandler interface to use
     * @param msg the triggering <code>AuroraMessage</code>
     */
	@SuppressWarnings("unchecked")
    public void fire(SchedulingRuleActionHandler srah,
                     AuroraMessage msg)
              throws DomainException
    {
		Identifier element = (Identifier) msg.getField(ID_PROP);
		// whichOption is unboxed in makeEdits, so it must be present in the message. It is a
		// zero-based index into the "resource requirement" list.
		Integer whichOption = (Integer) msg.getField(WHICH_OPTION_PARAM);
		List<AttributeValue> edits = (List) msg.getField(SLOTS_CHANGED_PROP);

		// grab the original resource option network
		List<ResourceCombination> oldRoL = srah.getPropertyValueMultiple(element,
							"resource requirement", true);

		// The domain update is sent only when the option exists. A missing option only prints a
		// message.
		if (makeEdits(srah, element, whichOption, edits)){
			sendRsrcReqUpdate(srah, element, oldRoL);
		}
	}

    /**
     * To make edits to resource combination.
     *
     * @param srah RuleActionHandler interface to use
     * @param element task element
     * @param whichOption the order of the resource combination option
     * in which the combination of the resources is desired.
     * @param edits attribute and the corresponding new value 
     * @return <code>true</code> if there there resource combo elements
     * could be edited; otherwise return <code>false</code>
     */
    @SuppressWarnings("unchecked")
    protected boolean makeEdits(SchedulingRuleActionHandler srah,
                                Identifier element,
                                Integer whichOption,
                                List<AttributeValue> edits)
                          throws DomainException
    {
        List<ResourceCombination> rols = srah.getPropertyValueMultiple(element,
            "resource requirement", false);

        // if there are resource combination, get the edit
        // the attribute value.
        if ((rols != null) && (rols.size() > whichOption.intValue())){
            ResourceCombination target = rols.get(whichOption);
            for (AttributeValue edit: edits){
                // attempt to edit an attribute value.
                boolean success =  makeEdit(srah, target, edit);
                if (!success){
                    System.out.println("WARNING: could not process edit " + edit + " on " + target);
                }
            }
            return true;
        }
        else{
            System.out.println("Could not edit resource combination that could not be found " +
                                element + ", " + whichOption);
            return false;
        }
    }

    protected boolean makeEdit(SchedulingRuleActionHandler srah,
                               ResourceCombination target,
                               AttributeValue edit)
                        throws DomainException
    {
    	if (IS_ACTIVE_PROP.equals(edit.getName())){
            Boolean isActive = (Boolean) edit.getValue();
            // The value must be a Boolean; any other type throws ClassCastException.
            target.setActive(isActive);
            return true;
    	}
        else if (DURATION_PROP.equals(edit.getName())){
            Double duration = (Double) edit.getValue();
            target.setDuration(duration);
            // A duration change re-sends the quantity of every element in the combination, so the
            // domain holds their current values alongside the new duration.
            sendRoeEdits(srah, target);
            return true;
        }

        // Returns false for any attribute other than "is active" and "duration".
        return false;
    }

	/**
     * To send changes for resource requirement option of a task 
     * element to the domain.
     *
     * @param srah RuleActionHandler interface to use
     * @param element Id of the element to send the edits
     * @param oldRoL the old resource requirement option of the
     * element.
     */
    @SuppressWarnings("unchecked")
    protected void sendRsrcReqUpdate(SchedulingRuleActionHandler srah,
                                     Identifier element,
                                     List<ResourceCombination> oldRoL)
                               throws DomainException
    {
        List<ResourceCombination> newRoL = srah.getPropertyValueMultiple(element,
                    "resource requirement", true);
        List<AttributeValue> attribs = new ArrayList<AttributeValue>(1);
        attribs.add(new AttributeValue("resource requirement",
                        newRoL, srah.getFlags(element, "resource requirement")));
        // No old values are sent with this update, just an empty list.
        srah.sendDomainSetValue(element, attribs, new ArrayList(0));
    }

	/**
     * To send changes for resource combination elements to the domain.
     *
     * @param srah RuleActionHandler interface to use
     * @param combo the resource combination entity requiring editing.
     */
    @SuppressWarnings("unchecked")
    protected void sendRoeEdits(SchedulingRuleActionHandler srah,
                                ResourceCombination combo)
                          throws DomainException
    {
        // ResourceCombination is iterated directly; each entry is the Identifier of one of its
        // requirement elements.
        for (Identifier roeId: combo){
        	// grab the quantity and then set it.
        	Double quantity = (Double) srah.getPropertyValueSingle(roeId, "quantity");
            List<AttributeValue> attribs = new ArrayList<AttributeValue>(1);
            attribs.add(new AttributeValue("quantity", quantity));
            srah.sendDomainSetValue(roeId, attribs, new ArrayList(0));
        }
    }

    /**
     * To get the resource option element for the given resource requirement
     * option.
     *
     * @param option the order the resource combination option in which the
     * resource combination can be get.
     * @param rols resource resource combination option.
     * @return a list of resource combination elements of  a resource
     * combination.
     */
    protected List<Identifier> getResourceOptionElement(Integer option,
                                                        List<ResourceCombination> rols)
    {
        // A null option yields null rather than an empty list.
        if (option == null){
            return null;
        }

        int optionIndex = option.intValue();
        // pad the list with empty options up to the requested index
        while (rols.size() <= optionIndex){
            System.out.println("WARNING: adding missing resource option " + rols.size());
            rols.add(new ResourceCombination());
        }

        List<Identifier> roes = rols.get(optionIndex).getRequirements();
        return roes;
    }

}

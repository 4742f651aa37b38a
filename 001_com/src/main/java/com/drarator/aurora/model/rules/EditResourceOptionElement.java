package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edit Resource option element based on a GUI edit.
 * 
 * 
 */
public class EditResourceOptionElement extends EditRule {

	/**
     * Name of the resource option element edit messaage type.
     */
	public static final String GUI_EDIT_ROE_MSG = "GuiEditResourceOptionElement";

   /**
     * To create an instance of EditResourceOptionElement class.
     */
	public EditResourceOptionElement() {
		super(GUI_EDIT_ROE_MSG);
	}

	@SuppressWarnings("unchecked")
    public void fire(SchedulingRuleActionHandler srah,
                     AuroraMessage msg)
              throws DomainException
    {
	    Identifier roe = (Identifier) msg.getField(EditRule.ID_PROP);
	    if (roe == null){
	        return;
	    }

	    Identifier element = (Identifier) srah.getPropertyValueSingle(roe, "element");
	    // When the field is absent, sendDSV defaults to true. When present, it must be a Boolean.
	    boolean sendDSV = (!msg.hasField("sendDSV")) || ((Boolean)msg.getField("sendDSV")).booleanValue();
	    boolean isInherited = isFieldValue(msg, "inherit", Boolean.TRUE);

	    // don't process if deemed untouchable due to parent inheritance lock
	    if (!isInherited || (!srah.hasPropertyFlags(element, "resource requirement", 4))){

		    List<AttributeValue> slotsChanged = (List) msg.getField(SLOTS_CHANGED_PROP);
		    for (AttributeValue prop: slotsChanged){
		    	String propName = prop.getAttribute();
				// Properties the ROE does not have are silently skipped.
				if (srah.hasProperty(roe, propName)){
                    if (processEdit(srah, roe, propName, prop, isInherited, sendDSV)){
					    // handle related edits
					    updateRelatedConstraints(srah, roe, propName);
                    }
				}
		    }        
	    }

	    // The raw slotsChangedArray is forwarded to the children marked as inherited. This happens
	    // even when the local edits were blocked above.
	    Object slotsChanged = msg.getField("slotsChangedArray");
	    List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
	    msgFields.add(new AttributeValue("inherit", Boolean.TRUE));
	    msgFields.add(new AttributeValue("slotsChangedArray", slotsChanged));
	    srah.sendRuleMessageToChildren(roe, "name", msgFields, "EditResourceOptionElement");
	}

	/**
	 * Process the edits to the resource option element
	 * @param srah the interface to dispatcher
	 * @param roe the resource option element
	 * @param propName the name of the property being edited
	 * @param prop the new value for the property
	 * @param isInherited true, if the property value if inherited
	 * @param sendDSV true, if the DSV message should be sent
	 * @return always true
	 */
	protected boolean processEdit(SchedulingRuleActionHandler srah, Identifier roe,
            String propName, AttributeValue prop, boolean isInherited, boolean sendDSV)
			throws DomainException {
		Object value = prop.getValue();

		if (DEBUG){
            checkForAggregate(srah, roe, propName, value);
        }

		if ("resource".equals(propName)) {
			// deal with resource changes
			Identifier resourceSet = (Identifier) srah.getPropertyValueSingle(roe,
					"resource");
			Identifier newResourceSet = (Identifier) value;

			// resourceSet must be non-null here, and the move happens only when the set actually
			// changes.
			if (!resourceSet.equals(newResourceSet)) {
				// delete existing resource set slot change
				List<Identifier> requiredBy = srah.getPropertyValueMultiple(
						resourceSet, "required_by", false);
				// clone the list just to be safe.
				if (requiredBy == null) {
					requiredBy = new ArrayList<Identifier>();
				} else {
					// The set's stored list is cloned before it is changed. Its new contents are
					// then sent to the set through EditResourceSet.
					requiredBy = MasterCloner.clone(requiredBy);
				}
				requiredBy.remove(roe);
				Map<String, Object> params = new HashMap<String, Object>();
				List<AttributeValue> resourceSetSlots = new ArrayList<AttributeValue>();
				resourceSetSlots.add(new AttributeValue("required_by",
						requiredBy));
				params.put("slotsChangedArray", resourceSetSlots);
				params.put("name", resourceSet);
				srah.sendRuleMessage("EditResourceSet", params);

				List<Identifier> newRequiredBy = srah.getPropertyValueMultiple(
						newResourceSet, "required_by", false);
				if (newRequiredBy == null) {
					newRequiredBy = new ArrayList<Identifier>();
				} else {
					newRequiredBy = MasterCloner.clone(newRequiredBy);
				}

				// Adding to the new set's "required_by" has no duplicate check.
				newRequiredBy.add(roe);

				Map<String, Object> newParams = new HashMap<String, Object>();
				List<AttributeValue> newSetSlots = new ArrayList<AttributeValue>();
				newSetSlots.add(new AttributeValue("required_by",
						newRequiredBy));
				newParams.put("slotsChangedArray", newSetSlots);
				newParams.put("name", newResourceSet);
				srah.sendRuleMessage("EditResourceSet",
						newParams);
			}
		}

		srah.setProperty(roe, propName, value);
		if (!isInherited) {
			// Flag 2 marks a user edit. The same flag is set again after the send below.
			srah.setFlag(roe, propName, 2);
		}

		List<AttributeValue> attList = new ArrayList<AttributeValue>(1);
		attList.add(new AttributeValue(propName, value, srah.getFlags(roe, propName)));

		if (sendDSV) {
			// The old-values argument is null here.
			srah.sendDomainSetValue(roe, attList, null);
		}
		if (!isInherited) {
			srah.setFlag(roe, propName, 2);
		}

		return true;
	}

	/**
	 * Update roe related constraints
	 * @param srah the interface to the dispatcher
	 * @param roe the edited roe
	 * @param propName the name of the edited property
	 */
	@SuppressWarnings("unchecked")
    protected void updateRelatedConstraints(SchedulingRuleActionHandler srah, Identifier roe, String propName)
		throws DomainException {
		Identifier elem = (Identifier)srah.getPropertyValueSingle(roe, "element");
		Boolean isInstance = (Boolean) srah.getPropertyValueSingle(elem, "isInstance");
		// isInstance is unboxed, so a null value throws. Constraints are updated only for instance
		// elements, and only on a resource change.
		if (propName.equals("resource") && isInstance){
			List<Identifier> constraints = srah.getPropertyValueMultiple(roe, "constrained_by", false);
			if (constraints != null ){
				for (Identifier constraint: constraints){
					String constraintRoePropName = "roe1";
					Identifier constraintRoe = (Identifier) srah.getPropertyValueSingle(constraint, constraintRoePropName);
					// A constraint links "roe1" and "roe2". Whichever slot does not hold this ROE
					// is re-sent, carrying its current value, as an inherited edit.
					if (!constraintRoe.equals(roe)){
						constraintRoePropName = "roe2";
						constraintRoe = (Identifier) srah.getPropertyValueSingle(constraint, constraintRoePropName);
					}
					List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		            slotsChanged.add(new AttributeValue(constraintRoePropName, constraintRoe));
		            srah.sendRuleMessage("EditConstraint",
		            		new AttributeValue("inherit", Boolean.TRUE),
		            		new AttributeValue("constraint", constraint),
		                    new AttributeValue("slotsChangedArray", slotsChanged));
				}
			}
		}
	}

}

package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Edit resource set element
 * 
 * 
 */
public class EditResourceSet extends EditRule {

	/**
     * Message type that triggers the resource set editing rule.
     */
	public static final String GUI_EDIT_RESOURCE_SET_MSG = "GuiEditResourceSet";
	
	/**
     * To create and instance of EditResourceSet class.
     */
	public EditResourceSet(){
		super(GUI_EDIT_RESOURCE_SET_MSG);
	}

	/**
     * To fire the edits of a resource set.
     *
     * @param srah RuleActionHandler interface to use
     * @param msg the triggering <code>AuroraMessage</code>
     */
	@SuppressWarnings("unchecked")
    public void fire(SchedulingRuleActionHandler srah,
                     AuroraMessage msg)
              throws DomainException
    {
		Identifier name =  (Identifier) msg.getField(ID_PROP);
		List<AttributeValue> slotsChanged = (List) msg.getField(SLOTS_CHANGED_PROP);
		// replace defaults to true when the field is absent. EditResource sends false so that
		// resources are added to the set.
		boolean replace = msg.getBooleanField("replace", true);

		// Only an explicit Boolean TRUE counts as inherited; otherwise the edit is marked as a
		// user edit with flag 2.
		boolean inherit = isFieldValue(msg, "inherit", Boolean.TRUE);

		for (AttributeValue prop: slotsChanged){
			editProperty(srah, name, prop.getAttribute(), prop, replace, inherit);
		}
	}

	/**
	 * Modify a property. In particular, the resource assignment is a differential instruction
	 * @param srah the interface to the rule dispatcher
	 * @param name the unique name of the resource set
	 * @param propName the name of the property being edited
	 * @param prop the fully loaded property (including some content returned by the GUI)
	 * @param replace whether to replace existing values or add to/subtract them
	 * @param inherit true, if the edits should be inherited
	 * @throws DomainException if the edit failed for some reason
	 */
	@SuppressWarnings("unchecked")
    protected void editProperty(SchedulingRuleActionHandler srah,
                                Identifier name,
                                String propName,
                                AttributeValue prop,
                                boolean replace,
                                boolean inherit)
                          throws DomainException
    {
		final String RESOURCES_PROP_NAME = "resources";
		if (propName.equals(RESOURCES_PROP_NAME)){
			if (replace){
				// In replace mode, every current member is unlinked in both directions before the
				// new list is applied. Each unlinked resource then has its "member_of" re-sent.
				List<Identifier> resources = srah.getPropertyValueMultiple(name, RESOURCES_PROP_NAME, true);
				for (Identifier resource: resources){
						srah.removeFromList(resource, "member_of", name);
						srah.removeFromList(name, RESOURCES_PROP_NAME, resource);

						List<AttributeValue> attList = new ArrayList<AttributeValue>(1);
						// re-send the element.
						List<Identifier> memberOf = srah.getPropertyValueMultiple(resource,
								"member_of", false);
						attList.add(new AttributeValue("member_of", memberOf,
								srah.getFlags(resource, "member_of")));
						srah.sendDomainSetValue(resource, attList, null);
				}
			}

			List<Identifier> newResources = (List<Identifier>) prop.getValue();
			List<Identifier> fullResources = (List<Identifier>) srah.<Identifier>getPropertyValueMultiple(name,
					RESOURCES_PROP_NAME, false);
			// The incoming prop is rewritten to hold the set's stored list. The generic property
			// update below then stores and sends that full list, not just the new ids.
			prop.setValue(fullResources);
			for (Identifier resource: newResources){
				// skip resources that no longer exist
				if (!srah.hasElement(resource)){
					continue;
				}
				List<Identifier> memberOf = srah.getPropertyValueMultiple(resource,
						"member_of", false);
				// The contains checks keep both sides of the link free of duplicates when the same
				// resource is added again.
				if (!memberOf.contains(name)){
					srah.addToList(resource, "member_of", name);
				}

				if (!fullResources.contains(resource)){
					srah.addToList(name, RESOURCES_PROP_NAME, resource);
				}

				List<AttributeValue> attList = new ArrayList<AttributeValue>(1);
				// re-send the element.
				attList.add(new AttributeValue("member_of", memberOf,
						srah.getFlags(resource, "member_of")));
				srah.sendDomainSetValue(resource, attList, null);
			}

            // ROEs that depend on this set are refreshed after membership changes, so their
            // quantities reflect the new resources.
            refreshROEs(srah, name);
		}

		// This runs for "resources" too. In that case it writes back the list updated above.
		if (srah.hasProperty(name, propName)){
			Object value = prop.getValue();
			if (DEBUG){
                checkForAggregate(srah, name, propName, value);
            }

			srah.setProperty(name, propName, value);
			if (!inherit){
				srah.setFlag(name, propName, 2);
			}

			List<AttributeValue> attList = new ArrayList<AttributeValue>(1);
            // If the value is a collection, then must clone the collection to
            // prevent the same collection content being assign to ensure that the
            // GUI doesn't edit the same information.
            if (value != null && (value instanceof Collection)){
                value = MasterCloner.clone(value);
            }
        	attList.add(new AttributeValue(propName, value, srah.getFlags(name, propName)));
        	srah.sendDomainSetValue(name, attList, null);
        	if (!inherit){
        		srah.setFlag(name, propName, 2);
        	}
		}
	}

    /**
     * Refresh the roe to make sure they get the latest quantities for the
     * resource set.
     *
     * @param srah the interface to the rule dispatcher
     * @param name the unique name of the resource set
     */
    @SuppressWarnings("unchecked")
    protected void refreshROEs(SchedulingRuleActionHandler srah, Identifier name)
        throws DomainException {
        // we need to refresh the roes so they can get the latest quantity updates;
        List<Identifier> rol = srah.getPropertyValueMultiple(name,
                         "required_by", true);

        Identifier element;

        // One AttributeValue is reused across the loop. Its value is overwritten for each ROE
        // before that ROE's message is sent.
        AttributeValue quantity = new AttributeValue("quantity", 0.0);
        for (Identifier roe: rol){
            // skip roes that no longer exist
            if (!srah.hasElement(roe)){
                continue;
            }

            // only roes whose element is an instance are refreshed
            
            element = (Identifier) srah.getPropertyValueSingle(roe, "element");

            // skip roes whose element is missing
            if (element == null){
                continue;
            }
            
            Boolean isInstance = (Boolean) srah.getPropertyValueSingle(element,
                                              "isInstance");
            // A null isInstance is treated as false, so that ROE is skipped.
            if ((isInstance != null) && isInstance){
                List<AttributeValue> fakeSlotsChanged = new ArrayList<AttributeValue>(2);
                // Resending "resource" unchanged takes EditResourceOptionElement past its
                // resource-set move, since old and new sets are equal. It then re-applies the
                // quantity and updates the ROE's constraints.
                fakeSlotsChanged.add(new AttributeValue("resource", name));
                quantity.setValue(srah.getPropertyValueSingle(roe, "quantity"));
                fakeSlotsChanged.add(quantity);
                AttributeValue[] params = {new AttributeValue("name", roe),
                         new AttributeValue("slotsChangedArray", fakeSlotsChanged)};

                srah.sendRuleMessage("EditResourceOptionElement", params);
            }
        }
    }

}

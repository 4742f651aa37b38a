package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing any one property.  This superclass is used to deal with straight
 * field edits and is used by all the various Edit... rules.  For fields with
 * algorithm like capacity/duration, a more specialized rule will deal with it.
 * 
 * 
 */
public abstract class EditRule extends SchedulingMessageRule {

    /**
     * Name of the identity property name for an element.
     */
    public static String ID_PROP = "name";

    /**
     * Name of the properties changed property name for an element edit.
     */
    public static String SLOTS_CHANGED_PROP = "slotsChangedArray";

    /**
     * Name of the editing context property identifying where the edit
     * originated from.
     */
    public static String EDIT_CONTEXT_PROP = "editContext";

    /**
     * To set the debug mode.
     */
    public static boolean DEBUG = false;
    
	/**
     * To create an instance of the EditRule class.
     *
     * @param triggerMessageType message type requesting editing an single
     * and individual information property.
     */
	public EditRule(String triggerMessageType){
		super(triggerMessageType);
	}

	/**
     * To check the validity of the value for a property conforms to 
     * the multi-value definition of the property. If the attribute
     * is a multi-value attribute, the <code>value</code> must be a
     * <code>List</code> otherwise an exception is thrown.
     * 
     * @param rah RuleAction handler interface to use
     * @param uniqueName unique name of the element to be checked
     * @param propName name of the property to be checked
     * @param value the value that will be substituted in the property
     * which has to conform to the property composition when the 
     * property is a multi-valued attribute.
     *
     * @throws DomainException if value of the property and its
     * type cannot be properly matched to the property.
     */
    protected void checkForAggregate(RuleActionHandler rah, Identifier uniqueName,
                                     String propName, Object value)
                               throws DomainException
    {
        // Checks only aggregate properties; a null value is accepted for any property.
        if ((rah.getElementProperty(uniqueName, propName).isAggregate() ) &&
            ((value != null) && (!(value instanceof List)))){
            throw new DomainException("Aggregate property " + propName + " must be List!");
        }
    }

    /**
     * Edit an individual value of a property for the information property of
     * a domain entity. However, when multiple attributes are involved, a more
     * specialized <i>rule</i> will be used. The <code>AuroraMessage</code>
     * must be contain identification of the element and an array of
     * <code>AttributeValue</code> elements identifying the slot being edited
     * and its new value.
     *
     * @param srah RuleActionHandler interface to use
     * @param msg the triggering <code>AuroraMessage</code>
     */
    @SuppressWarnings("unchecked")
    public void fire(SchedulingRuleActionHandler srah,
                     AuroraMessage msg)
              throws DomainException
    {
    	// make sure the element specified still exist in the domain.
        Identifier id = (Identifier) msg.getField(ID_PROP);
        // Edits for elements no longer in the domain are dropped without any message.
        if (!srah.hasElement(id)){
        	return;
        }

        List<AttributeValue> slotsChanged = (List) msg.getField(SLOTS_CHANGED_PROP);

        // A null change list does nothing. An empty list still sends an empty update.
        if (slotsChanged != null){
        	List<Object> oldValues = new ArrayList<Object>();
    	
        	// To modify a single attribute of an existing element in the domain.
			for (AttributeValue attribute: slotsChanged){
                // guard against sending fact info ID as edit
                if ("Aurora internal ID".equals(attribute.getAttribute())){
                    System.out.println("WARNING: sent Aurora info ID");
                    continue;
                }
                
				// extract the old value in the attribute.
				Object oldValue = srah.getPropertyValueSingle(id, attribute.getAttribute());
				// Pre-processing may rewrite the attribute value, for example trimming strings,
				// before it is stored.
				doPreSetProcessing(srah, id, attribute, oldValue);
				oldValues.add(oldValue);

				// set the new value.
				srah.setProperty(id, attribute.getAttribute(), attribute.getValue());
				// Subclasses see the stored new value alongside the old one here.
				doPostSetProcessing(srah, id, attribute, oldValue);
			}

			// send the new attribute value for updating in the GUI.
			srah.sendDomainSetValue(id, slotsChanged, oldValues);        	
        }
    }
    
    /**
     * Do processing of the edit  before setting in the domain
     * model.
     * @param srah RuleActionHandler interface to use
     * @param id the id of the element being edited
     * @param attribute fully loaded property (including some content returned by the GUI)
     * @param oldValue the current value of the property of the element
     * @throws DomainException if there was a problem during the edit
     */
    protected void doPreSetProcessing(SchedulingRuleActionHandler srah, Identifier id,
            AttributeValue attribute, Object oldValue) throws DomainException{
        // Only String values are trimmed; for example, "  A " becomes "A". Other types pass
        // through unchanged.
        if (attribute.getValue() instanceof String){
            String value = (String) attribute.getValue();
            // always trim strings of edits
            value =   value.trim();
            attribute.setValue(value);
        }
    }

    /**
     * Do processing of the edit  after setting in the domain
     * model.
     * @param srah RuleActionHandler interface to use
     * @param id the id of the element being edited
     * @param attribute fully loaded property (including some content returned by the GUI)
     * @param oldValue the old value of the property of the element
     * @throws DomainException if there was a problem during the edit
     */
    protected void doPostSetProcessing(SchedulingRuleActionHandler srah, Identifier id,
            AttributeValue attribute, Object oldValue) throws DomainException{
        
    }
    
}

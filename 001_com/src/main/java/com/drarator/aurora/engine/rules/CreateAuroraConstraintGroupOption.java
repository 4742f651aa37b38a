/*
 * Sends a constraint group option to Aurora as an OgCreateInstance of type ConstraintGroupOption,
 * with the option's whole property map from the model as its attributes.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CreateAuroraConstraintGroupOption extends MessageRule {

	public CreateAuroraConstraintGroupOption() {
		super("DomainInsertConstraintGroupOption");
	}
	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg)
	throws DomainException {
	    Identifier constraintGroupOption = (Identifier) msg.getField("uniqueName");
		PropertyMap map = rah.getPropertyMap(constraintGroupOption);
		AttributeValue[] hanSolo = new AttributeValue[] {
			new AttributeValue("id", constraintGroupOption),
			new AttributeValue("type", "ConstraintGroupOption"),
			new AttributeValue("attributes", map)	
			};
		// Unlike the constraint group rule, nothing is caught here, so a failure while sending
		// propagates out of fire to the caller.
		rah.sendAppMessage("OgCreateInstance",hanSolo);
	}
}

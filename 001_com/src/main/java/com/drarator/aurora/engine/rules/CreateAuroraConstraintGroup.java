/*
 * Sends a constraint group to Aurora as an OgCreateInstance of type ConstraintGroup, using the
 * group's full property map from the model as its attributes.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CreateAuroraConstraintGroup extends MessageRule {

	public CreateAuroraConstraintGroup() {
		super("DomainInsertConstraintGroup");
	}
	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg)
	throws DomainException {
        Identifier constraintGroup = (Identifier) msg.getField("uniqueName");
		PropertyMap map = rah.getPropertyMap(constraintGroup);
		//Type = constraint group
		AttributeValue[] hanSolo = new AttributeValue[] {
			new AttributeValue("id", constraintGroup),
			new AttributeValue("type", "ConstraintGroup"),
			new AttributeValue("attributes", map)	
			};
		// Any exception from sending is printed and swallowed, so fire returns normally even when
		// sending fails.
		try {
			rah.sendAppMessage("OgCreateInstance",hanSolo);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}

package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;

/**
 * Rule fired by the UI message that copies a resource set; the copy gets a fresh required_by list
 * and a unique suffixed name.
 */
public class CopyResourceSet extends SchedulingMessageRule {

    public CopyResourceSet() {super("GuiCopyResourceSet");  }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException {
        Identifier orig = (Identifier) msg.getField("orig");
        Identifier newElement = srah.copyElement(orig);
        //reset the "required_by" property to an empty list
        srah.setProperty(newElement, "required_by", new ArrayList<String>());
        //append the global suffix counter to the original's name to keep names unique
        String parentName = (String)srah.getPropertyValueSingle(orig, "name");
        // The global counter is shared by all resource-set copies, so a counter of 7 on "Crew"
        // names the copy "Crew-7" and leaves 8 for the next one.
        Integer childCounter = (Integer) srah.getGlobal("resourceSetSuffix");
        srah.setProperty(newElement, "name", parentName + "-" + childCounter);
        // Bump the counter only after it has been used, so no two copies get the same suffix.
        srah.setGlobal("resourceSetSuffix", childCounter + 1);
        //clear flag 4 on every property of the copy
        for (String name: srah.getPropertyNames(newElement)) {
            srah.clearFlag(newElement, name, 4);
        }

        //send a message to the UI to insert the new one
        AttributeValue fields[] = { new AttributeValue("uniqueName",newElement),
        new AttributeValue("properties", srah.getPropertyMap(newElement))
        };
    	srah.sendAuroraMessage("DomainInsertResourceSet", fields);
    	
    	// The copy's identifier is handed back to whoever sent the triggering message.
    	srah.returnValue(msg, newElement);
    }

}

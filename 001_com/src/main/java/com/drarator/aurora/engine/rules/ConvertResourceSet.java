/*
 * Expands the message's "resource" identifier into a list of resource identifiers and returns it
 * as the message's value. A resource set yields the identifiers in its "resources" property, any
 * other known element yields a one-item list holding itself, and an element not in the model
 * yields null.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ConvertResourceSet extends MessageRule {

    public ConvertResourceSet() {
        super("Not Triggered");
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {
        Identifier resource = (Identifier)msg.getField("resource"),
                   roe      = (Identifier)msg.getField("roe");
        List<Identifier> resourceList = getConvertedList(rah, resource, roe);

        rah.returnValue(msg, resourceList);
    }

    protected List<Identifier> getConvertedList(RuleActionHandler rah, Identifier resource, Identifier roe) throws DomainException {
        List<Identifier> resourceList = null;
        // Check element
        if(!rah.hasElement(resource)) return null;
        if(rah.hasPropertyValue(resource, "elem_type", "resource_set"))
            resourceList = (List<Identifier>)rah.<Identifier>getPropertyValueMultiple(resource, "resources", false);
        else {
            resourceList = new ArrayList<Identifier>();
            resourceList.add(resource);
        }

        return resourceList;
    }
}

/*
 * Maps the domain type of a removed constraint instance to its engine type and sends
 * OgDestroyInstance with the id, passing the fields as a map.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

public class DestroyAuroraConstraint extends DestroyAuroraInstanceEl
{
    public DestroyAuroraConstraint()
    { super("DomainRemoveConstraint", "Constraint"); }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        Identifier constraint = getElFromMsg(msg);
        // The message must carry a type field for the mapping below.
        String type = (String)msg.getField("type");

        Map<String, Object> data = new HashMap();
        data.put("id", constraint);

        // Example: "spatialConstraintType" is sent as type "SpatialConstraint".
        if(type.equals("temporalConstraintType"))
            data.put("type", "TemporalConstraint");
        else if(type.equals("sameResourceConstraintType"))
            data.put("type", "SameResourceConstraint");
        else if(type.equals("spatialConstraintType"))
            data.put("type", "SpatialConstraint");
        else if(type.equals("capacityChangeConstraintType"))
            data.put("type", "CapacityChangeConstraint");
        else if(type.equals("resourceMaintenanceConstraintType"))
            data.put("type", "ResourceMaintenanceConstraint");
        else
            throw new DomainException("Attempt to delete unknown constraint type");

        // Reached only for the five known types; any other type throws DomainException before
        // anything is sent.
        rah.sendAppMessage("OgDestroyInstance", data);
    }
}

/*
 * Creates Aurora constraint instances for DomainInsertConstraint messages. isTriggered lets the
 * rule fire only when the constraint and both of its "first" and "second" elements exist in the
 * model and both endpoints are marked as instances. fire then reads the constraint's properties,
 * adds the attributes for its type and maps that type onto an Aurora constraint type. Types not
 * handled produce no message.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class CreateAuroraConstraint extends MessageRule {
    public CreateAuroraConstraint() {
        super("DomainInsertConstraint");
    }

    @Override
    public boolean isTriggered(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {
        if(super.isTriggered(rah, msg)) {
            Identifier constraint = (Identifier)msg.getField("uniqueName");
            // Each check returns false instead of throwing, so a constraint with a missing element
            // or endpoint is skipped, with only a console line for missing endpoints.
            if(!rah.hasElement(constraint)) return false;
            Identifier first = (Identifier)rah.getPropertyValueSingle(constraint, "first"),
                       second= (Identifier)rah.getPropertyValueSingle(constraint, "second");
            // Check to see if these elements exist.
            if(!(rah.hasElement(first) && rah.hasElement(second))) {
                System.out.println("Terminating constraint creation in Aurora because of missing el in "+first+"-->"+second);
                return false;
            }
            // Both endpoints must have isInstance exactly TRUE; a constraint between non-instance
            // elements never reaches fire.
            if(rah.hasPropertyValue(first, "isInstance", Boolean.TRUE)
            && rah.hasPropertyValue(second, "isInstance", Boolean.TRUE))
                return true;
        }
        return false;
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg)
    throws DomainException {
        Identifier constraint = (Identifier)msg.getField("uniqueName");
        Identifier first = (Identifier)rah.getPropertyValueSingle(constraint, "first"),
                   second= (Identifier)rah.getPropertyValueSingle(constraint, "second");
        Double importance = (Double)rah.getPropertyValueSingle(constraint, "importance");
        Boolean active = (Boolean)rah.getPropertyValueSingle(constraint, "active");
        // Send attributes
        List<AttributeValue> attributes = new ArrayList<AttributeValue>(5);
        attributes.add(new AttributeValue("first", first));
        attributes.add(new AttributeValue("second", second));
        attributes.add(new AttributeValue("importance", importance));
        attributes.add(new AttributeValue("active", active));
        String ogmaConstraintType = (String)rah.getPropertyValueSingle(constraint, "type");
        // This stays null when the type matches none of the branches below, and that is what
        // suppresses the message at the end.
        String auroraConstraintType = null;
        if(ogmaConstraintType.equals("temporalConstraintType")) {
            attributes.add(new AttributeValue("relation", rah.getPropertyValueSingle(constraint, "relation")));
            attributes.add(new AttributeValue("qualifier", rah.getPropertyValueSingle(constraint, "qualifier")));
            attributes.add(new AttributeValue("importance", rah.getPropertyValueSingle(constraint, "importance")));
            attributes.add(new AttributeValue("offset", rah.getPropertyValueSingle(constraint, "offset")));
            attributes.add(new AttributeValue("max offset", rah.getPropertyValueSingle(constraint, "max offset")));
            Identifier offsetCal = (Identifier)rah.getPropertyValueSingle(constraint, "offset calendar");
            // The offset calendar is added only when set, so no attribute is created for a null
            // value.
            if(offsetCal != null)
                attributes.add(new AttributeValue("offset calendar", offsetCal));
            String note = (String)rah.getPropertyValueSingle(constraint, "note");
            if(note != null) {
                // the offset type is taken from the note
                if(note.contains("MAX_LAG"))
                    attributes.add(new AttributeValue("offset type", "MAX_LAG"));
                else if(note.contains("MIN_LAG"))
                    attributes.add(new AttributeValue("offset type", "MIN_LAG"));
            }
            auroraConstraintType = "TemporalConstraint";
        } else if(ogmaConstraintType.equals("spatialConstraintType")) {
            attributes.add(new AttributeValue("spatialConstraintValue", rah.getPropertyValueSingle(constraint, "spatialConstraintValue")));
            auroraConstraintType = "SpatialConstraint";
        } else if(ogmaConstraintType.equals("sameResourceConstraintType")) {
            // Same-resource and resource-maintenance constraints carry the same two attributes,
            // roe1 and roe2, and differ only in the Aurora type name.
            attributes.add(new AttributeValue("roe1", rah.getPropertyValueSingle(constraint, "roe1")));
            attributes.add(new AttributeValue("roe2", rah.getPropertyValueSingle(constraint, "roe2")));
            auroraConstraintType = "SameResourceConstraint";
        } else if(ogmaConstraintType.equals("capacityChangeConstraintType")) {
            // Capacity change constraints send relation, quantity and the "is delta" flag.
            attributes.add(new AttributeValue("relation", rah.getPropertyValueSingle(constraint, "relation")));
            attributes.add(new AttributeValue("quantity", rah.getPropertyValueSingle(constraint, "quantity")));
            attributes.add(new AttributeValue("is delta", rah.getPropertyValueSingle(constraint, "is delta")));
            auroraConstraintType = "CapacityChangeConstraint";
        } else if (ogmaConstraintType.equals("resourceMaintenanceConstraintType")) {
            attributes.add(new AttributeValue("roe1", rah.getPropertyValueSingle(constraint, "roe1")));
            attributes.add(new AttributeValue("roe2", rah.getPropertyValueSingle(constraint, "roe2")));
            auroraConstraintType = "ResourceMaintenanceConstraint";
        }
        // Only a recognised type reaches Aurora, and the attribute list is sent whole under
        // "attributes".
        if(auroraConstraintType != null) {
            AttributeValue[] fields = new AttributeValue[] {
                    new AttributeValue("id", constraint),
                    new AttributeValue("type", auroraConstraintType),
                    new AttributeValue("attributes", attributes)
            };
            rah.sendAppMessage("OgCreateInstance", fields);
        }
    }
}

/*
 * Destroys the engine CapacityRoutine for both DomainRemoveCapacityRoutine and
 * DomainRemoveDeltaCapacityRoutine messages, reading its identifier from the "name" field rather
 * than uniqueName.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.identifiers.Identifier;

public class DestroyAuroraCapacityRoutine extends DestroyAuroraEl
{
    public DestroyAuroraCapacityRoutine()
    {
        super("DomainRemoveCapacityRoutine", "CapacityRoutine");
        addTriggerMessageType("DomainRemoveDeltaCapacityRoutine");
    }

    @Override
    protected Identifier getElFromMsg(AuroraMessage msg)
        { return (Identifier)msg.getField("name"); }
}

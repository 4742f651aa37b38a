/*
 * Destroys the engine Calendar named in a DomainRemoveCalendar message's uniqueName.
 */
package com.drarator.aurora.engine.rules;

public class DestroyAuroraCalendar extends DestroyAuroraEl
{
    public DestroyAuroraCalendar()
    { super("DomainRemoveCalendar", "Calendar"); }
}

package com.drarator.aurora.engine.rules;

public class DestroyAuroraExceptionSet extends DestroyAuroraEl
{
    /**
     * Holiday sets exist in the engine as CalendarExceptionSet.
     */
    public DestroyAuroraExceptionSet()
    { super("DomainRemoveHolidaySet", "CalendarExceptionSet"); }
}

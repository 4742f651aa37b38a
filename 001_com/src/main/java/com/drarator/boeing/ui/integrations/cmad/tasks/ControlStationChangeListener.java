/*
 * Callback interface that receives the name of a changed control station.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

public interface ControlStationChangeListener
{
    public void notifyControlStationChange(String controlStation);
}

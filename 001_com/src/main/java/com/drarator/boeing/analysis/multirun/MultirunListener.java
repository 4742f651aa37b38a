/*
 * Callback receiving progress messages a multirun broadcasts for console display.
 */
package com.drarator.boeing.analysis.multirun;

public interface MultirunListener
{
    public void updateConsoleLog(String message);
}

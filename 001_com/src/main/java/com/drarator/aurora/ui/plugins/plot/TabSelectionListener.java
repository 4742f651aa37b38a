package com.drarator.aurora.ui.plugins.plot;

/*******************************************************************************
 * class TabSelectionListener declares the interface which must be
 * implemented by listeners of tab selection events.
 *
 ******************************************************************************/
public interface TabSelectionListener {
    /** Respond when the selection has been changed. */
    public void tabSelectionChanged();
    }

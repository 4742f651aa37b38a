package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.Dimension;

/**
 * Enumeration widget for use embedded in a form panel (outside the slot table): only the listed
 * options can be chosen, and the widget keeps the combo box's own size instead of stretching over
 * the space the panel offers.
 */
public class EmbeddedEnumerationWidget extends EnumerationWidget {
    private static final long serialVersionUID = 1L;

    public EmbeddedEnumerationWidget() {
        // Manual entry off keeps the combo box non-editable, so only the listed options can be
        // chosen.
        setManualEntryAccepted(false);
    }

    /**
     * Capping the maximum at the preferred size keeps layouts that honour maximum sizes from
     * stretching the widget.
     */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}

/*
 * Names under which footer viewports are added to the pane and reported in property changes.
 */
package com.drarator.aurora.ui.view.helpers;

import javax.swing.ScrollPaneConstants;

/**
 * @see BorderedScrollPane
 */
public interface BorderedScrollPaneConstants extends ScrollPaneConstants
{
    public static final String ROW_FOOTER = "rowFooter";
    public static final String COLUMN_FOOTER = "columnFooter";
}

/*
 * Callback that receives the previous and new markup selection on each change.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

public interface MarkupSelectionListener {
    void selectionUpdated(MarkupComponent previous, MarkupComponent newSelection);
}

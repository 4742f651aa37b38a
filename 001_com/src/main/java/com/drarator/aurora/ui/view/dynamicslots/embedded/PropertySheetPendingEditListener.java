/*
 * Callback for property sheet edits that are pending and for their clearing.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.util.AttributeValue;

public interface PropertySheetPendingEditListener {

    public void pendingEdit(AttributeValue av);

    public void pendingEditsCleared();

}

/*
 * Activity wrapper that hands its identifier, property map and displayed-button manager straight
 * to ActivityWrapper, adding nothing else; TemporalGuiDataModel.createActivity builds these.
 */
package com.drarator.aurora.domain.temporal.gui.datamodel.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

public class TemporalActivity extends ActivityWrapper {
    public TemporalActivity(Identifier uniqueName,
                            PropertyMap properties,
                            DisplayedButtonManager buttonMgr)
    {
        super(uniqueName, properties, buttonMgr);
    }
}

/*
 * Base class for menu actions that pin or unpin parts of an activity's schedule by sending an edit
 * message instead of changing the model directly. actionPerformed starts from the element's
 * existing manual edits, or from a clone of the template given at construction when it has none.
 * It lets the subclass apply its pin or unpin changes to the cloned edits, derives an updated
 * schedule basis from the result, and dispatches that basis as a "GuiEditActivity" message for the
 * element. Subclasses only supply the two edit hooks.
 */
package com.drarator.aurora.ui.plugins.spatial.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.spatial.control.ManualEditManager;
import com.drarator.aurora.util.AttributeValue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

public abstract class ManualSchedEditAction extends AbstractAction {
    protected final GuiModelElementWrapper _element;
    protected final ManualSchedEdits _schedEditSource;
    protected final boolean _pin;
    
    public ManualSchedEditAction(GuiModelElementWrapper element, boolean pin, String text, ManualSchedEdits schedEditSource) {
        super(text);
        this._element = element;
        this._pin = pin;
        this._schedEditSource = schedEditSource;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {

        ManualSchedEdits previousEdits = EditUtilities.getManualEdits(_element
                .getModelElement());

        ManualSchedEdits edit = previousEdits == null ? createManualSchedEdits()
                : previousEdits.clone();

        // _pin selects exactly one hook for each invocation.
        if (_pin)
            makePinEdits(edit);
        else
            makeUnpinEdits(edit);
        
        List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
        // The element is cast to ActivityWrapper here, so these actions only work on activity
        // elements.
        JobSchedBasis schedBasis = ManualEditManager.getUpdatedJobSchedBasis(
                (ActivityWrapper) _element,
                edit);
        slotsChanged.add(new AttributeValue(
                "manual sched edits", schedBasis));

        // The message carries the element id and a one-entry list whose single slot, "manual sched
        // edits", holds the new schedule basis.
        AuroraMessage msg = new AuroraMessage("GuiEditActivity");
        msg.setField(EditActivity.ID_PROP, _element.getId());
        msg.setField(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
        GuiFacade.getDispatcher().sendMessage(msg);
    }
    
    abstract protected void  makePinEdits(ManualSchedEdits edit);
    abstract protected void  makeUnpinEdits(ManualSchedEdits edit);
    
    /**
     * Template used only when the element has no manual edits yet.
     */
    protected ManualSchedEdits createManualSchedEdits() {
       return _schedEditSource.clone();
    }
}

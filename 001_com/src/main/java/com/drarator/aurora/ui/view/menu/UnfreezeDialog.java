/*
 * Sends an edit that clears the frozen flag on each schedulable element whose start date falls on
 * or before the date chosen in the inherited date dialog. performAction walks the identifiers from
 * getSchedulableInstances, and unfreezeSchedulable decides for each element, skipping flows and
 * elements that have no start date.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnfreezeDialog extends SelectDateDialog {

    private static final long serialVersionUID = 1L;

    public UnfreezeDialog() {
        super             ("Unlock Schedule",
                           "Unlock all activities/resources that start on or before:");
        // Must be set here, because unfreezeSchedulable looks up every id in this model.
        _dataModel = GuiFacade.getGuiDataModel();
    }


    protected void performAction( Calendar compareCal ) {

        for (Iterator<Identifier> iterator = getSchedulableInstances().iterator(); iterator.hasNext();) {
            Identifier id = iterator.next();
            unfreezeSchedulable( id, compareCal );
        }
    }

    protected void unfreezeSchedulable( Identifier id, Calendar compareCal ) {

        GuiModelElementWrapper elem = _dataModel.getElement( id );

        // Flows are never unfrozen
        if ( elem instanceof FlowWrapper ) return;

        Calendar startCal = (Calendar) elem.getPropertyValue("start date");

        // The cutoff is inclusive: with a cutoff at 09:00, a start at exactly 09:00 is unfrozen
        // and one at 09:01 is not. Calendar.equals also compares calendar settings such as time
        // zone, so an equal instant held in a differently set calendar is not matched.
        if ( (startCal != null) && (startCal.before(compareCal) || startCal.equals(compareCal)) ) {

            // Create message
            List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
            // The edit carries only the "is frozen" slot, set to false, and names its target by id
            // under "name".
            slotsChanged.add( new AttributeValue("is frozen",Boolean.FALSE));
            Map<String,Object> data = new HashMap<String,Object>();
            data.put( "name", id );
            data.put( "slotsChangedArray", slotsChanged );

            // Each element supplies its own edit message type, so the loop need not know element
            // kinds.
            String messageType = elem.getEditMessage();
            AuroraMessage editMessage = new AuroraMessage( messageType, data );

            GuiFacade.getDispatcher().sendMessage(editMessage);
        }
    }
}

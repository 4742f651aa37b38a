/*
 * Extends the property-holding schedule definition so that each change passed through the
 * propertyChanged hook is announced on the GUI dispatcher as a "GuiEditScheduleDefinition"
 * message. One data model is held statically and shared by all instances and subclasses. Until
 * setDataModel supplies a non-null model, changes are still applied but no message is sent.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {

    static final long serialVersionUID = 2238345477298932217L;

    /**
     * Static, so setting it once affects every instance, and getDataModel on any instance returns
     * this same model.
     */
    protected static SchedulingGuiDataModel _dataModel;

    public BroadcastingScheduleDefinition() {
        super();
    }

    protected BroadcastingScheduleDefinition(BroadcastingScheduleDefinition toCopy) {
        super(toCopy);
    }

    public SchedulingGuiDataModel getDataModel() { return _dataModel; }

    public static void setDataModel(SchedulingGuiDataModel dataModel) {
        _dataModel = dataModel;
    }

    /**
     * Runs after the base class has stored the new value. The message carries this definition
     * under "definition" and a one-element list holding the old attribute value under
     * "slotsChangedArray".
     */
    protected void propertyChanged(AttributeValue oldValue, AttributeValue newValue) {
        super.propertyChanged(oldValue, newValue);

        SchedulingGuiDataModel dm = getDataModel();
        if (dm != null) {
            Map<String, Object> props = new HashMap<>(2);

            List<AttributeValue> slots = new ArrayList<>(1);
            slots.add(oldValue);

            props.put("definition", this);
            props.put("slotsChangedArray", slots);

            AuroraMessage msg = new AuroraMessage("GuiEditScheduleDefinition", props);

            GuiFacade.getDispatcher().sendMessage(msg);
        }
    }

    public BroadcastingScheduleDefinition clone() {
        return new BroadcastingScheduleDefinition(this);
    }
}

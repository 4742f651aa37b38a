/*
 * Shows a resource's capacity plan as a list of routine wrappers and turns an edited list into
 * messages. setValue first sends "GuiDestroyCapacityRoutine" for each current routine whose unique
 * name is missing from the edited list. It then sends "GuiCreateCapacityRoutine" for each edited
 * routine that has no unique name. Named routines that stay in the list produce no message, so
 * changes to their fields are not sent from here. The batch hooks do nothing, and each routine
 * change goes out as its own message.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CapacityPlanPropertyHandler implements TabularPropertyHandler<List<CapacityRoutineWrapper>> {
    public CapacityPlanPropertyHandler(SchedulingGuiDataModel dataModel) {
        _dataModel = dataModel;
    }

    public String getHandledProperty() {
        return "capacity plan";
    }

    public List<CapacityRoutineWrapper> getValue(GuiModelElementWrapper element) {
        if (element instanceof ResourceWrapper) {
            ResourceWrapper resource = (ResourceWrapper) element;
            // The wrapper builds the plan from the data model given to the constructor.
            return resource.getCapacityPlan(_dataModel);
        }
        // Elements that are not resources have no capacity plan here.
        return null;
    }

    public void setValue(GuiModelElementWrapper element, List<CapacityRoutineWrapper> capacityRoutines) {
        // Removals are judged against the plan as read at this moment. Creation needs no
        // comparison, because any routine without a unique name counts as new.
        destroyOutOfDateCapacityRoutines(element, capacityRoutines);
        addNewCapacityRoutines(element, capacityRoutines);
    }

    public boolean isEditable(GuiModelElementWrapper guiModelElementWrapper) {
        return true;
    }

    public void beginBatchElementChange() {
    }

    public void completeBatchElementChange() {
    }

    private void destroyOutOfDateCapacityRoutines(GuiModelElementWrapper element, List<CapacityRoutineWrapper> capacityRoutines) {
        List<CapacityRoutineWrapper> oldList = getOldCapacityRoutines(element);
        List<Identifier> newIdList = getIdListForNewCapacityRoutines(capacityRoutines);
        for (CapacityRoutineWrapper capacityRoutine : oldList) {
            // Null entries in the current plan are skipped and never cause a destroy message.
            if (capacityRoutine == null) {
                continue;
            }
            Identifier id = capacityRoutine.getUniqueName();
            // Example: current [R1, R2] and edited [R1, unnamed]. R2 is missing from the names, so
            // it is destroyed, and addNewCapacityRoutines then creates the unnamed routine.
            if (!newIdList.contains(id)) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("name", id);
                AuroraMessage message = new AuroraMessage("GuiDestroyCapacityRoutine", params);
                GuiFacade.getDispatcher().sendMessage(message);
            }
        }
    }

    private void addNewCapacityRoutines(GuiModelElementWrapper element, List<CapacityRoutineWrapper> capacityRoutines) {
        ResourceWrapper resource = (ResourceWrapper) element;
        for (CapacityRoutineWrapper capacityRoutine : capacityRoutines) {
            // A null unique name marks a routine made in the editor that does not exist in the
            // model yet.
            if (capacityRoutine.getUniqueName() == null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
                setSlotsChanged(capacityRoutine, slotsChanged);

                // The new routine is tied to the owning resource through its unique name.
                params.put("client", resource.getUniqueName());
                params.put("slotsChangedArray", slotsChanged);

                AuroraMessage message = new AuroraMessage("GuiCreateCapacityRoutine", params);
                GuiFacade.getDispatcher().sendMessage(message);
            }
        }
    }

    /**
     * The base version sends start date, end date and shift quantities as the slots of a new
     * routine. A subclass may override it to send other slots.
     */
    protected void setSlotsChanged(CapacityRoutineWrapper capacityRoutine, List<AttributeValue> slotsChanged) {
        slotsChanged.add(new AttributeValue("start date", capacityRoutine.getStartDate()));
        slotsChanged.add(new AttributeValue("end date", capacityRoutine.getEndDate()));
        slotsChanged.add(new AttributeValue("shift quantities", capacityRoutine.getShiftQuantities()));
    }

    private List<CapacityRoutineWrapper> getOldCapacityRoutines(GuiModelElementWrapper element) {
        ResourceWrapper resource = (ResourceWrapper) element;
        List<CapacityRoutineWrapper> current = new ArrayList<CapacityRoutineWrapper>();
        current.addAll(getValue(resource));
        return current;
    }

    private List<Identifier> getIdListForNewCapacityRoutines(List<CapacityRoutineWrapper> capacityRoutines) {
        List<Identifier> idList = new ArrayList<Identifier>();
        for (CapacityRoutineWrapper capacityRoutine : capacityRoutines) {
            Identifier id = capacityRoutine.getUniqueName();
            // Unnamed routines are left out, so they never match an existing routine during
            // removal.
            if (id != null) {
                idList.add(id);
            }
        }
        return idList;
    }

    public TypeMultiplicity getValueType() {
        return new TypeMultiplicity("CapacityRoutineWrapper", true);
    }

    private final SchedulingGuiDataModel _dataModel;
}

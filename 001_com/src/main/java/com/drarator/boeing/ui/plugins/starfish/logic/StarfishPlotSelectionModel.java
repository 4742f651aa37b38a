/*
 * Turns a selection in the Starfish view into a change of basis activity. The first selected
 * element's model element becomes the plot logic's basis activity, and then that activity's own
 * entity is selected through the PERT parent. Selections made in linked views arrive through an
 * inner listener and take the same path. A flag is raised around each change so the listener
 * ignores the events the view itself causes, and the two paths do not trigger each other.
 */
package com.drarator.boeing.ui.plugins.starfish.logic;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertSelectionModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

/**
 * This class implements selection behavior for starfish view.<br>
 * It extends {@link PertSelectionModel}.
 */
public class StarfishPlotSelectionModel extends PertSelectionModel {

    /**
     * True only while setSelectedElement runs, so the linked listener can skip events caused by
     * this class.
     */
    private boolean _inMiddleOfSelection = false;

    public StarfishPlotSelectionModel(ConstraintSelectionModel constraintSelectionModel, StarfishPlotLogic plotLogic) {
        super(constraintSelectionModel, plotLogic);
    }

    @Override
    public StarfishPlotLogic getPlotLogic(){
        // The cast relies on the constructor taking only a StarfishPlotLogic.
        return (StarfishPlotLogic) super.getPlotLogic();
    }

    @Override
    protected ElementSelectionListener createSelectionLinkedListener() {
        return new StarfishLinkedListener();
    }

    @Override
    public void setSelection(Collection<PlotElement> selection, boolean wasSingleClick,
            boolean fromAutoScroll, boolean popupTrigger) {
        // An empty selection returns without any change, so the basis activity and the selection
        // stay as they were.
        if (selection.isEmpty()){
            return;
        }

        // update basis activity according to first element in selection
        PlotEntity entity = selection.iterator().next().getEntity();
        // Only the first element counts. An element without an entity or model element changes
        // nothing.
        if (entity != null && entity.getGuiModelElement()!=null){
            Identifier selectedActivity = entity.getGuiModelElement().getUniqueName();
            setSelectedElement(selectedActivity, wasSingleClick, popupTrigger);
        }
    }

    @Override
    public void appendSelection(List<PlotElement> newSelection, boolean wasSingleClick,
            boolean fromAutoScroll, boolean popupTrigger) {
        if (newSelection.isEmpty()){
            return;
        }

        // update basis activity according to first element in selection
        PlotEntity entity = newSelection.get(0).getEntity();
        if (entity != null && entity.getGuiModelElement()!=null){
            Identifier selectedActivity = entity.getGuiModelElement().getUniqueName();
            setSelectedElement(selectedActivity, wasSingleClick, popupTrigger);
        }
    }

    private void setSelectedElement(Identifier uniqueName, boolean wasSingleClick, boolean popupTrigger) {
        if (uniqueName==null){
            // can't do anything here
            return;
        }

        // set basis activity if necessary
        boolean isBasisActivity = getPlotLogic().getBasisActivity() == uniqueName;
        // Raised before anything changes, so events fired while the basis activity and selection
        // change are ignored by the listener.
        _inMiddleOfSelection = true;
        // A popup trigger keeps the current basis activity and only selects the element.
        if (!isBasisActivity && !popupTrigger){
            GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(uniqueName);
            if (!(el instanceof ActivityWrapper)){
                // only activities can be basis activity
                _inMiddleOfSelection = false;
                return;
            }
            getPlotLogic().setBasisActivity(uniqueName);
        }

        // lets create new selection
        PertPlotEntity newEntity = getPlotLogic().lookupEntity(uniqueName);
        if (newEntity!=null){
            // A single click passes fromAutoScroll as false, and any other call passes it as true.
            // The linked listener passes wasSingleClick as false, so its selections autoscroll.
            super.setSelection(newEntity.getPlotElements(), wasSingleClick, !wasSingleClick, popupTrigger);
        }
        _inMiddleOfSelection = false;
    }

    @Override
    public void setCurrentActivity(ActivityWrapper currentActivity) {
        // The parent handles the activity first. A null activity stops there and leaves the basis
        // activity unchanged.
        super.setCurrentActivity(currentActivity);

        if (currentActivity != null){
            // update basis activity to the current activity
            getPlotLogic().setBasisActivity(currentActivity.getUniqueName());
        }
    }

    private class StarfishLinkedListener extends AbstractElementSelectionListener {
        @Override
        protected void doSelectionUpdated(ElementSelectionEvent e) {
            if (_inMiddleOfSelection){
                // selection is a result of our own selection change, do not answer to related events now
                return;
            }
            if (e.getSelectedIds().length == 0){
                return;
            }

            Identifier selectedBasisActivityId = e.getSelectedIds()[0];
            // got event from a different view - switch basis activity if it changed
            if (selectedBasisActivityId == null || selectedBasisActivityId.equals(getPlotLogic().getBasisActivity())){
                return;
            }
            // Clears the old selection, then selects as if by a non-popup click that was not a
            // single click.
            clearSelection();
            setSelectedElement(selectedBasisActivityId, false, false);
        }
    }
}

package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ActivityTreeData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * Action that creates an activity in the same flow as the basis activity
 * provided during construction.
 */
@SuppressWarnings("serial")
public class CreateActivityInFlowAction extends AbstractAction {
    
    Identifier _flowId;
    
    /**
     * Constructor taking the basis element, an activity or flow.  If it
     * is an activity, the flow property is read.  If it is a flow, it is
     * used for the property.
     */
    public CreateActivityInFlowAction(Identifier basis) {
        // For an unknown or unsupported basis, _flowId stays null and isValid reports false;
        // callers should check it before showing the action.
        GuiModelElementWrapper basisEl = 
            GuiFacade.getGuiDataModel().getElement(basis);
        if (basisEl == null) {
            return;
        }
        String type = basisEl.getElementType();
        if ("activity".equals(type)) {
            // For an activity this is its "flow" property, which may itself be null.
            _flowId = (Identifier) basisEl.getPropertyValue("flow");
        } else if ("flow".equals(type)) {
            _flowId = basisEl.getId();
        } else {
            System.out.println(
                "Received unexpected type for CreateActivityInFlowAction: " 
                    + type);
            return;
        }
        
    }
    
    public boolean isValid() {
        return (_flowId == null ? false : true);
    }

    /**
     * Displays the selection window, processes the input, and creates activities.
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		addActivityToFlow();
	}

	/**
	 * This method adds activities as children to the flow of this action.
	 */
	public void addActivityToFlow() {
		addActivities(_flowId);
	}

	/**
	 * This method lets the user select activities and adds a copy of each
	 * selected activity as a child to the specified flow.
	 */
	public void addActivities(Identifier parentFlow) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel(); 
        ActivityTreeData treeData = dataModel.getActivityTreeData();
        // The root is shown only while the selection window is open, and the previous setting is
        // restored afterwards.
        boolean defaultShowRoot = treeData.getShowRoot();
        treeData.setShowRoot(true);
        List<GuiModelElementWrapper> origs =
        GuiUtil.createTreeSelectionWindow("Select", 
                treeData, 
                false);
        treeData.setShowRoot(defaultShowRoot);
        // A null result means the selection was cancelled, so no message is sent.
        if (origs == null) {
            return;
        }
        
		
		for (GuiModelElementWrapper orig : origs) {
            // Copies from the user's selection carry no default property values.
            addActivity(parentFlow, orig.getUniqueName(), null);
		}
	}
    
    /**
     * Add an activity to the flow, based on the specified
     * basis.  We send a message containing all the info.
     * @param parentFlow Id of parent flow to append to
     * @param origin Unique name of template or real activity to copy from
     * @param defaultPropVals list of property values to apply to the new activity
     */
    protected void addActivity(Identifier parentFlow, Identifier origin, List<AttributeValue> defaultPropVals) {
		Map<String, Object> data = new HashMap<String, Object>();
        data.put("activity", origin);
		data.put("flow", parentFlow);
		// New activities are always added as children of the flow.
		data.put("isChild", Boolean.TRUE);
		// The pre-process flag is sent only together with property values.
		if (defaultPropVals != null){
            data.put(EditActivity.SLOTS_CHANGED_PROP,
                defaultPropVals);
		    data.put("pre-process edits", Boolean.TRUE);
		}
		AuroraMessage createActivityMessage =
            new AuroraMessage("GuiAddActivityToFlow", data);
		GuiFacade.getDispatcher().sendMessage(createActivityMessage);
    }

}

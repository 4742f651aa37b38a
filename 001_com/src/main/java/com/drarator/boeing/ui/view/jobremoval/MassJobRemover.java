/*
 * Mass removal of jobs, built on the selection analysis dialog: the user marks the jobs to retain,
 * and on confirmation the removal is bracketed by start and complete-sending messages. Constraints
 * that the assessment created to bridge gaps are taken out of the model and requested again
 * through the dispatcher. Then each activity whose import flag is false is destroyed by a message.
 * Both steps must run before the base class's teardown, which strips the import property and
 * deletes any constraint ids still listed.
 */
package com.drarator.boeing.ui.view.jobremoval;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportDialog;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessmentData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MassJobRemover extends SelectedJobAnalysis {
	public static final String START_MASS_JOB_REMOVAL_MSG = "StartMassJobRemoval";
	public static final String COMPLETE_MASS_JOB_REMOVAL_MSG = "CompleteMassJobRemoval";
	public static final String START_SENDING_MASS_JOB_REMOVAL_MSGS_MSG = "StartSendingMassJobRemovalMessages";
	public static final String COMPLETE_SENDING_MASS_JOB_REMOVAL_MSGS_MSG = "CompleteSendingMassJobRemovalMessages";

	public MassJobRemover(SchedulingGuiDataModel dataModel) {
		super(dataModel);
	}

	protected String getExplanatoryText() {
		String explanation = "Select the jobs that you would like to retain. You can use the buttons in the tool bar to un/select all, or un/select a filtered subset.<br>"
				+ "Please either resolve any gaps in your network (which will create a bridge constraint) or mark them to be ignored (in which case the implicit link through the removed job will be broken).";
		return explanation;
	}

	protected String getSelectionPropertyName() {
		return "retain";
	}

	protected String getSelectionPropertyCategory() {
		return "Deletion Properties";
	}

	/**
	 * Constraint creation messages go out before deletion messages, and both fall between the two
	 * start messages and the complete-sending message.
	 */
	protected void takeFinalizeAction(CmpImportDialog dialog) {
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(START_MASS_JOB_REMOVAL_MSG));
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(START_SENDING_MASS_JOB_REMOVAL_MSGS_MSG));
		createConstraints(dialog.getConstraintAssessmentData());
		deleteUnselected();
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(COMPLETE_SENDING_MASS_JOB_REMOVAL_MSGS_MSG));
	}

	/**
	 * The lists are cleared afterwards so the later teardown does not remove these ids again. Each
	 * wrapper is fetched before its removal, and its type, ends and properties are then read from
	 * that wrapper.
	 */
	private void createConstraints(ConstraintAssessmentData constraintAssessmentData) {
		for (Identifier activityId : _dataModel.getAllActivityIds()) {
			ConstraintAssessmentData.ActivityData activityData = constraintAssessmentData.getActivityData(activityId);
			if (activityData._createdConstraints != null) {
				for (Identifier constraintId : activityData._createdConstraints) {
					ConstraintWrapper constraint = _dataModel.getConstraint(constraintId);
					_dataModel.removeConstraint(constraintId);

					AuroraMessage createConstraintMsg = new AuroraMessage("GuiCreateConstraint");
					createConstraintMsg.setField("type", constraint.getConstraintType());
					createConstraintMsg.setField("first", constraint.getFirstElement());
					createConstraintMsg.setField("second", constraint.getSecondElement());

					// carry over every other property set on the constraint
					List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
					Set<String> propertySet = constraint.getProperties().getPropertySet();
					for (String property : propertySet) {
						// Property names already set as fields, such as type, first or second, are
						// skipped so those keep the values taken from the constraint's own
						// getters.
						if (!createConstraintMsg.hasField(property)) {
							slotsChanged.add(new AttributeValue(property, constraint.getPropertyValue(property)));
						}
					}
					createConstraintMsg.setField("slotsChangedArray", slotsChanged);
					GuiFacade.getDispatcher().sendMessage(createConstraintMsg);
				}
			}
			activityData._createdConstraints = null;
		}
	}

	private void deleteUnselected() {
		for (Identifier activityId : _dataModel.getAllActivityIds()) {
			GuiModelElementWrapper element = _dataModel.getElement(activityId);
			Boolean selected = (Boolean) element.getPropertyValue("import");
			// Only an explicit false deletes the activity; a null import value keeps it.
			if (Boolean.FALSE.equals(selected)) {
				AuroraMessage deleteActivityMsg = new AuroraMessage("GuiDestroyActivity");
				deleteActivityMsg.setField("name", activityId);
				GuiFacade.getDispatcher().sendMessage(deleteActivityMsg);
			}
		}
	}
}

/*
 * Lets the user pick which activities of one flow go into a custom flow copy, and then asks for
 * that copy to be made. buildAnalysisDialog creates a fresh parameters object and its input form,
 * builds the selection dialog, and limits its table to rows of this flow. The dialog's OK button
 * checks the copy parameters first and closes only when they are valid. takeFinalizeAction then
 * gathers every activity whose "import" property is TRUE and sends a "GuiCopyFlow" message. That
 * message carries the flow id, the copy count, the selected ids and an ID manipulator built from
 * the parameters.
 */
package com.drarator.aurora.ui.view.actions.customflowcopy;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.integrations.cmpimport.CmpImportDialog;
import com.drarator.boeing.ui.integrations.cmpimport.ConstraintAssessmentData;
import com.drarator.boeing.ui.integrations.cmpimport.ProspectiveContentTabularView;
import com.drarator.boeing.ui.view.jobremoval.SelectedJobAnalysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ActivitySubsetSelector extends SelectedJobAnalysis
{
   private FlowWrapper _flow;

   private CustomFlowCopyParameters _copyParameters;
   private CopyParametersInputUI _copyParametersInputUI;

   public ActivitySubsetSelector(SchedulingGuiDataModel dataModel, FlowWrapper flow)
   {
      super(dataModel);
      _flow = flow;
   }

   @Override
   protected String getExplanatoryText()
   {
      return "Select the jobs that you would like to include in the flow copy. You can use the buttons in the tool bar to un/select all, or un/select a filtered subset.";
   }

   @Override
   protected CmpImportDialog buildAnalysisDialog(String explanation)
   {
      CmpImportDialog dialog = buildCustomAnalysisDialog(explanation);
      filterTabularEditor(dialog);
      return dialog;
   }

   @Override
   protected void takeFinalizeAction(CmpImportDialog dialog)
   {
      // Goes over every activity id in the data model, not only this flow's, and keeps those whose
      // "import" flag the dialog set to TRUE.
      List<Identifier> activitiesToCopy = _dataModel.getAllActivityIds().stream()
      .filter((Identifier activityID) ->
         {
            GuiModelElementWrapper element = _dataModel.getElement(activityID);
            // A null or FALSE value leaves the activity out, because Boolean.TRUE.equals is false
            // for both.
            Boolean selected = (Boolean) element.getPropertyValue("import");
            return Boolean.TRUE.equals(selected);
         })
      .collect(Collectors.toList());

      System.out.println("Copying " + activitiesToCopy.size() + " activities");

      getTemporaryConstraints(dialog.getConstraintAssessmentData());

      // The message fields are read from _copyParameters after the OK action's processInput has
      // stored the validated values in it.
      AuroraMessage copyFlowMsg = new AuroraMessage("GuiCopyFlow");
      copyFlowMsg.setField("orig", _flow.getId());
      copyFlowMsg.setField("num copies", _copyParameters._numCopies);
      // Child flows are never copied by this action.
      copyFlowMsg.setField("copy child flows", false);
      // This may be null only if no ID mode is set; the radio buttons always start with one
      // selected.
      copyFlowMsg.setField("post copy manipulation - act", _copyParameters.getActCopyManipulator());
      copyFlowMsg.setField("activities to copy", activitiesToCopy);
      GuiFacade.getDispatcher().sendMessage(copyFlowMsg);
   }

   @Override
   protected void takeCancelAction(CmpImportDialog dialog)
   {
      System.out.println("Canceled");
   }

   /**
    * Collects the ids in each activity's _createdConstraints, skipping activities whose list is
    * null, and keeps model order.
    */
   private List<Identifier> getTemporaryConstraints(ConstraintAssessmentData constraintAssessmentData)
   {
      List<Identifier> tempConstraints = new LinkedList<>();

      for(Identifier activityId : _dataModel.getAllActivityIds())
      {
         ConstraintAssessmentData.ActivityData activityData = constraintAssessmentData.getActivityData(activityId);
         if(activityData._createdConstraints != null)
         {
            for(Identifier constraintId : activityData._createdConstraints)
            {
               tempConstraints.add(constraintId);
            }
         }
      }

      return tempConstraints;
   }

   /**
    * Selection dialog that shows only this flow in the PERT plot and puts the copy parameter form
    * above its buttons.
    */
   private class MyAnalysisSelectionDialog extends AnalysisSelectionDialog
   {
      private static final long serialVersionUID = 1L;

      public MyAnalysisSelectionDialog(SchedulingGuiDataModel dataModel, String explanation)
      {
         super(dataModel, explanation);
      }

      @Override
      protected void initFlowSelectionState(PertPlotPlugin pert)
      {
         // Passes a one-element set holding just this flow's id.
         pert.setFlowSelectionState(false,
                                    false,
                                    new HashSet<>(Arrays.asList(_flow.getId())));
      }

      @Override
      protected JPanel buildPanel(JPanel explanationPanel, JSplitPane splitPane, JPanel buttonPanel)
      {
         JPanel panel = super.buildPanel(explanationPanel, splitPane, buttonPanel);
         // The button panel is taken out and put back under the copy parameter form, so both share
         // the SOUTH slot of the panel.
         panel.remove(buttonPanel); //re-order the buttons a bit
         JPanel southPanel = new JPanel(new BorderLayout());
         southPanel.add(_copyParametersInputUI.getPanel(), BorderLayout.NORTH);
         southPanel.add(buttonPanel, BorderLayout.SOUTH);
         panel.add(southPanel, BorderLayout.SOUTH);
         return panel;
      }

      @Override
      protected CloseDialogAction createOkAction(String text, boolean importEls)
      {
         return new OkAction(text, importEls);
      }

      /**
       * OK action that validates the copy parameter form before the inherited close behaviour
       * runs.
       */
      private class OkAction extends CloseDialogAction
      {
         private static final long serialVersionUID = 1L;

         public OkAction(String text, boolean importEls)
         {
            super(text, importEls);
         }

         @Override
         public void actionPerformed(ActionEvent e)
         {
            String errorMsg = _copyParametersInputUI.processInput();
            // Null means every field was valid and stored, so the inherited close action proceeds.
            // Otherwise super is skipped, so the dialog stays open after the error box.
            if(errorMsg == null)
            {
               super.actionPerformed(e);
            }
            else
            {
               // The event source is cast to Component to find the window the error box is
               // attached to.
               Window parent = GuiUtil.getParentWindow((Component) e.getSource());
               errorMsg = "In the Copy Parameters area, " + errorMsg;
               JOptionPane.showMessageDialog(parent, errorMsg, "Input Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      }
   }

   /**
    * Both fields are assigned before the dialog is constructed, because the dialog's buildPanel
    * and OK action read _copyParametersInputUI. Each call starts from default parameters.
    */
   private CmpImportDialog buildCustomAnalysisDialog(String explanation)
   {
      _copyParameters = new CustomFlowCopyParameters();
      _copyParametersInputUI = new CopyParametersInputUI(_copyParameters);
      return new MyAnalysisSelectionDialog(_dataModel, explanation);
   }

   /**
    * Adds an AND criterion that the "flow" property EQUALS this flow's unique name, then refreshes
    * the table model so only this flow's rows show.
    */
   private void filterTabularEditor(CmpImportDialog dialog)
   {
      ProspectiveContentTabularView tabularEditor = dialog.getTabularView();
      CriteriaCoordinator tabularEditorCC = tabularEditor.getFilterer().getFilterInfo().getCriteriaCoordinator();
      ElementProperty elProp = new ElementProperty("flow", "Flow", false, _flow.getUniqueName());
      FiltrationContext context = tabularEditor.getQueryFiltrationContext();
      QueryFilter filter = new QueryFilter("flow", elProp, "EQUALS", context);

      tabularEditorCC.addAndFilter(filter);
      tabularEditor.getPrimaryTableModel().refreshTableContent();
   }
}

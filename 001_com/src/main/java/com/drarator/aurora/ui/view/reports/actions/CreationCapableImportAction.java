package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorImport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorImportExport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.TabularEditorSupplier;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class CreationCapableImportAction extends DynamicTabularEditorImport
{
	transient Map<String, Integer> _perTypeStats;		// only needed for the duration of an import, so not serialized
	
	/**
	 * Constructor for non-persistent usage.
	 * 
	 * @param clientTe an existing tabulareditor instance.
	 */
	public CreationCapableImportAction(TabularEditor clientTe)
	{
		// supply null for element type because it will be inferred from selected tab at time of import
		super("Import Data", null, null, new ExistingTabularEditorSupplier(clientTe), -2);
		
		// make the import interactive (ie shows report at end, appropriate feedback messages, etc)
		_silentImport = false;
	}
	
	@Override
	protected void doAction(boolean debugging, TabularEditor tabEditor) {
		if (!checkCreationCompatiblePreconditions(tabEditor))
			return;										// cancel command
		
		// precondition checks passed, gather beginning stats for the report (only needed for user confirmation dialog)
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		// Counts are captured before the import so the completion report can show how many of each
		// type were created.
		_perTypeStats = getPerTypeStats(dataModel);		
		
		// now we can continue with the import!
		super.doAction(debugging, tabEditor);
	}

	@Override
	protected void notifyImportComplete(boolean canceled)
	{
		super.notifyImportComplete(canceled);
		
		// _perTypeStats is only set once doAction passes its precondition checks; the report
		// relies on that having happened first.
		if (!_silentImport) 
			// a report is only needed if we did the import interactively
			notifyUserOfCompletion(canceled, _perTypeStats, GuiFacade.getGuiDataModel());
	}

	/**
	 * Only flow, activity and constraint are counted; the LinkedHashMap keeps the report lines in
	 * that order.
	 */
	protected Map<String, Integer> getPerTypeStats(SchedulingGuiDataModel dataModel)
	{
		String[] typesToReport = new String[] {	"flow", "activity", "constraint"	};
		Map<String, Integer> typeMap = new LinkedHashMap<String, Integer>();
		for (String type : typesToReport) {
			List<GuiModelElementWrapper> elsOfType = dataModel.getElementsOfType(type);
			int numEls = elsOfType.size();
			typeMap.put(type, numEls);
		}
		return typeMap;
	}
	
	protected void notifyUserOfCompletion(boolean canceled, Map<String, Integer> startTypeStats,
			SchedulingGuiDataModel dataModel)
	{
		TerminologyManager termMgr = GuiFacade.getTerminologyManager();
		Map<String, Integer> updatedTypeStats = getPerTypeStats(dataModel);
		
		boolean createdAnything = false;
		StringBuilder report = new StringBuilder();
		String op = canceled ? "canceled" : "complete";
		report.append("Import " + op + "." + "\n");
		if (!canceled) {
			// Types are taken from the starting snapshot, so both snapshots must cover the same
			// type list or the unboxing of newCount fails on null.
			for (String type : startTypeStats.keySet()) {
				int oldCount = startTypeStats.get(type);
				int newCount = updatedTypeStats.get(type);
				// Only positive differences are reported, e.g. 5 activities before and 8 after
				// gives "3 activities"; deletions are not shown.
				int numCreated = newCount - oldCount;
				if (numCreated > 0) {
					if (!createdAnything) {
						report.append("Created:" + "\n");
						createdAnything = true;
					}
					// The plural form of the type name is used when more than one element was
					// created.
					String reportingType = termMgr.getTranslatedTypeName(type, numCreated > 1);
					report.append("     " + numCreated + " " + reportingType + "\n");
				}
			}
		}
		
		AuroraMessage reportMsg = new AuroraMessage("ShowMessage");
		reportMsg.setField("title", "Import " + GuiUtil.capitalizeFirstLetter(op));
		reportMsg.setField("message", report.toString());
		// The report is wrapped in a forwarding message and sent through the dispatcher rather
		// than shown here directly.
		AuroraMessage forwardMsg = new AuroraMessage("ForwardMessageHelper_NotBundled");
		forwardMsg.setField("to forward", reportMsg);
		GuiFacade.getDispatcher().sendMessage(forwardMsg);
	}

	/**
	 * Returns false, after warning the user, when the import must be canceled; returns true when
	 * creation is possible or not supported for the current type.
	 */
	protected boolean checkCreationCompatiblePreconditions(TabularEditor tabEditor)
	{
		ElementTypeConfiguration currType = tabEditor.getCurrentTypeConfiguration();
		I_ElementCreationHelper creationHelper;
		creationHelper = currType == null ? null : currType.getElementCreationHelper(tabEditor);
		if (creationHelper == null) {									// no helper, so creation not supported for this type
			// constraints cannot be created from the constraint view; if there are no constraints yet,
			//    ask the user to create them first before importing constraint data
			if (currType != null && "constraint".equals(currType.getInternalElementType())) {
				List<GuiModelElementWrapper> constraints = GuiFacade.getGuiDataModel().getElementsOfType("constraint");
				// Importing constraint data with no constraints yet would have nothing to update,
				// so the import is stopped up front.
				if (constraints.size() == 0) {
					String issueTitle = "Create Constraints Before Importing";
					String issueMessage = "<html>Constraints cannot be created from within the Tabular Editor constraint view.<br>" +
							"First create constraints in your model, either directly or by importing job information that includes predecessors/successors/other neighbors.<br>" +
							"Once the constraints have been created, you can then import the constraint data to add property details such as notes, preference vs. precedence, etc.<br>" + 
							"Import canceled.</html>";
					JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), issueMessage, issueTitle, JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			
			return true;								// not supported, so no issues to report from creation-specific perspective
		}
		
		// A null result means creation is allowed; otherwise the array holds the message at index
		// 0 and the title at index 1.
		String[] issues = creationHelper.checkCanCreate();
		if (issues == null)
			return true;
		
		String issueMessage = issues[0];
		String issueTitle = issues[1];
		
		// The helper's generic "no flow" issue is replaced with import-specific wording that tells
		// the user how to proceed.
		if (issueTitle.toLowerCase().contains("no flow") && issueMessage.toLowerCase().contains("must specify")) {
			issueTitle = "Create Flow Before Importing";
			issueMessage = "<html>Activities can only be created in the context of a flow, and no flows exist yet.<br>" +
						"Please either create a flow instance, or import flows before importing activities.<br>" + 
						"Import canceled.</html>";
		}
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), issueMessage, issueTitle, JOptionPane.WARNING_MESSAGE);
		return false;
	}
	
	@Override
	protected void addTabEditorTabToUi(TabularEditor tabEditor)
	{
		// nop: we are adding records to existing editor, not creating a new one
	}

	@Override
	protected TabularEditor createAndConfigureTabularEditor()
	{
		TabularEditor client = getClient();
		// The element type is set from the editor's current selection at import time, since the
		// constructor passes null.
		_elementType = client.getSelectedType();			// take the element type from the editor's current selection
		return client;
	}

	protected TabularEditor getClient()
	{
		// The cast holds because the constructor always installs an ExistingTabularEditorSupplier.
		ExistingTabularEditorSupplier supplier = (ExistingTabularEditorSupplier) _teSupplier;
		return supplier._tabularEditor;
	}

	/**
	 * Hands back the same existing editor for every request, so imported records land in the
	 * editor the user already has open.
	 */
	protected static class ExistingTabularEditorSupplier extends TabularEditorSupplier
	{
		protected TabularEditor _tabularEditor;
		
		public ExistingTabularEditorSupplier(TabularEditor tabularEditor)
		{
			_tabularEditor = tabularEditor;
		}
		
		@Override
		public TabularEditor createAndConfigureTabularEditor(DynamicTabularEditorImportExport importExportHelper)
		{
			return _tabularEditor;
		}

		@Override
		public TabularEditor createTabularEditorForImportExport(
				DynamicTabularEditorImportExport importExportHelper)
		{
			return _tabularEditor;
		}
	}
}

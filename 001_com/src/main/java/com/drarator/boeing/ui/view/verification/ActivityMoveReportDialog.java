/*
 * Shows a modal dialog that lists jobs whose control station differs between the model and
 * incoming data, and lets the user choose each job's target station. The choice is made in an
 * overview table, which also accepts a Ctrl+V paste of one integer per line, and a comparison
 * table kept in step with it. Confirm hides the dialog so the caller can read the result rows
 * through the getters. The static commit methods then take those rows and, for each one whose
 * origin matches, send a "GuiChangeActivityFlow" message to move the job from its current flow to
 * the flow at the chosen station. They also remove the handled history entry, with velocity rows
 * committed last by a separate pass.
 */
package com.drarator.boeing.ui.view.verification;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.filing.fileimport.GenericModelDataWrapper;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN;
import com.drarator.boeing.model.elements.ActivityHistoryData;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.ElementUtilities;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityMoveReportDialog extends JDialog {
	
	/**
	 * Shown as HTML in the hint panel, so the "<br>" tags act as line breaks.
	 */
	public static final String SHORT_EXPLN = "This shows a list of jobs that have moved, " +
	                                         "their current locations in Aurora and the locations in the incoming data.<br>" +
			                                 "The target location will determine where the job is located after the update.<br>" +
	                                         "By default, the target location will be the incoming location, but you can change the updated location if desired.";
	
	/**
	 * Passed unchanged as the long text of the hint panel.
	 */
	public static final String LONG_EXPLN = null;
		
	private static final Logger LOGGER = LoggerFactory.getLogger(ActivityMoveReportDialog.class);
	
	ActivityCSHistory _actHistory;
	
	ActivityOverviewTable _actOverviewTable;
	
	ActivityComparisonTable _actComparisonTable;
	
	JButton _okButton;
	
	private static final long serialVersionUID = 6516803145781706237L;

	public ActivityMoveReportDialog(Frame owner, ActivityCSHistory actHistory) {
		// The dialog is modal (third argument true), so the call that shows it blocks until
		// Confirm hides it, and only then should the result getters be read.
		super(owner, "Job Movement Verification", true);
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(700,500));
		// Force the progress bar to close first, if it exists.
		ProgressBarKeeper.barKeeper().destroyProgressBarImmediately();
		_actHistory = actHistory;
		_actOverviewTable = new ActivityOverviewTable(actHistory);
		_actComparisonTable = new ActivityComparisonTable();
		// One action instance serves the dialog for its whole life, so its warning flag persists
		// across clicks.
		_okButton = new JButton(new ConfirmButtonAction());
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
				InputEvent.CTRL_MASK, false);
		// Ctrl+V is bound only while the overview table has focus, so pasting elsewhere in the
		// dialog does nothing here.
		_actOverviewTable.registerKeyboardAction(new PasteAction(),
				"Paste", paste,JComponent.WHEN_FOCUSED);

		JPanel primaryInfoPanel = new JPanel();
		primaryInfoPanel.setLayout(new BoxLayout(primaryInfoPanel, BoxLayout.Y_AXIS));
		primaryInfoPanel.add(new JScrollPane(_actOverviewTable));
		JScrollPane actComparisonTableScrollPane = new JScrollPane(_actComparisonTable);
		actComparisonTableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JLabel("Property", SwingConstants.CENTER));
		primaryInfoPanel.add(actComparisonTableScrollPane);
		// The synchronizer is not stored in a field; it receives the overview table, the
		// comparison table and the comparison scroll pane, whose corner now carries the "Property"
		// label.
		new ActivityTableSynchronizer(_actOverviewTable, _actComparisonTable, actComparisonTableScrollPane);

	    JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(_okButton);
		this.add(primaryInfoPanel, BorderLayout.CENTER);
	    this.add(buttonPanel,  BorderLayout.SOUTH);
	    
	    JPanel hintPanel = DialogUtils.initHintPanel(SHORT_EXPLN, LONG_EXPLN, null);
	    hintPanel.setBorder(GuiUtil.createEmptyBorder(5));
	    this.add(hintPanel, BorderLayout.NORTH);
	    
	}
	
	/**
	 * Closes the dialog at once when every control station is valid. Otherwise the first click
	 * only warns and keeps the dialog open for edits. Any later click warns again and closes
	 * anyway.
	 */
	private class ConfirmButtonAction extends AbstractAction {
		
		private static final long serialVersionUID = 1822998593106946985L;
		
		private boolean _alreadyChecked;
		
		public ConfirmButtonAction() {
			putValue(Action.NAME, "Confirm");
			_alreadyChecked=false;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			if (_actOverviewTable.areAllControlStationsValid()) {
				setVisible(false);
			} else {
				// The flag is never reset, so after one warning every further Confirm with invalid
				// rows closes the dialog.
				if (!_alreadyChecked) {
					_alreadyChecked = true;
					JOptionPane.showMessageDialog(ActivityMoveReportDialog.this, 
						"<html>The highlighted rows indicate control stations that do not exist in the current model.<br>" +
					    "Please correct the control stations before continuing.</html>", 
					    "Invalid Control Stations", JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(ActivityMoveReportDialog.this, 
							"<html>The table still contains invalid control stations.<br>" +
						    "Proceeding with merge, ignoring invalid edits</html>", 
						    "Invalid Control Stations", JOptionPane.WARNING_MESSAGE);
					 setVisible(false);
				}
			}
		}
		
	}
	
	/**
	 * Reads the system clipboard as text, decodes each non-empty line as an integer, and hands the
	 * whole list to the overview table at the first selected row.
	 */
	private class PasteAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
			try {
				// With no row selected, indexing the empty array throws, the outer catch prints
				// it, and nothing is pasted.
				int startRow = _actOverviewTable.getSelectedRows()[0];
				String trstring = (String) (system.getContents(this))
						.getTransferData(DataFlavor.stringFlavor);
				// StringTokenizer skips empty tokens, so blank lines between values are dropped
				// rather than producing rows.
				StringTokenizer st1 = new StringTokenizer(trstring, "\n");
				List<Integer> csList = new ArrayList<Integer>();
				while (st1.hasMoreTokens()) {
					String csString = st1.nextToken();
					try {
						// Integer.decode also accepts hex and octal forms, so "0x10" becomes 16
						// and "010" becomes 8.
						Integer csInteger = Integer.decode(csString);
						csList.add(csInteger);
					}
					catch (NumberFormatException ex) {
						// A single bad line cancels the whole paste before anything is written, so
						// the table is never partly updated.
						System.err.println("Attempted to paste non-integer value into control station column- aborting paste.");
						return;
					}
				}
				// Pasting begins at the first selected row, so with rows 3–5 selected the first
				// pasted value lands on row 3.
				_actOverviewTable.setTargetCsBatch(csList, startRow);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Handles only rows with VELOCITY origin. For each, it checks that a velocity history entry
	 * still exists and is not marked for deletion, then moves the job if its flow's control
	 * station differs from the target flow's.
	 */
	public static void commitVelocityChanges(List<ActivityResultData> changeResultList, ActivityCSHistory actHistory, DomainModel domainModel) {
		for (ActivityResultData actResultData : changeResultList) {
			// Only process changes due to velocity rules here.
			if (actResultData.getChangeOrigin().equals(ActivityCSHistory.ORIGIN.VELOCITY)) {
				//////////////////////////////////////////////////////////////////////////////////
				// First, check to verify that this velocity was not already processed        //
				//////////////////////////////////////////////////////////////////////////////////
				ActivityHistoryData actData = actHistory.getActivityHistory(actResultData.getIp(), ActivityCSHistory.ORIGIN.VELOCITY);
				// A missing entry or one flagged for deletion means the row was already handled,
				// for example by commitDialogResults when it was run with VELOCITY as its type, so
				// it is skipped.
				if ((actData == null) || actData.getToDelete()) {
					System.out.println("ActivityMoveReportDialog: skipping Velocity update for IP " + actResultData.getIp() + 
							" as it has already been processed.");
					continue;
				}
				//////////////////////////////////////////////////////////////////////////////////
				// Next, find the flow the activity belongs to, and the one it's slated for     //
				//////////////////////////////////////////////////////////////////////////////////
				BoeingJob activityToMove = ElementUtilities.findJob(actResultData.getIp(), domainModel.getElementsOfType("activity"));
				// As in commitDialogResults, a job missing from the model throws here, and a missing
				// flow skips the move.
				BoeingFlow activityFlow = (BoeingFlow)domainModel.getModelElement(activityToMove.getFlow());
				BoeingFlow targetFlow = ElementUtilities.findFlow(actResultData.getSelectedCs(), domainModel.getElementsOfType("flow"));
				//////////////////////////////////////////////////////////////////////////////////
				// If the 2 aren't the same, conduct the flow change.  Otherwise do nothing.    //
				//////////////////////////////////////////////////////////////////////////////////
				if ((targetFlow != null) && (activityFlow != null) && !(activityFlow.getControlStation().equals(targetFlow.getControlStation()))) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("actId", activityToMove.getId());
					data.put("oldParentId", activityFlow.getId());
					data.put("newParentId", targetFlow.getId());
					data.put("newParentCs", actResultData.getSelectedCs());
					AuroraMessage reparentMessage = new AuroraMessage("GuiChangeActivityFlow", data);
					MessagingFacade.coreDispatcher().acceptMsg(reparentMessage);
				}
			// Regardless of whether the job moved, always remove the velocity record.
			actHistory.removeActivityHistory(actResultData.getIp(), ActivityCSHistory.ORIGIN.VELOCITY);
			}
		}
	}

	/**
	 * Processes the rows whose root origin equals typeToProcess. A VELO_CMAD row, for example, is
	 * handled in a CMAD pass. Each such row sends a move message when the chosen station differs
	 * from the current flow's, and its history entry is removed. The method then always runs the
	 * velocity pass on the same list.
	 */
	public static void commitDialogResults(List<ActivityResultData> moveResults, ActivityCSHistory.ORIGIN typeToProcess,
			DomainModel domainModel) {
		// The history is taken from a wrapper over the model, not from the dialog's own
		// _actHistory field.
		GenericModelDataWrapper wrapper = new GenericModelDataWrapper(domainModel);
		ActivityCSHistory actHistory = wrapper.getActivityHistory();
		for (ActivityResultData actResultData : moveResults) {
			// With typeToProcess CMAD, a row of origin VELO_CMAD maps to CMAD and is processed,
			// while a VELOCITY row maps to itself and is left for commitVelocityChanges.
			ORIGIN originToProcess = getRootOrigin(actResultData.getChangeOrigin());
			if (originToProcess.equals(typeToProcess)) {
				BoeingJob activityToMove = ElementUtilities.findJob(actResultData.getIp(), domainModel.getElementsOfType("activity"));
				BoeingFlow sourceFlow = (BoeingFlow)domainModel.getModelElement(activityToMove.getFlow());
				// Find the flow the activity will be moved to.  If the source and target
				// flows are identical, do nothing.  If the target flow couldn't be found, 
				// then indicate a failure to find the target
				String newControlStation = actResultData.getSelectedCs();
				// Objects.equal tolerates null on either side, so a null selected station still
				// counts as a change when the source flow has a station.
				if ((sourceFlow != null) && !(Objects.equal(newControlStation, sourceFlow.getControlStation()))) {
					BoeingFlow targetFlow = ElementUtilities.findFlow(actResultData.getSelectedCs(), domainModel.getElementsOfType("flow"));
					// A failed lookup only logs a warning; the history entry is still removed
					// below, so the row is not retried.
					if (targetFlow == null) {
						LOGGER.warn(String.format("ActivityMoveReportDialog: Could not find flow for control stations %s", actResultData.getSelectedCs()));
					} else {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("actId", activityToMove.getId());
						data.put("oldParentId", sourceFlow.getId());
						data.put("newParentId", targetFlow.getId());
						data.put("newParentCs", targetFlow.getControlStation());
						AuroraMessage reparentMessage = new AuroraMessage("GuiChangeActivityFlow", data);
						MessagingFacade.coreDispatcher().acceptMsg(reparentMessage);
					}
				}
				// The entry removed is keyed by the root origin, so a VELO_MERGE row clears the
				// MERGE entry for that job.
				actHistory.removeActivityHistory(activityToMove.getIpNumber(), originToProcess);
			}
		}
		// Runs after the origin-specific pass and uses the same history object, so velocity
		// entries already removed there are seen as processed.
		commitVelocityChanges(moveResults, actHistory, domainModel);
	}

	/**
	 * Because both VELO_CMAD and VELO_MERGE represent jobs that have moved, get the root origin for commit(Processing) purposes so its correctly handled.
	 * @param actHistProp the source of its change.
	 * @return The origin to process;
	 */
	private static ORIGIN getRootOrigin(ORIGIN actHistProp) {
		if (actHistProp.equals(ActivityCSHistory.ORIGIN.VELO_CMAD)) {
			return ActivityCSHistory.ORIGIN.CMAD;
		} else if (actHistProp.equals(ActivityCSHistory.ORIGIN.VELO_MERGE)){
			return ActivityCSHistory.ORIGIN.MERGE;
		}
		// Every origin other than the two velocity-combined ones, VELOCITY included, is returned
		// unchanged.
		return actHistProp;
	}

	/**
	 * These getters only delegate to the overview table and reflect the user's edits at the moment
	 * they are called.
	 */
	public ActivityResultData getActivityResultData(String idNumber) {
		return _actOverviewTable.getActivityResultData(idNumber);
	}
	
	public List<ActivityResultData> getActivityResultDataList() {
		return _actOverviewTable.getActivityResultDataList();
	}
	
	public List<ActivityResultData> getActivityResultDataListFor(ORIGIN resultOrigin) {
		return _actOverviewTable.getActivityResultDataListFor(resultOrigin);
	}
}

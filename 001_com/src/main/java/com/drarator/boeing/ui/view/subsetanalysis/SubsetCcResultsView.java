/*
 * Builds a Swing dialog that shows, for each leaf activity, the jobs an analysis returned, and
 * lets the user set the 'work package critical chain' property on them. showResults makes one tab
 * per map entry through buildResultView, which works out summary figures and fills a three-column
 * table. For the "critical chain" analysis, each tab gets a button for its own jobs, and the
 * dialog gets one more button for the jobs of all tabs together. Every button is made by
 * getCommonButtonPanel, which also stores it in _buttonMap under its label so callers can fetch it
 * with getButton. Pressing a button sends one GuiEditActivity message per job through the
 * GuiFacade dispatcher; the all-tables button then sends messages setting the flag false on the
 * activities that unflagOtherActivities selects.
 */
package com.drarator.boeing.ui.view.subsetanalysis;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterableTableModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.EditActivity;
import com.drarator.boeing.ui.view.subsetanalysis.PerformSubsetCcAnalysis.LeafActivity;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class SubsetCcResultsView {

	/**
	 * Label of the button that flags the jobs of every table and clears the flag on others. It is
	 * also the button's key in _buttonMap, so getButton(FLAG_ALL_BUTTON_TEXT) finds it once
	 * showResults has run a "critical chain" analysis.
	 */
	public static final String FLAG_ALL_BUTTON_TEXT = "Flag Jobs For All Tables as Work Package Critical Chain";
	
	/**
	 * Buttons keyed by their label text, filled by getCommonButtonPanel. All per-tab buttons share
	 * one label, so with several tabs each put replaces the previous one and only the last-built
	 * tab's button stays reachable here.
	 */
	Map<String, JButton> _buttonMap = new HashMap<String, JButton>();

	/**
	 * Returns null if no button with that label has been built, for example before showResults
	 * runs or when the analysis was not "critical chain".
	 */
	public JButton getButton(String buttonText) {
		return _buttonMap.get(buttonText);
	}
	
	
	/**
	 * Presents the results of the analysis of a subset, one tab per leaf activity.
	 *
	 * @param resultMap the jobs found for each leaf activity
	 * @param analysis the kind of analysis that was run
	 * @param show whether to make the dialog visible
	 * @return the results dialog
	 */
	public JDialog showResults(Map<LeafActivity, List<ActivityWrapper>> resultMap, String analysis, boolean show) {
		//create a message to explain the results
		int numLeafNodes = resultMap.size();
		boolean multipleLeafNodes = numLeafNodes > 1; 
		// With one key the text reads "Your selected jobs included 1 leaf node."; with three keys
		// it reads "...3 leaf nodes." and the tab sentence is appended.
		String explanation = "Your selected jobs included " + numLeafNodes + (multipleLeafNodes ? " leaf nodes." : " leaf node.");
		
		if (multipleLeafNodes) {
			explanation += "One is shown in each tab.";
		}

		JPanel hintPanel = createExplanatoryPanel(explanation);
		JTabbedPane pane = new JTabbedPane();
        // add one tab per leaf activity
		List<ActivityWrapper> allMatches = new LinkedList<ActivityWrapper>();
        // allMatches gathers the jobs of every tab in map iteration order, so a job listed under
        // two leaves appears twice in it.
        for (LeafActivity basis : resultMap.keySet()) {
        	JPanel resultPanel = buildResultView(basis, resultMap.get(basis), analysis);
        	allMatches.addAll(resultMap.get(basis));
            // The tab title is the LeafActivity's toString, the same text buildResultView uses in
            // its summary.
            pane.addTab(basis.toString(), resultPanel);
        }
        		
		JPanel outerPane = new JPanel(new BorderLayout());
		outerPane.add(pane, BorderLayout.CENTER);
		outerPane.add(hintPanel, BorderLayout.NORTH);
		
		// The comparison is exact and case-sensitive; only then is the all-tables button added,
		// with unflagOthers set to true.
		if ("critical chain".equals(analysis)) {
			String buttonText = FLAG_ALL_BUTTON_TEXT;
			String tooltip = "Marks the 'work package critical chain' property for jobs in the all tables as true.\n" +
				"Clears the flags for other jobs.";
			outerPane.add(getCommonButtonPanel(allMatches, buttonText, tooltip, true), BorderLayout.SOUTH);
		}
		
        HighlightedDialog dialog = new HighlightedDialog(GuiFacade.getMainWindow());
        dialog.setContentPane(outerPane);
		
        // pack runs before limitWindowSize so the size being capped is the one worked out from the
        // content.
        dialog.pack();
        GuiUtil.limitWindowSize(dialog);


        // When show is false the dialog comes back fully built but hidden, and callers can still
        // reach its buttons through getButton.
        if (show) {
        	dialog.setVisible(true);
        }
        return dialog;
	}

	protected JPanel createExplanatoryPanel(String explanation) {
		//create a message to explain the results
		JPanel panel = new JPanel(new BorderLayout());
        // A read-only text area with the panel's background, so the message reads like a label
        // rather than an input field.
        JTextArea textArea = new JTextArea();
        textArea.setText(explanation);
        textArea.setEditable(false);
        textArea.setFont(GuiUtil.DEFAULT_FONT.deriveFont(12f));
        textArea.setBackground(panel.getBackground());
        panel.add(textArea, BorderLayout.CENTER);
		return panel;
	}
	

	/**
	 * Builds one tab's content: the table, a summary line above it and, for "critical chain", a
	 * flag button below it.
	 */
	protected JPanel buildResultView(LeafActivity basis, final List<ActivityWrapper> results, String analysis) {
		ShaiCalendar earliestStart = null, latestEnd = null;
		double summedSchedDuration = 0D;
		// Create a table to hold the results
		List<CcResult> resultList = new ArrayList<CcResult>(results.size());
		for (int ii = 0; ii < results.size(); ii++) {
			ActivityWrapper result = results.get(ii);
			// ii+1 gives a 1-based chain index that follows the order of the results list.
			resultList.add(new CcResult(result, ii+1));
			
			ShaiCalendar currStart = result.getStartDate();
			ShaiCalendar currEnd = result.getEndDate();
			// A null current best is always replaced, even by a null date. For starts null, d2, d1
			// with d1 before d2, the value goes null, then d2, then d1.
			if (earliestStart == null || (currStart != null && currStart.before(earliestStart))) {
				earliestStart = currStart;
			}
			if (latestEnd == null || (currEnd != null && currEnd.after(latestEnd))) {
				latestEnd = currEnd;
			}
			// The property must hold a Double or null, or the cast fails. Zero and negative values
			// are skipped: durations 4.0, null, -1.0 and 2.5 sum to 6.5.
			Double schedDur = (Double) result.getPropertyValue("scheduled duration");
			if (schedDur != null && schedDur > 0) {
				summedSchedDuration += schedDur;
			}
		}
		JPanel panel = new JPanel(new BorderLayout());
    	JTable table = new JTable(new CcResultsTableModel(resultList));
    	 
    	panel.add(new JScrollPane(table), BorderLayout.CENTER);

		// An empty list gives a duration of 0.0 and "?" for both dates.
		String explanation = "The " + analysis + " for " + basis.toString() 
			+ " has a scheduled duration of " + summedSchedDuration +  " hours and runs from "
			+ (earliestStart == null ? "?" : earliestStart.standardFormat()) + " to " 
			+ (latestEnd == null ? "?" : latestEnd.standardFormat());
		JPanel hintPanel = createExplanatoryPanel(explanation);
		panel.add(hintPanel, BorderLayout.NORTH);

        // critical chain results get a button to flag the listed jobs
        if ("critical chain".equals(analysis)) {
        	// The per-tab button only sets flags and never clears them.
        	panel.add(getFlagTableButtonPanel(results), BorderLayout.SOUTH);
        }
        
        return panel;
    }
 	
    private JPanel getFlagTableButtonPanel(final List<ActivityWrapper> actsToMark) {
		String buttonText = "Flag Listed Jobs as Work Package Critical Chain";
		String tooltip = "Marks the 'work package critical chain' property for jobs in the table of this tab as true.\n" +
			"Note that this does not clear the flags for other jobs. That must be done manually.";
		return getCommonButtonPanel(actsToMark, buttonText, tooltip, false);
    }
    
    /**
     * The listener flags the jobs before it runs the unflag step, so a job that lands in both
     * lists ends with the flag false.
     */
    private JPanel getCommonButtonPanel(final List<ActivityWrapper> actsToMark, String buttonText, String tooltip, final boolean unflagOthers) {
        JButton flagButton = new JButton(buttonText);
        flagButton.setToolTipText(GuiUtil.wrapToolTipText(tooltip));

        flagButton.addActionListener(new ActionListener() {

             public void actionPerformed(ActionEvent e) {
                 flagActivities(actsToMark, true);
                 if (unflagOthers) {
                 	unflagOtherActivities(actsToMark);
                 }
              }
        });
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(flagButton);
        
        _buttonMap.put(buttonText, flagButton);
        return buttonPanel;
    }
    
    /**
     * Collects every "activity" element that is not in the given list, plus any element whose
     * "actual end" is set even if it is in the list. Elements whose isInstance is explicitly false
     * are skipped, and elements with a null isInstance are kept. Every collected element is cast
     * to ActivityWrapper. Membership is checked through the wrappers' equals and hashCode.
     */
    protected void unflagOtherActivities(List<ActivityWrapper> activitiesToFlag) {
        Set<ActivityWrapper> actSet = new HashSet<ActivityWrapper>(activitiesToFlag);
    	List<GuiModelElementWrapper> allActs = GuiFacade.getGuiDataModel().getElementsOfType("activity");
    	List<ActivityWrapper> unflagList = new ArrayList<ActivityWrapper>(allActs.size() - actSet.size());
        for (GuiModelElementWrapper act : allActs) {
        	ShaiCalendar actualEnd = (ShaiCalendar) act.getPropertyValue("actual end");
        	if (actualEnd != null || !actSet.contains(act)) {
        		Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
        		if (isInstance != null && isInstance == false) {
        			continue;
        		}
        		unflagList.add((ActivityWrapper)act);
        	}
        }
     	// Passing false means no confirmation dialog is shown for the cleared jobs.
     	flagActivities(unflagList, false);
    }
    
 
    /**
     * Sends one message per activity, each carrying a single changed attribute, with "mark edits"
     * and "inherit" both false and the edit context "report".
     */
    protected void flagActivities(List<ActivityWrapper> activitiesToFlag, boolean isFlagged) {
        // Create an edit activity message;
    	for (ActivityWrapper activity : activitiesToFlag) {
	        List<AttributeValue> array = new ArrayList<AttributeValue>(0);
	        array.add(new AttributeValue("work package critical chain", isFlagged));
	        
	        Identifier activityID = activity.getId();
	
	        HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put(EditSchedulable.ID_PROP, activityID);
	        params.put(EditActivity.SLOTS_CHANGED_PROP, array);
	        params.put("mark edits", Boolean.FALSE);
	        params.put("inherit", Boolean.FALSE);
	        params.put(EditActivity.EDIT_CONTEXT_PROP, "report");
	
	        // create a message
	        AuroraMessage message = new AuroraMessage("GuiEditActivity", params);
	        // send it to the editor
	        GuiFacade.getDispatcher().sendMessage(message);
    	}
  	
    	// An empty list sends no messages but still reports "Flagged 0 jobs" when isFlagged is
    	// true.
    	int numActivities = activitiesToFlag.size();
		if (isFlagged) {
			// One job reads "Flagged 1 job as work package critical chain=true."; five jobs read
			// "Flagged 5 jobs ...".
			JOptionPane.showMessageDialog(null, "Flagged " + numActivities + " "
					+ (numActivities == 1 ? "job" : "jobs") + " as " + "work package critical chain" + "=true.",
					"Flagged Jobs",	JOptionPane.INFORMATION_MESSAGE);
		}
    }

 	
 
    
    /**
     * One table row: a job paired with its 1-based position in its tab's result list.
     */
    protected class CcResult {
        protected int _index;
        protected ActivityWrapper _activity;

        protected CcResult(ActivityWrapper activity, int index) {
            _activity = activity;
            _index = index;
        }
    }

    /**
     * Column headers come from getColumnName and cell values from getValue; any column index above
     * 2 yields null in both.
     */
    protected class CcResultsTableModel extends AutoFilterableTableModel<CcResult> {

        public CcResultsTableModel(List<CcResult> allRows) {
            super(allRows);
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int column) {
            if (column == 0) {
                return "Chain Index";
            }
            if (column == 1) {
                return "IP Number";
            }
            if (column == 2) {
                return "Name";
            }
            return null;
        }

        /**
         * Values are read from the wrapper's properties on every call, so the table shows the
         * current value each time a cell is painted.
         */
        protected Object getValue(CcResult row, int column) {
            if (column == 0) {
                return row._index;
            }
            if (column == 1) {
                return row._activity.getPropertyValue("IP Number");
            }
            if (column == 2) {
                return row._activity.getPropertyValue("name");
            }
            return null;
        }
    }
    
    
}

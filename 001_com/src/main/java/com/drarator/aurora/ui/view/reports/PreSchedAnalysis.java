/*
 * Shows pre-schedule analysis results in a dialog, with one tab per result. generateReport takes a
 * list of results from the message and passes it to showDialog. showDialog splits off loop-check
 * results and gives them a single LoopNotificationPanel tab, built by maybeAddLoopTab against the
 * tree panel of the main tab's first editor tab. Every other result gets a
 * DefaultPreSchedAnalysisTab. Each tab carries an error or warning icon, and closing the dialog
 * clears the loop panel's filters.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;
import com.drarator.boeing.ui.view.BoeingGuiUtil;
import com.drarator.boeing.ui.view.reports.DefaultPreSchedAnalysisTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Display the results of any flags raised by an automatic pre-schedule analysis.
 */
public class PreSchedAnalysis extends Report {

	/**
	 * Each tab supplies its component, its title and a description; showDialog passes the
	 * description as the tab's tooltip.
	 */
	public interface PreSchedAnalysisTab {

		public Component getTabComponent();
	
		public String getTabName();
	
		public String getTabDescription();
	
	}
	
	/**
	 * The message field key under which the list of results is read.
	 */
	public static final String ANALYSIS_RESULTS_FIELD = "results";

    public static final String SCHED_ANALYSIS_REPORT_NAME = "Pre-Schedule Analysis Problem Report";

    /** The AnalysisResult objects describing any problems that were found */
    protected AnalysisResults _results;
    protected SchedulingGuiDataModel _dataModel;

    public PreSchedAnalysis(SchedulingGuiDataModel dataModel) {
        this(dataModel, true);
    }
    
    public PreSchedAnalysis(SchedulingGuiDataModel dataModel, boolean register) {
    	super(register);
        _dataModel = dataModel;
    }

    @Override
    public void generateReport(AuroraMessage message) {
    	// The cast is unchecked, so the message must carry a List of AnalysisResults under this
    	// key.
    	@SuppressWarnings("unchecked")
		List<AnalysisResults> allResults = (List<AnalysisResults>) message.getField(ANALYSIS_RESULTS_FIELD);
        
        showDialog(allResults);
    }

    @Override
    public String getReportName() {
        return SCHED_ANALYSIS_REPORT_NAME;
    }

    public void showDialog(List<AnalysisResults> allResults) {
    	
    	final Window parent = DialogManager.getInstance().requestDialogParent();
        final JDialog dialog = new HighlightedDialog(parent, getReportName());
        // These two calls keep the dialog from taking keyboard focus when it appears.
        dialog.setFocusable(false);
        dialog.setFocusableWindowState(false);

        final JTabbedPane tabs = new HighlightedTabbedPane();
        
        // Loop-check results go into at most one error slot and one warning slot. If several of
        // the same kind arrive, the last one wins.
        List<AnalysisResults> otherResults = new ArrayList<>();
        LoopCheckAnalysisResults loopErrorResults = null;
        LoopCheckAnalysisResults loopWarningResults = null;
        
        // loop check results get their own tab; everything else gets a default tab
        for (AnalysisResults results : allResults) {
        	if (results instanceof LoopCheckAnalysisResults) {
        		if (results.isError())
        			loopErrorResults = (LoopCheckAnalysisResults) results;
        		else 
        			loopWarningResults = (LoopCheckAnalysisResults) results;
        	}
        	else
        		otherResults.add(results);
        }
        
        // The loop tab is added before the loop below runs, so it sits before every default tab.
        LoopNotificationPanel loopTab = maybeAddLoopTab(loopErrorResults, loopWarningResults, tabs);
        
        for (AnalysisResults results : otherResults) {
        
        	// Each remaining result gets its own tab, with the dialog passed in as the tab's
        	// owner.
        	PreSchedAnalysisTab report = new DefaultPreSchedAnalysisTab(dialog, _dataModel, results);
        
        	tabs.addTab(report.getTabName(),
        			getIconForResults(results),
                    report.getTabComponent(),
                    report.getTabDescription());
        }

        dialog.add(tabs);

        final JButton okButton = new JButton("OK");
        // OK and the window-close button both just dispose the dialog.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        dialog.add(buttonPanel, BorderLayout.SOUTH);

        // Pressing Enter in the dialog triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);
        // Packing comes before centering, so the placement uses the dialog's final size.
        dialog.pack();
        dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
            }
            @Override
			public void windowClosed(WindowEvent e) {
            	// windowClosed fires after dispose, so the loop panel's filters are cleared
            	// whichever way the dialog was shut.
            	if (loopTab != null)
            		loopTab.clearFilters();
            }
        });
        dialog.setVisible(true);
    }

	protected Icon getIconForResults(AnalysisResults results) {
		
		boolean isError = results.isError();
		
		// errors get the error icon, everything else the warning icon
		return isError ? BoeingGuiUtil.ERROR_ICON : BoeingGuiUtil.WARNING_ICON;
		
	}
	
	/**
	 * Adds a loop notification tab if either of the loop results is non-null.
	 * The tab's icon follows the error results when present, else the warning results.
	 * 
	 * @param loopErrorResults
	 * @param loopWarningResults
	 * @param tabs
	 * @return the added panel, or null if there were no loop results
	 */
	private LoopNotificationPanel maybeAddLoopTab(LoopCheckAnalysisResults loopErrorResults, LoopCheckAnalysisResults loopWarningResults, JTabbedPane tabs) {
		
		// With no loop results of either kind, no tab is made and null is returned, which the
		// close listener then checks.
		if (loopErrorResults == null && loopWarningResults == null)
			return null;
		
		MainSchedulingTab mainTab = (MainSchedulingTab) GuiFacade.getGui().getMainTab();
		// The first editor tab must be a TreeAndEditorPane, or this cast throws
		// ClassCastException; its tree panel is handed to the loop panel.
		TreeAndEditorPane flowPane = (TreeAndEditorPane) mainTab.getEditorTabs().getComponentAt(0);
		
		LoopNotificationPanel loopTab = new LoopNotificationPanel(loopErrorResults, loopWarningResults, flowPane.getTreePanel(), _dataModel);
		
		// The error icon is used whenever error results exist, even if warning results are also
		// present.
		Icon iconForResults = getIconForResults(loopErrorResults != null ? loopErrorResults : loopWarningResults);
		
		tabs.addTab(loopTab.getTabName(), iconForResults, loopTab.getTabComponent());
		
		return loopTab;
	}

}

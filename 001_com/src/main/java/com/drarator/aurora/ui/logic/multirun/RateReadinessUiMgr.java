/*
 * Shows rate-readiness multirun results in a modeless, titled dialog with two tabs, rate readiness
 * first and flow time second. Each display also updates a static copy of the results, read through
 * getRecentResults.
 */
package com.drarator.aurora.ui.logic.multirun;

import com.drarator.aurora.functions.multirun.multiline.MultiLineMultirunResults;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.multirun.multiline.MultiLineFlowTimeResultUi;
import com.drarator.boeing.ui.view.multirun.RateReadinessResultsPanel;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class RateReadinessUiMgr extends MultirunUiMgr<MultiLineMultirunResults> {

	public static final String REOPEN_MSG = "ReopenLastRRMsg";

	/**
	 * Static, so it hides the inherited instance field that the base class uses for reopening.
	 */
	protected static MultiLineMultirunResults _recentResults;
	
	
	public RateReadinessUiMgr() {
		super("RunRateReadinessMultiLineMultirunEndMsg",
				"Rate Readiness Analysis",
				REOPEN_MSG);
	}

	public static MultiLineMultirunResults getRecentResults() {
		return _recentResults;
	}
	
	@Override
	protected void showResults(MultiLineMultirunResults results) {
		// Updated on every display, reopen included, so getRecentResults returns the latest
		// results shown.
		_recentResults = results;
		
		JDialog dialog = new JDialog(GuiFacade.getMainWindow(),
				Dialog.ModalityType.MODELESS);
		dialog.setTitle("Rate Readiness Results");
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Rate Readiness Results", new RateReadinessResultsPanel(results));
		tabbedPane.addTab("Flow Time Results", new MultiLineFlowTimeResultUi(results));
		
		dialog.getContentPane().add(tabbedPane);
		dialog.pack();
		dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}
	
}

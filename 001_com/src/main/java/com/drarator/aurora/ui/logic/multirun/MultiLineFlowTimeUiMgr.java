/*
 * Shows multi-line flow-time multirun results in a modeless dialog centered on the main window.
 * When the results are rate-readiness results, a second tab holds the rate readiness panel. The
 * inherited completion and reopen handling decide when showResults runs.
 */
package com.drarator.aurora.ui.logic.multirun;

import com.drarator.aurora.functions.multirun.multiline.MultiLineMultirunResults;
import com.drarator.aurora.functions.multirun.multiline.RateReadinessMultirunResults;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.multirun.multiline.MultiLineFlowTimeResultUi;
import com.drarator.boeing.ui.view.multirun.RateReadinessResultsPanel;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class MultiLineFlowTimeUiMgr extends MultirunUiMgr<MultiLineMultirunResults> {

	public static final String REOPEN_MSG = "ReopenLastMLFTMsg";

	
	public MultiLineFlowTimeUiMgr() {
		// The third argument is the same text as REOPEN_MSG, so reopen requests match that
		// constant.
		super("RunFlowAnalysisMultilineMultirunEndMsg",
				"Multi-Line Flow Time Analysis",
				"ReopenLastMLFTMsg");
	}

	
	@Override
	protected void showResults(MultiLineMultirunResults results) {
		JDialog dialog = new JDialog(GuiFacade.getMainWindow(),
				Dialog.ModalityType.MODELESS);
		
		// Rate-readiness results get two tabs, flow time first. Any other results type gets the
		// flow-time panel alone, with no tabs.
		if(results instanceof RateReadinessMultirunResults){
			// Rate Readiness Results
			final JTabbedPane tabbedPane = new JTabbedPane();

			tabbedPane.addTab("Flow Time Results",
					new MultiLineFlowTimeResultUi(results));

			tabbedPane.addTab("Rate Readiness Results",
					new RateReadinessResultsPanel(results));

			dialog.getContentPane().add(tabbedPane);
		}else{	
			dialog.getContentPane().add(new MultiLineFlowTimeResultUi(results));
		}
		dialog.pack();
		dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

}

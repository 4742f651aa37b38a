/*
 * Shows sensitivity-analysis multirun results in a modeless dialog centered on the main window.
 * The inherited completion and reopen handling decide when it runs.
 */
package com.drarator.aurora.ui.logic.multirun;

import com.drarator.aurora.functions.multirun.sensitivityanalysis.SensitivityAnalysisMultirunResults;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.multirun.sensitivityanalysis.SensitivityAnalysisResultUi;

import java.awt.Dialog;

import javax.swing.JDialog;

public class SensitivityAnalysisUiMgr extends MultirunUiMgr<SensitivityAnalysisMultirunResults> {

	public static final String REOPEN_MSG ="ReopenLastSAMsg";
	
	public SensitivityAnalysisUiMgr() {
		super("SensitivityAnalysisMultirunEndMsg", 
				"Sensitivity Analysis", 
				REOPEN_MSG);
	}

	@Override
	protected void showResults(SensitivityAnalysisMultirunResults results) {
		JDialog dialog = new JDialog(GuiFacade.getMainWindow(), Dialog.ModalityType.MODELESS);
		dialog.getContentPane().add(new SensitivityAnalysisResultUi(results));
		
		dialog.pack();
		// Shortening runs before centering so the dialog is centered at its final size.
		GuiUtil.maybeShortenWindow(dialog);
		dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}

}

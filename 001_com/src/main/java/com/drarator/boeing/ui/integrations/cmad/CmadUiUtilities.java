/*
 * Helpers for choosing a program from the user's accessible programs as reported by RoleManager.
 * getProgramForQuery returns the single accessible program directly and otherwise blocks on a
 * modal chooser whose combo box comes from createProgramSelectionComboBox. Defaults prefer the
 * open file's program when it is in the accessible list, else the first entry; unlike the panel's
 * variant, nothing is written back to FileInfo.
 */
package com.drarator.boeing.ui.integrations.cmad;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Various, useful utility methods for CMAD integrations
 * in the UI.
 */
public class CmadUiUtilities {
	
	public static final String PROGRAM_NAME_787 = "787C";

	/**
	 * If only one program is available, it brokers it;
	 * if more than one, it prompts the user to select one
	 * 
	 * @return the selected program
	 */
	public static String getProgramForQuery() {
		List<String> programOptions = RoleManager.getInstance().getAccessiblePrograms();
		// Exactly one option skips the dialog; zero or several show it, and with zero the combo
		// box is empty and null is returned.
		if (programOptions.size() == 1)
			return programOptions.get(0);
		HighlightedDialog selectionDialog = new HighlightedDialog(GuiFacade.getMainWindow(), "Select Program", true);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Select the program with which this query should be run."), BorderLayout.NORTH);
		JPanel selectionPanel = new JPanel();
		JComboBox programSelector = createProgramSelectionComboBox();
		selectionPanel.add(programSelector);
		panel.add(selectionPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new GuiUtil.OkAction(selectionDialog)));
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		selectionDialog.setContentPane(panel);
		selectionDialog.pack();
		GuiUtil.setCenteredLocation(selectionDialog);
		// The window's close control does nothing, so the chooser stays open until its OK action
		// acts.
		selectionDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		selectionDialog.setVisible(true);
		// Read after the modal setVisible call returns, that is, once the dialog is hidden.
		return (String) programSelector.getSelectedItem();
	}

	public static JComboBox createProgramSelectionComboBox() {
		List<String> programOptions = RoleManager.getInstance().getAccessiblePrograms();
		String[] programOptionArray = new String[programOptions.size()];
		programOptions.toArray(programOptionArray);
		JComboBox programSelector = new JComboBox(programOptionArray);
		String defaultProgram = getDefaultProgram(programOptions);
		programSelector.setSelectedItem(defaultProgram);
		return programSelector;
	}

    public static String getDefaultProgram()  {
		List<String> programOptions = RoleManager.getInstance().getAccessiblePrograms();
		String[] programOptionArray = new String[programOptions.size()];
		programOptions.toArray(programOptionArray);
		String defaultProgram = getDefaultProgram(programOptions);
		return defaultProgram;
	}

    /**
     * Example: options [A, B] with file program B gives B; with C, or no program, gives A; an
     * empty list gives null.
     */
    public static String getDefaultProgram(List<String> programOptions) 
    {
        FileInfo info =  ((BoeingGuiDataModel) GuiFacade.getGuiDataModel()).getFileInfo();
        String currFileProgram = info.getProgram();
        if (programOptions.contains(currFileProgram))
                return currFileProgram;
        String defaultProgram = programOptions.size() >= 1 ? programOptions.get(0) : null;
		return defaultProgram;
	}
}

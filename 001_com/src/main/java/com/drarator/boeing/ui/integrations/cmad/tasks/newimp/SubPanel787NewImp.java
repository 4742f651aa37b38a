/*
 * Configures a task-import sub-panel that supports assigning duration calculation methods. Its
 * line-number section holds two integer editors, one for the line number and one for the
 * comparison line number used in duration calculation, and each is prefilled from the primary
 * panel's import definitions. The overrides extend the base class hooks: the duration-calc method
 * list is trimmed in step with control codes, an update requires those methods to be set, and the
 * model is cleared when definitions are written back.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportDefinition;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SubPanel787NewImp extends CmadTaskImportSubPanelNewImp
{
	private static final long serialVersionUID = -2593754678014700116L;

	public SubPanel787NewImp(CmadTaskImportDefinitionPanelNewImp primaryDefPanel) 
	{
		super(primaryDefPanel);
	}
	
	@Override
	protected boolean supportDurCalcAssignment()
	{
		return true;
	}
	
	@Override
	protected void createLineNumberPanel(CmadTaskImportDefinitionPanelNewImp primaryDefPanel)
	{
		JPanel lineNumberSpecPanel = new JPanel(new MigLayout("wrap 1"));
		lineNumberSpecPanel.setBorder(BorderFactory.createTitledBorder("Line Number Specification"));
		EditorWidget lineNumberWidget = _primaryDefPanel.constructIntegerEditor("line number", null);
		
		lineNumberSpecPanel.add(registerAndLabelWidget(lineNumberWidget, "Initial Line Number", "line number", "The line number that determines job effectivity"));
		lineNumberWidget.setValue(_primaryDefPanel.getImportDefinitions().getLineNumber());
		
		EditorWidget durLineNumberWidget = _primaryDefPanel.constructIntegerEditor("comparison line number", null);
		
		lineNumberSpecPanel.add(registerAndLabelWidget(durLineNumberWidget, "Comparison Line Numbers", "comparison line number", 
				"The line number that determines when the plane will be built and how long jobs should be"));
		
		durLineNumberWidget.setValue(_primaryDefPanel.getImportDefinitions().getDurationCalcLineNumber());
		
		add(lineNumberSpecPanel, "growx");
	}

	@Override
	protected String getCsPosText()
	{
		return "CS/POS";
	}
	
	@Override
	protected void removeInvalidControlCodeIndex(CmadTaskImportDefinition importDefs, Integer index)
	{
		super.removeInvalidControlCodeIndex(importDefs, index);
		
		List<Integer> durCalc = importDefs.getDurationCalcMethodIds();
		// This step is skipped when the list is null or has no entry at index; for example, a list
		// of size 2 with index 2 is left alone. The index is unboxed here, so it must not be null.
		if((durCalc != null) && (durCalc.size() > index))
		{
			// The int cast selects List.remove(int), which removes by position; without it,
			// remove(Object) would look for an element equal to the index. With the list [5, 7, 9]
			// and index 1, the value 7 is removed.
			Integer durCalcToRemove = durCalc.remove((int) index);
			System.out.println("\tRemoving dur calc "+durCalcToRemove);
		}
	}
	
	@Override
	protected boolean isValidToUpdate(CmadTaskImportDefinition importDefs)
	{
		if(super.isValidToUpdate(importDefs)
			&& _controlStationTable.hasDurationCalculationMethodsSet())
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void updateFromDefinitions(CmadTaskImportDefinition importDefs)
	{
		super.updateFromDefinitions(importDefs);

		setIpDurCalcSelection(importDefs);
	}
	
	@Override
	protected void updateImportDefinitions(CmadTaskImportDefinition importDefs)
	{
		super.updateImportDefinitions(importDefs);
		
		// This panel has no model editor, so any model left in the definitions is dropped.
		importDefs.setModel(null);
	}
}

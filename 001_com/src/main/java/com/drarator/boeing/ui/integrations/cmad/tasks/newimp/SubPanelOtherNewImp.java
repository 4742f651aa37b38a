/*
 * Builds a task-import sub-panel where job effectivity is given either by a model line number or
 * by a model, but not both at once. The two editors are linked through value-change listeners.
 * When one holds a value the other becomes non-editable, and clearing it unlocks the other again.
 * A line number of zero is refused with a warning and reset to empty. The panel also has a target
 * line number editor. When definitions are written back, it clears the duration calculation
 * methods and target control stations, which this panel does not collect.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportDefinition;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SubPanelOtherNewImp extends CmadTaskImportSubPanelNewImp 
{
	private static final long serialVersionUID = -7054762511344593896L;
	
	protected EditorWidget _modelSelector;
	protected EditorWidget _lineNumberWidget;
	
	public SubPanelOtherNewImp(CmadTaskImportDefinitionPanelNewImp primaryDefPanel) {
		super(primaryDefPanel);
	}
	
	@Override
	protected boolean supportDurCalcAssignment()
	{
		return false;
	}
	
	@Override
	protected void createLineNumberPanel(CmadTaskImportDefinitionPanelNewImp primaryDefPanel)
	{
		_lineNumberWidget = _primaryDefPanel.constructIntegerEditor("line number", null);
		
		JPanel lnPanel = registerAndLabelWidget(_lineNumberWidget, "model line number: ", "line number", "The line number that determines job effectivity");
		
		_lineNumberWidget.setValue(_primaryDefPanel.getImportDefinitions().getLineNumber());
		
		_modelSelector = _primaryDefPanel.constructEnumerationEditor("model", (List) null, false);
		
		JPanel modelPanel = registerAndLabelWidget(_modelSelector, "model: ", "model", "The model that determines job effectivity (alternative to model line number)");
		
		// The initial lock state matches what the listeners enforce. A stored line number locks
		// the model selector; otherwise, a stored model is shown and the line number editor is
		// locked.
		if(_primaryDefPanel.getImportDefinitions().getLineNumber() != null)
		{
			_modelSelector.setEditable(false);
		}
		else if(_primaryDefPanel.getImportDefinitions().getSpecifiedImport().getModel() != null)
		{
			_modelSelector.setValue(_primaryDefPanel.getImportDefinitions().getSpecifiedImport().getModel());
			_lineNumberWidget.setEditable(false);
		}
		
		// The listeners are installed after the initial values are set, so filling those values in
		// does not go through this locking logic. Each listener's name matches the key registered
		// for its widget above.
		_lineNumberWidget.setValueChangeListener(new ModelLineNumberDefinitionListener(_lineNumberWidget, primaryDefPanel, _modelSelector, "line number"));
		_modelSelector.setValueChangeListener(new ModelDefinitionListener(primaryDefPanel, _lineNumberWidget, "model"));
		
		JPanel modelChoicePanel = new JPanel(new FlowLayout());
		modelChoicePanel.add(lnPanel);
		JLabel orLabel = new JLabel("or");
		orLabel.setFont(orLabel.getFont().deriveFont(Font.BOLD));
		modelChoicePanel.add(orLabel);
		modelChoicePanel.add(modelPanel);
		
		add(modelChoicePanel);

		EditorWidget durLineNumberWidget = _primaryDefPanel.constructIntegerEditor("duration basis line number", null);
		
		add(registerAndLabelWidget(durLineNumberWidget, "target line number: ", "duration basis line number", "The line number that determines when the plane will be built"));
		durLineNumberWidget.setValue(_primaryDefPanel.getImportDefinitions().getDurationCalcLineNumber());
	}
	
	@Override
	protected void updateImportDefinitions(CmadTaskImportDefinition importDefs)
	{
		super.updateImportDefinitions(importDefs);
		importDefs.setDurationCalcMethodIds(null);
		importDefs.setTargetControlStations(null);
	}
	
	@Override
	protected void updateFromDefinitions(CmadTaskImportDefinition importDefs)
	{
		super.updateFromDefinitions(importDefs);
		
		if(importDefs.getSpecifiedImport().getModel() != null)
		{
			_modelSelector.setValue(importDefs.getSpecifiedImport().getModel());
		}
	}
	
	public class ModelDefinitionListener extends CmadImportDefinitionPanel.DefinitionUpdateWidgetListener
	{
		EditorWidget _otherWidget;

		public ModelDefinitionListener(CmadImportDefinitionPanel cmadImportDefinitionPanel, EditorWidget otherWidget, String definitionName) 
		{
			// This is a qualified superclass constructor call. The base listener is an inner class
			// of the definition panel, so the panel passed in becomes its enclosing instance.
			cmadImportDefinitionPanel.super(definitionName);
			
			_otherWidget = otherWidget;
		}
		
		@Override
		public void valueChanged(Object newValue)
		{
			super.valueChanged(newValue);
			
			// Only null, an empty string or a single space count as no selection. Any other value,
			// such as a chosen model, locks the other widget.
			boolean otherEnabled = (newValue == null) || ("").equals(newValue) || (" ").equals(newValue);
			
			SubPanelOtherNewImp.this.grabFocus();
			_otherWidget.setEditable(otherEnabled);
		}
	}
	
	public class ModelLineNumberDefinitionListener extends ModelDefinitionListener
	{
		EditorWidget _ownerWidget;
		
		public ModelLineNumberDefinitionListener(EditorWidget ownerWidget, CmadImportDefinitionPanel cmadImportDefinitionPanel,
												EditorWidget otherWidget, String definitionName) 
		{
			super(cmadImportDefinitionPanel, otherWidget, definitionName);
			_ownerWidget = ownerWidget;
		}
		
		@Override
		public void valueChanged(Object newValue)
		{
			// This assumes the widget reports Integer values. An entry of 0 never reaches the base
			// update, while any other value, including null, does.
			if((newValue != null) && (((Integer) newValue) == 0))
			{
				warnAndRevertToNull();
			}
			else
			{
				super.valueChanged(newValue);
			}
		}
		
		protected void warnAndRevertToNull()
		{
			_ownerWidget.setValue(null);
			
			JOptionPane.showMessageDialog(SubPanelOtherNewImp.this, "A model line number of 0 is not an acceptable option \n" +
					"(in such a case you should instead specify a model number)",
						"Invalid Selection", JOptionPane.WARNING_MESSAGE);
			
			// This runs the normal handling with null, which makes the model selector editable
			// again, as if the line number had been cleared.
			super.valueChanged(null);
		}
	}
}

/*
 * Shows one capacity plan as an italic, one-point-larger title label above a scrolling
 * CmadCapPlanDetailTable. setCapacityPlan is the single entry point: it hands the plan to the
 * table, sets the label, runs the table's consistency check and redoes layout and painting. The
 * view starts in the no-selection state.
 */
package com.drarator.boeing.ui.integrations.cmad.capacityplans;

import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/* DetailedCapacityPlanView
 * 
 *  - name of plan
 *  - table 
 *  
 *  see CmadCapPlanDetailTable for rendering and content changes
 */
public class DetailedCapacityPlanView extends JPanel 
{
	public DetailedCapacityPlanView(CmadCapPlanImportDefinition importDef, 
			CmadCapPlanImportDefinitionDialog parentDialog)
	{
		initGraphics(importDef, parentDialog);
	}
	
	protected void initGraphics(CmadCapPlanImportDefinition importDef, CmadCapPlanImportDefinitionDialog parentDialog)
	{
		setLayout(new BorderLayout());
		
		JPanel labelPanel = new JPanel(new BorderLayout());
		// Insets the label 5 pixels from the left and 2 above the table.
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 2, 0));
		_planLabel = new JLabel();
		Font font = _planLabel.getFont();
		font = font.deriveFont(Font.ITALIC);
		font = font.deriveFont((float)(font.getSize()+1));
		_planLabel.setFont(font);
		labelPanel.add(_planLabel, BorderLayout.NORTH);
		add(labelPanel, BorderLayout.NORTH);
		
		_detailTable = new CmadCapPlanDetailTable(importDef, parentDialog);
		JScrollPane scrollPane = new JScrollPane(_detailTable);
		add(scrollPane, BorderLayout.CENTER);
		
		// Must follow creation of _detailTable, which setCapacityPlan uses; shows "No Capacity
		// Plan Selected".
		setCapacityPlan(null);
	}
	
	protected void setLabelText(String text)
	{
		_planLabel.setText(text);
	}

	// displays the given capacity plan
	//   if capPlan == null then bring up a no selection view
	protected void setCapacityPlan(ResourceCapPlanCore capPlan)
	{
		_capPlan = capPlan;
		
		// detail table
		_detailTable.setData(capPlan);
		
		// plan name
		String text = (capPlan == null) ? "No Capacity Plan Selected" : getCapPlanText(capPlan);
		setLabelText(text);
		
		// Label and table contents both change, so layout is invalidated and recomputed before
		// repainting.
		_detailTable.invalidate();
		_detailTable.runConsistencyCheckerOnCapacityPlan();
		invalidate();
		validate();
		repaint();
	}
	
	protected String getCapPlanText(ResourceCapPlanCore capPlan)
	{
		String text = capPlan.getName();
		String description = capPlan.getDescription();
		// The description is added only when non-null and non-empty, e.g. name "A" with
		// description "B" gives "A: B", while an empty description gives just "A".
		if (description != null && !"".equals(description))
			text += ": " + description;
		
		return text;
	}
	
	public CmadCapPlanDetailTable getDetailTable()
	{
		return _detailTable;
	}

	// internal
	protected ResourceCapPlanCore _capPlan;
	
	///////////////////////////////////////////////////
	// ***** GRAPHICS ***** 
	///////////////////////////////////////////////////	
	// table
	protected CmadCapPlanDetailTable _detailTable;

	// label with plan name
	protected JLabel _planLabel;

	protected TitledBorder _border;
}

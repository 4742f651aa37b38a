/*
 * Reuses the filter-definition dialog for exporting events, with the OK button relabelled "Export
 * to File" and the title "Export".
 */
package com.drarator.aurora.ui.view.tracking;

import javax.swing.JDialog;

public class FilterAndSaveDialog extends FilterDefinitions
{
	private static final long serialVersionUID = 1L;
	
	public FilterAndSaveDialog(JDialog owner, EventHistoryDataSource dataSource) 
	{	
		super(owner, dataSource);
		// _okButton is created by the superclass constructor, so it can only be relabelled after
		// super returns.
		_okButton.setText("Export to File");		
	}

	@Override
	protected String getDialogTitle() 
	{
		return "Export";
	}

}

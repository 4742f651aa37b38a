/*
 * Connects the generic filter action to a DatabaseDialog. A chosen filter is handed to the dialog
 * as a ModelInfoFilter, and the shared ModelInfoFilterDialog supplies the filter editor.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.ui.view.filedialog.FileFilterAction;
import com.drarator.aurora.ui.view.filedialog.FileInfoFilterDialog;

import javax.swing.filechooser.FileFilter;

public class ModelFilterAction extends FileFilterAction
{
	private final DatabaseDialog _dbDialog;
	
	public ModelFilterAction(DatabaseDialog dbDialog)
	{
		super(null, null);
		_dbDialog = dbDialog;
	}
	
	// overriding methods--
	
	protected void applyNewFilter(FileFilter filter)
	{
		// Throws ClassCastException if the filter is not a ModelInfoFilter.
		_dbDialog.setFilter((ModelInfoFilter) filter);
	}

	protected FileInfoFilterDialog createFilterDialog()
	{
		return ModelInfoFilterDialog.getInstance();
	}
}

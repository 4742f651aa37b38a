/*
 * Provides one lazily created, shared filter dialog that builds ModelInfoFilter objects from the
 * targets the base dialog collects. That lets getFilter return the narrower type.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.ui.view.filedialog.FileInfoFilterDialog;
import com.drarator.aurora.util.ShaiCalendar;

import javax.swing.filechooser.FileFilter;

public class ModelInfoFilterDialog extends FileInfoFilterDialog
{
	private static final long serialVersionUID = -1957008930946623945L;
	
	protected static ModelInfoFilterDialog _aSingleton = null;
	
	/**
	 * The first call creates the dialog and later calls return that same instance, so its state
	 * carries over between uses.
	 */
	public static ModelInfoFilterDialog getInstance()
	{
		if(_aSingleton == null)
		{
			_aSingleton = new ModelInfoFilterDialog();
		}
		return _aSingleton;
	}
	
	protected ModelInfoFilterDialog()
	{
		super(null);
	}
	
	public ModelInfoFilter getFilter()
	{
		// Narrows the result type; a stored filter of another type would throw ClassCastException.
		return (ModelInfoFilter) super.getFilter();
	}
	
	/**
	 * Overrides the base factory so the filters produced are ModelInfoFilter instances, with every
	 * argument passed through in order.
	 */
	protected ModelInfoFilter createFilter(
			FileFilter aBaseFilter,
			String targetName,
			String targetDescription,
			String targetProgram,
			ShaiCalendar targetModifiedAfter,
			ShaiCalendar targetModifiedBefore,
			String targetControlStation,
			String targetLineNumber,
			String targetStatus,
			String targetType
	)
	{
		return new ModelInfoFilter(
				aBaseFilter, targetName, targetDescription, targetProgram, targetModifiedAfter,
				targetModifiedBefore, targetControlStation, targetLineNumber, targetStatus, targetType);
	}
}

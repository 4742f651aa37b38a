/*
 * Filters ModelInfo records using every criterion of InfoBasedFileFilter plus a name check. The
 * constructor forwards all targets unchanged and in the same order.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.ui.view.filedialog.InfoBasedFileFilter;
import com.drarator.aurora.util.ShaiCalendar;

import javax.swing.filechooser.FileFilter;

public class ModelInfoFilter extends InfoBasedFileFilter
{
	public ModelInfoFilter(FileFilter baseFilter,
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
		super(baseFilter, targetName, targetDescription, targetProgram, targetModifiedAfter,
				targetModifiedBefore, targetControlStation, targetLineNumber, targetStatus, targetType);
	}
	
	/**
	 * Accepts only when both super.accept and correctName pass. correctName is not evaluated once
	 * the superclass rejects, and a null info would throw before either check completes.
	 */
	public boolean accept(ModelInfo info)
	{
		if(super.accept(info))
			if(correctName(info.getName()))
				return true;
		return false;
	}
}

/*
 * Specializes the text-file message manipulator with the RemoveImportFile and GuiImportFile names,
 * forwarding both flags unchanged.
 */
package com.drarator.aurora.filing.filer.networked;

public class ImportFileMessageManipulator extends TextFileMessageManipulator
{
	public ImportFileMessageManipulator(boolean incoming, boolean swapParams)
	{
		super("RemoveImportFile", "GuiImportFile", incoming, swapParams);
	}

}

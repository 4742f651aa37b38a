/*
 * Specializes the file message manipulator with the RemoveLoadFile and GuiLoadFile names,
 * forwarding both flags unchanged.
 */
package com.drarator.aurora.filing.filer.networked;

public class LoadFileMessageManipulator extends FileMessageManipulator
{
	public LoadFileMessageManipulator(boolean incoming, boolean swapParams)
	{
		super("RemoveLoadFile", "GuiLoadFile", incoming, swapParams);
	}

}

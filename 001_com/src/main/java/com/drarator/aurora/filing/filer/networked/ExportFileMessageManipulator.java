/*
 * A text-file manipulator pairing the RemoveExportFile and CompleteExportFile messages; callers
 * choose direction and whether parameters swap.
 */
package com.drarator.aurora.filing.filer.networked;

public class ExportFileMessageManipulator extends TextFileMessageManipulator
{
   public ExportFileMessageManipulator(boolean incoming, boolean swapParams)
   {
      super("RemoveExportFile", "CompleteExportFile", incoming, swapParams);
   }
}

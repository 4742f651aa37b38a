/*
 * Configures a SimpleFileMessageConverter for complete loads, using FileManager.COMPLETE_LOAD as
 * both message names, outgoing, with file and reference paths swapped.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.Dispatcher;

public class CompleteLoadConverter extends SimpleFileMessageConverter
{
   public CompleteLoadConverter(Dispatcher dispatcher)
   {
      super(dispatcher, new FileMessageManipulator(FileManager.COMPLETE_LOAD, FileManager.COMPLETE_LOAD, false, true));
   }
}

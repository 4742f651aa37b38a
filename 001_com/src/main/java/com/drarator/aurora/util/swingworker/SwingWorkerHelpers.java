/*
 * Shows a progress dialog for a ProgressUpdatingSwingWorker. The worker's property-change events
 * drive the dialog's value and hide it when the worker finishes. The dialog is shown later on the
 * event thread, and the worker is started only if asked. Any exception during setup goes to the
 * central client exception handler.
 */
package com.drarator.aurora.util.swingworker;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.view.GuiProgressDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class SwingWorkerHelpers 
{
	public static void setUpWorkerProgressBar(
			final ProgressUpdatingSwingWorker<?> swingWorker, 
			String text,
			boolean startWork)
	{
		try
		{
			final GuiProgressDialog progressBar = new GuiProgressDialog(text, 0, 100)
			{
				// The dialog is shown through invokeLater, so the worker may already be done by
				// then; hiding right after showing keeps a finished worker's dialog from staying
				// open.
				@Override
				public void setVisible(boolean b) 
				{
					super.setVisible(b);
					if (b && swingWorker.isDone())
					{
						this.setVisible(false);
					}
				}
			};
			
			swingWorker.addPropertyChangeListener(
					new PropertyChangeListener() 
					{
						@Override
						public void propertyChange(PropertyChangeEvent evt) 
						{
							// STARTED resets the dialog to 0; DONE sets it to 100 and hides it.
							if("state".equals(evt.getPropertyName())) 
							{
								if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue()))
								{
									progressBar.setTotalProgress(0);
								}
								
								if (SwingWorker.StateValue.DONE.equals(evt.getNewValue()))
								{
									progressBar.setTotalProgress(100);
									progressBar.setVisible(false);
								}
							}
							if ("progress".equals(evt.getPropertyName())) 
							{
								progressBar.setTotalProgress((Integer)evt.getNewValue());
							} 
						}

					});
	
			SwingUtilities.invokeLater(
					new Runnable()
					{
						@Override
						public void run() 
						{
							progressBar.setVisible(true);
						}
					}
					);
			
			// When false, the caller must call execute; the listener is already registered, so the
			// dialog still follows the worker.
			if (startWork)
			{
				swingWorker.execute();
			}
			
		} catch (Exception e) {
			CentralExceptionHandler.forClient().handleException(e);
		}
	}
}

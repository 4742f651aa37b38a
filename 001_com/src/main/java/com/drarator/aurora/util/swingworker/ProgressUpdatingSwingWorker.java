/*
 * A SwingWorker whose public updateProgress clamps any value into 0 to 100 for setProgress, with
 * null as 0.
 */
package com.drarator.aurora.util.swingworker;

import javax.swing.SwingWorker;

public abstract class ProgressUpdatingSwingWorker<T>
	extends SwingWorker<T, Integer>
{
	public void updateProgress(Integer progress)
	{
		if (progress == null)
		{
			setProgress(0);
		}
		else if (progress < 0)
		{
			setProgress(0);
		}
		else if (progress > 100)
		{
			setProgress(100);
		}
		else
		{
			setProgress(progress);
		}
	}
}

/*
 * Hands query results to the notifier on the Swing event thread instead of the thread that returns
 * them.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.engine.QueryNotifier;

import javax.swing.SwingUtilities;

public class ResultContainer extends AuroraResultContainer {
	public ResultContainer(QueryNotifier notifier) {
		super(notifier);
	}
	
	@Override
	public void returnResult(final Object result) {
		// invokeLater returns at once, and the notifier runs later on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				_notifier.handleResult(result);
			}
		});
	}
}

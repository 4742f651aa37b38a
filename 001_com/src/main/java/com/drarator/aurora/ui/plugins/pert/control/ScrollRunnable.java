/*
 * Animates a scroll pane from its current scroll values to a target over about half a second. The
 * constructor records the start and clamps the target into each bar's range. run then computes
 * eased positions along the straight line between them, posting each to the event dispatch thread
 * via invokeLater and sleeping 10 ms between steps, so run blocks for the whole animation.
 * stopScrolling ends the loop early.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ScrollRunnable implements Runnable {

	private int _goalX;
	int _goalY;
	private final int _startX;
	private final int _startY;
	private final JScrollPane _scrollPane;
	private final AtomicBoolean _stopped = new AtomicBoolean(false);
	
	public ScrollRunnable(JScrollPane scrollPane, int inX, int inY) {

		_scrollPane = scrollPane;
		_startX = scrollPane.getHorizontalScrollBar().getValue();
		_startY = scrollPane.getVerticalScrollBar().getValue();
		
		// Clamped to 0..(maximum - visible amount), the largest value a bar can show; a maximum of
		// 1000 and a visible amount of 300 cap the goal at 700.
		_goalX = Math.max(0, Math.min(inX, scrollPane.getHorizontalScrollBar().getMaximum() - scrollPane.getHorizontalScrollBar().getVisibleAmount()));
		_goalY = Math.max(0, Math.min(inY, scrollPane.getVerticalScrollBar().getMaximum() - scrollPane.getVerticalScrollBar().getVisibleAmount()));
	}
	
	public int getGoalX()
	{
		return _goalX;
	}
	
	public int getGoalY()
	{
		return _goalY;
	}
	
	public void stopScrolling()
	{
		_stopped.set(true);
	}
	
	@Override
	public void run() {

		long startTime = System.currentTimeMillis();
		double elapsedTime = 0;
		double distance = Point.distance(_startX, _startY, _goalX, _goalY);
		// With no movement needed, run returns here and the goals keep their values instead of
		// being reset to -1.
		if (distance == 0)
			return;

		double headingX = (_goalX - _startX) / distance;
		double headingY = (_goalY - _startY) / distance;

		final double totalTime = 500; // half-second duration
		final double easeDistance = distance * 3 / 2;
		
		while ((elapsedTime < 1) && ( ! _stopped.get() ))
		{
			// Fraction of the 500 ms that has passed, capped at 1 so the loop ends.
			elapsedTime = Math.min(1, ((double)System.currentTimeMillis() - (double)startTime) / totalTime);
			
			// eased distance covered so far; reaches the full distance at elapsedTime == 1
			double currentDistance = easeDistance * (Math.pow(elapsedTime, 2) - (Math.pow(elapsedTime, 3) / 3));
			
			// At elapsedTime 0.5 the eased distance is 1.5 * d * (0.25 - 0.125 / 3), about 0.31 of
			// d, so movement starts slow and is fastest at the end.
			final int currentX = (int)(_startX + (currentDistance * headingX));
			final int currentY = (int)(_startY + (currentDistance * headingY));
			
			scroll(currentX, currentY);
			
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException ex) {}
		}
		
		// Also runs after stopScrolling, so a stop jumps straight to the goal rather than leaving
		// the view midway.
		scroll(_goalX, _goalY);
		// After a completed run, getGoalX and getGoalY report -1.
		_goalX = _goalY = -1;
	}
	
	private void scroll(final int x, final int y)
	{
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {

				_scrollPane.getHorizontalScrollBar().setValue(x);
				_scrollPane.getVerticalScrollBar().setValue(y);
			}
		});
	}
}

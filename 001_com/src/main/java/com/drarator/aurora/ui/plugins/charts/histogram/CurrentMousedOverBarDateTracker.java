package com.drarator.aurora.ui.plugins.charts.histogram;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;

public class CurrentMousedOverBarDateTracker extends MouseAdapter implements ChartMouseListener {
	
	private ShowHistogramDataTableAction _showDataTableAction;
	private XYItemEntity _currentMousedOverEntity;
	
	public CurrentMousedOverBarDateTracker(ShowHistogramDataTableAction showDataTableAction) {
		_showDataTableAction = showDataTableAction;
	}
	
	/**
	 * Chart listening tracks which bar is under the mouse. Plain mouse listening catches the popup
	 * trigger.
	 */
	public void attach(ChartPanel chartPanel) {
		chartPanel.addChartMouseListener(this);
		chartPanel.addMouseListener(this);
	}
	
	// depending on the platform the popup trigger comes on mouse pressed or on mouse released,
	// so both are checked and the bucket date is primed on each triggering event.
	
	@Override
    public void mousePressed(MouseEvent evt) {
		maybeHandleRightClick(evt);
	}
	
	@Override
    public void mouseReleased(MouseEvent evt) {
		maybeHandleRightClick(evt);
	}
	
	@Override
	public void chartMouseMoved(ChartMouseEvent evt) {
		// A null or non-item entity clears the tracked bar, so a right click off any bar primes a
		// null date.
		ChartEntity chartEntity = evt.getEntity();
		if (chartEntity instanceof XYItemEntity) {
			_currentMousedOverEntity = (XYItemEntity)chartEntity;
		} else {
			_currentMousedOverEntity = null;
		}
	}
	
	@Override
	public void chartMouseClicked(ChartMouseEvent evt) {
		// the moused over entity is tracked in chartMouseMoved.
	}
	
	private void maybeHandleRightClick(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			handleRightClick();
		}
	}
	
	private void handleRightClick() {
		Date date;
		if (_currentMousedOverEntity != null) {
			int series = _currentMousedOverEntity.getSeriesIndex();
			int item = _currentMousedOverEntity.getItem();
			
			// the graph is time based, so the x value of the item is its date in millis.
			long millis = _currentMousedOverEntity.getDataset().getX(series, item).longValue();
			date = new Date(millis);
		} else {
			date = null;
		}
		_showDataTableAction.primeDate(date);
	}
}

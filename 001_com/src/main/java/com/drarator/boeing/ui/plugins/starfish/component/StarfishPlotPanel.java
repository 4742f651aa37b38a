/*
 * Pert plot panel that records recentered elements in its own navigation history and reselects an
 * element when that history is navigated. A flag is set while a history step is being applied, so
 * recentering caused by that step is not recorded again. Back and forward therefore move between
 * existing entries instead of adding new ones.
 */
package com.drarator.boeing.ui.plugins.starfish.component;

import com.drarator.aurora.ui.plugins.pert.component.PertPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.util.history.History;
import com.drarator.boeing.ui.plugins.basisActivityPert.BasisActivityPertPlotPanel;
import com.drarator.boeing.ui.plugins.starfish.constraints.StarfishConstraintLayer;
import com.drarator.boeing.ui.plugins.starfish.logic.StarfishPlotLogic;
import com.drarator.boeing.ui.plugins.starfish.logic.StarfishPlotSelectionModel;

import java.util.Arrays;

public class StarfishPlotPanel extends BasisActivityPertPlotPanel {

	private static final long serialVersionUID = -8205860864444269808L;
	private final History _history;
	/**
	 * True only while the history listener applies a selection.
	 */
	private boolean _respondingToHistoryEvent;

	public StarfishPlotPanel(StarfishPlotLogic logic, PlotEventHandler eventHandler) {
		super(logic, eventHandler);
		_history = new History();
		_respondingToHistoryEvent = false;
		_history.addHistoryListener(new MyHistoryListener());
	}

	@Override
	public StarfishPlotLogic getLogic() { return (StarfishPlotLogic) super.getLogic(); }

	@Override
	protected ConstraintLayer createConstraintLayer() {
		return new StarfishConstraintLayer(this, getLogic(), getEventHandler());
	}

	@Override
	protected PlotSelectionModel createSelectionModel() {
		return new StarfishPlotSelectionModel(getConstraintLayer().getSelectionModel(), getLogic());
	}

	@Override
	protected void elementRecentered(PertPlotElement element) {
		if (!_respondingToHistoryEvent && shouldAddElementToHistory(element)) {
			_history.add(element, true);
		}
	}

	/**
	 * Package-private so StarfishPlotDisplay can bind its back and forward buttons to this
	 * history.
	 */
	History getHistory() { return _history; }

	private boolean shouldAddElementToHistory(PertPlotElement element) {
		Object currHistObj = _history.getCurrentObject();
		if (currHistObj == null) { return true; }
		PertPlotElement elInHistory = (PertPlotElement) currHistObj;
		// Entities are compared by reference. Recentering A and then A again records one entry;
		// recentering A and then B records two.
		if (elInHistory.getEntity() != element.getEntity()) { return true; }
		return false;
	}


	private class MyHistoryListener implements History.I_HistoryListener {

		@Override
		public void historyNavigation(History.HistoryEvent he) {
			PlotElement plotEl = (PlotElement) _history.getCurrentObject();
			_respondingToHistoryEvent = true;
			// Selects the entry the history now points at. The flag is cleared right afterwards,
			// so later recentering by the user is recorded again.
			getSelectionModel().setSelection(Arrays.asList(plotEl));
			_respondingToHistoryEvent = false;
		}

		@Override public void itemsChanged() { }
	}

}

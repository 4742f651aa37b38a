/*
 * Searches the elements of a plot display's panel for text or for an element identifier, and
 * selects the match. The text search walks the panel's sorted element list forward or backward and
 * compares the query against string values of each element's search-key properties. The current
 * selection decides where a match may be taken; matches met before it are only remembered, so the
 * caller can be told to restart. Both searches select through select().
 */
package com.drarator.aurora.ui.view.find;

import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.view.find.FindParameters.CaseHandling;
import com.drarator.aurora.ui.view.find.FindParameters.Direction;
import com.drarator.aurora.ui.view.find.FindParameters.EndBehavior;
import com.drarator.aurora.ui.view.find.FindParameters.Inclusivity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PlotFindStrategy implements FindStrategy {
	
	private PlotDisplay _display;

	public PlotFindStrategy(PlotDisplay display) {
		_display = display;
	}

	/** The implementation relies on the PlotPanel.getPlotElementsSorted()
	 * contract to decide how to do the search. */
	@Override
	public FindResult find(String query, FindParameters params) {
		List<PlotElement> elements = _display.getPlotPanel().getPlotElementsSorted();
		Collection<PlotElement> selectedElements = _display.getPlotPanel().getSelectionModel().getSelectedElements();
		// Only the first selected element counts as the current position. With an empty selection
		// this is null, and the first match in scan order is taken.
		PlotElement selected = Iterables.getFirst(selectedElements, null);
		boolean foundSelected = false;
		PlotElement firstBeforeSelected = null;
		
		if (params.caseHandling == CaseHandling.IGNORE_CASE) query = query.toLowerCase();
		
		// Forward runs from 0 up to size-1, and backward from size-1 down to 0. For an empty list,
		// backward starts at -1, which equals its limit, so the loop body never runs.
		int start = (params.direction == Direction.FORWARD) ? 0 : elements.size() - 1;
		int limit = (params.direction == Direction.FORWARD) ? elements.size() : -1;
		int increment = (params.direction == Direction.FORWARD) ? 1 : -1;
		
		for (int i = start; i != limit; i += increment) {
			PlotElement element = elements.get(i);
			// Elements whose rectangle bounds do not meet the panel bounds are skipped, so they
			// can neither match nor be recognised as the selection.
			if (!_display.getPlotPanel().getBounds().intersects(element.getBoundsBasedOnRectangles())) continue;

			List<String> elementText = getElementText(element, params.caseHandling);

			boolean thisSelected = false;
			
			if (element.equals(selected)) {
				foundSelected = true;
				thisSelected = true;
			}

			if (elementTextContains(elementText, query)) {
				// A match is taken in four cases: when wrapping is allowed (the first match in
				// scan order wins), when nothing is selected, when it is the selected element and
				// the current one may count, or when it lies after the selected element in scan
				// order.
				if ((params.endBehavior == EndBehavior.RESTART) ||
						(selected == null) ||
						(thisSelected && (params.inclusivity == Inclusivity.INCLUDE_CURRENT)) ||
						(!thisSelected && foundSelected)) {
					select(element);
					return FindResult.MATCH_FOUND;
				} else {
					// A match before the selection is only recorded. If nothing later matches,
					// RESTART_FROM_BEGINNING is returned without selecting anything.
					if (firstBeforeSelected == null) firstBeforeSelected = element;
				}
			}
		}
		
		if (firstBeforeSelected != null) return FindResult.RESTART_FROM_BEGINNING;
		else return FindResult.MATCH_NOT_FOUND;
	}
	
	/**
	 * A null text list, which comes from an element with no GUI model element, never matches.
	 */
	private boolean elementTextContains(List<String> elementText, String text) {
		if (elementText != null) {
			for (String nodeName : elementText) {
				if (nodeName.contains(text)) return true;
			}
		}
		return false;
	}

	protected void select(PlotElement element) {
		PlotPanel panel = _display.getPlotPanel();
		panel.getSelectionModel().setSelection(Arrays.asList(element), true, true, false);
		// On a histogram panel, an element that is not visible also has its centre mapped to axis
		// values. The Y centre gives the spatial location's assignment group (null where there is
		// no location), and the X centre gives a date. For example, x 100 with width 40 gives
		// centre 120.
		if (panel instanceof HistogramPlotPanel) {
			if (!element.isVisible()) {
				@SuppressWarnings("unchecked")
				SpatialAxisLogic rsrcAxis = (SpatialAxisLogic) panel.getLogic().getYAxisLogic();
				int centerY = element.getY() + (element.getHeight() / 2);
				SpatialAxisLogic.SpatialAxisLocation rsrcLoc = rsrcAxis.getAxisLocation(centerY);
				AssignmentGroup assnGroup = (rsrcLoc == null) ? null : rsrcLoc._group;
				int center = element.getX() + (element.getWidth() / 2);
				Date date = ((TemporalAxisLogic)panel.getLogic().getXAxisLogic()).getAxisLocation(center);
				((HistogramPlotPanel)panel).setClickedDate(date, assnGroup);
			}
		}
	}

	/**
	 * Returns null when the entity has no GUI model element. Null property values are dropped, and
	 * values are lowercased when case is ignored, so they compare with the lowercased query.
	 */
	protected List<String> getElementText(PlotElement el, CaseHandling caseHandling) {
		GuiModelElementWrapper element = el.getEntity().getGuiModelElement();
		if (element == null) return null;
		
		List<String> searchKeys = GuiFacade.getTerminologyManager().getSearchKeys(element.getElementType());
		List<String> elementText = new ArrayList<String>(searchKeys.size());
		for (String searchKey : searchKeys) {
			Object value = element.getPropertyValue(searchKey);
			if (value != null) {
				String valueStr = value.toString();
				if (caseHandling == CaseHandling.IGNORE_CASE) {
					valueStr = valueStr.toLowerCase();
				}
				elementText.add(valueStr);
			}
		}
		return elementText;
	}

	public PlotDisplay getPlotDisplay() {
		return _display;
	}

	public boolean equals(Object o) {
		if (!(o instanceof PlotFindStrategy)) return false;

		PlotFindStrategy s = (PlotFindStrategy)o;
		return this._display.equals(s._display);
	}

	@Override
	public boolean matchExists(Identifier id) {
		if (findPlotElement(id) != null) return true;
		else return false;
	}

	@Override
	public FindResult find(Identifier id) {
		PlotElement plotElement = findPlotElement(id);
		
		if (plotElement != null) {
			select(plotElement);
			return FindResult.MATCH_FOUND;
		} else return FindResult.MATCH_NOT_FOUND;
	}

	/**
	 * Returns any one of the entity's plot elements, or null when the panel logic knows no entity
	 * for the id.
	 */
	private PlotElement findPlotElement(Identifier id) {
		PlotEntity entity = _display.getPlotPanel().getLogic().lookupEntity(id);
		if (entity != null)
			return entity.getAnyPlotElement();
		else
			return null;
	}
	
	
}

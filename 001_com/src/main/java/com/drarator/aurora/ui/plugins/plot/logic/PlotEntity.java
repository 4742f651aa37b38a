/*
 * Keeps the list of plot elements drawn for one wrapped GUI model element and reports every add,
 * remove and change to the plot logic as a plot event. Subclasses build the elements in
 * createAndAddElements, which the rebuild paths here call after clearing the list. Once registered
 * through addChangeListeners, the entity receives data-change callbacks from the model element. It
 * turns each callback into one recreate event for the whole entity, or one edit event per element,
 * or nothing. Changes to the element list go through methods synchronized on this entity.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.events.AddPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.RecreatePlotElementsEvent;
import com.drarator.aurora.ui.plugins.plot.events.RemovePlotElementEvent;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

public abstract class PlotEntity implements DataChangeListener {

	protected GuiModelElementWrapper _element;
	/**
	 * This list is filled by addElement, shrunk by removeElement and emptied by clearElements or
	 * clearElementsQuiet.
	 */
	protected final List<PlotElement> _plotElements;
	protected final PlotLogic _logic;
	protected boolean _visible;

	public PlotEntity(GuiModelElementWrapper element, PlotLogic logic) {
		_element = element;
		_logic = logic;
		_visible = true;
		_plotElements = Lists.newArrayList();
	}

	public PlotLogic getPlotLogic() {
		return _logic;
	}

	public Collection<PlotElement> getPlotElements() {
		return getPlotElements(false);
	}

	/**
	 * With copy false the caller gets the live list, so later add, remove or clear calls show
	 * through it. With copy true the caller gets a snapshot taken under the entity lock.
	 */
	public synchronized Collection<PlotElement> getPlotElements(boolean copy) {
		if (copy) {
			return Lists.newArrayList(_plotElements);
		}
		return _plotElements;
	}

	public synchronized PlotElement getAnyPlotElement() {
		return _plotElements.isEmpty() ? null : _plotElements.get(0);
	}

	public GuiModelElementWrapper getGuiModelElement() {
		return _element;
	}

	/**
	 * updateStyle runs on every element in the list after creation, including any that were
	 * already there if the list was not cleared first.
	 */
	public void createAndStyleElements() {
		createAndAddElements();
		Collection<PlotElement> elements = getPlotElements();
		if (elements != null) {
			for (PlotElement element : elements) {
				element.updateStyle();
			}
		}
	}

	public abstract void createAndAddElements();

	public void postEvent(PlotEvent event) {
		_logic.postEvent(event);
	}

	public synchronized void addElement(PlotElement pel) {
		_plotElements.add(pel);
		postEvent(new AddPlotElementEvent(pel));
	}

	public synchronized void removeElement(PlotElement pel) {
		_plotElements.remove(pel);
		postEvent(new RemovePlotElementEvent(pel));
	}

	/**
	 * A removal event is posted for each element of a snapshot before the list is emptied;
	 * clearElementsQuiet alone empties it without events.
	 */
	public final synchronized void clearElements() {
		for (PlotElement pel : getPlotElements(true)) {
			postEvent(new RemovePlotElementEvent(pel));
		}
		clearElementsQuiet();
	}

	public synchronized void clearElementsQuiet() {
		_plotElements.clear();
	}

	public void recreateElements() {
		clearElements();
		createAndAddElements();
	}

	@Override
	public void changedState(DataChangeEvent change) {
		String property = change.getPropertyName();
		if (property == null) {
			return;
		}

		if (_logic.isRecreateRequiredProperty(property)) {
			postEvent(new RecreatePlotElementsEvent(this, change.getPropertyName(), change.getOldValue(),
					change.getNewValue()));
			return;
		}

		// Restyle-required wins over ignored: a name in both sets still produces edit events, and
		// a name in neither set also produces them.
		if (!_logic.isRestyleRequiredProperty(property) && _logic.isIgnoredStateChangeProperty(property)) {
			return;
		}

		// default case: update the style of all the elements that are included in
		// this plot
		for (PlotElement pel : getPlotElements(true)) {
			postEvent(new EditPlotElementEvent(pel, change.getPropertyName(), change.getOldValue(), change.getNewValue()));
		}
	}

	public ScheduleDefinition getVisualDefinition() {
		// With no model element a null id is passed to the display logic lookup.
		Identifier id = (getGuiModelElement() == null ? null : getGuiModelElement().getUniqueName());
		return _logic.getDisplayLogic().getActivityVisualDefinition(id);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass()).add("element", getGuiModelElement()).toString();
	}

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public void addChangeListeners() {
		GuiModelElementWrapper element = getGuiModelElement();
		element.getChangeHandler().addDataChangeListener(this);
	}

	public void removeChangeListeners() {
		if (getGuiModelElement() != null) {
			getGuiModelElement().getChangeHandler().removeDataChangeListener(this);
		}
	}

	@Override
	public int hashCode() {
		if (_element == null) {
			return 0;
		}

		return _element.getUniqueName().hashCode();
	}
}

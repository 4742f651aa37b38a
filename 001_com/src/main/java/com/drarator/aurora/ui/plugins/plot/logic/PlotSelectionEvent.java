/*
 * A selection event that carries the plot elements changing selection and the plot elements now
 * selected. It also gives the base event the unique names of the model elements behind each
 * element.
 */
package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlotSelectionEvent extends ElementSelectionEvent {

	private final List<PlotElement> _changingElements = new ArrayList<PlotElement>();
	private final List<PlotElement> _selectedElements = new ArrayList<PlotElement>();

	public PlotSelectionEvent(SelectionType type, Collection<PlotElement> changingElements,
			Collection<PlotElement> selectedElements, boolean direct) {
		// triggerAutoScroll defaults to the opposite of direct: direct true gives no auto scroll,
		// and direct false gives auto scroll.
		this(type, changingElements, selectedElements, direct, !direct);
	}

	public PlotSelectionEvent(SelectionType type, Collection<PlotElement> changingElements,
			Collection<PlotElement> selectedElements, boolean direct, boolean triggerAutoScroll) {
		super(type, direct, triggerAutoScroll);

		if (changingElements != null) {
			_changingElements.addAll(changingElements);
		}
		if (selectedElements != null) {
			_selectedElements.addAll(selectedElements);
		}

		// An element whose entity has no model element stays in the element list but adds no id.
		// For example, three changing elements with one lacking a model element give two changing
		// ids. A null collection leaves the element list empty and skips the id setter entirely.
		if (changingElements != null) {
			List<Identifier> changingIDs = new ArrayList<Identifier>();
			for (PlotElement changingElement : changingElements) {
				GuiModelElementWrapper modelElement = changingElement.getEntity().getGuiModelElement();
				if (modelElement != null) {
					changingIDs.add(modelElement.getUniqueName());
				}
			}
			setChangingIds(changingIDs);
		}

		if (selectedElements != null) {
			List<Identifier> selectedIDs = new ArrayList<Identifier>();
			for (PlotElement selectedElement : selectedElements) {
				GuiModelElementWrapper modelElement = selectedElement.getEntity().getGuiModelElement();
				if (modelElement != null) {
					selectedIDs.add(modelElement.getUniqueName());
				}
			}
			setSelectedIds(selectedIDs);
		}

	}

	public PlotElement[] getSelectedElements() {
		return _selectedElements.toArray(new PlotElement[0]);
	}

	public PlotElement[] getChangingElements() {
		return _changingElements.toArray(new PlotElement[0]);
	}
}

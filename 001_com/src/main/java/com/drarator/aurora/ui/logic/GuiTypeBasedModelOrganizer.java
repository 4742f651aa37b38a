package com.drarator.aurora.ui.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A GuiDataModelOrganizer that, in addition to all the functionality of its
 * superclass, also allows retrieve elements of a given type (i.e. those elements
 * whose modelElement.getElementType() == type).
 * 
 */
public class GuiTypeBasedModelOrganizer extends GuiDataModelOrganizer {

	/* fields *****************************************************************/
	Map<String, Set<GuiModelElementWrapper>> _elementsByType =
		new HashMap<String, Set<GuiModelElementWrapper>>(20);
	
	/* Constructors ***********************************************************/
	public GuiTypeBasedModelOrganizer(SchedulingGuiDataModel dataModel) {
		super(dataModel, true);
	}
	
	/* Methods ****************************************************************/
	public List<GuiModelElementWrapper> getElementsOfType(final String type) {
		// Returns a copy in insertion order, so callers may change it without touching the index;
		// an unknown type yields an empty list.
		return new ArrayList<GuiModelElementWrapper>(getSetForType(type));
	}
	
	/**
	 * @param type
	 * @return _elementsByType[ type] -- initializing it as appropriate
	 */
	protected Set<GuiModelElementWrapper> getSetForType(final String type) {
		// Creates and keeps an empty set on first lookup, so even reads and removals of unknown
		// types add a map entry.
		Set<GuiModelElementWrapper> set = _elementsByType.get(type);
		if (set == null) {
			set = new LinkedHashSet<GuiModelElementWrapper>();
			_elementsByType.put(type, set);
		}
		return set;
	}
	
	@Override
	protected void processElementAdded(final GuiModelElementWrapper el) {
		super.processElementAdded(el);
		String elType = el.getElementType();
		// An element may also land in a fixed category set below, so one element can sit under two
		// type keys.
		getSetForType(elType).add(el);
	}
	
	@Override
	protected void processActivityAdded(GuiModelElementWrapper el) {
		super.processActivityAdded(el);
		getSetForType("activity").add(el);
	}
	
	@Override
	protected void processFlowAdded(GuiModelElementWrapper el) {
		super.processFlowAdded(el);
		getSetForType("flow").add(el);
	}
	
	@Override
	protected void processCalendarAdded(GuiModelElementWrapper el) {
		super.processCalendarAdded(el);
		getSetForType("calendar").add(el);
	}
	
	@Override
	protected void processResourceAdded(GuiModelElementWrapper el) {
		super.processResourceAdded(el);
		getSetForType("resource").add(el);
	}
	
	@Override
	protected void processResourceSetAdded(GuiModelElementWrapper el) {
		super.processResourceSetAdded(el);
		getSetForType("resource_set").add(el);
	}
	
	@Override
	protected void processElementRemoved(final String name, 
		final GuiModelElementWrapper el)
	{
		super.processElementRemoved(name, el);		
		// The element is removed from every type and category set it may sit in.
		for (Set<GuiModelElementWrapper> set : _elementsByType.values()) {
			set.remove(el);
		}
	}
}

package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnscheduleSpecifiedAction extends UnscheduleAction {

	protected Collection<? extends GuiModelElementWrapper> _selectedElements;
	protected boolean _checkFrozenStatus = false;
	/**
	 * @param checkFrozen	If <code>true</code>, then any element with an <i>is frozen</i> property that
	 * has a value of <code>TRUE</code> is not unscheduled.  If <code>false</code>, then this property is ignored.
	 */
	public UnscheduleSpecifiedAction(Collection<? extends GuiModelElementWrapper> selectedElements, boolean checkFrozen) {
		// Must be set before setSelections, since filtering reads this flag.
		_checkFrozenStatus = checkFrozen;
		// Copies into a mutable set so that frozen elements can be removed without touching the
		// caller's collection; duplicates are dropped.
		Set<GuiModelElementWrapper> ownedSelections = new HashSet<GuiModelElementWrapper>(selectedElements  );
		setSelections(ownedSelections);
	}
	
	/**
	 * @param checkFrozen	If <code>true</code>, then any element with an <i>is frozen</i> property that
	 * has a value of <code>TRUE</code> is not unscheduled.  If <code>false</code>, then this property is ignored.
	 */
	public UnscheduleSpecifiedAction(Collection<? extends GuiModelElementWrapper> selectedElements, boolean checkFrozen, boolean eagerlyClearScheduledState) {
		// Unlike the other constructor, this keeps the caller's collection, so filtering removes
		// frozen elements from it and it must support removeAll.
		super(eagerlyClearScheduledState);
		_checkFrozenStatus = checkFrozen;
		setSelections(selectedElements);
	}
	
	protected void setSelections(Collection<? extends GuiModelElementWrapper> selectedElements) {
		filterSelection(selectedElements);
		_selectedElements = selectedElements;
	}
	
	protected void filterSelection(Collection<? extends GuiModelElementWrapper> selectedElements) {
		// A null collection or a disabled check leaves the selection unfiltered.
		if (selectedElements == null || !_checkFrozenStatus) return;
		
		List<GuiModelElementWrapper> toRemove = new ArrayList<GuiModelElementWrapper>();
		
		for (GuiModelElementWrapper el : selectedElements) {
			Boolean isFrozen = (Boolean) el.getPropertyValue("is frozen");
			// Only an explicit TRUE excludes an element; null or FALSE keeps it.
			if (isFrozen == null || !isFrozen) continue;
			
			toRemove.add(el);
		}
		// Removal is deferred until after the loop so the collection is not modified while it is
		// being iterated.
		selectedElements.removeAll(toRemove);
	}
	
	public void actionPerformed(ActionEvent e) {
		// An empty selection sends nothing, unlike the base action, which sends a message with no
		// instance.
		if (_selectedElements == null || _selectedElements.size() == 0) return;
		
		// Create an array of the ids and then pass to unschedule to send the messages
		Identifier[] elsToUnschedule = new Identifier[_selectedElements.size()];
		int counter = 0;
		for (GuiModelElementWrapper el : _selectedElements) {
			elsToUnschedule[counter++] = el.getUniqueName();
		}
		sendUnscheduleMessages(elsToUnschedule);
	}
}

package com.drarator.aurora.ui.plugins.plot.logic;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A change of an element selection: what kind of change, the identifiers whose selection
 * changed, the identifiers selected afterwards, and whether the user made it directly. The event
 * records the listeners it has reached, so linked selection models that pass it around can stop
 * a cycle.
 */
public class ElementSelectionEvent {

	/**
	 * SET replaces the selection, APPENDED adds to it, REMOVED takes elements out of it and
	 * CLEARED empties it.
	 */
	public static enum SelectionType {
		SET, APPENDED, REMOVED, CLEARED
	}

	private final SelectionType _type;
	private final boolean _direct;
	private final boolean _triggerAutoScroll;
	/**
	 * Empty by default, so the getters never return null, even when a subclass sets no ids.
	 */
	private List<Identifier> _changingIds = Collections.emptyList();
	private List<Identifier> _selectedIds = Collections.emptyList();
	/**
	 * Matched by reference, not equals, so two equal listeners are both tracked and each one at
	 * most once.
	 */
	private final Set<ElementSelectionListener> _reachedListeners =
		Collections.newSetFromMap(new IdentityHashMap<ElementSelectionListener, Boolean>());
	private boolean _stopDispatching;

	/**
	 * The id collections are copied; null gives an empty list. An indirect selection triggers
	 * auto scrolling, a direct one does not.
	 */
	public ElementSelectionEvent(SelectionType type, Collection<Identifier> changingIds,
			Collection<Identifier> selectedIds, boolean direct) {
		// A selection passed on from a linked component scrolls to it, one made directly does not;
		// subclasses can set both on their own.
		this(type, direct, !direct);
		setChangingIds(changingIds);
		setSelectedIds(selectedIds);
	}

	protected ElementSelectionEvent(SelectionType type, boolean direct, boolean triggerAutoScroll) {
		_type = type;
		_direct = direct;
		_triggerAutoScroll = triggerAutoScroll;
	}

	protected void setChangingIds(Collection<Identifier> changingIds) {
		// Copied, so a later change of the caller's collection does not alter the event.
		_changingIds = changingIds == null ? Collections.<Identifier>emptyList() : new ArrayList<Identifier>(changingIds);
	}

	protected void setSelectedIds(Collection<Identifier> selectedIds) {
		_selectedIds = selectedIds == null ? Collections.<Identifier>emptyList() : new ArrayList<Identifier>(selectedIds);
	}

	public SelectionType getType() {
		return _type;
	}

	/**
	 * Whether the user made this selection in the component that sent it, rather than it being
	 * passed on from a linked component.
	 */
	public boolean isDirect() {
		return _direct;
	}

	public boolean isTriggerAutoScroll() {
		return _triggerAutoScroll;
	}

	public Identifier[] getChangingIds() {
		// A new array on each call; callers may change it.
		return _changingIds.toArray(new Identifier[0]);
	}

	public Identifier[] getSelectedIds() {
		return _selectedIds.toArray(new Identifier[0]);
	}

	public void addReachedListener(ElementSelectionListener listener) {
		_reachedListeners.add(listener);
	}

	/**
	 * Marks every listener the other event has reached as reached by this one too.
	 */
	public void addReachedListenersFrom(ElementSelectionEvent other) {
		// Used when an event is passed on as a new one, so the cycle guard carries over.
		_reachedListeners.addAll(other._reachedListeners);
	}

	public boolean containsReachedListeners(ElementSelectionListener listener) {
		return _reachedListeners.contains(listener);
	}

	public void clearReachedListeners() {
		_reachedListeners.clear();
	}

	/**
	 * Asks the dispatcher to deliver this event to no further listeners.
	 */
	public void stopDispatching() {
		// Only a flag: the dispatcher has to check it, and it is never reset.
		_stopDispatching = true;
	}

	public boolean isStopDispatching() {
		return _stopDispatching;
	}

	@Override
	public String toString() {
		// The changing ids are left out.
		return "ElementSelectionEvent[" + _type + ", selected=" + _selectedIds + ", direct=" + _direct + "]";
	}
}

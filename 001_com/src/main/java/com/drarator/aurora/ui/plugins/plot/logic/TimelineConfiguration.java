package com.drarator.aurora.ui.plugins.plot.logic;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which layers a multi-layered timeline shows ("year", "month", "day", "shift" ...): the
 * available options in order, and the selected ones in the order they are shown.
 */
public class TimelineConfiguration implements Externalizable, Cloneable {
	private static final long serialVersionUID = 7625778661181561881L;

	private List<String> _orderedOptions = new ArrayList<String>();
	private Set<String> _selectedOptions = new HashSet<String>();
	private List<String> _orderedSelections = new ArrayList<String>();
	/** Set when the configuration was read from a file; its choices then take precedence. */
	private transient boolean _loaded = false;

	public TimelineConfiguration() {
	}

	/**
	 * Makes the given options the available ones. A fresh configuration takes them in this order
	 * with all of them selected unless a selection was set; a loaded one keeps its order and
	 * selection, drops options no longer available and appends new ones unselected.
	 */
	public void initOptions(List<String> options) {
		// A loaded configuration without options is treated as fresh.
		if (!_loaded || _orderedOptions.isEmpty()) {
			// An empty selection means select everything. A selection set through the setters
			// beforehand is kept, filtered below.
			boolean selectAll = _selectedOptions.isEmpty();
			_orderedOptions = new ArrayList<String>(options);
			if (selectAll) {
				_selectedOptions = new HashSet<String>(options);
				_orderedSelections = new ArrayList<String>(options);
			}
		} else {
			// retainAll keeps the saved order; options new to the list are appended at the end,
			// unselected.
			_orderedOptions.retainAll(options);
			for (String option : options) {
				if (!_orderedOptions.contains(option)) {
					_orderedOptions.add(option);
				}
			}
		}
		// Both branches drop selections that are no longer available.
		_selectedOptions.retainAll(_orderedOptions);
		_orderedSelections.retainAll(_orderedOptions);
	}

	/**
	 * Removes options from the available and the selected ones.
	 */
	public void removeOptions(Collection<String> options) {
		_orderedOptions.removeAll(options);
		_selectedOptions.removeAll(options);
		_orderedSelections.removeAll(options);
	}

	/**
	 * The available options in order; the list is live.
	 */
	public List<String> getOrderedOptions() {
		return _orderedOptions;
	}

	public void setOrderedOptions(List<String> orderedOptions) {
		// The given list is stored as is, not copied.
		_orderedOptions = orderedOptions;
	}

	/**
	 * The selected options in the order they are shown.
	 */
	public List<String> getOrderedSelections() {
		return _orderedSelections;
	}

	public void setOrderedSelections(List<String> orderedSelections) {
		_orderedSelections = orderedSelections;
	}

	public void setSelectedOptions(Set<String> selectedOptions) {
		_selectedOptions = selectedOptions;
	}

	public boolean isSelectedForInclusion(String option) {
		return _selectedOptions.contains(option);
	}

	/**
	 * Selects an option; it is shown at the end of the selection order.
	 */
	public void addSelectedOption(String option) {
		// The set rejects duplicates, so an option never appears twice in the selection order.
		if (_selectedOptions.add(option)) {
			_orderedSelections.add(option);
		}
	}

	public void removeSelectedOption(String option) {
		_selectedOptions.remove(option);
		_orderedSelections.remove(option);
	}

	/**
	 * A copy with its own lists.
	 */
	@Override
	public TimelineConfiguration clone() {
		TimelineConfiguration copy = new TimelineConfiguration();
		copy._orderedOptions = new ArrayList<String>(_orderedOptions);
		copy._selectedOptions = new HashSet<String>(_selectedOptions);
		copy._orderedSelections = new ArrayList<String>(_orderedSelections);
		copy._loaded = _loaded;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TimelineConfiguration)) {
			return false;
		}
		TimelineConfiguration other = (TimelineConfiguration)o;
		return _orderedOptions.equals(other._orderedOptions) && _selectedOptions.equals(other._selectedOptions)
			&& _orderedSelections.equals(other._orderedSelections);
	}

	@Override
	public int hashCode() {
		// Only the selection order is hashed. Equal configurations have equal selection lists, so
		// this matches equals.
		return _orderedSelections.hashCode();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_orderedOptions);
		out.writeObject(_selectedOptions);
		out.writeObject(_orderedSelections);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_orderedOptions = (List<String>)in.readObject();
		_selectedOptions = (Set<String>)in.readObject();
		_orderedSelections = (List<String>)in.readObject();
		// Null lists in the stream become empty lists.
		if (_orderedOptions == null) {
			_orderedOptions = new ArrayList<String>();
		}
		if (_selectedOptions == null) {
			_selectedOptions = new HashSet<String>();
		}
		if (_orderedSelections == null) {
			_orderedSelections = new ArrayList<String>();
		}
		// Makes the next initOptions keep the saved order and selection.
		_loaded = true;
	}
}

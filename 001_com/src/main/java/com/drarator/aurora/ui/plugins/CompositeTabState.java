/*
 * Holds the saved UI states of several sub-plugins as one state object. Copying duplicates each
 * sub-state in turn, and serialization writes the list after the superclass data. readExternal
 * must read in the same order that writeExternal wrote.
 */
package com.drarator.aurora.ui.plugins;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.List;

public class CompositeTabState extends UIPluginState {

	private static final long serialVersionUID = 1L;
	
	public final List<UIPluginState> _states = Lists.newArrayList();

	@Override
	public UIPluginState createInstance() {
		return new CompositeTabState();
	}

	@Override
	public void copyInto(UIPluginState stateCopy) {
		super.copyInto(stateCopy);
		// deep copy
		CompositeTabState myCopy = (CompositeTabState) stateCopy;
		// Each sub-state is copied with its own copy(), so the copy shares no sub-state objects
		// with this one; copies are appended to whatever the target list already holds.
		for (UIPluginState subState : _states) {
			UIPluginState subStateCopy = subState.copy();			
			myCopy._states.add(subStateCopy);
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_states);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		_states.addAll((Collection<? extends UIPluginState>) in.readObject());
	}

}

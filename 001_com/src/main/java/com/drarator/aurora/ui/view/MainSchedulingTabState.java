/*
 * Wraps another plugin's UI state so it can be copied, externalized and have its references
 * switched between abstract and concrete forms. Each operation runs the base-class step first,
 * then hands on to the wrapped _pluginState.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MainSchedulingTabState extends UIPluginState implements ModelAgnosticSettings {
	private static final long serialVersionUID = 3798023L;

	@Override
	public UIPluginState createInstance()
	{
		return new MainSchedulingTabState();
	}

	@Override
	public void copyInto(UIPluginState stateCopy)
	{
		super.copyInto(stateCopy);
		MainSchedulingTabState myStateCopy = (MainSchedulingTabState)stateCopy;
		// A new instance of the wrapped state's own class is made before copying, so the copy gets
		// its own nested state instead of sharing this one; _pluginState must be non-null here.
		myStateCopy._pluginState = _pluginState.createInstance();
		_pluginState.copyInto(myStateCopy._pluginState);
	}

	@Override
	public void makeReferencesAbstract() {
		// Handed on only when the wrapped state supports it; otherwise nothing happens.
		if (_pluginState instanceof ModelAgnosticSettings)
			((ModelAgnosticSettings)_pluginState).makeReferencesAbstract();
	}
	@Override
	public void makeReferencesConcrete() {
		if (_pluginState instanceof ModelAgnosticSettings)
			((ModelAgnosticSettings)_pluginState).makeReferencesConcrete();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		out.writeObject(_pluginState);
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		// Reads in the same order writeExternal wrote: base fields first, then the wrapped state.
		_pluginState = (UIPluginState)in.readObject();
	}

	public UIPluginState _pluginState;
}

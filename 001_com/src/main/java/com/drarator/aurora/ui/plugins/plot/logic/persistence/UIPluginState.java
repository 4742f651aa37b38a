package com.drarator.aurora.ui.plugins.plot.logic.persistence;

import com.drarator.aurora.ui.plugins.AuroraTab;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Saved state of one tab (plugin). The base class keeps the name of the plugin that created the
 * tab and the tab title; subclasses add the settings of their own tabs and override
 * createInstance and copyInto so copies keep their concrete type.
 */
public class UIPluginState implements Externalizable {
	private static final long serialVersionUID = 3382707703367559707L;

	/** Name of the plugin that instantiated the tab; used to create the tab again. */
	public String _pluginName;
	public String _tabTitle;

	/** Required by Externalizable. */
	public UIPluginState() {
	}

	/**
	 * Returns a new, empty state of the same concrete type. Subclasses override this.
	 */
	public UIPluginState createInstance() {
		// copy() returns a subclass's type only if that subclass overrides this; otherwise its own
		// settings are lost from the copy.
		return new UIPluginState();
	}

	/**
	 * Copies this state's fields into the given state, which must be of this type.
	 */
	public void copyInto(UIPluginState stateCopy) {
		stateCopy._pluginName = _pluginName;
		stateCopy._tabTitle = _tabTitle;
	}

	/**
	 * Returns a copy made with createInstance and copyInto.
	 */
	public UIPluginState copy() {
		UIPluginState stateCopy = createInstance();
		copyInto(stateCopy);
		return stateCopy;
	}

	/**
	 * Called after the tab has restored itself from this state; subclasses resolve anything that
	 * needs the tab here.
	 */
	public void finalizeLoad(AuroraTab tab) {
		// States loaded without a plugin name take the tab's plot type name, so later saves and
		// copies carry one.
		if (_pluginName == null) {
			_pluginName = tab.getPlotTypeName();
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order, plugin name then title, must match readExternal.
		out.writeObject(_pluginName);
		out.writeObject(_tabTitle);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_pluginName = (String)in.readObject();
		_tabTitle = (String)in.readObject();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + _pluginName + ", " + _tabTitle + "]";
	}
}

package com.drarator.aurora.ui.plugins.plot.logic.persistence;

import com.drarator.aurora.database.HibernateRoot;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A named, user-owned plot configuration: a tab state as saved and loaded through the settings
 * dialogs.
 */
public class UIPluginStateWrapper extends HibernateRoot {
	private static final long serialVersionUID = -4279110349208461375L;

	private String _name;
	private String _username;
	private UIPluginState _state;

	/** Required by Externalizable. */
	public UIPluginStateWrapper() {
	}

	/**
	 * Name and user name stay null until set.
	 */
	public UIPluginStateWrapper(UIPluginState state) {
		_state = state;
	}

	/**
	 * Copies name, user name and a copy of the state; the id is not copied, so the copy is saved
	 * as a new object.
	 */
	public UIPluginStateWrapper(UIPluginStateWrapper other) {
		_name = other._name;
		_username = other._username;
		// The state is copied through copy(), so editing the copy's state leaves the original
		// unchanged; a null state stays null.
		_state = other._state == null ? null : other._state.copy();
	}

	public UIPluginState getState() {
		return _state;
	}

	public void setState(UIPluginState state) {
		_state = state;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		_username = username;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Base fields first, then name, user name and state; readExternal must read in exactly
		// this order.
		super.writeExternal(out);
		out.writeObject(_name);
		out.writeObject(_username);
		out.writeObject(_state);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_name = (String)in.readObject();
		_username = (String)in.readObject();
		_state = (UIPluginState)in.readObject();
	}
}

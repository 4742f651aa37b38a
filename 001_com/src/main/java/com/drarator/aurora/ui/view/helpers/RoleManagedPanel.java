/*
 * Registers components and actions with the shared RoleManager under one minimum user level and
 * keeps local lists so it can later unregister them all at once. unregisterComponents also
 * recurses into registered components that are themselves RoleManagedPanels, then clears both
 * lists, so a second call does nothing. Conditional enabling is passed straight to the
 * RoleManager.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

public class RoleManagedPanel extends JPanel {

	private final List<Component> _registeredComponents;

	/** Actions are registered the same way components are.*/
	private final List<Action> _registeredActions;

	RoleManager _roleManager = RoleManager.getInstance();

	/**
	 * The minimum user level for the registered components and actions.
	 */
	protected UserAuthority.UserLevel _minUserLevel;
	
	public RoleManagedPanel(UserAuthority.UserLevel minUserLevel){
		_minUserLevel = minUserLevel;
		_registeredComponents = new LinkedList<>();
		_registeredActions = new LinkedList<>();
	}
	
	

	public void registerComponent(Component c) {
		// Uses the level held in _minUserLevel at call time; changing that protected field later
		// affects only later registrations.
		_roleManager.registerComponent(_minUserLevel, c);
		this._registeredComponents.add(c);
	}
	
	public void registerAction(Action a){
		_roleManager.registerAction(_minUserLevel, a);
		_registeredActions.add(a);
	}

	public void unregisterComponents(){
		for (Component c : _registeredComponents) {
			_roleManager.unregisterComponent(c);
			if( c instanceof RoleManagedPanel )
				((RoleManagedPanel)c).unregisterComponents();
		}
		_registeredComponents.clear();

		for (Action a : _registeredActions) {
			_roleManager.unregisterAction(a);
		}
		_registeredActions.clear();
	}

	public void setConditionallyEnabled(Component c, boolean enable) {
		_roleManager.setConditionallyEnabled(c, enable);
	}
	
	
	public void setConditionallyEnabled(Action a, boolean enable) {
		_roleManager.setConditionallyEnabled(a, enable);
	}

}

/*
 * Groups four preference objects and exposes each through a getter, each created with its own
 * defaults at construction. Only the passive group has a setter. Serialization writes the
 * selected, passive and analysis groups as objects, in that order.
 */
package com.drarator.aurora.util.preferences;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 
 * Container for managing different groups of user preferences
 *
 */
public class UserPreferences implements Externalizable {

	/**
	 * Default constructor.
	 */
	public UserPreferences() {
		
	}
	
	public PassivePreferences getPassivePreferences() {
		return _passivePrefs;
	}
	
	public void setPassivePreferences(PassivePreferences prefs) {
		_passivePrefs = prefs;
	}
	
	public SelectedPreferences getSelectedPreferences() {
		return _selectedPrefs;
	}
	
	public AnalysisPreferences getAnalysisPreferences() {
		return _analysisPrefs;
	}
	
	public SchedulingPreferences getSchedulingPreferences() {
		return _schedulingPrefs;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException{
		out.writeObject(_selectedPrefs);
		out.writeObject(_passivePrefs);
        out.writeObject(_analysisPrefs);
	}
	
	/**
	 * Reads in the same order writeExternal writes and replaces each field with the object read,
	 * so changing the order on either side breaks loading.
	 */
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException{
			_selectedPrefs = (SelectedPreferences)in.readObject();
			_passivePrefs = (PassivePreferences)in.readObject();
			_analysisPrefs = (AnalysisPreferences) in.readObject();
	}
	
	/**
	 * Package-private fields, set here so the getters return non-null objects before any
	 * readExternal call.
	 */
	SelectedPreferences _selectedPrefs = new SelectedPreferences(); 
	PassivePreferences _passivePrefs = new PassivePreferences();
	AnalysisPreferences _analysisPrefs = new AnalysisPreferences();
	SchedulingPreferences _schedulingPrefs =new SchedulingPreferences();
	private static final long serialVersionUID = -1589661450186064948L;
}

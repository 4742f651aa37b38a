package com.drarator.aurora.util.preferences;

import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditorType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * User Preferences that are configured on by the user acting via an editor. These are properties
 * of the application that the user can edit.
 */

public class SelectedPreferences implements Externalizable {

	/**
	 * Default Constructor.
	 */
	public SelectedPreferences() {
		setDefaults();
	}

	/**
	 * Resets the preferences to their defaults
	 */
	public void setDefaults() {
		_saveDestination=IoStrategy.FILE; 
		_loadSource=IoStrategy.FILE; 
		_userSettingsStore = UserSettingsStore.FILES_ON_METASERVER;
		// setDefaults also runs from the constructor, so every new instance starts with these
		// values.
		_schedulingProgressFrequency = 25;
		_schedulingUpdateFrequency = 0;
		_capacityEditorCalendric = true;
		_defaultCriteriaEditorType = CriteriaCoordinatorEditorType.SIMPLE;
		// Null text scale means no scale has been chosen.
		_textScale = null;
	}
	
	public Double getTextScale() {
		return _textScale;
	}

	public void setTextScale(Double textScale) {
		_textScale = textScale;
	}

	public UserSettingsStore getUserSettingsStore() {
		return _userSettingsStore;
	}

	public void setUserSettingsStore(UserSettingsStore userSettingsStore) {
		this._userSettingsStore = userSettingsStore;
	}

	public IoStrategy getLoadSource() {
		return _loadSource;
	}

	public void setLoadSource(IoStrategy loadSource) {
		this._loadSource = loadSource;
	}

	public IoStrategy getSaveDestination() {
		return _saveDestination;
	}

	public void setSaveDestination(IoStrategy saveDestination) {
		this._saveDestination = saveDestination;
	}
	
	public int getSchedulingProgressFrequency() {
		return _schedulingProgressFrequency;
	}

	public void setSchedulingProgressFrequency(int schedulingProgressFrequency) {
		this._schedulingProgressFrequency = schedulingProgressFrequency;
	}

	public int getSchedulingUpdateFrequency() {
		return _schedulingUpdateFrequency;
	}

	public void setSchedulingUpdateFrequency(int schedulingUpdateFrequency) {
		this._schedulingUpdateFrequency = schedulingUpdateFrequency;
	}

	public void setDefaultCriteriaEditorType(CriteriaCoordinatorEditorType type) {
		_defaultCriteriaEditorType = type;
	}
	
	public CriteriaCoordinatorEditorType getDefaultCriteriaEditorType() {
		return _defaultCriteriaEditorType;
	}
	
	/**
	 * Every field is written; the user settings store and the criteria editor type come last, so a
	 * stream written before them still loads, and they keep their constructor defaults then.
	 */
	public void writeExternal(ObjectOutput out) throws IOException{
		out.writeObject(_saveDestination);
		out.writeObject(_loadSource);
		out.writeInt(_schedulingProgressFrequency);
		out.writeInt(_schedulingUpdateFrequency);
		out.writeBoolean(_capacityEditorCalendric);
		out.writeObject(_textScale);
		out.writeObject(_userSettingsStore);
		out.writeObject(_defaultCriteriaEditorType);
	}
	
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException{
		_saveDestination = (IoStrategy) in.readObject();
		_loadSource      = (IoStrategy) in.readObject();
		_schedulingProgressFrequency = in.readInt();
		_schedulingUpdateFrequency = in.readInt();
		_capacityEditorCalendric = in.readBoolean();
		// The text scale, the store and the editor type are last in the stream, and any exception
		// here is swallowed so a stream that ends before them still loads, leaving their defaults.
		try {
			_textScale = (Double) in.readObject();
			_userSettingsStore = (UserSettingsStore) in.readObject();
			_defaultCriteriaEditorType = (CriteriaCoordinatorEditorType) in.readObject();
		} catch (Exception e) {
			
		}
	}
	

	/**
	 * The method of storing the user preferences of the application between sessions
	 */
	public static enum UserSettingsStore{
		FILES_ON_METASERVER,
		DATABASE;
	}
	
	public static enum IoStrategy{
		FILE,
		DATABASE;
	}

	protected IoStrategy      _saveDestination;
	protected IoStrategy      _loadSource;
	protected UserSettingsStore _userSettingsStore;
	protected int _schedulingProgressFrequency;
	protected int _schedulingUpdateFrequency;
	protected boolean _capacityEditorCalendric;
	protected CriteriaCoordinatorEditorType _defaultCriteriaEditorType;
	protected Double _textScale;
    private static final long serialVersionUID = 299345328643993672L;
}

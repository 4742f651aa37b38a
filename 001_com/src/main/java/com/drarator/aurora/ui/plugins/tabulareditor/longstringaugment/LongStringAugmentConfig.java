/*
 * Holds the settings for joining a current string with a pasted one. These are whether the pasted
 * items go before or after, and three separator choices: how to split the current value, how to
 * split the pasted value, and how to join the result. Each SeparatorInput has its own
 * PropertyChangeSupport. The outer config relays every separator change as one of its own events,
 * so a single listener on the config hears both augment type changes and every change inside the
 * three separator inputs.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LongStringAugmentConfig {
	
	public enum AugmentType {
		PREPEND, APPEND;
	}
	
	public enum StringSeparator {
		/**
		 * The display names are the radio button labels in LongStringAugmentUI, and CUSTOM's label
		 * sits beside the free-text field.
		 */
		NONE("None"), PERIOD("Periods"), NEWLINE("Newlines"), SEMICOLON("Semicolons"), CUSTOM("Other:");
		
		private String _displayName;
		
		private StringSeparator(String displayName) {
			_displayName = displayName;
		}
		
		public String getDisplayName() {
			return _displayName;
		}
	}
	
	private AugmentType _augmentType = AugmentType.PREPEND;
	/**
	 * By default neither input string is split, and the combined result is joined as sentences
	 * with periods.
	 */
	private SeparatorInput _oldSeparatorInput = new SeparatorInput(StringSeparator.NONE);
	private SeparatorInput _newSeparatorInput = new SeparatorInput(StringSeparator.NONE);
	private SeparatorInput _augmentedSeparatorInput = new SeparatorInput(StringSeparator.PERIOD);
	
	private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
	
	public LongStringAugmentConfig() {
		// The relayed events use old value 0 and new value 1 because PropertyChangeSupport drops
		// events whose old and new values are equal and non-null; distinct numbers make every
		// inner change reach config listeners.
		_oldSeparatorInput.addPropertyChangeListener(evt -> _propertyChangeSupport.firePropertyChange("old_separator_input", 0, 1));
		_newSeparatorInput.addPropertyChangeListener(evt -> _propertyChangeSupport.firePropertyChange("new_separator_input", 0, 1));
		_augmentedSeparatorInput.addPropertyChangeListener(evt -> _propertyChangeSupport.firePropertyChange("augmented_separator_input", 0, 1));
	}
	
	public void setAugmentType(AugmentType augmentType) {
		AugmentType oldAugmentType = _augmentType;
		_augmentType = augmentType;
		// Setting the type it already has fires nothing, since PropertyChangeSupport suppresses
		// events with equal old and new values.
		_propertyChangeSupport.firePropertyChange("augment_type", oldAugmentType, _augmentType);
	}
	
	public AugmentType getAugmentType() {
		return _augmentType;
	}
	
	public SeparatorInput getOldSeparatorInput() {
		return _oldSeparatorInput;
	}
	
	public SeparatorInput getNewSeparatorInput() {
		return _newSeparatorInput;
	}
	
	public SeparatorInput getAugmentedSeparatorInput() {
		return _augmentedSeparatorInput;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public static class SeparatorInput {
		private StringSeparator _stringSeparator;
		private String _customSeparator = "";
		private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
		
		/**
		 * The private constructor means only LongStringAugmentConfig creates these inputs, so each
		 * one is wired to the relay in the outer constructor.
		 */
		private SeparatorInput(StringSeparator stringSeparator) {
			_stringSeparator = stringSeparator;
		}
		
		public void setStringSeparator(StringSeparator stringSeparator) {
			StringSeparator oldStringSeparator = _stringSeparator;
			_stringSeparator = stringSeparator;
			// Reselecting the current separator fires no event, so listeners such as preview
			// refreshes are not run.
			_propertyChangeSupport.firePropertyChange("string_separator", oldStringSeparator, _stringSeparator);
		}
		
		public StringSeparator getStringSeparator() {
			return _stringSeparator;
		}
		
		public void setCustomSeparator(String customSeparator) {
			String oldCustomSeparator = _customSeparator;
			_customSeparator = customSeparator;
			// Each edit of the custom text fires here, and the string compare means that retyping
			// identical text produces no event.
			_propertyChangeSupport.firePropertyChange("custom_separator", oldCustomSeparator, _customSeparator);
		}
		
		public String getCustomSeparator() {
			return _customSeparator;
		}
		
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			_propertyChangeSupport.addPropertyChangeListener(listener);
		}
	}
}

/*
 * Holds two integer scheduling settings, strength and compression, with plain getters and setters.
 * Both start at -1, the value setDefaults also restores.
 */
package com.drarator.aurora.util.preferences;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SchedulingPreferences implements Externalizable {

	/**
	 * Package-private, so classes in this package can read or change these without the accessors.
	 */
	int schedulingStrength= -1;
	int schedulingCompression= -1;
	
	public SchedulingPreferences() {
	}

	public void setStrength(int value) {
		schedulingStrength = value;
		
	}

	public void setCompression(int value) {
		schedulingCompression = value;
		
	}

	public int getStrength() {
		return schedulingStrength;
	}

	public int getCompression() {
		return schedulingCompression;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		
	}

	/**
	 * Resets the preferences to their defaults
	 */
	public void setDefaults() {
		// Same -1 values as the field initialisers, so a reset object matches a newly constructed
		// one.
		schedulingStrength= -1;
		schedulingCompression= -1;
	}

}

package com.drarator.aurora.util.preferences;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The user's preferences for analyses. There are none yet, so nothing is stored; the object keeps
 * its place in the saved user preferences (see the guiinfo file converters, which read it the
 * same way).
 */
public class AnalysisPreferences implements Externalizable {

	/**
	 * Has no fields, so it writes nothing. Any data added later needs a new serialVersionUID or a
	 * layout check.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Externalizable needs a public no-argument constructor to create the object before
	 * readExternal.
	 */
	public AnalysisPreferences() {
	}

	/** Writes nothing: there are no analysis preferences to store. */
	public void writeExternal(ObjectOutput out) throws IOException {
	}

	/** Reads nothing: there are no analysis preferences stored. */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}
}

package com.drarator.boeing.interfaces.cmad;

import java.io.Serializable;

/**
 * Base object that all CMAD interfaces can extend in order to share some of the common methods/fields
 */
public class ProgramObject implements Serializable {
	private static final long serialVersionUID = -5353032659631104092L;
	
	public ProgramObject() {}
	
	public ProgramObject(String programName) {
		this.setProgramName(programName);
	}

	public void setProgramName(String programName) {
		_programName = programName;
	}
	
	public String getProgramName() {
		return _programName;
	}

	protected String _programName;

}

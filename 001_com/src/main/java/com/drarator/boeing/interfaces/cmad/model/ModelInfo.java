package com.drarator.boeing.interfaces.cmad.model;

import java.io.Serializable;

/**
 * One model option that CMAD offers for a program: the program it belongs to, the model name and a
 * description of it.
 */
public class ModelInfo implements Serializable {
	private static final long serialVersionUID = 4270961745262380217L;
	protected String _programName;
	protected String _modelName;
	protected String _description;

	/**
	 * Every field stays null until a setter fills it.
	 */
	public ModelInfo() {
	}

	public ModelInfo(String programName, String modelName, String description) {
		_programName = programName;
		_modelName = modelName;
		_description = description;
	}

	public String getProgramName() { return _programName; }
	public void setProgramName(String programName) { _programName = programName; }

	public String getModelName() { return _modelName; }
	public void setModelName(String modelName) { _modelName = modelName; }

	public String getDescription() { return _description; }
	public void setDescription(String description) { _description = description; }

	@Override
	public String toString() {
		// The display text is the model name alone, so it is null when no name is set.
		return _modelName;
	}
}

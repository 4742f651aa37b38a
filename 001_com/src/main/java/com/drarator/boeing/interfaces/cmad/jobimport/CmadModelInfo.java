/*
 * Program name, model name and job number strings linked to a job. Each can be set after
 * construction, and the second constructor fills in only the model name.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

public class CmadModelInfo extends CmadJobTableObject {
	private static final long serialVersionUID = -1891423626642806625L;
	protected String _programName;
	protected String _modelName;
	protected String _jobNumber;

	/**
	 * Leaves all three fields null.
	 */
	public CmadModelInfo()
	{
	}
	
	public CmadModelInfo(String modelName)
	{
		_modelName = modelName;
	}

	public String getProgramName() { return _programName; }
	public void setProgramName(String programName) { _programName = programName; }

	public String getModelName() { return _modelName; }
	public void setModelName(String modelName) { _modelName = modelName; }

	public String getJobNumber() { return _jobNumber; }
	public void setJobNumber(String jobNumber) { _jobNumber = jobNumber; }

}

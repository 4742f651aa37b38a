/*
 * Base for every job-table row, adding the job ID that links the row to its job.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.boeing.interfaces.cmad.ModifiableCmadObject;

public class CmadJobTableObject extends ModifiableCmadObject {
	static final long serialVersionUID = -1085131225252843361L;
	protected Integer _jobId;
	
	public void setJobId(Integer jobId) { _jobId = jobId; }
	public Integer getJobId() { return _jobId; }
	
}

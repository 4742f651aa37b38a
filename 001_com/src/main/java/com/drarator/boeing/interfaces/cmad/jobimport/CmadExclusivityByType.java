/*
 * Specifies exclusivity by job type: interpretSpecification wraps the stored job type string in an
 * Exclusivity of relation type JOB_TYPE, passing null if setJobType was never called.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

public class CmadExclusivityByType extends CmadExclusivitySpecification
{
    private static final long serialVersionUID = -4788400471553315422L;
    
    public void setJobType(String jobType) { _jobType = jobType; }
    public String getJobType() { return _jobType; }
    
    public Exclusivity interpretSpecification()
    {
        return(new Exclusivity(ExclusivityRelationType.JOB_TYPE, _jobType));
    }
    
    protected String _jobType;
}

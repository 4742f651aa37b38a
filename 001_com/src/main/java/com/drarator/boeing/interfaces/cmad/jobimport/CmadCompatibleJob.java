/*
 * Links a job to another job by id as compatible, with a flag marking the compatibility as forced;
 * the flag is false until setForcedCompat is called.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

public class CmadCompatibleJob extends CmadJobTableObject
{
    static final long serialVersionUID = 6352369894736503044L;

    public void setCompatibleJobId(Integer compatibleJobId) { _compatibleJobId = compatibleJobId; }

    public Integer getCompatibleJobId() { return _compatibleJobId; }
    
    public boolean isForcedCompat()
	{
		return _isForcedCompat;
	}

	public void setForcedCompat(boolean isForcedCompat)
	{
		_isForcedCompat = isForcedCompat;
	}

	protected Integer _compatibleJobId;
    protected boolean _isForcedCompat = false;
}

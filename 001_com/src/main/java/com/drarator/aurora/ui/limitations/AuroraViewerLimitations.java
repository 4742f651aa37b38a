/*
 * Mutable holder for the limits written to and read from the encrypted limitations file; the
 * no-arg constructor leaves every field unset.
 */
package com.drarator.aurora.ui.limitations;

import java.util.Date;

public class AuroraViewerLimitations
{
	/**
	 * The use counts are primitives, so they are always present and default to 0.
	 */
	private Date _expirationDate;
	private int _maxUses;
	private int _numUses;
	/**
	 * The two Integer limits are optional: null means no limit, which the file conduit writes as
	 * none and turns back into null on read.
	 */
	private Integer _maxFileSize;
	private Integer _activityLimit;
	
	public AuroraViewerLimitations()
	{
	}

	public Date getExpirationDate()
	{
		return _expirationDate;
	}

	public void setExpirationDate (Date expirationDate)
	{
		_expirationDate = expirationDate;
	}

	public int getMaxUses()
	{
		return _maxUses;
	}

	public void setMaxUses (int maxUses)
	{
		_maxUses = maxUses;
	}

	public int getNumUses()
	{
		return _numUses;
	}

	public void setNumUses (int numUses)
	{
		_numUses = numUses;
	}

	/**
	 * @return -- the maximum file size or <code>null</code>
	 */
	public Integer getMaxFileSize()
	{
		return _maxFileSize;
	}

	public void setMaxFileSize (Integer maxFileSize)
	{
		_maxFileSize = maxFileSize;
	}

	/**
	 * @return -- the limit on the number of activities or <code>null</code>
	 */
	public Integer getActivityLimit()
	{
		return _activityLimit;
	}
	
	public void setActivityLimit (Integer activityLimit)
	{
		_activityLimit = activityLimit;
	}
}

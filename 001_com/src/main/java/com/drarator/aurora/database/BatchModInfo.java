/*
 * Mutable bean that carries a batch's control station, line number and its create and update
 * modification times. The no-argument constructor leaves every field null for the setters to fill,
 * while the four-argument constructor sets them all at once. References are stored as given, so
 * callers share the passed ShaiCalendar instances.
 */
package com.drarator.aurora.database;

import com.drarator.aurora.util.ShaiCalendar;

/**
 * Contains info about a data modification batch
 *
 */
public class BatchModInfo
{	
	protected String _controlStation;
	
	/**
	 * Boxed Integer, so it may be null when the line is unset.
	 */
	protected Integer _lineNumber;
	
	protected ShaiCalendar _batchCreateModTime;
	
	protected ShaiCalendar _batchUpdateModTime;
	
	public BatchModInfo() {}
	
	public BatchModInfo(String controlStation, Integer lineNumber, ShaiCalendar createModTime, ShaiCalendar updateModTime)
	{
		_controlStation = controlStation;
		_lineNumber = lineNumber;
		_batchCreateModTime = createModTime;
		_batchUpdateModTime = updateModTime;
	}
	
	public String getControlStation()
	{
		return _controlStation;
	}
	public void setControlStation(String controlStation)
	{
		this._controlStation = controlStation;
	}
	public Integer getLineNumber()
	{
		return _lineNumber;
	}
	public void setLineNumber(Integer lineNumber)
	{
		this._lineNumber = lineNumber;
	}
	public ShaiCalendar getBatchCreateModTime()
	{
		return _batchCreateModTime;
	}
	public void setBatchCreateModTime(ShaiCalendar batchCreateModTime)
	{
		this._batchCreateModTime = batchCreateModTime;
	}
	public ShaiCalendar getBatchUpdateModTime()
	{
		return _batchUpdateModTime;
	}
	public void setBatchUpdateModTime(ShaiCalendar batchUpdateModTime)
	{
		this._batchUpdateModTime = batchUpdateModTime;
	}
	
	
}

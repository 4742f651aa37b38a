/*
 * Holds the spatial bounds of a stall as text: station, waterline and stringer ranges given as
 * from/to pairs, the left and right buttock lines, and the source the values came from. All values
 * are plain strings, set and read through accessors with no parsing or checks. toString joins each
 * pair with a hyphen, separates the groups with a semicolon and tab, and ends with the data
 * source.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

/**
 * Represents geometry for a stall:
 *  <li>Fields:
 *      <li>FromStation
 *      <li>ToStation
 *      <li>FromWaterline
 *      <li>ToWaterline
 *      <li>LeftButtockLine
 *      <li>RightButtockLine
 *      <li>FromStringer
 *      <li>ToStringer
 *      <li>DataSource
 *
 */
public class CmadGeometry extends CmadJobTableObject
{
	private static final long serialVersionUID = -4937586435989460045L;

	public String getFromStation()
	{
		return _fromStation;
	}

	public void setFromStation(String fromStation)
	{
		_fromStation = fromStation;
	}

	public String getToStation()
	{
		return _toStation;
	}

	public void setToStation(String toStation)
	{
		_toStation = toStation;
	}

	public String getFromWaterline()
	{
		return _fromWaterline;
	}

	public void setFromWaterline(String fromWaterline)
	{
		_fromWaterline = fromWaterline;
	}

	public String getToWaterline()
	{
		return _toWaterline;
	}

	public void setToWaterline(String toWaterline)
	{
		_toWaterline = toWaterline;
	}

	public String getLeftButtockLine()
	{
		return _leftButtockLine;
	}

	public void setLeftButtockLine(String leftButtockLine)
	{
		_leftButtockLine = leftButtockLine;
	}

	public String getRightButtockLine()
	{
		return _rightButtockLine;
	}

	public void setRightButtockLine(String rightButtockLine)
	{
		_rightButtockLine = rightButtockLine;
	}

	public String getFromStringer()
	{
		return _fromStringer;
	}

	public void setFromStringer(String fromStringer)
	{
		_fromStringer = fromStringer;
	}

	public String getToStringer()
	{
		return _toStringer;
	}

	public void setToStringer(String toStringer)
	{
		_toStringer = toStringer;
	}

	public String getDataSource()
	{
		return _dataSource;
	}

	public void setDataSource(String dataSource)
	{
		_dataSource = dataSource;
	}
	
	/**
	 * Example: stations 100 and 200, waterlines 10 and 20, buttock lines L1 and R1, stringers 5
	 * and 9, and source S give "100-200; 10-20; L1-R1; 5-9; S", where each space is a tab; unset
	 * fields print as null.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(_fromStation);
		builder.append("-");
		builder.append(_toStation);
		builder.append(";\t");
		builder.append(_fromWaterline);
		builder.append("-");
		builder.append(_toWaterline);
		builder.append(";\t");
		builder.append(_leftButtockLine);
		builder.append("-");
		builder.append(_rightButtockLine);
		builder.append(";\t");
		builder.append(_fromStringer);
		builder.append("-");
		builder.append(_toStringer);
		builder.append(";\t");
		builder.append(_dataSource);
		return builder.toString();
	}

	/**
	 * Range bounds are kept as strings, so any numeric comparison has to parse them first.
	 */
	protected String _fromStation;
	
	protected String _toStation;
	
	protected String _fromWaterline;
	
	protected String _toWaterline;
	
	protected String _leftButtockLine;
	
	protected String _rightButtockLine;
	
	protected String _fromStringer;
	
	protected String _toStringer;
	
	protected String _dataSource;
}

package com.drarator.boeing.model.elements.properties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Build rates by line number range: each rate gives the ships per month for its lines.
 */
public class RateDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The ships per month for a range of line numbers. -1 as start line means no range; -1 as
	 * end line means the range continues for all later lines.
	 */
	public static class Rate implements Serializable
	{
		private static final long serialVersionUID = 1L;

		protected int _startLine = -1;
		protected int _endLine = -1;
		protected Double _shipsPerMonth;

		public Rate() {}

		public int getStartLine()
		{
			return _startLine;
		}

		public void setStartLine(int startLine)
		{
			_startLine = startLine;
		}

		public int getEndLine()
		{
			return _endLine;
		}

		public void setEndLine(int endLine)
		{
			_endLine = endLine;
		}

		public Double getShipsPerMonth()
		{
			return _shipsPerMonth;
		}

		public void setShipsPerMonth(Double shipsPerMonth)
		{
			_shipsPerMonth = shipsPerMonth;
		}

		/**
		 * Whether the line falls in this rate's range; a rate without a range covers no line.
		 */
		public boolean coversLine(int lineNumber)
		{
			// Without a start line, the rate covers nothing, even when an end line is set.
			if (_startLine == -1) return false;
			return (lineNumber >= _startLine) && ((_endLine == -1) || (lineNumber <= _endLine));
		}

		/**
		 * The range as entered ("1-10", or "11-" when open-ended) with its ships per month.
		 */
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder("Lines ");
			if (_startLine != -1)
			{
				sb.append(_startLine).append("-");
				// An open-ended range prints as "11-". A rate without a range prints only "Lines :
				// …".
				if (_endLine != -1) sb.append(_endLine);
			}
			sb.append(": ").append(_shipsPerMonth == null ? "?" : _shipsPerMonth.toString()).append(" ships per month");
			return sb.toString();
		}
	}

	protected List<Rate> _rateInfo = new ArrayList<Rate>();

	public RateDefinition() {}

	/**
	 * The live list of rates, in table order.
	 */
	public List<Rate> getRateInfo()
	{
		return _rateInfo;
	}

	/**
	 * The first rate in the list whose range covers the line, or null.
	 */
	public static Rate findRate(List<Rate> rateInfo, int lineNumber)
	{
		if (rateInfo == null) return null;
		// When ranges overlap, the earliest rate in the list wins, so reordering the table can
		// change which rate a line gets.
		for (Rate rate : rateInfo)
		{
			// Null entries in the list are skipped.
			if ((rate != null) && rate.coversLine(lineNumber)) return rate;
		}
		return null;
	}
}

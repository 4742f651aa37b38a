/*
 * Plain data holder for one task read from a spreadsheet, with every field public: id, name, risk,
 * duration in minutes, start and end dates, an optional calendar identifier, a predecessor name,
 * and lists of resource names and resource sets.
 */
package com.drarator.aurora.filing.excel;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExcelTask {

	public String _id;
	public String _name;
	public String _description;
	public Double _risk;
	public Double _durationMinutes;
	public Date _startDate;
	public Date _endDate;
	public Identifier _calendar = null;
	public String _predecessorName;
	public List<String> _resourceNames = new ArrayList<String>();
	public List<String> _resourceSets = new ArrayList<String>();

	/**
	 * Sets only the id and the duration; the other fields stay null and both lists start empty.
	 */
	public ExcelTask(String id, double durationMinutes) {
		this._id = id;
		this._durationMinutes = durationMinutes;
	}

	public ExcelTask(String id, String name, double risk, double durationMinutes, Date startDate, Date endDate) {
		this._id = id;
		this._name = name;
		this._risk = risk;
		this._durationMinutes = durationMinutes;
		this._startDate = startDate;
		this._endDate = endDate;
	}

	@Override
	public String toString() {
		return _id + ", " + _name + ", " + _risk + ", " + _durationMinutes + ", " + _startDate + ", " + _endDate;
	}

}

/*
 * Reads single result-set columns into nullable wrapper types, checking wasNull after the
 * primitive getters so that SQL NULL becomes null instead of 0 or 0.0.
 */
package com.drarator.boeing.interfaces.cmad;

import com.drarator.aurora.util.ShaiCalendar;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class CmadDatabaseUtil {

	public static Integer getInteger(ResultSet resultSet, int field) throws SQLException {
		Integer ret = resultSet.getInt(field);
		if (resultSet.wasNull())
			ret = null;
		return ret;
	}

	public static Double getDouble(ResultSet resultSet, int field) throws SQLException {
		Double ret = resultSet.getDouble(field);
		if (resultSet.wasNull())
			ret = null;
		return ret;
	}

	public static String getString(ResultSet resultSet, int field) throws SQLException {
		String ret = resultSet.getString(field);
		return ret;
	}
	
	public static Boolean getBoolean(ResultSet resultSet, int field) throws SQLException {
		String text = resultSet.getString(field);
		if (text == null)
			return null;
		
		// Only Y, in any letter case, maps to true; any other text, including empty text, maps to
		// false.
		return text.toUpperCase().equals("Y");
	}

	public static ShaiCalendar getShaiCalendar(ResultSet resultSet, int field) throws SQLException {
		Timestamp sqlDate = resultSet.getTimestamp(field);
		if (null == sqlDate)
			return null;
		
		// Carries the timestamp's millisecond value into a java.sql.Date for the ShaiCalendar.
		Date date = new Date(sqlDate.getTime());
		return new ShaiCalendar(date);
	}		
}

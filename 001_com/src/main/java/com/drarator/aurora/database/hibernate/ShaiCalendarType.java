/*
 * Stores a ShaiCalendar in one TIMESTAMP column for Hibernate, and gives the bulk savers the same
 * cell through getRowForSave. Because the type is mutable, every copy Hibernate asks for is made
 * with clone.
 */
package com.drarator.aurora.database.hibernate;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * Keeps a ShaiCalendar property (the dates of the model elements and of a model's information) in one
 * timestamp column; null stays null.
 */
public class ShaiCalendarType implements AuroraUserType {

	public int[] sqlTypes() {
		return new int[] { Types.TIMESTAMP };
	}

	public Class returnedClass() {
		return ShaiCalendar.class;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		Timestamp time = rs.getTimestamp(names[0]);
		return time == null ? null : new ShaiCalendar(time);
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		// Goes through getRowForSave so that single and bulk saves write the same cell; a null
		// value is written as a null timestamp.
		st.setTimestamp(index, (Timestamp) getRowForSave(value).get(0));
	}

	public List<Object> getRowForSave(Object value) {
		// Only the instant in milliseconds is kept in the column.
		return Collections.<Object>singletonList(value == null ? null : new Timestamp(((ShaiCalendar) value).getTimeInMillis()));
	}

	public boolean equals(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}

	public int hashCode(Object x) {
		// x must not be null, or this throws a NullPointerException.
		return x.hashCode();
	}

	/**
	 * Hibernate keeps this copy as its snapshot, so later changes to the property's calendar do
	 * not change the snapshot.
	 */
	public Object deepCopy(Object value) {
		return value == null ? null : ((ShaiCalendar) value).clone();
	}

	public boolean isMutable() {
		return true;
	}

	public Serializable disassemble(Object value) {
		return (Serializable) deepCopy(value);
	}

	public Object assemble(Serializable cached, Object owner) {
		return deepCopy(cached);
	}

	public Object replace(Object original, Object target, Object owner) {
		return deepCopy(original);
	}
}

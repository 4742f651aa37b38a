package com.drarator.aurora.database.hibernate;

import java.util.List;

import org.hibernate.usertype.UserType;

/**
 * A Hibernate user type of the application's own. Besides what Hibernate needs, it tells the
 * bulk savers how a value of the type is laid out in the cells of a table row.
 */
public interface AuroraUserType extends UserType {

	/**
	 * @return the cell values for the value, in the order of the type's columns (as given by
	 * sqlTypes).
	 */
	public List<Object> getRowForSave(Object value);
}

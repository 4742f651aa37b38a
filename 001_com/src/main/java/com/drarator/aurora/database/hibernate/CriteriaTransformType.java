package com.drarator.aurora.database.hibernate;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.util.SerializationHelper;

/**
 * Keeps a transform of a criteria rule (an element of its transform list) in two columns: its type, and its
 * value serialized alone, as SerializedConversionUtility reads the rows of CRITERIA_TRANSFORMS. A transform read
 * back belongs to the rule that owns the list, and comes back even when it has neither type nor value yet (a
 * blank rule's), where a component of two null columns would be read as no transform at all.
 */
public class CriteriaTransformType implements AuroraUserType {

	public int[] sqlTypes() {
		// Column order is fixed: type first, serialized value second, as nullSafeGet, nullSafeSet
		// and getRowForSave use them.
		return new int[] { Types.VARCHAR, Types.VARBINARY };
	}

	public Class returnedClass() {
		return CriteriaTransform.class;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		byte[] value = rs.getBytes(names[1]);
		CriteriaTransform transform = new CriteriaTransform(rs.getString(names[0]),
				value == null ? null : SerializationHelper.deserialize(value));
		if (owner instanceof CriteriaRule) {
			// Set only when Hibernate passes the owning rule; other owners leave the rule unset.
			transform.setRule((CriteriaRule) owner);
		}
		return transform;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		List<Object> row = getRowForSave(value);
		// Written through getRowForSave so Hibernate and the bulk savers store the same cells.
		st.setString(index, (String) row.get(0));
		st.setBytes(index + 1, (byte[]) row.get(1));
	}

	public List<Object> getRowForSave(Object value) {
		CriteriaTransform transform = (CriteriaTransform) value;
		// a transform without a type reads as "", which is stored as no type (as Oracle stores "")
		String type = transform == null || transform.getTransform().isEmpty() ? null : transform.getTransform();
		Object data = transform == null ? null : transform.getValue();
		// The value must be Serializable, or the cast throws ClassCastException.
		return Arrays.<Object>asList(type, data == null ? null : SerializationHelper.serialize((Serializable) data));
	}

	public boolean equals(Object x, Object y) {
		return x == null ? y == null : x.equals(y);
	}

	public int hashCode(Object x) {
		return Objects.hash(((CriteriaTransform) x).getTransform(), ((CriteriaTransform) x).getValue());
	}

	public Object deepCopy(Object value) {
		// Cloned because the type is mutable, and Hibernate compares this copy to detect changes.
		return value == null ? null : ((CriteriaTransform) value).clone();
	}

	public boolean isMutable() {
		return true;
	}

	public Serializable disassemble(Object value) {
		// The cache holds a copy, so CriteriaTransform itself must be Serializable.
		return (Serializable) deepCopy(value);
	}

	public Object assemble(Serializable cached, Object owner) {
		return deepCopy(cached);
	}

	public Object replace(Object original, Object target, Object owner) {
		// A merge puts in a copy of the original instead of updating the target in place.
		return deepCopy(original);
	}
}

package com.drarator.aurora.database.loading;

import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.model.elements.IdentifiableElement;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.engine.SessionImplementor;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.hibernate.property.Getter;
import org.hibernate.property.Setter;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ManyToOneType;
import org.hibernate.type.Type;

/**
 * Loads one mapped collection for every owner in a model with a single query on the collection
 * table, then hands each owner its group of rows.
 */
public class CollectionLoadingHelper {
	public static final String RUN_COLLECTION_QUERY = "run collection query";
	public static final String COLLECTION_GET_NEXT = "get next collection";
	public static final String COLLECTION_GET = "get collection";
	public static final String COLLECTION_INSTANTIATE = "instantiate collection";
	protected Collection _collection;
	
	protected Setter _setter;
	protected LinkedList<Getter> _getters; // to get the collection we (may) need to work a chain of getters; this is a chain from the object for which we should populate the collection, to the collection we want

	// so that we can check if an uninitialized collection needs to be loaded
	protected Class _mappedClass;
	
	// this is tied to the collection table which is what we query
	protected String _whereColName;
	// these are the columns we select, which should be a subset of the
	// column iterator; this needs to correspond to the returned entries
	protected String[] _elementColNames;
	protected CollectionType _collectionType;
	protected Type _elementType;
	protected String _sql;
	protected boolean _modelIdIsLast = false;
	protected int _idColumn = 1;
	
	/**
	 * The constructor order matters: _modelIdIsLast must be set before createColumnNames, and
	 * createSQL reads _whereColName and, in subclasses, _elementColNames, so it must run last.
	 */
	public CollectionLoadingHelper(Collection c) {
		super();
		
		_collection = c; // a collection corresponds to a field; we intend to initialize that whole field
		_elementType = c.getElement().getType();
		
		// for resource combinations, the model id is last
		if (_elementType instanceof ManyToOneType && ((ManyToOneType) _elementType).getAssociatedEntityName().endsWith("ResourceCombination")) {
			_modelIdIsLast = true;
		}
		
		_mappedClass = c.getOwner().getMappedClass();
		_collectionType = c.getCollectionType();
		createGettersAndSetter();
		createColumnNames();
		createSQL();
	}

	public String getRole() {
		return (_collection == null ? "" : _collection.getRole());
	}
	
	protected void createSQL() {
		// subclass if you need to create a different where clause or order by
		Table table = _collection.getCollectionTable();
		
		StringBuilder sb = new StringBuilder();
		sb.append("Select * FROM ");
		sb.append(table.getName());
		sb.append(" where ");
		sb.append(_whereColName);
		sb.append(" = ?");
		
		_sql = sb.toString();
	}

	
	protected void createGettersAndSetter() {
		Pair<LinkedList<Getter>, Setter> gettersAndSetter = HibernateUtil.gettersAndSetter(_collection);
		_getters = gettersAndSetter.getFirst();
		// Dropping the last getter leaves the chain ending at the object that owns the field, so
		// the setter replaces the field instead of filling the collection value it holds.
		_getters.removeLast(); // we do this so we can initialize the collection field itself instead of loading the collection value of the field
		_setter = gettersAndSetter.getSecond();
	}
	
	
	protected void createColumnNames() {
		Table table = _collection.getCollectionTable();
		Iterator columns = table.getColumnIterator();

		List<String> columnNames = new ArrayList<String>();
		while (columns.hasNext()) {
			Column column = (Column) columns.next();
			columnNames.add(column.getName());
		}
		
		// The index serves as a 0-based list index for the where column and, used unchanged as a
		// 1-based JDBC column, also picks the first of the id pair. With 4 columns and the model
		// id last, index 3 names the fourth column, and removing index 2 twice drops the third and
		// fourth names.
		int modelIdIndex = getModelIdIndex(columnNames.size());
		
		// only tables that have a model id column get a where column and lose their id columns
		if (columnNames.size() > modelIdIndex) {
			// This value is passed to ResultSet.getInt, which counts from 1, so it reads the
			// column just before the list entry at the same index.
			_idColumn = modelIdIndex; // this needs to store the index in the returned entries
			_whereColName = columnNames.get(modelIdIndex);
			columnNames.remove(modelIdIndex-1); // remove internal id
			columnNames.remove(modelIdIndex-1);	// remove model id
		}
		
		
		_elementColNames = new String[columnNames.size()];
		columnNames.toArray(_elementColNames);
	}
	
	
	/**
	 * Defaults to 1, the second column; subclasses with trailing index columns shift it.
	 */
	protected int getModelIdIndex(int numColumns) {
		int modelIdIndex = (_modelIdIsLast ? numColumns - 1 : 1);
		return modelIdIndex;
	}
	
	public Map<Integer, ? extends Object> loadCollectionMap(SessionImplementor session, Connection conn, Long modelNum) throws SQLException {


		MarkTracker.markStart(RUN_COLLECTION_QUERY);
		
		PreparedStatement select = conn.prepareStatement(_sql);
		select.setLong(1, modelNum);
		// Rows are fetched from the driver 20 at a time.
		select.setFetchSize(20);
		

		try {
			ResultSet rs = select.executeQuery();
			MarkTracker.markEndAddToTotal(RUN_COLLECTION_QUERY, RUN_COLLECTION_QUERY, false);
			Map<Integer, ? extends Object> results = handleResults(session, rs);
			return results;
		}
		catch (Exception e) {
			System.out.println("Exception running " + _sql);
			e.printStackTrace();
			throw new SQLException("Exception running " + _sql, e);
		}
		finally {
			select.close();
		}
	}
	
	
	
	protected Map<Integer, ? extends Object> handleResults(SessionImplementor session, ResultSet rs) throws SQLException {
		// the rows are grouped into one collection per owner id
		Map<Integer, java.util.Collection> ret = new HashMap<Integer, java.util.Collection>();
		
		
		MarkTracker.markStart(COLLECTION_GET_NEXT);
		while (rs.next()) { 
			MarkTracker.markEndAddToTotal(COLLECTION_GET_NEXT, COLLECTION_GET_NEXT, false);
			int id = rs.getInt(_idColumn);

			MarkTracker.markStart(COLLECTION_GET);
			java.util.Collection addTo = ret.get(id);
			MarkTracker.markEndAddToTotal(COLLECTION_GET, COLLECTION_GET, false);
			
			MarkTracker.markStart(COLLECTION_INSTANTIATE);
			if (addTo == null) {
				// One collection is created the first time an owner id appears; later rows with
				// that id are appended to it.
				addTo = (java.util.Collection) _collectionType.instantiate(0);
				ret.put(id, addTo);
			}
			MarkTracker.markEndAddToTotal(COLLECTION_INSTANTIATE, COLLECTION_INSTANTIATE, false);
			
			try {
				// Element columns are read by name, so the removed id columns do not need to be
				// skipped by position. A row that fails to convert is printed and left out, and
				// the loop continues.
				Object value = _elementType.nullSafeGet(rs, _elementColNames, session, null);
				addTo.add(value);
			}
			catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}
			
			MarkTracker.markStart(COLLECTION_GET_NEXT);
		}
		
		return ret;
	}

	
	// walks the chain of getters from the element and sets the collection on the object at its end;
	// a missing value is replaced by an empty collection
	public void setValue(IdentifiableElement me, Object value) {
		
		// Owners with no rows get an empty collection instead of null.
		if (value == null) {
			value = _collectionType.instantiate(0);
		}

		
		Object toSet = me;
		for (Getter getter : this._getters) {
			toSet = getter.get(toSet);
		}
		try {
			_setter.set(toSet, value, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing is only legal here because the setter's exceptions are unchecked.
			throw e;
		}
	}
	
	
	/**
	 * Keeps the setter from being applied to elements of a class that does not own this
	 * collection.
	 */
	public boolean properClass(IdentifiableElement me) {
		return _mappedClass.isAssignableFrom(me.getClass());
	}
}

/*
 * Loads map-valued collections: the collection table's rows are grouped by owner id into one map
 * per owner, each entry keyed by the value read from the index columns and holding the value read
 * from the element columns. The index type is taken from the session factory's collection
 * persister, so construction needs a session.
 */
package com.drarator.aurora.database.loading;

import com.drarator.aurora.database.hibernate.HibernateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.engine.SessionImplementor;
import org.hibernate.mapping.Collection;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.type.CollectionType;
import org.hibernate.type.Type;

public class MapLoadingHelper extends CollectionLoadingHelper {

	protected String[] _indexColNames;
	protected Type _indexType; // used to create the index

	public MapLoadingHelper(Collection c, SessionImplementor session) {
		super(c);
		
		CollectionPersister cp = session.getFactory().getCollectionPersister(_collectionType.getRole());
		_indexType = cp.getIndexType();
	}

	
	@Override
	protected void createColumnNames() {
		super.createColumnNames(); // now we have everything
		
		// now we have to separate into index and element
		String[] temp = _elementColNames;
		
		// The columns left after the base class drops the id columns are split in order: the first
		// span belong to the element, the rest to the index; e.g. 3 columns with span 1 give
		// element [c0] and index [c1, c2].
		int elementSpan = _elementType.getColumnSpan(HibernateUtil.getMapping());
		
		_elementColNames = new String[elementSpan];
		for (int i=0; i<elementSpan; i++) {
			_elementColNames[i] = temp[i];
		}

		_indexColNames = new String[temp.length - elementSpan];
		for (int i=0; i<temp.length - elementSpan; i++) {
			_indexColNames[i] = temp[elementSpan+i];
		}
	}

	@Override
	protected Map<Integer, ? extends Object> handleResults(SessionImplementor session, ResultSet rs) throws SQLException {
		Map<Integer, Map> ret = new HashMap<Integer, Map>();
		CollectionType ct = _collection.getCollectionType();
		
		while (rs.next()) { 
			// Unlike the base class, the owner id is read from result column 1 here.
			int id = rs.getInt(1);

			Map addTo = ret.get(id);
			if (addTo == null) {
				addTo = (Map) ct.instantiate(0);
				ret.put(id, addTo);
			}
			
			Object index = _indexType.nullSafeGet(rs, this._indexColNames, session, null);
			Object value = _elementType.nullSafeGet(rs, _elementColNames, session, null);
			// A repeated index for the same owner replaces the earlier value.
			addTo.put(index, value);
		}
		return ret;
	}

	
	
}

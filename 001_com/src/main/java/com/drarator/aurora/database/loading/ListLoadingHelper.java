package com.drarator.aurora.database.loading;

import org.hibernate.mapping.Collection;

/**
 * Loads list collections in index order and relies on the list index being the last selected
 * column.
 */
public class ListLoadingHelper extends CollectionLoadingHelper {

	public ListLoadingHelper(Collection c) {
		super(c);
	}

	
	// order by the list index column so the entries come back in list order
	@Override
	protected void createSQL() {
		super.createSQL();
		StringBuilder sb = new StringBuilder(_sql);
		// This runs after createColumnNames, so the last name left after the id columns are
		// removed is taken as the list index.
		String listIndexColName = _elementColNames[_elementColNames.length-1];
		sb.append(" order by ");
		sb.append(listIndexColName);
		_sql = sb.toString();
	}

	
	@Override
	protected int getModelIdIndex(int numColumns) {
		// The model id sits before the trailing list index, so it is one column further from the
		// end than in the base case.
		int modelIdIndex = (_modelIdIsLast ? numColumns - 2 : 1);
		return modelIdIndex;
	}
}

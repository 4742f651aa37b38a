/*
 * Produces insert rows for one mapped collection table, with one or more rows for each owning
 * element. The factory picks a Bag, List or Map subclass. The constructor resolves the getter
 * chain from owner to collection, the element converter, and the table's column names and
 * descriptors. After setData, getNextRow collects all rows of the next owner that has a non-empty
 * collection into a cache. It then hands them out one at a time, each joined with the owner's id
 * and model id.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.ColumnDescriptor;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.format.DatabaseFormatHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.IdentifiableElement;
import com.drarator.aurora.util.identifiers.Identifier;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Settings;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.Bag;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Map;
import org.hibernate.mapping.OneToMany;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.Value;
import org.hibernate.property.Getter;

public abstract class CollectionSaver extends TableSaverHelper {
	/**
	 * Chooses the subclass by the Hibernate collection kind. Any other kind yields null after
	 * printing an error.
	 */
	public static CollectionSaver createCollectionSaverHelper(SqlGenerationHelper sqlHelper, Collection coll, ArrayDescriptorGetter descGetter, Configuration config, Connection conn) {
		if (coll instanceof Bag) {
			return new BagSaver(sqlHelper, coll, descGetter, conn);
		} else if (coll instanceof org.hibernate.mapping.List) {
			return new ListSaver(sqlHelper, coll, descGetter, conn);
		} else if (coll instanceof Map) {
			return new MapSaver(sqlHelper, coll, descGetter, conn);
		}
		
		System.out.println("ERROR: CollectionSaverHelper was asked to create a helper for unknown collection: " + coll.getClass());
		System.out.println("This will very likely cause bad things later");
		return null;
	}
	
	protected CollectionToRows _collToRows;
	protected List<IdentifiableElement> _dataSet;
	protected int _currPosition;
	protected Class _representedClass;
	protected PersistentClass _hibernateClass;
	protected String _collName;
	/**
	 * Rows for the current owner not yet returned; getNextRow refills it only when it is empty.
	 */
	protected LinkedList<List<Object>> _rowCache;
	protected int _currID;
	/**
	 * Owner id and model id copied by setOverheadData and attached to every cached row of that
	 * owner.
	 */
	protected Long _currMID;
	
	/**
	 * Decides whether the owner's ids go before or after the element columns of each row.
	 */
	protected boolean _xrefIdsFirst = true;
	
	public CollectionSaver(SqlGenerationHelper sqlHelper, Collection coll, ArrayDescriptorGetter descGetter, Connection conn) {
		super(sqlHelper);
		_arrayDescriptors = new ArrayList<ColumnDescriptor<?>>();
		_rowCache = new LinkedList<List<Object>>();
		
		_collName = coll.getNodeName();
		_hibernateClass = coll.getOwner();
		_representedClass = _hibernateClass.getMappedClass();
		
		Settings settings = HibernateUtil.getSettings();
		Dialect dialect = settings.getDialect();
		Mapping mapping = HibernateUtil.getMapping();
		
		Table table = coll.getCollectionTable();
		String tableName = table.getName();
		
		Value element = coll.getElement();
		

		LinkedList<Getter> getters = HibernateUtil.gettersAndSetter(coll).getFirst();
		// One-to-many elements put the owner ids after the element columns; every other element
		// kind puts them first.
		_xrefIdsFirst = !(element instanceof OneToMany);
		// Subclasses can override createCollectionToRows to change how a collection's contents
		// become rows.
		_collToRows = createCollectionToRows(getters, getValueToRow(element));
		
		
		Iterator<Column> colIt = table.getColumnIterator();
		List<String> columnNames = new ArrayList<String>();
		while (colIt.hasNext()) {
			Column c = colIt.next();
			columnNames.add(c.getName());
			
			String type = c.getSqlType(dialect, mapping);
			// One descriptor per table column, in the same order as the column names used for the
			// insert.
			_arrayDescriptors.add(descGetter.getArrayDescriptor(type, conn));
		}
		
		makeSQL(tableName, columnNames);
	}
	
	protected CollectionToRows createCollectionToRows(LinkedList<Getter> getters, ValueToRow valueToRow) {
		return new JavaCollectionToRows(getters, valueToRow);
	}
	
	@Override
	public List<ColumnDescriptor<?>> getColumnDescriptors() {
		return _arrayDescriptors;
	}

	@Override
	public String getInsertSQL() {
		return _insertSql;
	}
	
	@Override
	public List<Object> getNextRow() {
		// The refill scans forward until it finds an owner of the represented class whose
		// collection gives at least one row. Owners with null or empty collections are passed
		// over.
		if (_rowCache.isEmpty()) {
			int length = _dataSet.size();
			IdentifiableElement currElement;
			while (_currPosition < length) {
				currElement = _dataSet.get(_currPosition);
				_currPosition++;
		
				if (_representedClass.isAssignableFrom(currElement.getClass())) {
					List<List<Object>> values = _collToRows.getRows(currElement);
					if (values != null && !values.isEmpty()) {
						_rowCache.addAll(values);
						// Owner ids are set only when rows were cached, so they always belong to
						// the rows in _rowCache.
						setOverheadData(currElement);
						break;
						
					}
				}
			}
		}
		// Still empty after the refill means every element has been scanned, so null ends the
		// iteration.
		if (_rowCache.isEmpty())
			return null;
		
		List<Object> ret = new ArrayList<Object>();
		if (_xrefIdsFirst) {
			ret.add(_currID);
			// The model id is added only when it is non-null. For example, with ids first, an
			// owner with id 7, model id 3 and element row [x] gives [7, 3, x].
			if (_currMID != null)
				ret.add(_currMID);
		}
		ret.addAll(_rowCache.removeFirst());
		if (!_xrefIdsFirst) {
			ret.add(_currID);
			if (_currMID != null)
				ret.add(_currMID);
		}
		
		// Hook run after the owner ids are placed. It does nothing here, so subclasses can append
		// extra columns such as an index or key.
		addOverheadData(ret);
		
		return ret;
	}
	
	protected void addOverheadData(List<Object> ret) {
	}

	protected void setOverheadData(IdentifiableElement currElement) {
		Identifier id = currElement.getId();
		_currID = id.getValue();
		_currMID = id.getModelId();
	}
	
	@Override
	public void setData(List<ModelElement> elements) {
		initDataSet(elements);
		// Clearing the cache keeps rows left over from a previous data set out of the new one.
		_rowCache.clear();
		_currPosition = 0;
	}
	
	protected void initDataSet(List<ModelElement> elements) {
		// Only identifiable elements are kept, since each row needs its owner's identifier.
		_dataSet = ObjectModelDatabaseHelper.getIdentifiableElements(elements);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void fixData() {
		// Each matching owner is passed on with this collection's name, so only this collection is
		// fixed.
		for (IdentifiableElement me : _dataSet) {
			if (_representedClass.isAssignableFrom(me.getClass())) {
				DatabaseFormatHelper.getInstance().fix(me, _hibernateClass, _collName);
			}
		}
	}
	
}

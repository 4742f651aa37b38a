/*
 * Produces insert rows for the table of one mapped class in the ModelElement hierarchy. The
 * constructor walks the table's columns to collect names and descriptors and builds the insert
 * SQL. It also walks the class's non-collection properties to collect a getter and a
 * value-to-columns converter for each. After setData, each call to getNextRow yields the next
 * matching element as a flat row: id value, model id, then each property's columns in property
 * order. That order must line up with the table's column order given to makeSQL.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.ColumnDescriptor;
import com.drarator.aurora.database.hibernate.HibernateUtil;
import com.drarator.aurora.database.util.format.DatabaseFormatHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.cfg.Settings;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Table;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.type.CollectionType;

public class ClassSaver extends TableSaverHelper {
	/**
	 * Index-aligned with _valueToRowList: entry i reads property i and the converter at i expands
	 * it into columns.
	 */
	protected List<Getter> _getters;
	protected List<ValueToRow> _valueToRowList;
	protected List<ModelElement> _dataSet;
	/**
	 * Index into _dataSet of the next element to examine; setData resets it to 0.
	 */
	protected int _currPosition;
	protected Class _representedClass;
	protected PersistentClass _hibernateClass;
	
	public ClassSaver(SqlGenerationHelper sqlHelper, PersistentClass clazz, ArrayDescriptorGetter descGetter, Connection conn) {
		super(sqlHelper);
		_hibernateClass = clazz;
		_arrayDescriptors = new ArrayList<ColumnDescriptor<?>>();
		_getters = new ArrayList<Getter>();
		_valueToRowList = new ArrayList<ValueToRow>();
		
		_representedClass = clazz.getMappedClass();
		
		Settings settings = HibernateUtil.getSettings();
		Dialect dialect = settings.getDialect();
		Mapping mapping = HibernateUtil.getMapping();
		
		Table table = clazz.getTable();
		String tableName = table.getName();
		
		// One descriptor per table column, in the same order as columnNames, so descriptor i
		// matches the i-th placeholder of the insert.
		Iterator<Column> colIt = table.getColumnIterator();
		List<String> columnNames = new ArrayList<String>();
		while (colIt.hasNext()) {
			Column c = colIt.next();
			columnNames.add(c.getName());
			
			String type = c.getSqlType(dialect, mapping);
			_arrayDescriptors.add(descGetter.getArrayDescriptor(type, conn));
		}
		
		Iterator<Property> propIt = clazz.getPropertyIterator();
		while (propIt.hasNext()) {
			Property p = propIt.next();
			// Collection properties live in their own tables and are saved by CollectionSaver
			// instances, so they add no columns here.
			if (p.getType() instanceof CollectionType) 
				continue;
			
			PropertyAccessor pa = p.getPropertyAccessor(null);
			_getters.add(pa.getGetter(_representedClass, p.getNodeName()));
			            
			// Added right after its getter so that the two lists keep the same index for the same
			// property.
			_valueToRowList.add(getValueToRow(p.getValue()));
		}
		
		makeSQL(tableName, columnNames);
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
		ModelElement currElement;
		int length = _dataSet.size();
		// Skips elements of other classes. When the list is exhausted, it returns null to signal
		// that there are no more rows.
		while (true) {
			if (_currPosition >= length)
				return null;
			
			currElement = _dataSet.get(_currPosition);
			_currPosition++;
	
			// isAssignableFrom accepts subclasses too, so the saver for a parent class also
			// produces rows for elements of its subclasses.
			if (_representedClass.isAssignableFrom(currElement.getClass()))
				break;
		}

		List<Object> values = new ArrayList<Object>();
		
		// Every row starts with the identifier's value and model id, ahead of the property
		// columns.
		Identifier id = currElement.getId();
		values.add(id.getValue());
		values.add(id.getModelId());
		
		for (int i = 0; i < _getters.size(); i++) {
			Object value = _getters.get(i).get(currElement);
			// One property can expand to several columns, for example a component, so addAll
			// flattens the converter's output into the row.
			values.addAll(_valueToRowList.get(i).getRow(value));
		}
		return values;
	}
	
	@Override
	public void setData(List<ModelElement> elements) {
		_dataSet = elements;
		_currPosition = 0;
	}
	
	@Override
	public void fixData() {
		for (ModelElement me : _dataSet) {
			// Only elements of the represented class or its subclasses are passed on for their
			// non-collection values to be fixed.
			if (_representedClass.isAssignableFrom(me.getClass())) {
				DatabaseFormatHelper.getInstance().fixNonCollections(me, _hibernateClass);
			}
		}
	}
}

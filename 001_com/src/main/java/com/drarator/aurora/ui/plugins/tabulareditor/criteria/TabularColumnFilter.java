/*
 * Filters on one spreadsheet column by comparing each element's value in that column against a
 * target value with a chosen relation; it is persisted through Hibernate and Java externalization.
 * passesFilter reads the cell through the column's property handler and hands the comparison to
 * the relation. Serialization writes only the relation's internal name, the target property and
 * the active flag. readExternal parks these in transient temp fields, which finalizeLoad must then
 * resolve with a context, while reconcileReferences restores the column definition, which is never
 * written.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.criteria;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PersistentBasicFilter;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryRelationDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Describes the filtering criteria on a particular column of the spreadsheet
 */
public class TabularColumnFilter
		extends HibernateRoot implements PersistentBasicFilter, Externalizable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Transient and not externalized, so after loading it stays null until reconcileReferences is
	 * called.
	 */
	private transient ColumnDefinition _columnDef;

	private QueryRelationDescriptor _relationType;

	private PropertyHusk _target;

	/**
	 * An inactive filter keeps its relation and target; only this flag changes.
	 */
	private boolean _active;

	/**
	 * shared context for performing lookups and resolving dynamic, hibernate
	 * referenced filter data
	 */
	private FiltrationContext _context;

	/**
	 * Hold the raw values read by readExternal until finalizeLoad turns them into _relationType
	 * and _target.
	 */
	private transient String _tempRelationIdentifier;
	private transient ElementProperty _tempTargetProp;

	public TabularColumnFilter()
	{
		// public no-arg constructor required for externalization
	}

	public TabularColumnFilter(ColumnDefinition columnDef,
			FiltrationContext context)
	{
		this(columnDef, (QueryRelationDescriptor) null, (PropertyHusk) null, context);
	}
	
	
	/**
	 * Resolves the relation name and target property through the context before storing them.
	 */
	public TabularColumnFilter(ColumnDefinition columnDef,
			String relationType, ElementProperty target,
			FiltrationContext context)
	{
		this(columnDef, context.lookupRelation(relationType), context.getValueHusk(target), context);
	}

	public TabularColumnFilter(ColumnDefinition columnDef,
			QueryRelationDescriptor relationType, PropertyHusk target,
			FiltrationContext context)
	{
		_columnDef = columnDef;
		_relationType = relationType;
		_target = target;
		// Every constructed filter starts active; copy then overrides this with the source
		// filter's flag.
		_active = true;
		_context = context;
	}

	public void reconcileReferences(ColumnDefinition columnDef)
	{
		this._columnDef = columnDef;
	}

	@Override
	public BasicFilter copy()
	{
		// The copy shares the same relation, target and context objects rather than duplicating
		// them.
		TabularColumnFilter copy = new TabularColumnFilter(_columnDef, _relationType, _target, _context);
		copy.setActive(_active);
		return copy;
	}
	
	@Override
	public BasicFilter newInstance()
	{
		return new TabularColumnFilter(_columnDef, _context);
	}

	@Override
	public boolean isActive()
	{
		return _active;
	}

	@Override
	public void setActive(boolean b)
	{
		_active = b;
	}


	/**
	 * Call this method to determine if an element matches this criteria.
	 */
	@Override
	public boolean passesFilter(GuiModelElementWrapper element)
	{
		// A null element, or a column without a property handler, never passes.
		if (element == null)
			return false;
		@SuppressWarnings("rawtypes")
		TabularPropertyHandler propHandler = _columnDef.getPropertyHandler();
		if (propHandler == null)
			return false;

		Object candidate = _columnDef.getPropertyHandler().getValue(element);

		String columnName = _columnDef.getColumnName();
		// The arguments are the element's unique name, the column name, the target value and the
		// element's cell value, in that order.
		return _relationType.getRelation().meetsRelation(element.getUniqueName(),
				columnName, _target.getValue(), candidate);
	}

	/**
	 * returns the name of the property on which this filter operates
	 */
	@Override
	public String getPropName()
	{
		return _columnDef == null ? null : _columnDef.getColumnName();
	}

	public QueryRelationDescriptor getRelationType()
	{
		return _relationType;
	}

	public void setRelationType(QueryRelationDescriptor relationType)
	{
		_relationType = relationType;
	}

	/**
	 * Falls back to the unresolved identifier, so a filter that is loaded but not yet finalized
	 * still reports its relation.
	 */
	private String getRelationIdentifier()
	{
		if (_relationType == null)
		{
			return this._tempRelationIdentifier;
		}
		return this._relationType.getInternalName();
	}

	@SuppressWarnings("unused")
	private void setRelationIdentifier(String relationIdentifier)
	{
		this._tempRelationIdentifier = relationIdentifier;
	}

	public PropertyHusk getTargetValue()
	{
		return _target;
	}

	public void setTargetValue(PropertyHusk target)
	{
		_target = target;
	}

	/**
	 * returns true if this filter has not been fully defined, meaning that no
	 * comparison has been selected to be made
	 */
	@Override
	public boolean isUninitialized()
	{
		// the only required piece of the filter is the comparison type
		if (_relationType == null)
		{
			return true;
		}

		return false;
	}

	public String toString()
	{

		if (_relationType != null && _target != null)
		{
			return _relationType.getDisplayString() + " " + _target.toString();
		}
		return "uninitialized";
	}

	@Override
	public String getUniqueName()
	{
		return String.format("%s %s %s (%s)", _columnDef.getColumnIdentifier(),
				_relationType.getDisplayString(), _target.toString(),
				_active ? "active" : "not active");
	}

	// /////////////////////////////////////////
	// externalizable methods, for serialization
	// ////////////////////////////////////////

	@Override
	public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// If the relation was never resolved, the name read earlier is written back, so a
			// filter saved again without finalizeLoad keeps its data. The target is written the
			// same way: from the husk's property, else from the temp property, else as null.
			if (_relationType == null && this._tempRelationIdentifier != null)
			{
				out.writeObject(_tempRelationIdentifier);
			}
			else
			{
				out.writeObject(_relationType == null ? null : 
					_relationType.getInternalName());
			}
			
			if (_target != null)
			{
				out.writeObject(_target.getProperty());
			}
			else if (_tempTargetProp != null)
			{
				out.writeObject(_tempTargetProp);
			}
			else
			{
				out.writeObject(null);
			}
			out.writeBoolean(_active);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The read order must match writeExternal: relation name, target property, active
			// flag. The context is not stored here and comes from finalizeLoad.
			_tempRelationIdentifier = (String) in.readObject();
			_tempTargetProp = (ElementProperty) in.readObject();
			_active = in.readBoolean();
		}

	@Override
	public void finalizeLoad(FiltrationContext context)
	{
		this._context = context;
		// Values that are already resolved are kept; only missing ones are looked up through the
		// context.
		if (this._relationType == null && this._tempRelationIdentifier != null)
		{
			this._relationType = this._context.lookupRelation(this._tempRelationIdentifier);
		}
		if (_target == null &&  _tempTargetProp != null)
		{
			_target = this._context.getValueHusk(_tempTargetProp);
		}
	}


	
}

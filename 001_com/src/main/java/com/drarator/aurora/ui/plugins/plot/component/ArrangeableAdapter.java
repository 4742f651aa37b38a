/*
 * Exposes one qualifier's view of an ArrangeablePlotEntity as an Arrangeable. Position, polyline
 * tables and removal are forwarded to the entity keyed by `_qualifier`, so adapters sharing an
 * entity keep separate geometry. Constraints, group, name and intersections belong to the entity
 * as a whole. Absolute width and height and their flags are held by the adapter alone. Equality
 * and hash combine entity and qualifier.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * An adapter between Arrangeable and ArrangeablePlotEntity. Since multiple 
 * ArrangeableAdapter can be used with a single ArrangeablePlotEntity,
 * some of the methods are a bit tricky.
 * 
 * @see ArrangeablePlotEntity
 */
public class ArrangeableAdapter implements Arrangeable
{

	/**
	 * These size values are per adapter and are not written back to the entity.
	 */
	protected boolean _useAbsoluteHeight = false;
	protected boolean _useAbsoluteWidth = false;
	protected double _absoluteHeight = 0;
	protected double _absoluteWidth = 0;
	protected final ArrangeablePlotEntity _entity;
	protected final Object _qualifier;
	
	public ArrangeableAdapter(ArrangeablePlotEntity entity, Object qualifier)
	{
		_entity = entity;
		_qualifier = qualifier;
	}
	
	/** Returns the underlying entity */
	public ArrangeablePlotEntity getPlotEntity()
	{
		return _entity;
	}
	
	/**
	 * Sets the position for the qualifier.
	 */
	@Override
	public void setPosition(double x, double y)
	{
		_entity.setPosition(_qualifier, x, y);
	}
	
	@Override
	public double getX()
	{
		return _entity.getX(_qualifier);
	}
	
	@Override
	public double getY()
	{
		return _entity.getY(_qualifier);
	}
	
	@Override
	public double getAbsoluteHeight()
	{
		return _absoluteHeight;
	}
	
	/**
	 * Setting a height also switches the flag on; `setUseAbsoluteHeight(false)` turns it off again
	 * while keeping the value.
	 */
	public void setAbsoluteHeight(double absoluteHeight)
	{
		_absoluteHeight = absoluteHeight;
		_useAbsoluteHeight = true;
	}
	
	
	@Override
	public double getAbsoluteWidth()
	{
		return _absoluteWidth;
	}
	
	public void setAbsoluteWidth(double absoluteWidth)
	{
		_absoluteWidth = absoluteWidth;
		_useAbsoluteWidth = true;
	}
	
	@Override
	public boolean isUseAbsoluteHeight()
	{
		return _useAbsoluteHeight;
	}
	
	public void setUseAbsoluteHeight(boolean useAbsoluteHeight)
	{
		_useAbsoluteHeight = useAbsoluteHeight;
	}
	
	@Override
	public boolean isUseAbsoluteWidth()
	{
		return _useAbsoluteWidth;
	}
	
	public void setUseAbsoluteWidth(boolean useAbsoluteWidth)
	{
		_useAbsoluteWidth = useAbsoluteWidth;
	}

	@Override
	public List<Identifier> getConstraints()
	{
		return _entity.getConstraints();
	}

	@Override
	public Identifier getUniqueName()
	{
		// A null entity gives a null name here, while the other accessors dereference `_entity`
		// directly.
		if (_entity == null)
			return null;
		return _entity.getUniqueName();
	}
	
	@Override
	public void putPolylineCoords(Arrangeable endOfPath, Polyline coords)
	{
		// Passes true where `getPolylineTable` passes false when fetching this qualifier's table.
		PolylineTable polylineTable = _entity.getPolylineTable(_qualifier, true);
		polylineTable.setPolyline(endOfPath, coords);
	}
	
	@Override
	public Polyline getPolylineCoords(Arrangeable endOfPath)
	{
		// Looks first in this adapter's table. When the result is `Polyline.EMPTY` (compared by
		// identity), it looks up this adapter in the other end's table.
		Polyline polyline = getPolylineTable().getPolyline(endOfPath);
		
		if (polyline == Polyline.EMPTY)
		{
			// Sometimes the relevant polyline is defined on the end node of the path.
			PolylineTable table = endOfPath.getPolylineTable();
			polyline = table.getPolyline(this);
		}
		
		return polyline;
	}
	
	@Override
	public void clearPolylineCoords()
	{
		_entity.removePolylineTable(_qualifier);
	}
	
	@Override
	public GuiModelElementWrapper getGuiModelElement()
	{
		return _entity.getGuiModelElement();
	}

	@Override
	public int getGroup()
	{
		return _entity.getGroup();
	}

	@Override
	public PolylineTable getPolylineTable()
	{
		return _entity.getPolylineTable(_qualifier, false);
	}

	@Override
	public void setPolylineTable(PolylineTable table)
	{
		_entity.putPolylineTable(_qualifier, table);
	}
	
	@Override
	public Object getQualifier()
	{
		return _qualifier;
	}
	
	@Override
	public Arrangeable getArrangeable()
	{
	    return this;
	}
	
	/**
	 * Returns the entity underlying this arrangeable.
	 */
	public ArrangeablePlotEntity getEntity()
	{
		return _entity;
	}
	    
    /** @see Arrangeable#getAssociatedArrangeables() */
    @Override
    public Arrangeable[][] getAssociatedArrangeables() {return null;}
    
    @Override
    public void addIntersection(PolylineTable.TargetKey otherArrangeableKey,
		    Point2D intersection) 
    {
    	// Intersections are stored on the entity, not per qualifier, so all adapters of one entity
    	// share them.
    	_entity.addIntersection(otherArrangeableKey, intersection);
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public List<Point2D> getIntersections(Arrangeable otherNode) {
    	
    	// Returns null when the entity has no intersection map. Otherwise it looks up the key
    	// built from the other node's name and qualifier, so the pair must match how
    	// `addIntersection` keyed it.
    	if (_entity.getIntersections() == null)
    		return null;
    	
        PolylineTable.TargetKey key = new PolylineTable.TargetKey(otherNode
                .getUniqueName(), otherNode.getQualifier());
        
        return (List) _entity.getIntersections().get(key);
    }

    @Override
    public String toString()
    {
    	return String.format("Arrangeable[%s]", getGuiModelElement());
    }
    
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ArrangeableAdapter)
		{
			ArrangeableAdapter other = (ArrangeableAdapter)o;
			
			if (Objects.equal(_entity, other._entity)
					&& Objects.equal(_qualifier, other._qualifier))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		// Matches `equals`, since both use entity and qualifier. Example: entity hash 3 and
		// qualifier hash 5 give 3*11+5 = 38; a null entity leaves only the qualifier's hash.
		int hashCode = 0;
		
		if (_entity != null)
			hashCode += _entity.hashCode();
		
		hashCode *= 11;
		
		if (_qualifier != null)
			hashCode += _qualifier.hashCode();
		
		return hashCode;
	}
}

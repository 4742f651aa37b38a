/*
 * Stores per-activity GUI layout in lists that are written to and read from a stream: positions
 * and sizes keyed by an arbitrary qualifier object, and polylines running from a source qualifier
 * to a qualified target element. Reads go through transient hash maps that are built lazily from
 * those lists, and every mutator nulls the matching map so the next lookup rebuilds it. Polylines
 * are kept as flat PolylineEntry records: addPolylineTable turns a PolylineTable into entries, and
 * getPolylineTable regroups them into tables by source qualifier on demand. The outer
 * writeExternal and readExternal must keep the same field order, as must each nested entry class.
 */
package com.drarator.aurora.ui.logic.persistence;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersistentGuiActivityData implements Externalizable, Cloneable
{
	private static final long serialVersionUID = -5150861440018658538L;
	
	/**
	 * One polyline from a source qualifier to a qualified target. The target is held as an
	 * ElementRepresentative, not a live element, and is resolved later through findElement.
	 */
	public static class PolylineEntry implements Externalizable, Cloneable
	{
		private static final long serialVersionUID = -32837370398379L;
		
		private ElementRepresentative _targetRep;
		private Object  			  _sourceQualifier;
		private Polyline              _polyline;
		private Object                _targetQualifier;
		
		public PolylineEntry()
		{
			// nothing.
		}
		
		public PolylineEntry(Object srcQualifier, ElementRepresentative trgtRep, Object trgtQualifier, Polyline pline)
		{
			_sourceQualifier = srcQualifier;
			_targetRep = trgtRep;
			_targetQualifier = trgtQualifier;
			_polyline = pline;
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			// The copy shares the representative and both qualifiers, and only the polyline goes
			// through MasterCloner.
			PolylineEntry retval = new PolylineEntry();
			
			retval._targetRep = _targetRep;
			retval._sourceQualifier = _sourceQualifier;
			retval._polyline = MasterCloner.clone(_polyline);
			retval._targetQualifier = _targetQualifier;
			
			return retval;
		}
		
		@Override
		public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
		{
			// Must read in the order writeExternal writes: source qualifier, target
			// representative, target qualifier, polyline.
			_sourceQualifier = is.readObject();
			_targetRep = (ElementRepresentative)is.readObject();
			_targetQualifier = is.readObject();
			_polyline = (Polyline)is.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput os) throws IOException
		{
			os.writeObject(_sourceQualifier);
			os.writeObject(_targetRep);
			os.writeObject(_targetQualifier);
			os.writeObject(_polyline);
		}			
	}
	
	/**
	 * A qualifier paired with a point, used for both positions and sizes.
	 */
	public static class PointEntry implements Externalizable
	{
		private static final long serialVersionUID = 8398902820982L;
		
		public PointEntry()
		{
			// nothing.
		}
		
		public PointEntry(Object qualifier, Point2D point)
		{
			_qualifier = qualifier;
			_point = point;
		}
		
		@Override
		public void writeExternal(ObjectOutput os) throws IOException
		{
			os.writeObject(_qualifier);
			// The point is written as a two-element double array, so readExternal always rebuilds
			// a Point2D.Double whatever subclass was stored.
			os.writeObject(new double[] {_point.getX(), _point.getY()});
		}
		
		@Override
		public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
		{
			_qualifier = is.readObject();
			double[] point = (double[])is.readObject();
			_point = new Point2D.Double(point[0], point[1]);
		}
		
		public Object  _qualifier;
		public Point2D _point;
	}
	
	private ElementRepresentative _id;
	/**
	 * The lists are what gets persisted. Entries are only appended, so a qualifier may appear more
	 * than once.
	 */
	private final List<PointEntry> _points      = new ArrayList<PointEntry>();
	private final List<PointEntry> _sizes       = new ArrayList<PointEntry>();
	private final List<PolylineEntry> _polylines = new ArrayList<PolylineEntry>();
	
	// transients
	private transient Map<Object, Point2D> _pointMap = null;
	/**
	 * These caches are derived from the lists, and null means stale, so the next read rebuilds
	 * them.
	 */
	private transient Map<Object, Point2D> _sizeMap  = null;
	private transient Map<Object, PolylineTable> _plineMap = null;
	
	@Override
	public String toString()
	{
		return _points.toString();
	}
	
	private void initPointMap()
	{
		if(_pointMap == null)
		{
			_pointMap = new HashMap<Object, Point2D>();
			initPointMapFromList(_points, _pointMap);
		}
	}
	
	private void initSizeMap()
	{
		if(_sizeMap == null)
		{
			_sizeMap = new HashMap<Object, Point2D>();
			initPointMapFromList(_sizes, _sizeMap);
		}
	}
	
	/**
	 * Later entries overwrite earlier ones with the same qualifier: after setPoint(q, a) and then
	 * setPoint(q, b), getPoint(q) returns b.
	 */
	private void initPointMapFromList(List<PointEntry> pointList, Map<Object, Point2D> pointMap)
	{
		for(PointEntry point : pointList)
		{
			pointMap.put(point._qualifier, point._point);
		}		
	}
	
	public ElementRepresentative getId()
	{
		return _id;
	}
	
	public void setId(ElementRepresentative id)
	{ 
		_id = id;
	}
	
	public Collection<Object> getQualifiers()
	{  
		initPointMap();
		
		// The returned set belongs to a map that is dropped, not updated, on the next setPoint or
		// setPoints.
		return _pointMap.keySet();  
	}
	
	public Point2D getPoint(Object qualifier)
	{
		initPointMap();
		
		return _pointMap.get(qualifier);
	}
	
	public void setPoints(List<PointEntry> points)
	{
		_points.clear();
		_points.addAll(points);
		_pointMap = null;
	}
	
	public void setPoint(Object qualifier, Point2D point)
	{
		_pointMap = null;
		_points.add(new PointEntry(qualifier, point));
	}
	
	public Point2D getSize(Object qualifier)
	{
		initSizeMap();
		
      	return _sizeMap.get(qualifier);
	}
	
	public void setSize(Object qualifier, Point2D point)
	{
		_sizeMap = null;
		
      	_sizes.add(new PointEntry(qualifier, point));
	}
	
	/**
	 * Groups entries by source qualifier into one PolylineTable each, keyed inside by the target's
	 * unique name and target qualifier. A target that findElement no longer resolves is skipped,
	 * but its source qualifier still gets a table, which may be empty.
	 */
	private void initPlineMap()
	{
		if(_plineMap == null)
		{
			_plineMap = new HashMap<Object, PolylineTable>();
			for(PolylineEntry pline : _polylines)
			{
				PolylineTable pltbl = _plineMap.get(pline._sourceQualifier);
				if(pltbl == null)
					_plineMap.put(pline._sourceQualifier, pltbl = new PolylineTable());
				
				GuiModelElementWrapper target = pline._targetRep.findElement();
				if(target != null)
					pltbl.setPolyline(target.getUniqueName(), pline._targetQualifier, pline._polyline);
			}
		}		
	}
	
	public void addPolylineTable(Object qualifier, PolylineTable plineTable)
	{
		_plineMap = null;
		
		Iterator<PolylineTable.TargetKey> tktr = plineTable.getTargets().iterator();
		while(tktr.hasNext())
		{
			PolylineTable.TargetKey targetKey = tktr.next();
			Identifier target = targetKey.getId();
			Object targetQualifier = targetKey.getQualifier();
			Polyline pline = plineTable.getPolyline(target, targetQualifier);
			
			// Targets are looked up in the GUI data model and stored as representatives. A target
			// not found there is silently dropped, so there can be fewer stored entries than the
			// table has targets.
			GuiModelElementWrapper targetEl = GuiFacade.getGuiDataModel().getElement(target);
			if(targetEl != null)
				_polylines.add(new PolylineEntry(qualifier, new ElementRepresentative(targetEl), targetQualifier, pline));
		}
	}
	
	public PolylineTable getPolylineTable(Object qualifier)
	{
		initPlineMap();

		return _plineMap.get(qualifier);
	}

	@Override
	public void writeExternal(ObjectOutput os) throws IOException
	{
		// Sizes are written last, and readExternal reads them inside a try. Any exception on that
		// final read is swallowed, leaving _sizes unchanged while the other fields stay loaded.
		os.writeObject(_id);
		os.writeObject(_points);
		os.writeObject(_polylines);
		os.writeObject(_sizes);
	}
	
	@Override
	public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
	{
		_id = (ElementRepresentative)is.readObject();
		// Uses addAll rather than replacing the list, which relies on a fresh instance whose lists
		// start empty.
		_points.addAll((Collection<PointEntry>)is.readObject());
		_polylines.addAll((Collection<PolylineEntry>)is.readObject());
		_pointMap = null;
		_plineMap = null;
		
		try
		{
			_sizes.addAll((Collection<PointEntry>)is.readObject());
		}
		catch(Exception e )
		{ }
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Clones each list and cache through MasterCloner and appends the list clones to the new
		// object's final lists.
		PersistentGuiActivityData retval = new PersistentGuiActivityData();
		
		retval._id = MasterCloner.clone(_id);
		retval._points.addAll(MasterCloner.clone(_points));
		retval._sizes.addAll(MasterCloner.clone(_sizes));
		retval._polylines.addAll(MasterCloner.clone(_polylines));
		retval._pointMap = MasterCloner.clone(_pointMap);
		retval._plineMap = MasterCloner.clone(_plineMap);
		
		return retval;
	}
}

package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A location on the gantt plot axis
 */
public class GanttAxisLocation extends ResizingAxisControl.AxisLocation
{
	/**
	 * Externalizable location: the position and offset are written as objects in this order, and
	 * readExternal must read them in the same order.
	 */
	private static final long serialVersionUID = 1L;
	private StripePosition _position;
	private double _offset;
	
	/**
	 * Construct new location.
	 */
	public GanttAxisLocation()
	{
		// Nothing to do.
	}
	
	/**
	 * Construct new location.
	 * 
	 * @param location the stripe position
	 */
	public GanttAxisLocation(StripePosition location)
	{
		this(location, 0);
	}

	/**
	 * Construct new location.
	 * 
	 * @param location the stripe position
	 * @param offset the offset within the stripe position
	 */
	public GanttAxisLocation(StripePosition location, double offset)
	{
		_offset = offset;
		_position = location;
	}
	
	/**
	 * Get the stripe location.
	 * 
	 * @return the location
	 */
	public StripePosition getPosition()
	{
		return _position;
	}

	/**
	 * Set the stripe location.
	 * 
	 * @param location the new location
	 */
	public void setLocation(StripePosition location)
	{
		_position = location;
	}
	
	/**
	 * Get the offset within the stripe position.
	 * 
	 * @return the offset
	 */
	public double getOffset()
	{
		return _offset;
	}

	/**
	 * Set the offset within the stripe position.
	 * 
	 * @param offset the new offset
	 */
	public void setOffset(double offset)
	{
		_offset = offset;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		_position = (StripePosition) in.readObject();
		// The offset was written boxed as a Double, so it is read back as an object and unboxed.
		_offset = (Double) in.readObject();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(_position);
		out.writeObject(_offset);
	}
}

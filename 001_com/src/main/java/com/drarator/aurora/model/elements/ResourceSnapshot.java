package com.drarator.aurora.model.elements;

import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the state of a resource at a specific time
 *
 *
 */
public class ResourceSnapshot implements Externalizable
{
	private static final long serialVersionUID = -8858048831487293102L;

	private final List<CapacityRoutine> routines;
	private SchedulingCalendar   calendar;
	private double               quantity;
	
	public ResourceSnapshot()
	{
		super();
		this.routines = new ArrayList<CapacityRoutine>();
		this.calendar = null;
	}

    /**
     * Creates a ResourceSnapshot to capture the state of a Resource
     * 
     * @param quantity - the quantity of the Resource
     * @param routines - list of routines
     * @param calendar - the calendar of the Resource
     */
    public ResourceSnapshot(double quantity, List<CapacityRoutine> routines, SchedulingCalendar calendar) {
        super();
        this.routines = new ArrayList<CapacityRoutine>();
        this.quantity = quantity;
        // Copies the given routines into a new list, so later changes to the caller's list do not
        // reach the snapshot; a null list throws here.
        this.routines.addAll(routines);
        this.calendar = calendar;
    }
	
    public double getQuantity() {
        return quantity;
    }
    
	public SchedulingCalendar getCalendar()
	{
		return calendar;
	}

	public List<CapacityRoutine> getRoutines() {
		return routines;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		// Reads routines, calendar and quantity, matching writeExternal. Older streams end after
		// the calendar; their quantity reads back as 0.0.
		routines.addAll((List<CapacityRoutine>)in.readObject());
		this.calendar = (SchedulingCalendar)in.readObject();
		try {
			this.quantity = in.readDouble();
		} catch (EOFException e) {
			// written without the quantity
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		
		out.writeObject(routines);
		out.writeObject(this.calendar);
		out.writeDouble(this.quantity);
	}
}

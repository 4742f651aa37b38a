/*
 * Describes a repeating capacity pattern over a date range: a start and end date, a list of shift
 * durations and a parallel list of shift quantities, all kept as entries in a dedicated property
 * map. addProperties registers the five properties, tags the element type and seeds both lists
 * empty, so a routine built through it has a zero-length cycle until durations are set.
 * getCycleDuration derives the length of one cycle by summing the durations.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class CapacityRoutine extends ModelElement
{
	private static final long serialVersionUID = 3078468729745923290L;

    public CapacityRoutine(){}
   
    @Override
    protected PropertyMap createPropertyMap()
    {
        return new CapacityRoutinePropertyMap();
    }

    @Override
    protected boolean isCorrectType(PropertyMap properties)
    {
        return properties instanceof CapacityRoutinePropertyMap;
    }
    
    @Override
    protected void addProperties()
    {
        super.addProperties();
        addProperty("start date", "ShaiCalendar", false, 10);
        addProperty("end date", "ShaiCalendar", false, 10);
        // Durations and quantities are held as separate lists, so callers that pair shift i with
        // quantity i must keep their lengths aligned themselves.
        addProperty("shift durations", "List<Long>", true, 10);
        addProperty("shift quantities", "List<Double>", true, 
                    10);
        addProperty("client", Identifier.class.getSimpleName(), false,
                10);
        setElementType("capacity_routine");
        // Seeded empty rather than left unset, so on a fresh routine getCycleDuration sums nothing
        // and returns 0.
        setShiftDurations(new ArrayList<Long>());
        setShiftQuantities(new ArrayList<Double>());
    }    
    
    public CapacityRoutine(boolean createProperties) {super(createProperties);}
    
    public CapacityRoutine(Identifier id)
    {
        super(id);
    }

    public CapacityRoutine(Identifier id, ObjectModel om)
    {
        super(id, om);
    }

    public CapacityRoutine(Identifier id, PropertyMap propMap)
    {
        super(id, propMap);
    }

    public ShaiCalendar getStartDate()
    {
        return (ShaiCalendar)getPropertyValue("start date");
    }

    public void setStartDate(ShaiCalendar startDate)
    {
        setProperty("start date", startDate);
    }

    public ShaiCalendar getEndDate()
    {
        return (ShaiCalendar)getPropertyValue("end date");
    }

    public void setEndDate(ShaiCalendar endDate)
    {
        setProperty("end date", endDate);
    }
    
    @SuppressWarnings("unchecked")
    public List<Long> getShiftDurations() 
    {
        return (List<Long>)getPropertyValue("shift durations");
    }
    
    /**
     * Sums every shift duration in list order; for durations 8, 4 and 12 the cycle is 24. A
     * missing list yields 0, as does the empty list seeded by addProperties.
     */
    public long getCycleDuration()
    {
        List<Long> shiftDurations = getShiftDurations();
        long cycleDuration = 0;
        if (shiftDurations == null)
        {
            return 0;
        }
        for (Long shift : shiftDurations)
        {
            cycleDuration += shift;
        }
        return cycleDuration;
    }

    public void setShiftDurations(List<Long> durations)
    {
        setProperty("shift durations", durations);
    }
    
    @SuppressWarnings("unchecked")
    public List<Double> getShiftQuantities()
    {
        return (List<Double>)getPropertyValue("shift quantities");
    }
    
    public void setShiftQuantities(List<Double> quantities)
    {
        setProperty("shift quantities", quantities);
    }
}

package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to compile a resource requirement to be sent to the engine as part of adding or updating
 * new tasks.
 *
 */
public class ResourceRequirement
{
    /**
     * These four lists are parallel: index i of each describes the same requirement, so every add
     * must append to all of them.
     */
    protected final List<Identifier> _rsrcSets;
    protected final List<Double> _quantities;
    protected final List<ResourceComparisonType> _comparisionTypes;
    protected final List<ResourceConsumptionType> _consumptionTypes;
    
    // custom duration in seconds for the requirement; -1 when not set
    private long _customDuration = -1L;

    public ResourceRequirement()
    {
        _rsrcSets = new ArrayList<>();
        _quantities = new ArrayList<>();
        _comparisionTypes = new ArrayList<>();
        _consumptionTypes = new ArrayList<>();
    }
    public ResourceRequirement(List<Identifier> rsrcSets, List<Double> quantities)
    {
        // Null type lists make every requirement greater-or-equal and consumed.
        this(rsrcSets, quantities, null, null);
    }

    public ResourceRequirement(List<Identifier> rsrcSets, List<Double> quantities, List<ResourceComparisonType> comparisonTypes, List<ResourceConsumptionType> consumptionTypes)
    {
        this();
        // Lengths are not checked; supplied type lists must have one entry per resource set or
        // indexes will disagree.
        this._rsrcSets.addAll(rsrcSets);
        this._quantities.addAll(quantities);
        // Add all the default comparison types if none were supplied; or just add the supplied ones otherwise
        if (comparisonTypes == null)
        {
            // Defaults are counted from the quantities list, so it must be the same length as the
            // resource sets.
            for(int i = 0; i < _quantities.size(); i++)
            {
                this._comparisionTypes.add(ResourceComparisonType.RESOURCE_QUANTITY_GREATER_EQUAL);
            }
        }
        else
        {
            this._comparisionTypes.addAll(comparisonTypes);
        }
        // Add all the default consumption types if none were supplied; or just add the supplied ones otherwise
        if (consumptionTypes == null)
        {
            for(int i = 0; i < _quantities.size(); i++)
            {
                this._consumptionTypes.add(ResourceConsumptionType.RESOURCE_CONSUMED);
            }
        }
        else
        {
            this._consumptionTypes.addAll(consumptionTypes);
        }
    }

    /**
     * Convenience constructor to create a single regular resource requirement
     */
    public ResourceRequirement(Identifier rsrcSet, double quantity)
    {
        this();
        // Dispatches virtually, so a subclass override of addRequirement runs here and can add its
        // own per-requirement entries.
        addRequirement(rsrcSet, quantity);
    }

    /**
     * Convenience constructor to create a single non-consuming resource requirement
     */
    public ResourceRequirement(Identifier rsrcSet, double quantity, ResourceComparisonType compType)
    {
        this();
        addNonConsumingRequirement(rsrcSet, quantity, compType);
    }

    /**
     * Method to add a requirement with the default comparison and consumption types:
     * consumed, and greater equal, to denote a normal consuming resource requirement. 
     * @param rsrcSet the identifier of the set of resources that are being required
     * @param quantity the quantity that is needed of the resource
     */
    public void addRequirement(Identifier rsrcSet, double quantity)
    {
        addRequirement(rsrcSet, quantity, ResourceComparisonType.RESOURCE_QUANTITY_GREATER_EQUAL,
            ResourceConsumptionType.RESOURCE_CONSUMED);
    }

    /**
     * Method to add a non-consuming requirement with the given comparison type
     * 
     * @param rsrcSet the identifier of the set of resources that are being required
     * @param quantity the quantity that is needed of the resource
     * @param compType the type of comparison to be used for this requirement
     */
    public void addNonConsumingRequirement(Identifier rsrcSet, double quantity, ResourceComparisonType compType)
    {
        addRequirement(rsrcSet, quantity, compType, ResourceConsumptionType.RESOURCE_UNCONSUMED);
    }

    /**
     * Method to add a requirement with the given comparison type and consumption type
     * @param rsrcSet the identifier of the set of resources that are being required
     * @param quantity the quantity that is needed of the resource
     * @param compType the type of comparison to be used for this requirement
     * @param consumptionType the type of consumption to be used for this requirement
     */
    public void addRequirement(Identifier rsrcSet, double quantity, ResourceComparisonType compType,
        ResourceConsumptionType consumptionType)
    {
        // Appends one entry to each parallel list so they keep the same length.
        _rsrcSets.add(rsrcSet);
        _quantities.add(quantity);
        _comparisionTypes.add(compType);
        _consumptionTypes.add(consumptionType);
    }

    /**
     * Returns the internal list; changing it directly can break the pairing with the other lists.
     */
    public List<Identifier> getResourceSets()
    {
        return _rsrcSets;
    }

    public List<Double> getQuantities()
    {
        return _quantities;
    }

    public List<ResourceConsumptionType> getConsumptions()
    {
        return _consumptionTypes;
    }

    public List<ResourceComparisonType> getComparisions()
    {
        return _comparisionTypes;
    }

    public long getCustomDuration()
    {
        return _customDuration;
    }

    public void setCustomDuration(long secDuration)
    {
        this._customDuration = secDuration;
    }

    /**
     * Subclasses override this to append more fields for entry i; it assumes every list has an
     * entry at i.
     */
    protected void buildString(StringBuilder sb, int i)
    {
        Identifier rsrcSet = _rsrcSets.get(i);
        double quantity = _quantities.get(i);
        sb.append(rsrcSet + " = " + quantity);
        sb.append(";");
        sb.append(_comparisionTypes.get(i));
        sb.append(";");
        sb.append(_consumptionTypes.get(i));
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("ResourceRequirement[ ");
        for(int i = 0; i < _rsrcSets.size(); i++)
        {
            buildString(sb, i);
            if (i < _rsrcSets.size() - 1)
            {
                sb.append(", ");
            }
        }
        sb.append(" ]");
        return sb.toString();
    }
}

/*
 * Extends ResourceRequirement with minimum-block and required-duration lists kept in step with the
 * base lists, so one index describes one requirement. Each add method here ends in the
 * six-argument addRequirement, which runs the base add and then appends block and duration.
 * Requirements added without a block or duration get INFLEXIBLE_MARKER (-1) for both, so the lists
 * stay the same length. The list constructors copy all lists in bulk instead. buildString adds
 * block and duration to the base per-requirement text.
 */
package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension of the ResourceRequirement class that additionally keeps, for each requirement,
 * a minimum block and a required duration.
 */

public class FlexibleResourceRequirement extends ResourceRequirement
{
    /**
     * The required duration for each requirement
     */
    protected final List<Long> _requiredDurations = new ArrayList<Long>();

    /**
     * The minimum block for each requirement
     */
    protected final List<Long> _minimumBlocks = new ArrayList<Long>();

    /**
     * Marker used for the duration and block of requirements added without them
     */
    public static final long INFLEXIBLE_MARKER = -1;

    /**
     * Leaves all six lists empty, ready for the add methods.
     */
    public FlexibleResourceRequirement()
    {
        super();
    }

    public FlexibleResourceRequirement(List<Identifier> rsrcSets, List<Double> quantities,
        List<Long> minimumBlocks, List<Long> requiredDurations,
        List<ResourceComparisonType> comparisonTypes, List<ResourceConsumptionType> consumptionTypes)
    {
        // The base constructor fills greater-or-equal and consumed, one per quantity, when those
        // lists are null; blocks and durations get no such default and are copied as given.
        super(rsrcSets, quantities, comparisonTypes, consumptionTypes);
        this._requiredDurations.addAll(requiredDurations);
        this._minimumBlocks.addAll(minimumBlocks);
    }

    public FlexibleResourceRequirement(List<Identifier> rsrcSets, List<Double> quantities,
        List<Long> minimumBlocks, List<Long> requiredDurations)
    {
        // Passing null for both type lists makes the base constructor fill in its defaults.
        this(rsrcSets, quantities, minimumBlocks, requiredDurations, null, null);
    }

    /**
     * Convenience constructor to create a single flexible resource requirement
     */
    public FlexibleResourceRequirement(Identifier rsrcSet, double quantity, long minimumBlock, long requiredDuration)
    {
        // this() runs first so the lists exist; the add then takes the consumed, greater-or-equal
        // defaults.
        this();
        addRequirement(rsrcSet, quantity, minimumBlock, requiredDuration);
    }

    /**
     * Convenience constructor to create a single non-consuming flexible resource requirement
     */
    public FlexibleResourceRequirement(Identifier rsrcSet, double quantity, long minimumBlock, long requiredDuration, ResourceComparisonType compType)
    {
        this();
        addNonConsumingRequirement(rsrcSet, quantity, minimumBlock, requiredDuration, compType);
    }

    // Requirements added without block and duration get the inflexible marker for both
    @Override
    public void addRequirement(Identifier rsrcSet, double quantity)
    {
        // Overrides the base version so that even the base's own convenience paths append a block
        // and duration.
        addRequirement(rsrcSet, quantity, INFLEXIBLE_MARKER, INFLEXIBLE_MARKER);
    }

    public void addRequirement(Identifier rsrcSet, double quantity, long minimumBlock,
        long requiredDuration)
    {
        addRequirement(rsrcSet, quantity, minimumBlock, requiredDuration,
            ResourceComparisonType.RESOURCE_QUANTITY_GREATER_EQUAL,
            ResourceConsumptionType.RESOURCE_CONSUMED);
    }

    @Override
    public void addNonConsumingRequirement(Identifier rsrcSet, double quantity, ResourceComparisonType compType)
    {
        // Sends the marker for both values so a non-consuming requirement added through the base
        // signature keeps the lists aligned.
        addNonConsumingRequirement(rsrcSet, quantity, INFLEXIBLE_MARKER, INFLEXIBLE_MARKER, compType);
    }

    public void addNonConsumingRequirement(Identifier rsrcSet, double quantity, long minimumBlock,
            long requiredDuration, ResourceComparisonType compType)
    {
        addRequirement(rsrcSet, quantity, minimumBlock, requiredDuration, compType, ResourceConsumptionType.RESOURCE_UNCONSUMED);
    }

    @Override
    public void addRequirement(Identifier rsrcSet, double quantity, ResourceComparisonType compType, ResourceConsumptionType consumptionType)
    {
        addRequirement(rsrcSet, quantity, INFLEXIBLE_MARKER, INFLEXIBLE_MARKER, compType, consumptionType);
    }

    public void addRequirement(Identifier rsrcSet, double quantity, long minimumBlock, long requiredDuration,
            ResourceComparisonType compType, ResourceConsumptionType consumptionType)
    {
        // Must call super explicitly: an unqualified call would dispatch to the override above,
        // which calls straight back here and recurses without end.
        super.addRequirement(rsrcSet, quantity, compType, consumptionType);
        _minimumBlocks.add(minimumBlock);
        _requiredDurations.add(requiredDuration);
    }

    public List<Long> getRequiredDurations()
    {
        return _requiredDurations;
    }

    public List<Long> getMinimumBlocks()
    {
        return _minimumBlocks;
    }

    /**
     * Appends ";block;duration" after the base text for index i, so a requirement with block 300
     * and duration 3600 ends in ";300;3600"; the base toString calls this once per index.
     */
    @Override
    protected void buildString(StringBuilder sb, int i)
    {
        super.buildString(sb, i);
        sb.append(";");
        sb.append(_minimumBlocks.get(i));
        sb.append(";");
        sb.append(_requiredDurations.get(i));
    }

}

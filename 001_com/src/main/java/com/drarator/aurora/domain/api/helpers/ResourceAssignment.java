/*
 * Mutable record of one resource assigned at a quantity between a start and end date, plus an
 * optional resource set identifier and the consumption and comparison types. The four-argument
 * constructor defaults those types to consumed and greater-or-equal, the same defaults
 * ResourceRequirement uses.
 */
package com.drarator.aurora.domain.api.helpers;

import com.drarator.aurora.domain.api.impl.ApiLogger;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Date;

public class ResourceAssignment
{
    protected Identifier _resourceId;
    protected double _quantity;
    protected Date _startDate;
    protected Date _endDate;
    /**
     * No constructor sets this; only setResourceSetId assigns it, so it stays null otherwise.
     */
    protected Identifier _resourceSetId;
    private ResourceConsumptionType _consumptionType;
    private ResourceComparisonType _comparisonType;

    /**
     * Leaves identifiers, dates and both types null and the quantity at 0.0, for the setters to
     * fill.
     */
    public ResourceAssignment()
    {

    }

    public ResourceAssignment(Identifier resourceId, double quantity, Date startDate, Date endDate)
    {
        this(resourceId, quantity, startDate, endDate, ResourceConsumptionType.RESOURCE_CONSUMED, ResourceComparisonType.RESOURCE_QUANTITY_GREATER_EQUAL);
    }

    public ResourceAssignment(Identifier resourceId, double quantity, Date startDate, Date endDate,
            ResourceConsumptionType consumptionType, ResourceComparisonType comparisonType)
    {
        this._resourceId = resourceId;
        this._quantity = quantity;
        this._startDate = startDate;
        this._endDate = endDate;
        // Goes through the setters, so a subclass that overrides them sees these calls during
        // construction.
        this.setConsumptionType(consumptionType);
        this.setComparisonType(comparisonType);
    }

    public Identifier getResourceId()
    {
        return _resourceId;
    }

    /**
     * Returns null when no resource is set, otherwise whatever the identifier's getLongValue
     * gives.
     */
    public Long getResourceIdLong()
    {
        return _resourceId == null ? null : _resourceId.getLongValue();
    }

    public void setResourceId(Identifier resourceId)
    {
        this._resourceId = resourceId;
    }

    public double getQuantity()
    {
        return _quantity;
    }

    public void setQuantity(double quantity)
    {
        this._quantity = quantity;
    }

    public Date getStartDate()
    {
        return _startDate;
    }

    public void setStartDate(Date startDate)
    {
        this._startDate = startDate;
    }

    public Date getEndDate()
    {
        return _endDate;
    }

    public void setEndDate(Date endDate)
    {
        this._endDate = endDate;
    }

    public void setResourceSetId(Identifier rsrcSetId)
    {
        _resourceSetId = rsrcSetId;
    }

    public Identifier getResourceSetId()
    {
        return _resourceSetId;
    }

    public void setConsumptionType(ResourceConsumptionType consumptionType)
    {
        this._consumptionType = consumptionType;
    }

    public ResourceConsumptionType getConsumptionType()
    {
        return _consumptionType;
    }

    public void setComparisonType(ResourceComparisonType comparisonType)
    {
        this._comparisonType = comparisonType;
    }

    public ResourceComparisonType getComparisonType()
    {
        return _comparisonType;
    }

    @Override
    public String toString()
    {
        // Shows only resource, quantity and the two dates formatted by ApiLogger.formatDate; the
        // resource set and both types are left out.
        return String.format("ResourceAssignment[ %s = %s, %s to %s ]",
                _resourceId,
                _quantity,
                ApiLogger.formatDate(_startDate),
                ApiLogger.formatDate(_endDate));
    }
}

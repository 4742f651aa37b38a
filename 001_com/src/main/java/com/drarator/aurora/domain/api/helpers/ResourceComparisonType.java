/*
 * Lists the five comparison kinds a resource requirement or assignment can carry.
 */
package com.drarator.aurora.domain.api.helpers;

public enum ResourceComparisonType
{
    RESOURCE_QUANTITY_EQUAL,
    RESOURCE_QUANTITY_GREATER,
    RESOURCE_QUANTITY_GREATER_EQUAL,
    RESOURCE_QUANTITY_LESS,
    RESOURCE_QUANTITY_LESS_EQUAL
}

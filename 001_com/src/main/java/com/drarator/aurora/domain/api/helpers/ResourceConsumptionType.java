/*
 * Says whether a requirement or assignment consumes the resource or not.
 */
package com.drarator.aurora.domain.api.helpers;

public enum ResourceConsumptionType
{
    RESOURCE_CONSUMED,
    RESOURCE_UNCONSUMED
}

/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

public interface CriteriaContext
{
}

/*
 * Property filter coordinator for tabular column filters, adding no behaviour.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.criteria;

import com.drarator.aurora.ui.view.query.PropertyFilterCoordinator;

public class TabularColumnFilterCoordinator extends PropertyFilterCoordinator
{
}

package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IStripe;

/**
 * The selection of the stripes, that is the rows and columns, of tables.
 */
public interface IStripeSelection extends ISelectionModel<IStripe> {
}

/*
 * Implemented by objects that own a replaceable CriteriaModel and also expose a FiltrationContext.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.view.query.FiltrationContext;

public interface CriteriaModelHolder {
	public CriteriaModel getCriteriaModel();
	public void setCriteriaModel(CriteriaModel model);
	
	public FiltrationContext getFiltrationContext();
}

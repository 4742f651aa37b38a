/*
 * Contract for an externalizable, copyable rule that turns a PERT plot entity into a size factor.
 */
package com.drarator.aurora.ui.plugins.pert.logic.sizing;

import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;

import java.io.Externalizable;

public interface EntityScaler extends Externalizable {

	double getScaleFactor(PertPlotEntity entity);
	
	EntityScaler makeCopy();

}

/*
 * An analysis activity with mutable, per-node search bookkeeping: a visit counter, a minimum cost
 * and a flag for whether the minimum path is settled. Nothing here resets these values between
 * searches, so callers must use resetVisitCounter, setMinCost and setIsMinPathDetermined as
 * needed.
 */
package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;

/**     
 * 
 *         An activity that also keeps a visit counter, a minimum cost and
 *         whether its minimum path has been determined.
 * 
 */
public class AnalysisNode<SelfType extends AnalysisNode<SelfType>>
		extends AnalysisActivity<SelfType> {

	private int visitCounter = 0;
	/**
	 * The constructor overwrites this initial value with 0, so a new node reports a minimum cost
	 * of 0.
	 */
	private double minCost = Double.MAX_VALUE;
	private boolean isMinPathDetermined = false;
	
	public AnalysisNode(ModelElement el, Dispatcher dispatcher, AbstractAnalysisDataModel<SelfType> dataModel) {
		super(el, dispatcher, dataModel);
		minCost = 0;
	}

	public void incrementVisitCounter() {
		++visitCounter;
	}

	public void resetVisitCounter() {
		visitCounter = 0;
	}

	public int getVisitCounter() {
		return visitCounter;
	}

	public double getMinCost() {
		return minCost;
	}

	public boolean isMinPathDetermined() {
		return isMinPathDetermined;
	}

	public void setMinCost(double newCost) {
		minCost = newCost;
	}

	public void setIsMinPathDetermined(boolean newValue) {
		isMinPathDetermined = newValue;
	}
}

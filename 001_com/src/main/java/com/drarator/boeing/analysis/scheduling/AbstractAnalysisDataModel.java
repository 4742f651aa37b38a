/*
 * Keeps one analysis wrapper per core element identifier, creating it on first lookup and reusing
 * it until cleanup empties the caches. Every lookup resolves the identifier through the domain
 * model first. Activity wrappers come from the subclass's createAnalysisActivity, while constraint
 * and flow wrappers are built here, and constraints receive this data model. getAnalysisActivities
 * sees only the wrappers created since the last cleanup.
 */
package com.drarator.boeing.analysis.scheduling;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.element.AnalysisActivity;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Container object for the analysis-layer elements in a given scheduling problem.
 *
 * Lazily instantiates and caches the analysis-layer objects (activities, constraints and flows)
 * that wrap the core model elements.
 */
public abstract class AbstractAnalysisDataModel<ActivityType extends AnalysisActivity<ActivityType>> {

	protected CoreModel<?> _domainModel;
	protected Dispatcher _dispatcher;
	
	/**
	 * Caches keyed by element identifier. After cleanup, a lookup builds a new wrapper, so
	 * references held from before no longer match the cached ones.
	 */
	protected Map<Identifier, ActivityType> _analysisActivities;
	protected Map<Identifier, AnalysisConstraint<ActivityType>> _analysisConstraints;
	protected Map<Identifier, AnalysisFlow> _analysisFlows;
	
	public AbstractAnalysisDataModel(CoreModel<?> domainModel, Dispatcher dispatcher) {
		_domainModel = domainModel;
		_dispatcher = dispatcher;
		
		_analysisActivities = new HashMap<Identifier, ActivityType>();
		_analysisConstraints = new HashMap<Identifier, AnalysisConstraint<ActivityType>>();
		_analysisFlows = new HashMap<Identifier, AnalysisFlow>();
	}
	
	public ModelElement getModelElement(Identifier id) {
		return _domainModel.getCoreElement(id);
	}

	public String getElementType(Identifier id) {
		return getModelElement(id).getElementType();
	}

	/**
	 * Returns null for a null id, an id the domain model does not know, or an element that is not
	 * an Activity (that case also prints a warning). Otherwise it returns the cached wrapper or
	 * caches a new one.
	 */
	public ActivityType getAnalysisActivity(Identifier id) {
		
		if (id == null)
			return null;
		
		ModelElement activity = _domainModel.getCoreElement(id);
		if (activity == null)
			return null;
		
		if (!(activity instanceof Activity)) {
			System.out.println("WARNING: " + id + " is not an activity");
			return null;
		}
		
		ActivityType ret = _analysisActivities.get(id);
		if (ret == null) {

			activity = _domainModel.getCoreElement(id);
			if (activity != null) {
				ActivityType analysisAct = createAnalysisActivity(activity, _dispatcher);
				_analysisActivities.put(id, analysisAct);
				ret = analysisAct;
			}
		}

		return ret;
	}

	/**
	 * Returns the HashMap's live values view, which holds only activities already requested
	 * through getAnalysisActivity, and it changes as later lookups or cleanup alter the map.
	 */
	public Collection<ActivityType> getAnalysisActivities() {
		return _analysisActivities.values();
	}
	
	/**
	 * Unlike activities, there is no type check here, so any known element is wrapped as a
	 * constraint and cached under its id.
	 */
	public AnalysisConstraint<ActivityType> getAnalysisConstraint(Identifier id) {
		
		if (id == null)
			return null;
		
		AnalysisConstraint<ActivityType> ret = _analysisConstraints.get(id);
		if (ret == null) {

			ModelElement constraint = _domainModel.getCoreElement(id);
			if (constraint != null) {
				AnalysisConstraint<ActivityType> aCon = new AnalysisConstraint<ActivityType>(constraint, 
						_dispatcher, this);
	
				_analysisConstraints.put(id, aCon);
				ret = aCon;
			}
		}
		return ret;
	}
	
	public AnalysisFlow getAnalysisFlow(Identifier id) {
		
		if (id == null)
			return null;
		
		AnalysisFlow ret = _analysisFlows.get(id);
		if (ret == null) {

			ModelElement flow = _domainModel.getCoreElement(id);
			if (flow != null) {
				AnalysisFlow aFlow = new AnalysisFlow(flow, _dispatcher);
	
				_analysisFlows.put(id, aFlow);
				ret = aFlow;
			}
		}
		return ret;
	}

	/**
	 * Called at most once per identifier between cleanups, because the result is cached by
	 * getAnalysisActivity.
	 */
	protected abstract ActivityType createAnalysisActivity(ModelElement activity, Dispatcher dispatcher);

	public void cleanup() {
		_analysisActivities.clear();
		_analysisConstraints.clear();
		_analysisFlows.clear();
	}
	
	/**
	 * Unchecked cast: a T that does not match the stored global fails with a ClassCastException at
	 * the caller's use site, not here.
	 */
	public <T> T getGlobalValue(String prop) {
		T value = (T) _domainModel.getGlobal(prop);
		return value;
	}

}

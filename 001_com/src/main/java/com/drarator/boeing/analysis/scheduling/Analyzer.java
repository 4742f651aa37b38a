package com.drarator.boeing.analysis.scheduling;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageBatchingHelper;
import com.drarator.boeing.analysis.scheduling.element.AnalysisActivity;

import java.util.Collection;

public class Analyzer<ActivityType extends AnalysisActivity<ActivityType>> {

	protected AbstractAnalysisDataModel<ActivityType> _dataModel;
    protected Dispatcher _dispatcher;
    
    protected final AnalysisNeighborFinder<ActivityType> _neighborUtil;
    
    public Analyzer(AbstractAnalysisDataModel<ActivityType> dataModel, Dispatcher dispatcher) {
        _dataModel = dataModel;
        _dispatcher = dispatcher;
        
        // The finder is built by an overridable method called from the constructor, so an override
        // runs before any subclass fields are set.
        _neighborUtil = createNeighborFinder();
    }
    
    protected AbstractAnalysisDataModel<ActivityType> getDataModel() {
        return _dataModel;
    }
    
    /**
     * Drops the analysis elements cached by the data model; later lookups wrap the core elements
     * afresh.
     */
    public void cleanup() {
        _dataModel.cleanup();
    }
    
    /**
     * Rebuilds the data model from the current state of the domain model. The base only drops the
     * cached elements, so each is rebuilt on its next lookup; subclasses restrict or pre-build the
     * set of activities.
     */
    public void initModelBasedOnInstances() {
        _dataModel.cleanup();
    }
    
    protected AnalysisNeighborFinder<ActivityType> createNeighborFinder() {
    	return new AnalysisNeighborFinder<ActivityType>();
    }
    
    /**
     * Sends the pending edits of every cached activity through a single batching helper, and
     * completeDispatch flushes whatever remains in the last batch.
     */
    protected void dispatchAllWaitingEdits() {

        Collection<ActivityType> activities = _dataModel.getAnalysisActivities();
        MessageBatchingHelper batchHelper = new MessageBatchingHelper(_dispatcher, 2);
        
        for (ActivityType act : activities) {
        	act.dispatchWaitingEdits(batchHelper);
        }
        
        batchHelper.completeDispatch();
    }
}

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

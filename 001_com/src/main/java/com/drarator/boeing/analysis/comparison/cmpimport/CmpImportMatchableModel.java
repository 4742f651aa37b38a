/*
 * Adjusts how elements are matched during the import. Flows match on name, line number and element
 * type, while resource sets, resources, calendars and holiday sets match on name and element type.
 * When the owning manager's import-all-jobs flag is set, activities are kept out of the cache.
 */
package com.drarator.boeing.analysis.comparison.cmpimport;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.boeing.analysis.comparison.MatchableModel;
import com.drarator.boeing.analysis.comparison.eltransfer.ElTransferMatchabelModel;

import java.util.ArrayList;
import java.util.List;

public class CmpImportMatchableModel extends ElTransferMatchabelModel {
	/**
	 * A back reference to the manager, read only for its import-all-jobs flag; the cache check
	 * allows it to be null.
	 */
	CmpImportManager _client;
	public CmpImportMatchableModel(CmpImportManager client) {
		_client = client;
	}
	@Override
	protected void initDefaultBoeingCriteria() {
        super.initDefaultBoeingCriteria();
        List<MatchableModel.AttributeExtractor> flowMatchList = new ArrayList<MatchableModel.AttributeExtractor>(2);
        flowMatchList.add(new MatchableModel.AttributeExtractor("name"));
        flowMatchList.add(new MatchableModel.AttributeExtractor("line number"));
        flowMatchList.add(new MatchableModel.AttributeExtractor("elem_type"));
        setMatchAttributes("flow", flowMatchList);
        
        List<MatchableModel.AttributeExtractor> allOtherMatchList = new ArrayList<MatchableModel.AttributeExtractor>(2);
        allOtherMatchList.add(new MatchableModel.AttributeExtractor("name"));
        allOtherMatchList.add(new MatchableModel.AttributeExtractor("elem_type"));
        // The same extractor list instance is registered for all four types.
        for (String type: new String[] {"resource_set",
                "resource",
                "calendar",
                "holiday_set"})
        {
            this.setMatchAttributes(type,allOtherMatchList);
        }
	}
    @Override
    protected boolean meetsCacheCriteria(ModelElement el)
    {
    	// With the flag set, an element counts as an activity if its "elem_type" property is
    	// "activity" or it is an Activity instance. Returning false keeps it out of the cache; all
    	// other cases are left to the superclass.
    	if (_client!=null && _client._importAllJobs)
    	{
	    	String elemType = (String)el.getPropertyValue("elem_type");
	    	if ("activity".equals(elemType) 
	    			|| el instanceof Activity)
	    	{
	        	return false;
	    	}
    	}
        return super.meetsCacheCriteria(el);
    }
}

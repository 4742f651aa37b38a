/*
 * Removes records in CMAD, the external database reached through the shared backload manager's
 * connection. Subclasses decide which items to send, build the database call and supply the labels
 * used in result details. The list form of performDeletion filters items with sendDeletion and
 * hands each one to the single-item form. The single-item form commits one call per item and
 * records an INFO detail, or rolls back and records an ERROR detail.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.util.List;

public abstract class CmadDeletionBackload<T> extends CmadBackloadHelper {
    
    public static final boolean DEBUG = false;
    
    protected CmadBackloadDeletionManager _deletionMgr;
    /**
     * Used only to label the per-line summary count; result details take their category from
     * getDeletionType instead.
     */
    protected String _type;
    
    public CmadDeletionBackload(CmadBackloadDeletionManager deletionMgr, String type) {
    	_deletionMgr = deletionMgr;
        _type = type;
    }
    
    /**
     * A null list returns at once and prints no summary. The count covers items that passed
     * sendDeletion, even if their database call later failed, because the single-item form catches
     * its own errors.
     */
    protected void performDeletion(Integer lineNumber, List<T> deletionInfo) {
    	if(deletionInfo == null) return;
    	int numDeletions = 0;
    	for(T deletion : deletionInfo) {
    		if(sendDeletion(deletion)) {
    			performDeletion(lineNumber, deletion);
    			numDeletions++;
    		}
    	}
        System.out.println("Sent "+numDeletions+" "+_type+" deletions for line "+lineNumber);
    }
    
    /**
     * Filter: only items for which this returns true are sent to CMAD.
     */
    protected abstract boolean sendDeletion(T deletion);
    
    protected void performDeletion(Integer lineNumber, T deletion) {
        DatabaseConnection c = null;
        try {
        	c = CmadBackloadManager._mgr.getConnection();
            DatabaseCall deletionCall = constructCmadCall(lineNumber, deletion);
            // A null call means there is nothing to send for this item, so no result detail is
            // recorded.
            if (deletionCall == null) {
                c.rollback();
                return;
            }
            c.sqlUpdate(deletionCall);
            c.commit();
            CmadBackloadManager._mgr.addResultDetail(BackloadResultDetail.DetailType.INFO, getDeletionType(), getDeletionDescription(deletion));
        } catch (Exception e) {
        	BackloadUtilities.performSafeRollback(c);
            e.printStackTrace();
            handleError(lineNumber, deletion, e);
        }
    }
    
    protected abstract String getDeletionDescription(T deletion);
    
    protected void handleError(Integer lineNumber, T deletion, Exception error) {
        CmadBackloadManager._mgr.addResultDetail(BackloadResultDetail.DetailType.ERROR, getDeletionType(), error.getMessage());
        System.out.println(error);
    }
    
    /**
     * May return null to skip an item.
     */
    protected abstract DatabaseCall constructCmadCall(Integer lineNumber, T deletion);
    
    protected abstract String getDeletionType();
    
}

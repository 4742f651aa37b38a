/*
 * Sends job attributes such as work type, milestone, work zone, repeatable flag and user
 * attributes to CMAD. Before the temp tables for a job are filled, each requested attribute is
 * first deleted in CMAD through its own committed stored-procedure call. The superclass then fills
 * the tables, and constructCmadCall builds the call that loads them. A CMAD error saying an
 * attribute does not exist is downgraded to a warning instead of an error.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.JobAttributeAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CmadJobAttributeBackload extends IterativeBackloadHelper<CmadJobAttribute> {

	public CmadJobAttributeBackload(SchedulingDomainModel dataModel) {
		super(dataModel);
		_accessor = new JobAttributeAccessor();
	}
    
	@Override
    protected boolean shouldPerformBackload(Set<String> propsToBackload) {
		// Any one of these six property names is enough. "Scheduling Attributes" enables the
		// backload but adds nothing to the list of attributes to clear.
		boolean applicable = propsToBackload.contains("IE Work Type") || propsToBackload.contains("Critical Milestone") 
				|| propsToBackload.contains("Manufacturing Work Zone") || propsToBackload.contains("Repeatable Job Flag")
				|| propsToBackload.contains("User Attributes") || propsToBackload.contains("Scheduling Attributes");
		return applicable;
	}
    
    @Override
    protected boolean populateTempTables(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
    	// Clearing has to come first so the later load replaces the old values in CMAD. Clearing
    	// errors are caught inside, so population always goes ahead.
    	clearAttributesInCmad(c, job, propertySet);
    	return super.populateTempTables(c, job, propertySet);
    }
    
    protected void clearAttributesInCmad(DatabaseConnection c, BoeingJob job, Set<String> propertySet) {
    	List<String> attsToClear = getListOfAttributesToClear(job, propertySet);
    	for(String att : attsToClear) {
    		// A null call means the job has no CMAD id, so there is nothing to delete for it.
    		DatabaseCall call = constructCmadClearAttCall(job, att);
    		if(call == null) continue;
    		try {
    			c.sqlUpdate(call);
    			// Each attribute is committed on its own, so a failure rolls back only that
    			// attribute's deletion and the loop goes on to the next.
    			c.commit();    		
    		} catch (SQLException e) {
	            // A known error is handled; only any other error is recorded as an error
	            // line.
	            if (isKnownError(e)) {
	            	// isKnownError has already recorded a warning for the attribute case before
	            	// this runs.
	            	handleKnownError(c, e);
	            } else {
	            	_accessor.recordReportingInfo(BackloadResultDetail.DetailType.ERROR, "Received unknown error when attempting to remove attributes prior to backloading: "+e.toString());
	            }
	            e.printStackTrace();
	            BackloadUtilities.performSafeRollback(c);
    		}
    		if(VERBOSE) System.out.println("Completed removal of attribute "+att);
            // Read whether or not the update succeeded, and used only for verbose output.
            List<Object> output = call.getOutParams();
            if(VERBOSE) System.out.println("\tOutput = "+output);
        }
    }
    
    @Override
    protected void handleKnownError(DatabaseConnection c, SQLException e) {
    	System.out.println("Received handleable error "+e.getMessage());
    }
    
    protected DatabaseCall constructCmadClearAttCall(BoeingJob job, String attribute) {
    	String jobBackloadTrigger = "{CALL AuroraBackloadPackage.DeleteJobAttribute(?, ?, ?, ?, ?, ?, ?, ?)}";
        Integer cmadId = job.getCmadJobId();
        // A null id, or the value -1, is treated as having no CMAD record.
        if(cmadId == null || cmadId == -1) return null;
        // The eight arguments fill the eight placeholders in order: program, user id, CMAD job id,
        // IP number, attribute name, a null value, a newline string and the string output.
        List<Object> args = new ArrayList<Object>();
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
        DatabaseUtilities.addInArg(args, cmadId);
        DatabaseUtilities.addInArg(args, job.getIpNumber());
        DatabaseUtilities.addInArg(args, attribute);
        DatabaseUtilities.addInArg(args, null);
        DatabaseUtilities.addInArg(args, "\n");
        args.add(DatabaseCall.OUT_STRING);

        DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);
    	return invokeCmad;
    }
    
    /**
     * Maps the names of the requested properties to CMAD attribute names. For example, the
     * properties {"IE Work Type", "User Attributes"} with the user attribute ("COLOR","RED") give
     * ["IE WORK TYPE", "COLOR"].
     */
    protected List<String> getListOfAttributesToClear(BoeingJob job, Set<String> propsToBackload) {
    	List<String> attsToClear = new ArrayList<String>();
    	if(propsToBackload.contains("IE Work Type")) {
    		attsToClear.add("IE WORK TYPE");
    	}
		if(propsToBackload.contains("Critical Milestone")) {
			attsToClear.add("CRITICAL MILESTONE");
		}
		if(propsToBackload.contains("Manufacturing Work Zone")) {
			attsToClear.add("MFG WORK ZONE");
		}
		if(propsToBackload.contains("Repeatable Job Flag")) {
			attsToClear.add("REPEATABLE");
		}
		if(propsToBackload.contains("User Attributes")) {
			List<Pair<String,String>> otherAttributes = job.getUserAttributes(); 
			if(otherAttributes != null) {
				for(Pair<String,String> att : otherAttributes) {
					// Only the name half of each pair is cleared; the value half is ignored.
					attsToClear.add(att.getFirst());
				}
				return attsToClear;
			}
		}
		return attsToClear;
    }

    @Override
    protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
        // Carries no job-specific arguments; the data to load comes from the temp tables filled
        // earlier.
        String jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobAttributes(?, ?, ?, ?)}";
        List<Object> args = new ArrayList<Object>();
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
        DatabaseUtilities.addInArg(args, "\n");
        args.add(DatabaseCall.OUT_STRING);

        DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);

        return invokeCmad;
    }
    
    @Override
    protected boolean isKnownError(SQLException e) {
    	String message = e.getMessage();
    	// Matches messages of the form "ORA-20005: Attribute X does not exist". The full message
    	// is kept in the WARNING detail, and the method returns true so the caller does not record
    	// an error.
    	if(message != null && message.contains("ORA-20005: Attribute")) {
    		String problemAttribute = message.replace("ORA-20005: Attribute ", "");
    		problemAttribute = problemAttribute.replace("does not exist", "");
    		_accessor.recordReportingInfo(BackloadResultDetail.DetailType.WARNING, "CMAD could not process attribute "+_infoInCaseOfError+"; CMAD can only process known type/value pairs", message);
    		return true;
    	}
    	// Any other message falls back to the superclass rules.
    	return super.isKnownError(e);
    }
    
	@Override
	protected String getPropertyDescription() {
		return "job attributes";
	}

}

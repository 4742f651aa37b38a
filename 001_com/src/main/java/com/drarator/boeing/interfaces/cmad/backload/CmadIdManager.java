package com.drarator.boeing.interfaces.cmad.backload;

import com.google.common.base.Objects;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks each job's cached CMAD id against the one CMAD now reports, counting or applying
 * differences, and keeps the old ids so they can be restored.
 */
public class CmadIdManager {

	public static final boolean DEBUG = false;

	CmadIdAccessor _accessor = new CmadIdAccessor();
	Map<BoeingJob, Integer> _originalJobIdMap;
	boolean _errors;
	
	public boolean resultedInErrors() {
		return _errors;
	}

	/**
	 * @param includeConstrainedEls
	 * 			Indicates whether to include elements constrained to the selected bits. If more than one selected bit,
	 * 			will include constrained elements for all of them.
	 * @return
	 * 			The number of differences between local and CMAD ids; 1 if the connection failed in release mode.
	 */
	public int updateCmadIdsForCurrentContext(SchedulingDomainModel dataModel, String model, List<Integer> lineNumbers, String program, boolean forceSetToCurrent, 
			boolean includeConstrainedEls) {
		System.out.println("Checking CMAD IDs "+(includeConstrainedEls?"with":"without")+" constrained elements for program="+program+", model="+model+", lineNumber="+lineNumbers);
		// Returning 1 counts as a difference, so a missing connection in release mode cannot look
		// like a matching model.
		if(CmadBackloadManager._mgr.getConnection() == null && AuroraLoaderCore.isReleaseMode()) {
			System.out.println("\tConnection failed; returning 1 to prevent apparent model match");
			return 1;
		}
		
		// The line number is left null when a model is given, and the id lookup then binds SQL
		// NULL for it.
		Integer lineNumber = null;
		_errors = false;
		
		// Establish representative line number; could be first of list or zero if no list
		if(model == null) {
			// use first element of lineNumbers, if it exists
			if(lineNumbers == null || lineNumbers.size() == 0)
				lineNumber = 0;
			else
				lineNumber = lineNumbers.get(0);
		}

		// Find the set of jobs to update
		List<BoeingJob> jobList = getJobsToUpdate(dataModel, includeConstrainedEls);
		
		System.out.println("Will update the CMAD IDs for "+jobList.size()+" elements; "+(forceSetToCurrent?"will":"will not")+" force set to current");
		int numDifferences = updateCmadIds(jobList, model, lineNumber, program, forceSetToCurrent);
		return numDifferences;
	}
	
	/**
	 * Gathers instance jobs marked "selected for backload", plus, if asked, jobs on the other end
	 * of their temporal constraints; the set drops duplicates, so list order is not fixed.
	 */
	public List<BoeingJob> getJobsToUpdate(SchedulingDomainModel dataModel, boolean includeConstrainedEls) {
	    // get the list of selected elements
        List<ModelElement> allActivities = dataModel.getElementsOfType("activity");
        Set<BoeingJob> jobSet = new HashSet<BoeingJob>();
        int directSelections = 0;
        for (ModelElement el : allActivities) {
            if (!(el instanceof BoeingJob)) continue;
            BoeingJob job = (BoeingJob) el;
            if (!job.getIsInstance()) continue;
            // Unboxing throws if the property is null, so every instance job must have this flag
            // set.
            boolean isSelected = (Boolean) job.getPropertyValue("selected for backload");
            if(isSelected) {
            	jobSet.add(job);
            	directSelections++;
            	if(includeConstrainedEls) {
	            	// add jobs constrained to this selected job
	            	List<Identifier> constraints = job.getConstraints();
	            	for(Identifier constraintId : constraints) {
	                	Constraint constraint = (Constraint)dataModel.getModelElement(constraintId);
	                	if(constraint instanceof TemporalConstraint) {
	                		Identifier otherElId = ((TemporalConstraint)constraint).getOtherElement(job.getId());
	                		ModelElement otherEl = dataModel.getModelElement(otherElId);
	                		if (otherEl == null || !(otherEl instanceof BoeingJob)) {
	                			continue;
	                		}
	                		jobSet.add((BoeingJob)otherEl);
	                	}
	                }
            	}
            }
        }
        System.out.println("Found "+jobSet.size()+" jobs to refresh; "+directSelections+" are direct selections");
        List<BoeingJob> jobList = new ArrayList<BoeingJob>(jobSet);
        return jobList;
	}
	
	/**
	 * Ids of -1 and null mean "no CMAD id"; values below -1 count as transient. Only real
	 * differences from a stored id are counted; a missing id is just filled in.
	 */
	public int updateCmadIds(List<BoeingJob> jobList, String model, Integer lineNumber, String program, boolean forceSetToCurrent) {
		_originalJobIdMap = new HashMap<BoeingJob, Integer>();
		int numDifferences = 0;
        // for each job check with CMAD to ensure that the it has the same ID
        for (BoeingJob job : jobList) {
            Integer cachedCmadId = job.getCmadJobId();
            // Transient ids are kept when the lookup errors and returns null, so a failed query
            // never wipes them.
            boolean isTransient = cachedCmadId != null && cachedCmadId < -1;
            // keep track of the original id
            if (cachedCmadId != null && cachedCmadId != -1) {
                _originalJobIdMap.put(job, cachedCmadId);
            }
            String ipNumber = job.getIpNumber();
            Integer currCmadId = _accessor.getCmadId(program, model, lineNumber, ipNumber, cachedCmadId);
            // fairly sensitive equality test that allows either id to be null but no different
            // unless it's a transient job and we didn't get a real id back
            if(isTransient && currCmadId == null) continue;
            if (!Objects.equal(currCmadId, cachedCmadId)) {
                // Example: cached 12 and CMAD 15 counts one difference, and is only written when
                // forceSetToCurrent; cached -1 and CMAD 15 just sets 15.
                if (cachedCmadId != null && cachedCmadId != -1) {
                    System.out.println("\tDifference: " + job.getIpNumber() + " " + cachedCmadId + " --> " + currCmadId);
                    if (forceSetToCurrent)
                        job.setCmadJobId(currCmadId);
                    numDifferences++;
                }
                else {
                    job.setCmadJobId(currCmadId);
                }
            }
        }
        System.out.println("\t"+numDifferences+" differences");
        return numDifferences;
	}
	
	/**
	 * Must run after updateCmadIds, since the map is created there; jobs that had no real id keep
	 * any id set since.
	 */
	public void restoreOriginalCmadIds() {
		for (BoeingJob job : _originalJobIdMap.keySet()) {
			job.setCmadJobId(_originalJobIdMap.get(job));
		}
	}

	/**
	 * Looks up a job's current CMAD id through the GetJobID function.
	 */
	protected class CmadIdAccessor extends CmadBackloadHelper {
	        
	    /**
	     * Given the job, identifies the cmad identifier for that job. Returns -1 if CMAD has no id for the job and
	     * null if an error occurred.
	     * @param current
	     * 			outside release mode, the returned id is this value plus 1 (or -1 if it is null or -1)
	     */
	    protected Integer getCmadId(String program, String model, Integer lineNumber, String ipNumber, Integer current) {
	    	// Outside release mode no database is used; a real id comes back one higher, so every
	    	// known job shows as changed.
	    	if(!AuroraLoaderCore.isReleaseMode()) {
	    		if (current == null || current == -1) {
	    			return -1;
	    		} else {
	    			return current+1;
	    		}
	    	}
	    	
	    	DatabaseConnection c = null;
	        Integer outId = null;
	        try {
	        	c = CmadBackloadManager._mgr.getConnection();
	        	CallableStatement idCall = constructCmadCall(c, program, model, lineNumber, ipNumber);
	            idCall.execute();
	            
	            Integer result = idCall.getInt(1);
	            
	            idCall.close();
	            c.commit();
	            
	        	outId = result;
	            // CallableStatement.getInt returns 0 for SQL NULL, so 0 is read as "no id" and
	            // becomes -1.
	            if(outId == null || outId == 0) {
	            	outId = -1;
	            }
	        } catch (Exception e) {
	        	_errors = true;
	        	BackloadUtilities.performSafeRollback(c);
	            e.printStackTrace();
	        }
	        
	        // Null is returned only when the query failed, which also sets _errors.
	        return outId;
	    }
	    
	    /**
	     * Parameter 1 is the function's return value, so the inputs bind from index 2.
	     */
	    protected CallableStatement constructCmadCall(DatabaseConnection c, String program, String model, Integer lineNumber, String ipNumber) throws SQLException {
	    	String query = "{? = call AuroraBackloadPackage.GetJobID(?, ?, ?, ?)}";
	        Connection connection = c.getConnectionTemp();
	    	CallableStatement statement = connection.prepareCall(query);
	    	statement.registerOutParameter(1, Types.INTEGER);
	    	statement.setString(2, program);
	    	statement.setString(3, model);
	    	if(lineNumber == null)
	    		statement.setNull(4, java.sql.Types.INTEGER);
	    	else
	    		statement.setInt(4, lineNumber);    	
	    	statement.setString(5, ipNumber);
	    	return statement;
	    }
	}
}

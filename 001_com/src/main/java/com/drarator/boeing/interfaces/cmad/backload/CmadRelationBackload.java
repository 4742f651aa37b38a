/*
 * Backloads predecessor and successor relationships by working through a list of jobs held by
 * RelationAccessor. Each step takes the next job from that list and rewrites that job's row in the
 * job temp table through _jobBackload. The parent step then runs the BackloadJobRelationships
 * procedure for that job. _numBackloaded counts the steps taken.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobRelationship;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RelationAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/** This class is used to construct/populate tuples in the "temp" tables, then invoke
 *  the appropriate procedure to backload job relation info.
 */
public class CmadRelationBackload extends IterativeBackloadHelper<CmadJobRelationship> {
	
	/**
	 * Incremented once per step and never reset in this class.
	 */
	protected int _numBackloaded = 0;

	public CmadRelationBackload(SchedulingDomainModel dataModel) {
		super(dataModel);
		_accessor = new RelationAccessor(dataModel);
	}

	@Override
	protected boolean shouldPerformBackload(Set<String> propsToBackload) {
		// Either relation property is enough to start the backload.
		boolean applicable = propsToBackload.contains("Predecessors") || propsToBackload.contains("Successors");
		return applicable;
	}

	@Override
	protected List<Object> performBackloadStep(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {
		RelationAccessor relationAccess = (RelationAccessor) _accessor;
		LinkedList<BoeingJob> parallelJobList = relationAccess.getIterativeAccessList();
		// Consumes the shared list, so each call moves on to the next job. removeFirst throws
		// NoSuchElementException if the list is empty.
		BoeingJob jobOfInterest = parallelJobList.removeFirst();
		//clear out the temporary table for this object
		clearTable(c, _jobBackload._accessor.getTempTableName());
		//write the appropriate information to the temporary tables
		_jobBackload.populateTempTables(c, jobOfInterest, new HashSet<String>());
		_numBackloaded++;
		// The parent step receives the job taken from the list, not the job passed in.
		return super.performBackloadStep(c, jobOfInterest, lineNumber);
	}

	@Override
	protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
		// Five placeholders: four IN values and one OUT string.
		String jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobRelationships(?, ?, ?, ?, ?)}";
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
		DatabaseUtilities.addInArg(args, lineNumber);
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		return createDatabaseCall(jobBackloadTrigger, args);
	}

	@Override
	protected String getPropertyDescription() {
		return "job relations";
	}
}

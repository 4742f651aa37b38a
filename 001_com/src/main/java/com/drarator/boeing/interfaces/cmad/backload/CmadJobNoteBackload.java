/*
 * Backloads one job's notes by running the BackloadJobNotes procedure, for either IP notes or SOI
 * notes depending on the target given at construction.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobNote;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.JobNoteAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** This class is used to construct/populate tuples in the "temp" tables, then invoke
 *  the appropriate procedure to backload job note info.
 */
public class CmadJobNoteBackload extends IterativeBackloadHelper<CmadJobNote> {
	/**
	 * Property name that must be among the selected properties for this backload to run.
	 */
	protected String _targetBackloadProp;

	public CmadJobNoteBackload(SchedulingDomainModel dataModel, String targetProp) {
		super(dataModel);
		_accessor = new JobNoteAccessor(dataModel, targetProp);
		// Only the exact value "IP notes" selects IP notes; any other value, null included,
		// selects SOI notes.
		if ("IP notes".equals(targetProp)) {
			_targetBackloadProp = "Notes on IP";
		} else {
			_targetBackloadProp = "Notes on SOI";
		}
	}

	@Override
	protected boolean shouldPerformBackload(Set<String> propsToBackload) {
		// Skips the backload unless the selected properties include the matching notes property,
		// compared case-sensitively.
		boolean applicable = propsToBackload.contains(_targetBackloadProp);
		return applicable;
	}

	@Override
	protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
		// Four IN arguments (_program, the line number, _bemsId and a "\n" string) and one OUT
		// string fill the five placeholders.
		String jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobNotes(?, ?, ?, ?, ?)}";
		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
		DatabaseUtilities.addInArg(args, lineNumber);
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);
		return invokeCmad;
	}

	@Override
	protected String getPropertyDescription() {
		return "job notes";
	}
}

/*
 * Backloads job labor duration data by running the BackloadJobLabor procedure, but only when
 * "Notes on Duration" is among the selected properties.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadLaborDurationInfo;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.LaborDurationAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** This class is used to construct/populate tuples in the "temp" tables, then invoke
 *  the appropriate procedure to backload job labor duration info.
 */
public class CmadLaborDurationBackload extends CmadSecondaryAttributeBackload<CmadLaborDurationInfo> {
	public CmadLaborDurationBackload(SchedulingDomainModel dataModel) {
		super(dataModel);
		// This accessor is built without the data model, unlike the accessors of the sibling
		// backload classes.
		_accessor = new LaborDurationAccessor();
	}

	@Override
	protected String getPropertyDescription() {
		return "labor duration";
	}

	@Override
	protected boolean shouldPerformBackload(Set<String> props) {
		// The property name must match exactly; no other property triggers this backload.
		boolean applicable = props.contains("Notes on Duration");
		return applicable;
	}

	@Override
	protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
		// No line number is passed: _program, _bemsId and a "\n" string go in and one string comes
		// out, matching the four placeholders.
		String jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobLabor(?, ?, ?, ?)}";
		List<Object> args = new ArrayList<Object>(); 
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
		DatabaseUtilities.addInArg(args, "\n");
		args.add(DatabaseCall.OUT_STRING);
		DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);	
		return invokeCmad;
	}
}

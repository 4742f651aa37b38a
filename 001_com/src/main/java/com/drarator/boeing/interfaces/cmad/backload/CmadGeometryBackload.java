/*
 * Sends the geometry of jobs to CMAD as one of the secondary-attribute backloads. It runs only
 * when the requested property set names geometry. It calls a stored procedure in the backload
 * package.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadGeometry;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.GeometryAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CmadGeometryBackload extends CmadSecondaryAttributeBackload<CmadGeometry> {

	public CmadGeometryBackload(SchedulingDomainModel dataModel) {
		super(dataModel);
		_accessor = new GeometryAccessor();
	}

	@Override
	protected String getPropertyDescription() {
		return "geometry";
	}

	@Override
	protected boolean shouldPerformBackload(Set<String> propsToBackload) {
		// The match is exact and case-sensitive: only the key "Geometry" enables this backload.
		return propsToBackload.contains("Geometry");
	}

	@Override
    protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
        // Four placeholders bind to the program and id held by the backload manager, a newline
        // string and one string output. The job and line number passed in are not used as
        // arguments.
        String jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobGeometry(?, ?, ?, ?)}";
        List<Object> args = new ArrayList<Object>();
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
        DatabaseUtilities.addInArg(args, "\n");
        args.add(DatabaseCall.OUT_STRING);

        DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);

        return invokeCmad;
    }
	
}

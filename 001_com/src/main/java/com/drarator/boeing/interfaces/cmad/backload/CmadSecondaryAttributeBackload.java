/*
 * Base for backloads that first write the job's own row through a CmadJobBackload, then fill the
 * accessor's temp table for a secondary attribute.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.Set;

public abstract class CmadSecondaryAttributeBackload<T> extends CmadTabularBackloadHelper<T> {

	CmadJobBackload _jobBackload;

	public CmadSecondaryAttributeBackload(SchedulingDomainModel dataModel) {
		super(dataModel);

		_jobBackload = new CmadJobBackload(dataModel, false, false);
	}

	@Override
	protected boolean populateTempTables(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
		// The job write's result is ignored; only the attribute write decides success.
		_jobBackload.populateTempTables(c, job, propertySet);
		return runUpdate(c, job, propertySet);
	}

	/**
	 * Records a warning and returns false when the accessor's temp table has no rows after its
	 * update, so sendJobData skips invokeBackload.
	 */
	protected boolean runUpdate(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
		_accessor.runUpdate(c, job, propertySet);

		int numWritten = checkWriteResults(c, _accessor.getTempTableName());

		if (numWritten == 0) {
			_accessor.recordReportingInfo(BackloadResultDetail.DetailType.WARNING, "Write failed; skipping CMAD update call");
			return false;
		}
		return true;
	}

	protected abstract boolean shouldPerformBackload(Set<String> propsToBackload);

}

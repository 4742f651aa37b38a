/*
 * Writes a job's compatibilities as rows of a temp table and reads those rows back. For writing,
 * runUpdate takes the job's CMAD id and resolves each compatible identifier through the data model
 * to that job's CMAD id. It then builds one insert per pair with the inherited column helpers and
 * hands it to makeCall, which runs it or, inside getCallIterator, only queues it. Writing needs
 * the model given to the one-argument constructor.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadCompatibleJob;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class CompatibilityAccessor extends CmadAccessor<CmadCompatibleJob> {

	public static final String TEMP_TABLE_NAME = "AuroraJobCompatibleTemp";
	
	protected SchedulingDomainModel _dataModel;
	
	public CompatibilityAccessor() { super(); }
	
	public CompatibilityAccessor(SchedulingDomainModel dataModel) {
		super();
		_dataModel = dataModel;
	}
	
	@Override
	public String getTempTableName() {
		return TEMP_TABLE_NAME;
	}
	
	@Override
	public DatabaseResultFormat getResultFormat() { 
		DatabaseResultFormat cmadCompatibleJobFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
			@Override
			public <T> T getResultRow(ResultSet resultSet) throws SQLException {
				CmadCompatibleJob ret = new CmadCompatibleJob();
				// Columns are read by position: 1 is the job id, 2 the compatible job id, 3 the
				// forced flag.
				ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, 1));
				ret.setCompatibleJobId(CmadDatabaseUtil.getInteger(resultSet, 2));
				String isForced = CmadDatabaseUtil.getString(resultSet, 3);
				// A missing forced flag is read as not forced.
				if (isForced == null) {
					isForced = "N";
				}
				ret.setForcedCompat(interpretBooleanAsStringProperty(isForced));
				return AuroraUtil.cast(ret);
			}
		} );
		return cmadCompatibleJobFormatList;
	}
	
	@Override
	public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet) throws SQLException { 
		writeCompatibilities(c, (BoeingJob) basis, propertySet);
		// The returned string carries no status; it is empty in every case.
		return "";
	}

	
	public void writeCompatibilities(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
		
		
		Integer cmadId = job.getCmadJobId();
		// Both null and -1 mean the job has no CMAD id, so a warning is recorded and none of its
		// compatibilities are written.
		if (cmadId == null || cmadId == -1) {			
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job, "attributes"));
			return;
		}
		
		List<Pair<Identifier, Boolean>> compatibilities = job.getCompatibleActivities();
		if (compatibilities == null) return;
		for (Pair<Identifier, Boolean> compatibleId: compatibilities) {
			// Each pair holds the other activity's identifier first and the forced flag second.
			writeCompatibility(c, cmadId, compatibleId.getFirst(), compatibleId.getSecond());
		}
		
	}

	public void writeCompatibility(DatabaseConnection c, Integer cmadId, Identifier compatibleJobId, Boolean isForced) throws SQLException {
		
		if (compatibleJobId == null) return;
		// A null flag is written as 'N'.
		if (isForced == null) isForced = false;
		ModelElement compatibleJob = _dataModel.getCoreElement(compatibleJobId);
		// Identifiers that resolve to nothing, or to an element that is not a BoeingJob, are
		// skipped without a warning.
		if (compatibleJob != null && compatibleJob instanceof BoeingJob) {
			BoeingJob job = (BoeingJob) compatibleJob;
			Integer compatibleCmadId = job.getCmadJobId();

			if (compatibleCmadId == null || compatibleCmadId == -1) {
				recordReportingInfo(BackloadResultDetail.DetailType.WARNING, "Could not write compatibility with unknown job " + job.getIpNumber());
				return;
			}
			
			
			StringBuilder columns = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			// Passing columnCount == 0 marks the first column so no leading comma is added; e.g.
			// ids 12 and 34, forced, give columns "JobID, CompatibleJobId, IsForced" and values
			// "12, 34, 'Y'".
			int columnCount = 0;
			columnCount += addProperty(columns, vals, "JobID", cmadId, columnCount == 0);
			columnCount += addProperty(columns, vals, "CompatibleJobId", compatibleCmadId, columnCount == 0);
			columnCount += addBooleanAsStringProperty(columns, vals, "IsForced", isForced, columnCount == 0);
			
			makeCall(c, columns.toString(), vals.toString());
		}
	}

	
	@Override
	public String getPropInfo() { 
		// Label attached to every result detail this accessor records.
		return "compatibilities"; 
	}


	
}

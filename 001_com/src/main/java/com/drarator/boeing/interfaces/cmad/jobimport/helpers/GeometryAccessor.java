package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadGeometry;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/** <p>
 *  Provides access to backload a job's geometry.
 *  </p>
 *  <p>
 *  One detail of job geometry in CMAD is that it is not provided as an
 *  optional 'INSERT' field. Because it is assumed that an initial call
 *  to insert a new job record will provide a value for the CmadId field,
 *  this geometry backload step makes direct reference to that record to 
 *  insert the geometry data.
 *  </p>
 */
public class GeometryAccessor extends CmadAccessor<CmadGeometry>
{
	@Override
	public String getTempTableName()
	{
		return "AuroraJobGeometryTemp";
	}

	@Override
	public DatabaseResultFormat getResultFormat()
	{
		DatabaseResultFormat cmadGeometryFormatList = new DatabaseResultFormatList(
				new DatabaseResultFormatRow()
				{
					public <T> T getResultRow(ResultSet resultSet) throws SQLException
					{
						CmadGeometry geometry = new CmadGeometry();
						int currIndex = 1;

						geometry.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
						geometry.setFromStation(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setToStation(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setFromWaterline(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setToWaterline(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setLeftButtockLine(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setRightButtockLine(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setFromStringer(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setToStringer(CmadDatabaseUtil.getString(resultSet, currIndex++));
						geometry.setDataSource(CmadDatabaseUtil.getString(resultSet, currIndex++));

						return AuroraUtil.cast(geometry);
					}
				});

		return cmadGeometryFormatList;
	}

	@Override
	public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet) throws SQLException
	{
		return writeGeometry(c, (BoeingJob)basis);
	}

	/**
	 * Writes geometry information to a CMAD record specified by the job's
	 * CMAD ID
	 * 
	 * @param c The database accessor
	 * @param job The job to backload geometry to
	 * @return The values written, or an empty string if nothing was written
	 * @throws SQLException
	 */
	public String writeGeometry(
			DatabaseConnection c, 
			BoeingJob job) 
	throws SQLException
	{
		StringBuilder columns = new StringBuilder();		
		StringBuilder vals = new StringBuilder();
		int columnCount = 0;
		// The geometry row is keyed by the CMAD ID of a job record that is expected to exist
		// already; -1 is treated the same as null and means there is no such record.
		Integer cmadId = job.getCmadJobId();
		
		if ((cmadId == null) || (cmadId == -1))
		{
			// A missing ID is only a warning; the empty return tells the caller that nothing was
			// written.
			recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
								getMissingJobText(job, "geometry"));
			return "";
		}

		// The job ID is added first and is counted, so columnCount is at least 1 from here on.
		// Later properties therefore never take the first-column flag.
		columnCount += addProperty(columns, vals, "JOBID", cmadId, (columnCount == 0));
		columnCount += addStringProperty(columns, vals, "FROMSTATION", 
				(String) job.getPropertyValue("STA min"), (columnCount == 0), 10);
		columnCount += addStringProperty(columns, vals, "TOSTATION", 
				(String) job.getPropertyValue("STA max"), (columnCount == 0), 10);
		columnCount += addStringProperty(columns, vals, "FROMWATERLINE", 
				(String) job.getPropertyValue("WL min"), (columnCount == 0), 10);
		columnCount += addStringProperty(columns, vals, "TOWATERLINE", 
				(String) job.getPropertyValue("WL max"), (columnCount == 0), 10);
		columnCount += addStringProperty(columns, vals, "LEFTBUTTOCKLINE", 
				(String) job.getPropertyValue("BL min"), (columnCount == 0), 10);
		columnCount += addStringProperty(columns, vals, "RIGHTBUTTOCKLINE", 
				(String) job.getPropertyValue("BL max"), (columnCount == 0), 10);

		// Since the job ID always counts, this check never stops a call once the ID is valid; a
		// row holding only the job ID is written even when no geometry is set.
		if (columnCount == 0)
		{
			return "";
		}
		
		makeCall(c, columns.toString(), vals.toString());
		// The value list is returned as the description of what was written, and callers use an
		// empty string to mean nothing was written.
		return vals.toString();
	}

	@Override
	public String getPropInfo() {
		return "geometry";
	}
}

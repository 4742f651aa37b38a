package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadLaborDurationInfo;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Class to handle the backload of job labor duration info
 *
 */
public class LaborDurationAccessor extends CmadAccessor<CmadLaborDurationInfo> {

  /**
  * Get the name of the temp table used to store the results 
  */
  @Override
  public String getTempTableName() {
    // Written as a literal, while the other accessors expose the name as a public constant.
    return "AuroraJobLaborTemp";
  }

  /**
   * Return the result format for labor duration info
   */
  @Override
  public DatabaseResultFormat getResultFormat() {
    // Columns 1 to 4 are read by position, and the modified date is read from fixed column 8;
    // columns 5 to 7 are skipped.
    DatabaseResultFormat cmadGeometryFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
      @Override
      public <T> T getResultRow(ResultSet resultSet) throws SQLException {
        CmadLaborDurationInfo durInfo = new CmadLaborDurationInfo();

        int currIndex = 1;
        durInfo.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
        durInfo.setLaborMeasureType(CmadDatabaseUtil.getString(resultSet, currIndex++));
        durInfo.setLaborMinutes(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
        durInfo.setLaborDurationNotes(CmadDatabaseUtil.getString(resultSet, currIndex++));

        ShaiCalendar modifiedDate = CmadDatabaseUtil.getShaiCalendar(resultSet, 8);
        durInfo.setModifiedDate(modifiedDate);

        return AuroraUtil.<T>cast(durInfo);
      }
    });

    return cmadGeometryFormatList;
  }




  /**
  * Perform the update using the particular object (basis), interface accessor table and the properties
   * to back load
  * 
  * @param c the database connection
  * @param basis the job to back load
  */
  @Override
  public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet) throws SQLException {
    // The property set is ignored; duration is always written as one row per job.
    return backloadDuration(c, (BoeingJob)basis);
  }
 
  /**
   * Write the median duration and duration notes of the job
   */
  protected String backloadDuration(DatabaseConnection c, BoeingJob job) throws SQLException {
    StringBuilder columns = new StringBuilder();
    StringBuilder vals = new StringBuilder();
    int columnCount = 0;

    // need the CMAD Job Id!
    Integer cmadId = job.getCmadJobId();

    // don't bother with no cmad id to link to
    if ((cmadId == null) || (cmadId == -1)) {
      // Returned before any columns are added, so an unlinked job never produces a partial insert.
      recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job, "duration"));
      return "";
    } 

    columnCount += addProperty(columns, vals, "JOBID", cmadId, columnCount == 0);
    // The measure type is always the fixed label "MEDIAN DURATION", limited to 20 characters.
    columnCount += addStringProperty(columns, vals, "LABORMEASURETYPENAME", "MEDIAN DURATION", columnCount == 0, 20);
    // Throws ClassCastException if the property holds a non-numeric value.
    Number runningMedDur = (Number)job.getPropertyValue("running median duration");
    // ...but that might not be set
    if ((runningMedDur == null) || (runningMedDur.doubleValue() < 0)) {
      // Unset or negative durations are stored as 0 minutes, so a row is written for every linked
      // job.
      runningMedDur = 0;
    }

    columnCount += addProperty(columns, vals, "LABORMINUTES", runningMedDur, columnCount == 0);
    // Notes are limited to 100 characters; a non-String value throws ClassCastException.
    columnCount += addStringProperty(columns, vals, "DESCRIPTION", (String)job.getPropertyValue("duration notes"), columnCount == 0, 100);

    // JOBID is always added first, so this branch is not reached.
    if (columnCount == 0) { // should not be possible
      return "";
    }

    makeCall(c, columns.toString(), vals.toString());

    return vals.toString();
  }


  /**
  * Return information describing the propertySet
  */
  @Override
  public String getPropInfo() {
    return "duration info (notes)";
  }
}

package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobNote;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class to handle the backload of job notes 
 *
 */
public class JobNoteAccessor extends CmadAccessor<CmadJobNote> {

  /**
   * The name of the temp table used to store results
   */
  public static final String TEMP_TABLE_NAME = "AuroraJobNoteTemp";

  protected String _targetProp;

  protected SchedulingDomainModel _dataModel;

  public JobNoteAccessor() {}
  public JobNoteAccessor(SchedulingDomainModel dataModel, String targetProp) {
    _targetProp = targetProp;
    _dataModel = dataModel;
  }

  /**
  * Get the name of the temp table used to store the results 
  */
  @Override
  public String getTempTableName() {
    return TEMP_TABLE_NAME;
  }

  /**
   * Return the result format for job notes
   */
  @Override
  public DatabaseResultFormat getResultFormat() {
    // The timestamp is read from column 8, not from the running counter, which stops at 5; columns
    // 6 and 7 are not read.
    DatabaseResultFormat listFormatter = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
      @Override
      public <T> T getResultRow(ResultSet resultSet) throws SQLException {
        CmadJobNote ret = new CmadJobNote();

        int counter = 1;
        ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, counter++));
        ret.setJobNoteId(CmadDatabaseUtil.getInteger(resultSet, counter++));
        ret.setLineNumber(CmadDatabaseUtil.getInteger(resultSet, counter++));
        ret.setNote(CmadDatabaseUtil.getString(resultSet, counter++));
        ret.setDataSource(CmadDatabaseUtil.getString(resultSet, counter++));
        ret.setTimestamp(CmadDatabaseUtil.getShaiCalendar(resultSet, 8));

        return AuroraUtil.<T>cast(ret);
      }
    });

    return listFormatter;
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
    return writeJobNotes(c, (BoeingJob)basis, propertySet);
  }
 
  public String writeJobNotes(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
    // need the CMAD Job Id!
    Integer cmadId = job.getCmadJobId();

    // don't bother with no cmad id to link to
    if ((cmadId == null) || (cmadId == -1)) {
      recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job, "notes"));
      return "";
    } 

    // Throws ClassCastException unless the target property holds an Integer/String Pair; a missing
    // value becomes a null entry that writeAttribute skips.
    Pair<Integer, String> soiNote = (Pair<Integer, String>)job.getPropertyValue(_targetProp);
    List<Pair<Integer, String>> soiNotes = new ArrayList<Pair<Integer, String>>();
    soiNotes.add(soiNote);

    // The line number is taken from the job's flow via getLineNumber.
    return writeNotes(c, cmadId, soiNotes, getLineNumber(job));
  }

  /**
   * Gets the line number to be populated to the DB
   */
  protected Integer getLineNumber(BoeingJob job) {
    // Needs the data model from the two-argument constructor; with the no-argument constructor
    // _dataModel is null and this throws.
    BoeingFlow flow = (BoeingFlow)_dataModel.getModelElement(job.getFlow());
    if (flow == null) {
      return null;
    }

    // need to use line number (as opposed to line)!
    return flow.getLineNumber();
  }

  /**
   * Writes out the relevant job notes
   */
  protected String writeNotes(DatabaseConnection c, Integer cmadId, List<Pair<Integer, String>> notes, Integer lineNumber) throws SQLException {

    if (notes == null) {
      return "";
    }

    String results = "";

    for (Pair<Integer, String> note : notes) {
      // Concatenates the value lists of every insert that ran; skipped notes add nothing.
      results += writeAttribute(c, cmadId, note, lineNumber);
    }

    return results;
  }

  
   /**
    * Finishes preparing and inserting a new Note in the database for an existing job
    * <br>
    * Returns the (converted) insert which has been run; useful for changes!
    */
   public String writeAttribute(DatabaseConnection c, Integer cmadId, Pair<Integer, String> note, Integer lineNumber) throws SQLException {
    if (note == null) {
      return "";
    }
    // the user made a point of not entering any note, so don't change the DB record
    if ((note.getSecond() == null) || ("".equals(note.getSecond().trim()))) {
      return "";
    }
    
    // adding an actual note
    else {
        StringBuilder columns = new StringBuilder();
        StringBuilder vals = new StringBuilder();

      int columnCount = 0;

      columnCount += addProperty(columns, vals, "JobID", cmadId, columnCount == 0);

      // The note id comes from the pair's first element and may be null; addProperty decides how a
      // null is written.
      columnCount += addProperty(columns, vals, "JOBREQNOTEID", note.getFirst(), columnCount == 0);
      columnCount += addProperty(columns, vals, "LINENUMBER", lineNumber, columnCount == 0);
      // Note text is limited to 500 characters and, unlike attributes, is not upper-cased.
      columnCount += addStringProperty(columns, vals, "NOTE", note.getSecond(), columnCount == 0, 500);
      makeCall(c, columns.toString(), vals.toString());

      // Returns the value list only, not the full statement.
      return vals.toString();
    }
  }

  /**
  * Return information describing the propertySet
  */
  @Override
  public String getPropInfo() {

    // For example, with target property "x" this returns "job notes (x)".
    return new StringBuilder("job notes (").append(_targetProp).append(")").toString();
  }
}

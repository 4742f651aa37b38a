package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.backload.CmadBackloadManager;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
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
 * Class to handle the backload of job attributes
 *
 */
public class JobAttributeAccessor extends CmadAccessor<CmadJobAttribute> {

  /**
   * The name of the temp table used to store results
   */
  public static final String TEMP_TABLE_NAME = "AuroraJobAttributeTemp";


  /**
  * Get the name of the temp table used to store the results 
  */
  @Override
  public String getTempTableName() {
    return TEMP_TABLE_NAME;
  }

  /**
   * Return the result format for job attributes
   */
  @Override
  public DatabaseResultFormat getResultFormat() {
    // Each row maps by position: column 1 is the CMAD job id, 2 the attribute category and 3 the
    // setting, so the temp table's column order must match.
    DatabaseResultFormat cmadJobAttributeFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
      @Override
      public <T> T getResultRow(ResultSet resultSet) throws SQLException {
        CmadJobAttribute ret = new CmadJobAttribute();

        ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, 1));
        ret.setAttributeCategory(CmadDatabaseUtil.getString(resultSet, 2));
        ret.setAttributeSetting(CmadDatabaseUtil.getString(resultSet, 3));

        // Unchecked cast; callers must read this list as CmadJobAttribute rows or fail later with
        // a ClassCastException.
        return (T)ret;
      }
    });

    return cmadJobAttributeFormatList;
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
    // Always returns an empty string, unlike the note and duration accessors, so nothing about the
    // written rows reaches the caller.
    writeJobAttributes(c, (BoeingJob)basis, propertySet);
    return "";
  }
  
  /**
   * Writes out the relevant job attributes
   */
  public void writeJobAttributes(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
    // need the CMAD Job Id!
    Integer cmadId = job.getCmadJobId();


    // A null or -1 CMAD id means there is no job row to link to; the job is reported as a warning
    // and nothing is written.
    if ((cmadId == null) || (cmadId == -1)) {
      recordReportingInfo(BackloadResultDetail.DetailType.WARNING, getMissingJobText(job, "attributes"));
      return;
    } 

    // user attributes
    List<Pair<String, String>> userAttributes = new ArrayList<Pair<String, String>>();
    // Raw user attributes are included only when "User Attributes" is requested; the convenience
    // attributes below are checked against the same property set on their own.
    if (propertySet.contains("User Attributes")) {
      List<Pair<String, String>> realUserAttributes = job.getUserAttributes();
      if (realUserAttributes != null) {
        userAttributes.addAll(realUserAttributes);
      }
      
    }
    // Convenience attributes are appended after the user attributes, so both go through the same
    // empty-value and skip filtering below.
    userAttributes.addAll(transferApplicableConvenienceAttributes(job, propertySet));

    // loop over *all* user attributes
    for (Pair<String, String> attribute : userAttributes) {
      // don't want to use any slot which doesn't have both an attribute and a value set, 
      // because even if there's a value, we don't know what it's for
      if ((attribute == null) || (attribute.getFirst() == null) || (attribute.getSecond() == null) || ("".equals(attribute.getFirst())) || ("".equals(attribute.getSecond()))) {
        // An empty string counts as unset here, although the convenience builder only screens out
        // nulls.
        continue;
      }

      // skip attributes the backload manager excludes
      if (CmadBackloadManager._mgr.skipAttribute(attribute)) {
        // The shared backload manager may exclude further pairs, for example by category.
        continue;
      }
      // The id is read from the job again rather than taken from cmadId; both come from the same
      // getter.
      writeAttribute(c, job.getCmadJobId(), attribute);
    }
    return;
  }

  /**
   * Gets the user attributes that will be back loaded
   */
  public List<Pair<String, String>> transferApplicableConvenienceAttributes(BoeingJob job, Set<String> propertySet) throws SQLException {
    // create a list of pairs in which the first element is the DB interface value for the AttributeCategory, 
    // and the second element is the value of the slot
    List<Pair<String, String>> translatedAttributes = new ArrayList<Pair<String, String>>(4);

    // Each convenience value is added only when its property name is in the set and the job value
    // is non-null; the first element is the fixed CMAD category name.
    if (propertySet.contains("IE Work Type")) {

      String ieWorkType = job.getIeWorkType();
      if (ieWorkType != null) {
        // Raw Pair, so the element types are not checked by the compiler.
        translatedAttributes.add(new Pair("IE WORK TYPE", ieWorkType));
      }
    }

    if (propertySet.contains("Critical Milestone")) {
      String criticalMilestone = job.getCriticalMilestone();
      if (criticalMilestone != null) {
        translatedAttributes.add(new Pair("CRITICAL MILESTONE", criticalMilestone));
      }
    }

    if (propertySet.contains("Manufacturing Work Zone")) {
      List<String> manuWorkZone = job.getManufacturingWorkZone();
      if (manuWorkZone != null) {
        // A work zone list gives one attribute row per zone; two zones give two "MFG WORK ZONE"
        // rows with the same category.
        for (String zone : manuWorkZone) {
        translatedAttributes.add(new Pair("MFG WORK ZONE", zone));
        }
      }
    }

    if (propertySet.contains("Repeatable Job Flag")) {
      // Throws ClassCastException if the "repeatable job" property holds anything other than a
      // Boolean.
      Boolean repeatable = (Boolean)job.getPropertyValue("repeatable job");
      if (repeatable != null) {
        // Written as the text "TRUE" or "FALSE" because the setting column holds strings.
        translatedAttributes.add(new Pair("REPEATABLE", repeatable ? "TRUE" : "FALSE"));
      }
    }

    return translatedAttributes;
  }

   /**
    * Write the attribute to the database
    */
   public void writeAttribute(DatabaseConnection c, Integer cmadId, Pair<String, String> attribute) throws SQLException {
    // Repeated here because this public method can be called without the filtering in
    // writeJobAttributes.
    if ((attribute.getFirst() == null) || (attribute.getSecond() == null)) {
      return;
    }
    
    StringBuilder columns = new StringBuilder();
    StringBuilder vals = new StringBuilder();
    int columnCount = 0;

    // The first-column flag controls how addProperty joins the column and value lists.
    columnCount += addProperty(columns, vals, "JobID", cmadId, columnCount == 0);
    
    // Category and setting are upper-cased and limited to 64 characters, so values that differ
    // only in case are stored the same way.
    columnCount += addStringProperty(columns, vals, "AttributeCategory", attribute.getFirst().toUpperCase(), columnCount == 0, 64);
    columnCount += addStringProperty(columns, vals, "AttributeSetting", attribute.getSecond().toUpperCase(), columnCount == 0, 64);

    makeCall(c, columns.toString(), vals.toString());

    return;
  }

  /**
  * Return information describing the propertySet
  */
  @Override
  public String getPropInfo() {
    return "use attributes";
  }
}

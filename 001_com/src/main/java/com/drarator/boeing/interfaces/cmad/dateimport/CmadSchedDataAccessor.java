/*
 * Pulls schedule segments for one program, control station and line number from CMAD.
 * requestSchedData calls a stored procedure, then runs a SELECT on the same connection and turns
 * each returned row into a CmadSchedSegment through CmadSchedDataFormat. Both run before a single
 * commit. On any exception the connection, if one was obtained, is rolled back, the error is
 * reported and null is returned. main is a command-line driver that parses configuration, can read
 * the control station and line number from stdin, and prints each segment.
 */
package com.drarator.boeing.interfaces.cmad.dateimport;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This class provides access to the functionality necessary to pull scheduling information from CMAD.
 */
public class CmadSchedDataAccessor
{
  /** The call used into the database */
  private static final String FUNCTION_CALL = "CALL AuroraPackage.GetScheduleJobData(?, ?, ?)";
  
  
  public List<CmadSchedSegment> requestSchedData(String programName, String controlStation, Integer lineNumber)
  {
    List<CmadSchedSegment> ret = null;
    
    DatabaseConnection c = null;
    try
    {
      c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
      // The three placeholders receive program, line number and control station in that order,
      // which differs from the parameter order of this method.
      c.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName, lineNumber, controlStation));
      // The query runs after the procedure call and before the commit, on the same connection; the
      // cast assumes the format yields CmadSchedSegment rows.
      ret = (List<CmadSchedSegment>)c.sqlQuery(QUERY_STATEMENT).getObject(CmadSchedDataFormat);
      c.commit();
    }
    catch (Exception e)
    {
      // c is still null when getting the connection itself failed, so there is nothing to roll
      // back.
      if (c != null)
      {
        try
        {
          c.rollback();
        }
        catch (SQLException e1)
        {
          e1.printStackTrace();
        }
      }
      e.printStackTrace();

      CmadIntegrationManager.reportCmadError("querying CMAD for baseline dates", e.toString());
    }
    // Null on failure, so callers such as main must check before iterating.
    return ret;
  }// requestSchedData()
  
  
  /**
   * Columns are read by 1-based position (3 to 5 and 8 to 11), so columns 1, 2, 6 and 7 are
   * ignored and reordering the table's columns would shift the fields.
   */
  private static final DatabaseResultFormat CmadSchedDataFormat = new DatabaseResultFormatList(
        new DatabaseResultFormatRow()
  {
    @Override
    public <T> T getResultRow(ResultSet resultSet) throws SQLException
    {
      CmadSchedSegment ret = new CmadSchedSegment();

      ret.setIpNumber(CmadDatabaseUtil.getString(resultSet, 3));
      ret.setDescription(CmadDatabaseUtil.getString(resultSet, 4));
      ret.setJobType(CmadDatabaseUtil.getString(resultSet, 5));
      ret.setSegmentCount(CmadDatabaseUtil.getInteger(resultSet, 8));
      ret.setStartDate(CmadDatabaseUtil.getShaiCalendar(resultSet, 9));
      ret.setEndDate(CmadDatabaseUtil.getShaiCalendar(resultSet, 10));
      ret.setMinuteDuration(CmadDatabaseUtil.getDouble(resultSet, 11));

      return AuroraUtil.cast(ret);
    }
  });
  
  
  
  public static void main(String[] args) throws SQLException
  {
    ConfigObject config = AuroraEntry.parseCommandLine(args);
    
    String programName = "787C";
    String controlStation = "196";
    Integer lineNumber = 1;

    // Defaults are kept unless exactly three arguments are given and the third is -manual.
    if (args.length == 3)
    {
      // if 3 args are passed in, then the third is the flag to switch to reading from stdin
      String lastArg = args[2];
      if (lastArg.equals("-manual"))
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try
        {
          System.out.println("Control Station:");
          controlStation = getParam(in.readLine());

          System.out.println("Line Number:");
          lineNumber = Integer.parseInt(getParam(in.readLine()));
        }
        catch (Exception e)
        {
          // A failure keeps values already read and leaves the rest at defaults; entering "null"
          // for the line number makes parseInt throw, so lineNumber stays 1.
          e.printStackTrace();
        }
      }
    }

    // The factory must be initialized with the configuration before requestSchedData asks it for a
    // connection.
    CmadDatabaseConnectionFactory.initialize(config);
    CmadSchedDataAccessor accessor = new CmadSchedDataAccessor();
    List<CmadSchedSegment> results = accessor.requestSchedData(programName, controlStation, lineNumber);
    if (results != null)
    {
      for (CmadSchedSegment seg : results)
      {
        System.out.println(seg);
      }
    }
  }// main()
  
  
  
  /**
   * An empty line or the literal text null becomes null; any other line, spaces included, is
   * returned unchanged.
   */
  protected static String getParam(String line)
  {
    if (line.length() == 0 || line.equals("null"))
    {
      return null;
    }
    return line;
  }// getParam()
  
  
  /**
   * Static fields are set when the class loads, so this is ready before requestSchedData runs
   * despite its position.
   */
  private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraScheduleJobDataTemp");
}

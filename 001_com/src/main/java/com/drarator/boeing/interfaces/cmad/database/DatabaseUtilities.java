package com.drarator.boeing.interfaces.cmad.database;

import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains utility routines used for database access
 */
public class DatabaseUtilities
{
  //------------------------------------------------
  //Miscellaneous
  //------------------------------------------------
  /** used for printing SQL commands to the console */
  public static final boolean IS_VERBOSE = true;


  //------------------------------------------------
  //Methods
  //------------------------------------------------
  /**
   * Add an in-argument to the sqlquery-style arg container
   * @param args The arg container
   * @param addlArg The argument to add
   */
  public static void addInArg(List<Object> args, Object addlArg)
  {
    // The IN marker must come straight before its value, since the arg container is read as
    // marker/value pairs.
    args.add(DatabaseCall.IN);
    args.add(addlArg);
  }



  /**
   * Convenience method to add a set of arguments from a list to the argument set
   */
  public static void addDynamicListToArguments(ArrayList<Object> args, List<String> listVals)
  {
    // An empty list still adds one IN argument holding null, so the number of placeholders the
    // statement expects does not drop to zero.
    if (listVals.size() == 0)
    {
      addInArg(args, null);
    }
    else
    {
      for (String val : listVals)
      {
        addInArg(args, val);
      }
    }
  }


  /**
   * Convenience method for performing an sqlupdate command and reporting any problems
   * @param dbConnection The database connection
   * @param cmd The command to execute
   * @param errorMsg The error message to use if there is a problem
   */
  public static void sqlUpdate(DatabaseConnection dbConnection, String cmd, String errorMsg)
  {
    if (IS_VERBOSE)
    {
      // No space is added after the prefix, so the command is printed directly after "SQL UPDATE".
      System.out.println(new StringBuilder("SQL UPDATE").append(cmd).toString());
    }
    try
    {
      dbConnection.sqlUpdate(new DatabaseStatement(cmd));
    }
    catch (SQLException e)
    {
      // Failures are printed and swallowed; the caller never learns whether the update took
      // effect.
      System.err.println(errorMsg);
      e.printStackTrace();
    }
  }
}

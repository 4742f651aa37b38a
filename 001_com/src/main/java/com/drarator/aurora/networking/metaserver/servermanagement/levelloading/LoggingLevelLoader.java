/*
 * Runs the level-loading helper in a child process. It parses the command line, prints this
 * process's ID, and launches LevelLoadingHelper through LoggingHusk with its log folder. It then
 * blocks until the child ends and returns the child's exit code.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.LoggingHusk;
import com.drarator.aurora.util.PidUtility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LoggingLevelLoader
{
   public static void main(String[] args)
   {
      LoggingLevelLoader levelLoader = new LoggingLevelLoader();
      int exitVal = levelLoader.runLevelLoader(args);
      // The child's exit code becomes this JVM's exit status.
      System.exit(exitVal);
   }

   public int runLevelLoader(String[] args)
   {
      ConfigObject config = AuroraEntry.parseCommandLine( args);

      System.out.println("Husk PID = "+PidUtility.getProcessID());

      // The raw args are passed on to the child unchanged; the parsed config is used only to find
      // the log output folder.
      Process subProcess = LoggingHusk.startProcess( null, args, LevelLoadingHelper.class.getName(), "LLH", LevelLoadingHelper.getLogOutputFolder(config), "level loader", false, _loggingPrefixSkip);

      int exitVal        = LoggingHusk.waitForProcessTermination( subProcess);

      return exitVal;
   }

   /**
    * Passed to startProcess as its last argument and holds only "SERVER"; field initializers run
    * at construction, so it is set before runLevelLoader uses it.
    */
   Set<String> _loggingPrefixSkip = new HashSet<String>( Arrays.asList( new String[]{"SERVER"}));
}

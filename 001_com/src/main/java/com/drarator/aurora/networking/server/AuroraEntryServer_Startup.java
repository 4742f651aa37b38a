package com.drarator.aurora.networking.server;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.ConfigObject;

/**
 * This class is a "main" used to start using the Loader.
 */
public class AuroraEntryServer_Startup {
  public static void main(String[] args) {
    System.out.println("Starting with AuroraEntryServer_Startup");
    // Must be set before initLogging so logback picks up this file.
    System.setProperty("logback.configurationFile", "aurora_server_logging.xml");
    ConfigObject config = AuroraEntry.parseCommandLine(args);

    // Initialize Logging subsystem
    AuroraEntry.initLogging(config);

    AuroraEntryServer core = new AuroraEntryServer();
    core.initialize(config);
    core.go();
    // Reached only when go returns; true ends the JVM with status 0.
    core.shutdown(true);
  }
}

/*
 * Starts AuroraEntryClient JVMs one at a time, each with a fixed heap flag and the sample client
 * config, and returns the Process handles it started. There are two ways to launch a client,
 * chosen by LOG_CLIENTS: through LoggingHusk.startProcess with a per-client label and output
 * folder, or through a plain ProcessBuilder over LoggingHusk's command list. main starts three
 * clients 10 seconds apart and then exits the JVM.
 */
package com.drarator.aurora.networking.client.test;

import com.drarator.aurora.networking.metaserver.servermanagement.levelloading.LevelLoadingHelper;
import com.drarator.aurora.util.LoggingHusk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A utility class whose main() method will initiate a number of
 * AuroraEntryClients in succession, each with a specified delay between them
 * (to avoid too many class loads at once).
 */
public class SerialAuroraEntryClient {

  public static final int NUM_CLIENTS = 3;
  public static final int WAIT_TIME_SECS = 10;
  public static final long WAIT_TIME = WAIT_TIME_SECS * 1000;

  /**
   * A mutable static that is read again on every loop pass, so a change affects the next client
   * started.
   */
  public static boolean LOG_CLIENTS = true;

  public static void main(String[] args) {
    SerialAuroraEntryClient helper = new SerialAuroraEntryClient();

    // main calls System.exit as soon as startClients returns, and that happens only after the last
    // client's wait.
    helper.startClients(NUM_CLIENTS, WAIT_TIME_SECS);

    System.exit(0);
  }

  public List<Process> startClients(int numClients, int waitTimeSecs) {
    long waitTime = waitTimeSecs * 1000;
    List<Process> processes = new ArrayList<Process>(numClients);

    for (int ii = 0; ii < numClients; ii++) {
      String[] javaArgs = { "-Xmx1000m" };
      String[] args2 = { "-config", "runtime/sample/sampleClient.ini" };

      // Clients are labelled from 1, so three clients become "CL 1" to "CL 3".
      int clientNum = ii + 1;

      if (LOG_CLIENTS) {
        Process process;

        process = LoggingHusk.startProcess(javaArgs, args2,
            "com.drarator.aurora.networking.client.AuroraEntryClient",
            "CL " + clientNum, LevelLoadingHelper.OUTPUT_FOLDER, "CL "
                + clientNum, true);
        processes.add(process);
      } else {
        List<String> commandList = LoggingHusk.getCommandList(javaArgs, args2,
            "com.drarator.aurora.networking.client.AuroraEntryClient", "CL "
                + clientNum);
        ProcessBuilder pb = new ProcessBuilder(commandList);
        // If start throws an IOException, that client is left out, so the returned list can be
        // shorter than numClients.
        try {
          Process process = pb.start();
          processes.add(process);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      try {
        // The delay also follows the last client, so a call takes at least numClients times
        // waitTimeSecs seconds, e.g. 3 × 10 = 30 s.
        Thread.sleep(waitTime);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return processes;
  }
}

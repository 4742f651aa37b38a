/*
 * Runs repeated batches of client processes: each cycle starts a batch through
 * SerialAuroraEntryClient, sleeps for the life span and then destroys every process it started
 * through ProcessKiller. Cycles run strictly one after another, so a batch is always gone before
 * the next one starts.
 */
package com.drarator.aurora.networking.client.test;

import com.drarator.aurora.util.AuroraUtil;

import java.util.List;

/**
 * A utility class whose main() method will initiate a life cycle of "numIterations"
 * by creating "numClients", and killing those same processes after
 * "lifeSpan" seconds.
 */
public class ClientLifeCycleTester {

  public static final int DEFAULT_CYCLES = 5;

  public static void main(String[] args) {
    int numCycles = DEFAULT_CYCLES;
    // The first argument is used only if AuroraUtil.isInteger accepts it; anything else keeps the
    // default of 5 cycles.
    if (args.length > 0) {
      if (AuroraUtil.isInteger(args[0]) ) {
        numCycles = Integer.parseInt(args[0]);
      }
    }

    // Each batch is 5 clients started 10 seconds apart and kept alive for 60 seconds.
    runLifeCycleSeries(numCycles, 5, 10, 60);
  }

  public static void runLifeCycleSeries(int numIterations, int numClients, int interClientCreateLag, int lifeSpan) {

    for (int ii = 0; ii < numIterations; ii++) {
      // Cycles are reported to the user from 1, not 0.
      runLifeCycle(ii + 1, numClients, interClientCreateLag, lifeSpan);
    }
  }

  public static void runLifeCycle(int iteration, int numClients, int interClientCreateLag, int lifeSpan) {
    System.out.println("Creating batch " + iteration + " of clients");

    SerialAuroraEntryClient helper = new SerialAuroraEntryClient();

    List<Process> clientProcesses = helper.startClients(numClients, interClientCreateLag);
    System.out.println("\tClients created");

    try {
      // The life span counts from when the last client's start delay has ended. An interrupt only
      // prints a trace, and the batch is then killed early.
      Thread.sleep(lifeSpan * 1000);
    } catch (InterruptedException e) {

      e.printStackTrace();
    }
    System.out.println("Killing batch " + iteration + " of clients");

    ProcessKiller.killProcesses(clientProcesses);
    System.out.println("\tTerminated");
  }

  public ClientLifeCycleTester() {
    super();
  }
}

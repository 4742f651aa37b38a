/*
 * Calls Process.destroy on each process in the list, in list order.
 */
package com.drarator.aurora.networking.client.test;

import java.util.List;

/**
 * For killing processes.
 */
public class ProcessKiller {
  public static void killProcesses(List<Process> processes) {
    for (Process process : processes) {
      process.destroy();
    }
  }
}

/*
 * Dumps the stack of each live thread, in a layout like a JVM thread dump, to standard output, a
 * named file or any PrintStream, either at once or after a delay on a separate thread. Every
 * overload ends in the PrintStream form, which takes one snapshot with Thread.getAllStackTraces
 * and prints a header line plus indented frames per thread, skipping daemon threads unless asked
 * to include them. The delayed forms hand the stream and options to a DelayedRunnable, so the dump
 * is written while the caller carries on.
 */
package jpdf.diagnostics;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import jpdf.manage.PrintManager;

public class ThreadTracer {
	
	private static class DelayedRunnable implements Runnable {
		private final PrintStream PRINT_STREAM;
		private final boolean IS_TO_INCLUDE_DAEMONS;
		private final int DELAY_MILLISECONDS;
		
		private DelayedRunnable(PrintStream thePrintStream,
								boolean isToIncludeDaemons,
								int theDelayMilliseconds) {
			PRINT_STREAM = thePrintStream;
			IS_TO_INCLUDE_DAEMONS = isToIncludeDaemons;
			DELAY_MILLISECONDS = theDelayMilliseconds;
		}
		
		public void run() {
			// An interrupt only ends the wait early; the dump below still runs afterwards.
			try {
				Thread.sleep(DELAY_MILLISECONDS);
			} catch (InterruptedException ex) {
				/* nothing */
			}
			ThreadTracer.writeStackTraces(PRINT_STREAM, IS_TO_INCLUDE_DAEMONS);
		}
	}
	
	public static void writeStackTraces(boolean isToIncludeDaemons) {
		ThreadTracer.writeStackTraces(System.out, isToIncludeDaemons);
	}
	
	
	public static void writeStackTraces(
								String theFileName,
								boolean isToIncludeDaemons) {
		PrintStream thePrintStream = null;
		
		try {
			// A file that cannot be created is passed to PrintManager.handleException rather than
			// thrown to the caller.
			thePrintStream = new PrintStream(theFileName);
			ThreadTracer.writeStackTraces(thePrintStream, isToIncludeDaemons);
		} catch (FileNotFoundException theEx) {
			PrintManager.handleException(theEx, true);
		}
	}
	
	
	public static void writeStackTraces(PrintStream thePrintStream,
										boolean isToIncludeDaemons) {
		StackTraceElement[] theStack = null;
		Thread[] theThreadList = null;
		Thread theThread = null;
		Map theThreadStacksMap = Thread.getAllStackTraces();
		Set theKeySet = theThreadStacksMap.keySet();
		
		// The key set is copied once, and frames are looked up from the same snapshot map, so the
		// frames printed per thread all come from that one call, while name, priority and state
		// are read live when printed.
		theThreadList = (Thread[]) theKeySet.toArray(new Thread[0]);
		
		for (int ii = 0; ii < theThreadList.length; ii++) {
			theThread = theThreadList[ii];
			
			if (! theThread.isDaemon() || isToIncludeDaemons) {
				// Example header for a non-daemon thread: "main"  priority=5 Thread id=1 RUNNABLE,
				// with two spaces where the daemon word would be.
				thePrintStream.println("\""+theThread.getName()+"\" "+
										(theThread.isDaemon() ? "daemon" : "") +
										" priority="+theThread.getPriority() +
										" Thread id="+theThread.getId()+" " +
										theThread.getState());
											
				theStack = (StackTraceElement[]) theThreadStacksMap.get(theThread);
				for (int jj = 0; jj < theStack.length; jj++) {
					thePrintStream.println("\t"+theStack[jj]);
				}
				thePrintStream.println("");
			}
		}
	}
	
	public static void writeStackTraces(PrintStream thePrintStream,
										boolean isToIncludeDaemons,
										int theDelayMilliseconds) {
		Thread theRunThread = null;
		Runnable theRunnable = null;
		
		theRunnable =
				new DelayedRunnable(	thePrintStream,
										isToIncludeDaemons,
										theDelayMilliseconds);
		// The tracer thread is named ThreadTracer so it can be told apart in the dump it writes,
		// and it is raised to maximum priority.
		theRunThread = new Thread(theRunnable, "ThreadTracer");
		theRunThread.setPriority(Thread.MAX_PRIORITY);
		theRunThread.start();
	}
	
	
	public static void writeStackTraces(String theFileName,
										boolean isToIncludeDaemons,
										int theDelayMilliseconds) {
		PrintStream thePrintStream = null;
		
		try {
			thePrintStream = new PrintStream(theFileName);
			ThreadTracer.writeStackTraces(	thePrintStream,
											isToIncludeDaemons,
											theDelayMilliseconds);
		} catch (FileNotFoundException theEx) {
			PrintManager.handleException(theEx, true);
		}
	}
}

/*
 * Prints the current time each time a scheduled task fires, for timing tests. runTimingTest wraps
 * a PrintTimeTask in a ResetableTimerManager. It loads test data into a DateTimeTimerManager and
 * passes both to a PlannedTimerManager with a 24-hour duration. Then it calls run on that
 * PlannedTimerManager.
 */
package com.drarator.aurora.util.timer.testing;

import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.timer.DateTimeTimerManager;
import com.drarator.aurora.util.timer.PlannedTimerManager;
import com.drarator.aurora.util.timer.ResetableTimerManager;
import com.drarator.aurora.util.timer.ResetableTimerTask;

/**
 * General timing tester.  Runs a task that prints the current time on the
 * schedule given by the test data of a DateTimeTimerManager.
 */
public class ComplexTimerTester {
    
    protected class PrintTimeTask extends ResetableTimerTask {
        
        int _numExecutions = 0;
        
        @Override
        protected ResetableTimerTask clone() {
            PrintTimeTask copy = new PrintTimeTask();
            // The copy keeps the execution count, so its numbering carries on from the source task
            // instead of starting again at zero.
            copy._numExecutions = _numExecutions;
            return copy;
        }

        @Override
        public void run() {
            // Post-increment prints the current count and then advances it, so the first run
            // prints iteration 0.
            System.out.println("Running task, iteration " + _numExecutions++ + " at " 
                    + new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_WITH_SECS));
        }
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        ComplexTimerTester tester = new ComplexTimerTester();        
        tester.runTimingTest(); 
    } 
    
    protected void runTimingTest() {
        ResetableTimerTask task = new PrintTimeTask(); 
        ResetableTimerManager mgr = new ResetableTimerManager("PrintTimeTask", task);       
        DateTimeTimerManager timingMgr = new DateTimeTimerManager();
        // The test data is loaded before the manager goes to PlannedTimerManager; per the class
        // comment, it sets the schedule the task runs on.
        timingMgr.initTestData();       
        PlannedTimerManager master = new PlannedTimerManager(mgr, timingMgr, Duration.hours(24.0));       
        master.run();
    }
}

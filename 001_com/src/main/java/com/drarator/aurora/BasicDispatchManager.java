/*
 * Runs a Dispatcher on the calling thread in 100 ms rounds: dispatch queued messages, run cron
 * jobs, then wait on the dispatcher's monitor for the rest of the round. initialize must set
 * _rockOn first, or manage returns at once.
 */
package com.drarator.aurora;

import com.drarator.aurora.messaging.Dispatcher;

public class BasicDispatchManager extends DispatchManager {

    /**
     * Leaves _dispatcher null for a subclass to assign.
     */
    protected BasicDispatchManager() {

    }
    public BasicDispatchManager(Dispatcher dispatcher) {
        _dispatcher = dispatcher;
    }

    @Override
    public void manage() {
        while (_rockOn) {
            long loopStart = System.currentTimeMillis();
            dispatchMessages();

            long currTime = System.currentTimeMillis();
            _dispatcher.doCronJobs(currTime);
            // The elapsed time covers dispatching only, because currTime is read before the cron
            // jobs run. For example, 30 ms of dispatching leaves a 70 ms wait, and 100 ms or more
            // leaves no wait.
            long elapsed = currTime - loopStart;
            long pauseLength = MAIN_LOOP_DURATION_MS - elapsed;
            if (pauseLength > 0) {
                try {
                    synchronized(_dispatcher.getMonitor()) {
                        // A notify on the same monitor ends the wait early. An interrupt is
                        // swallowed and the loop keeps running until _rockOn is false.
                        _dispatcher.getMonitor().wait(pauseLength);
                    }

                } catch (InterruptedException ie) {

                }
            }
        }
    }

    public String toString() {
        return "[BasicDispatchManager] ";
    }
}

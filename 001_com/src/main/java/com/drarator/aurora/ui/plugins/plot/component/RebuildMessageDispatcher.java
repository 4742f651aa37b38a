/*
 * Merges bursts of rebuild and rescale requests for a PlotPanel into single calls on the Swing
 * event thread. Requesters bump counters under the object's lock. run handles pending requests at
 * once, then polls every 250 ms until 500 ms pass with no new request, handles the batch again and
 * marks itself finished.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import javax.swing.SwingUtilities;

class RebuildMessageDispatcher implements Runnable {
    
    private final PlotPanel    plotPanel;
    
    
    RebuildMessageDispatcher(PlotPanel plotPanel) {
      this.plotPanel = plotPanel;
    }
    
    private int               rebuildRequests         = 0;
    private int               rescaleRequests         = 0;
    /**
     * Stays -1 when no request has been made, so the wait loop ends after one check.
     */
    private long              lastRequest             = -1;
    private boolean           alive                   = true;
    
    private static final long TIME_FROM_LAST_MESSAGE = 500;
    private static final long CHECK_PERIOD           = 250;
    
    /**
     * Requests a rescale of the plot.
     */
    public synchronized void requestRescale() {
      lastRequest = System.currentTimeMillis();
      rescaleRequests++;
    }
    
    /**
     * Requests a new plot be built.
     */
    public synchronized void requestRebuild() {
      lastRequest = System.currentTimeMillis();
      rebuildRequests++;
    }
    
    @Override
    public synchronized void run() {
      handleRequests();
      
      // wait until no new request has arrived for TIME_FROM_LAST_MESSAGE
      do {
        try {
          // wait releases the lock, so request methods can run during the quiet period; an
          // interrupt just leads to another check.
          wait(CHECK_PERIOD);
        } catch (InterruptedException ex) {
        }
        
      } while (lastRequest != -1 && lastRequest > System.currentTimeMillis() - TIME_FROM_LAST_MESSAGE);
      
      handleRequests();
      // After this, isAlive returns false, and requests that arrive later are not handled by this
      // instance.
      alive = false;
    }
    
    public synchronized boolean isAlive() {
      return alive;
    }
    
    private synchronized void handleRequests() {
      // A rebuild takes precedence, and any pending rescale is dropped, since both counters are
      // cleared below.
      if (rebuildRequests > 0) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            plotPanel.doRebuild();
          }
        });
      } else if (rescaleRequests > 0) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            plotPanel.doRescale();
          }
        });
      } // else nothing to do
      rebuildRequests = 0;
      rescaleRequests = 0;
    }
  }

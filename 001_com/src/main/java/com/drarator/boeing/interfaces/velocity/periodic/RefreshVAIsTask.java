/*
 * Restarts every active interface once a day, one at a time, on a shared Timer. The constructor
 * subscribes to doneLoadingModelMsg and then schedules the task. run, on the timer thread,
 * restarts one interface and blocks on _waiter. It resumes when receiveMsg, on the messaging
 * thread, sees a done message whose control station, line number and name all match _currentCSLN,
 * or when _maxWait runs out. Only one restart is in flight at once, so each interface gets the
 * chance to finish loading before the next begins.
 */
package com.drarator.boeing.interfaces.velocity.periodic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.boeing.interfaces.velocity.CsLnName;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RefreshVAIsTask extends TimerTask implements Subscriber {
	/**
	 * Upper bound on the wait per interface, in milliseconds; once it passes, the loop moves on to
	 * the next interface even if no done message came.
	 */
	private final int _maxWait = 1200000; // 20 minutes
    private final Object _waiter = new Object();
    private CsLnName _currentCSLN;
    private final VelocityGarroVik _vaa;
    
	public RefreshVAIsTask(VelocityGarroVik vaa, 
                            Publisher publisher, Timer timer) {
		publisher.subscribe(this, "doneLoadingModelMsg", 0);
		_vaa = vaa;
        scheduleTask(timer);
    }

	/**
     * Schedule the periodic task. The first refresh will occur at 1am tomorrow
     * and every 24 hours after that.
     */
    public void scheduleTask(Timer timer) {
        Calendar cal = new GregorianCalendar();
        // Adding a day before setting 01:00:00 puts the first run on tomorrow's date, even when
        // the current time is still before 1am today.
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date firstRefresh = cal.getTime();
        // Period is 24 * 60 * 60 * 1000 = 86,400,000 ms; at a fixed rate, runs delayed by a long
        // refresh are followed by back-to-back catch-up runs.
        timer.scheduleAtFixedRate(this, firstRefresh, 24 * 60 * 60 * 1000);
        System.out.println("First VAI refresh scheduled for " + firstRefresh);
    }
    
	public void run() {
		System.out.println(new Date() + ": Starting refresh of VAIs.");
        List<CsLnName> cslns = _vaa.getActiveVAIs();
        for (CsLnName csln : cslns) {
        	// restartVai is called while holding the lock, and receiveMsg must take the same lock
        	// to notify, so a fast done message can't be lost before wait releases the monitor.
        	synchronized(_waiter) {
        		_currentCSLN = csln;
        		_vaa.restartVai(csln);
        		try {
        			_waiter.wait(_maxWait);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        			//ignore: just recycle onto the next MSE instance
        		}
        	}
        }
        System.out.println(new Date() + ": Finished refreshing VAIs");
	}

	public boolean receiveMsg(AuroraMessage msg) {
		String cs = (String) msg.getField("controlStation");
		String ln = (String) msg.getField("lineNumber");
		String name = (String) msg.getField("name");
		String desiredCS = null;
		String desiredLN = null;
		String desiredName = null;
		if (_currentCSLN != null) {
			desiredCS = _currentCSLN.getCs();
			desiredLN = _currentCSLN.getLn();
			desiredName = _currentCSLN.getName();
		}
		
		// When no interface is in progress, or any of the three fields is null or differs, the
		// message is ignored and the waiter keeps waiting.
		if (desiredCS != null && desiredCS.equals(cs) &&
				desiredLN != null && desiredLN.equals(ln) &&
				desiredName != null && desiredName.equals(name)) {
			synchronized(_waiter) {
				_waiter.notify();
			}
		}
		// Returns true, so other subscribers still receive the message.
		return true;
	}

}

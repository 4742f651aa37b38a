package com.drarator.boeing.interfaces.velocity.periodic;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;
import com.drarator.boeing.interfaces.velocity.VelocityInterfaceInfo;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that terminates every Velocity interface whose last access is older than the timeout;
 * it also acts as the check period.
 */
public class CheckVAITimeoutTask extends TimerTask {
	VelocityGarroVik _vaa;
	protected long _vaiTimeout;
	
	/**
     * Constructor.
     * 
     * @param vaa
     *        An instance of the VelocityGarroVik class (which is the one
     *        that will be running this code)
     * @param inactiveVAITimeOut
     *        The amount of inactivity which must be endured before a running
     *        MSE instance is considered dead. Measured in minutes.
     */
    public CheckVAITimeoutTask(VelocityGarroVik vaa, 
                               Long inactiveVAITimeOut, Timer timer) {
        _vaa = vaa;
        // A null timeout means eight hours, which is 8 * 60 * 60 * 1000 = 28800000 ms.
        if (inactiveVAITimeOut == null) 
            // default to eight hours
            _vaiTimeout = 28800000L;
        else
            _vaiTimeout = inactiveVAITimeOut * 60 * 1000;
        
        long mins = (_vaiTimeout / 60 / 1000);
        System.out.println("Inactive VAI Timeout: " + mins + " minutes");
        // Scheduling happens in the constructor, so creating the task is enough to start it.
        scheduleTask(timer);
    }
    
    /**
     * Schedule the periodic task. For every timeout period, this task
     * will be run to make sure that there are no inactive MSE instances.
     */
    public void scheduleTask(Timer timer) {
        // The first check runs one full timeout after start, because nothing can be inactive for
        // longer than that sooner.
        Date firstTime = new Date(System.currentTimeMillis() +
                                                     _vaiTimeout);
        timer.scheduleAtFixedRate(this, firstTime, _vaiTimeout);
    }
    
    public long getVaiTimeout() {
        return _vaiTimeout;
    }
    
    public void run() {
        checkVAITimeout();
    }
    
    /**
     * Check for timed-out MSE Interfaces and kill them. We check once every
     * <code>_VAITimeout</code> milliseconds in this case.
     */
    public void checkVAITimeout() {
        long currTime = System.currentTimeMillis();
        System.out.println(new Date(currTime) + " checking for inactive VAIs");
        // Interfaces last accessed before this instant have been idle longer than the timeout.
        long timeoutCutoff = currTime - _vaiTimeout;
        List<VelocityInterfaceInfo> interfaces = _vaa.getVelInterfaceInfos();
        for (VelocityInterfaceInfo info : interfaces) {
            // if the last access time of this interface is before the cutoff
            // time, then we need to kill this interface and bring down
            // the associated MSE instance.
            if (info.getLastAccess() < timeoutCutoff) {
                StringBuilder sb = new StringBuilder("VAI ");
                sb.append(info.getID());
                sb.append(" terminated due to inactivity (last access at ");
                sb.append(new ShaiCalendar(new Date(info.getLastAccess()))
                                    .format("MM/dd/yyyy HH:mm"));
                sb.append("; cutoff at ");
                sb.append(new ShaiCalendar(new Date(timeoutCutoff))
                                    .format("MM/dd/yyyy HH:mm")).append(")");
                String msg = sb.toString();
                _vaa.getEventLogger().clearBatchLog(4, 7, 4115, msg);
                System.out.println(msg);
                // Termination happens while iterating the list returned by the accessor, so that
                // list must tolerate removal of the entry or be a copy.
                _vaa.terminateVelocityInterface(info, true);
            }
        }
        System.out.println("Done checking for inactive VAIs");
    }
}

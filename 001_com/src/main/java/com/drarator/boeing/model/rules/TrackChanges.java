/*
 * Rule triggered by ReLevelSchedule that keeps three global values: a replanned flag, a count of
 * jobs created and a count of jobs destroyed. initialize resets the flag to false and both counts
 * to zero. fire sets the flag to true on a ReLevelSchedule message, and other code calls the
 * static update methods to raise each count by one. GuiAddActivityToFlow and GuiDestroyActivity
 * messages are matched but change nothing.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;

public class TrackChanges extends SchedulingMessageRule
{
    public static final String REPLANNED = "replanned";
    public static final String JOBS_CREATED = "jobs created";
    public static final String JOBS_DESTROYED = "jobs destroyed";
    
    public static final int JOB_CREATE_LIMIT = 10;
    public static final int JOB_DESTROY_LIMIT = 10;
    
    public TrackChanges()
    {
        super("ReLevelSchedule");
    }

    @Override
    public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
            throws DomainException
    {
        srah.sendSetGlobalValue(REPLANNED, Boolean.FALSE);
        srah.sendSetGlobalValue(JOBS_CREATED, 0);
        srah.sendSetGlobalValue(JOBS_DESTROYED, 0);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException
    {
        if ("ReLevelSchedule".equals(msg.getMsgName()))
        {
            Boolean replanned = (Boolean) srah.getGlobal(REPLANNED);
            // Sends a set only when the flag is missing or false, so repeated relevels do not
            // resend it.
            if (replanned == null || !replanned)
            {
                srah.sendSetGlobalValue(REPLANNED, true);
            }
        }
        else if ("GuiAddActivityToFlow".equals(msg.getMsgName()))
        {
           // nothing to do
        }
        else if ("GuiDestroyActivity".equals(msg.getMsgName()))
        {
           // nothing to do
        }           
        
    
    }
    
    public static void updateJobsCreatedCount(SchedulingRuleActionHandler srah)
        throws DomainException
    {
        // A missing global counts as zero, so the first call stores 1; the increment is based on
        // the global as read at this moment.
        Integer createCount = (Integer) srah.getGlobal(JOBS_CREATED);
        if (createCount == null)
            createCount = 0;
        srah.sendSetGlobalValue(JOBS_CREATED, createCount + 1);
    }
    
    public static void updateJobsDestroyedCount(SchedulingRuleActionHandler srah)
        throws DomainException
    {
        // Same read-increment-send pattern as the created count, starting from zero when the
        // global is absent.
        Integer destroyCount = (Integer) srah.getGlobal(JOBS_DESTROYED);
        if (destroyCount == null)
            destroyCount = 0;
        srah.sendSetGlobalValue(JOBS_DESTROYED, destroyCount + 1);
    }    

}

package com.drarator.aurora.domain.temporal.filehandler.filer;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.filing.filer.VersionHandler;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;

import java.util.Map;

/**
 * File manager for the temporal domain, handling the saving and loading of
 * data to and from files.
 */
@SuppressWarnings("nls")
public class TemporalFileManager  extends SchedulingFileManager
{
    
    /** this is the current version number */
    public static String CURR_VERSION = "58";
    
    /** this is the previous version number */
    public static String PREV_VERSION = "58";
    
    /**
     * 
     * @param dispatcher
     * @param config
     * @param messageConverter
     * @param managerId
     */
    public TemporalFileManager(Dispatcher dispatcher, ConfigObject  config,
                               FileManager.MessageConverter messageConverter, String managerId)
    {
        super(dispatcher, config, messageConverter, managerId);
    }
    
    /**
     * @param dispatcher  dispatches messages
     * @param config
     * @param managerId
     */
    public TemporalFileManager(Dispatcher dispatcher, ConfigObject config, String managerId) {
        super(dispatcher, config, managerId);
        // Only this constructor sets a default file; the converter constructor leaves DEFAULT_FILE
        // and _lastFile as the superclass sets them.
        DEFAULT_FILE = "project files/resources.cmp";
        _lastFile = DEFAULT_FILE;
    }
    
    /**
     * @see com.drarator.aurora.filing.filer.FileManager#getCurrVersion()
     */
    @Override
    protected Map<String, String> getCurrVersion() {
        // Both version maps are built from the same static fields, so changing CURR_VERSION alone
        // makes current and previous differ.
        return VersionHandler.createDefaultVersionMap(CURR_VERSION);
    }
    /**
     * @see com.drarator.aurora.filing.filer.FileManager#getPrevVersion()
     */
    @Override
    protected Map<String, String> getPrevVersion() {
        return VersionHandler.createDefaultVersionMap(PREV_VERSION);
    }
    
    /** tests whether a version number is equal to or before another */
    public static boolean isVersionEqualOrBefore(String version, String targetVersion)
    {
        // Numeric strings compare by value, so "9" counts as before "10"; a string comparison
        // would put "10" first.
        if (AuroraUtil.isInteger(version) && AuroraUtil.isInteger(targetVersion))
        {
            // Equal versions count as "before", so the check is inclusive.
            if (Integer.parseInt(version) <= 
                    Integer.parseInt(targetVersion))
                return true;
            else
                return false;
        }
        else if (version.compareTo(targetVersion) < 1)
        {
            return true;
        }
        return false;
    }
    
}

/*
 * Reads the DaysToKeepLogs limit and a log directory from the config, then builds a task over that
 * directory and limit and schedules it once on a new timer thread, five seconds after
 * construction.
 */
package com.drarator.aurora.util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class StandaloneLogFileScrubber {

    private static final Duration DELAY = Duration.seconds(5.0);

    public StandaloneLogFileScrubber(ConfigObject config) {
        Duration logLimit = config.getDayDurationParam( "DaysToKeepLogs" );
        String engineLogDir = config.getFullPath( "EngineLogDir" );
        // If EngineLogDir is unset, a "logs" folder under EngineConfigDir is used instead.
        if (engineLogDir == null) {
            String engineConfigDir = config.getFullPath( "EngineConfigDir" );
            engineLogDir = engineConfigDir + File.separator + "logs";
        }

        TimerTask purgeTask = new PurgeOldFilesTimerTask( new File(engineLogDir), false, true, logLimit );
        Timer timer = new Timer("FileScrubber");
        timer.schedule(purgeTask, DELAY.toMillis() );
    }

}

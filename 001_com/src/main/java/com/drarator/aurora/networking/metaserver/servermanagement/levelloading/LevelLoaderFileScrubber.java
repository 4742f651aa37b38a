/*
 * Deletes old files from several log and backup directories on a background timer, once at
 * start-up and then every hour. The constructor reads retention limits from the given config and
 * the runtime directory from a second config file it names, builds one purge task per directory
 * and schedules them all on one timer; exit cancels that timer. Every call that can throw
 * IOException comes before scheduling, so on such an error it is logged and no task runs.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.PurgeOldFilesTimerTask;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scrubs directories on a regular basis for old files which need to
 * be purged.
 *
 */
public class LevelLoaderFileScrubber
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LevelLoaderFileScrubber.class);

	private final Timer _timer;

	public LevelLoaderFileScrubber(ConfigObject config)
	{
		// The named timer runs every task on one thread, so purges happen one after another, never
		// at the same time.
		_timer = new Timer("FileScrubber");

		// Check all called directories once an hour
		try
		{
			String serverConfigFile = config.getStringParam("SpawnedServerConfig");
			ConfigObject serverConfig = new ConfigObject();
			// Without SpawnedServerConfig the empty config is used for the RuntimeConfigDir lookup
			// below.
			if (serverConfigFile != null)
			{
				// TODO: figure out why we sometimes have a leading and trailing quote
				if (serverConfigFile.startsWith("\"") && serverConfigFile.endsWith("\""))
				{
					// Strips one pair of surrounding quotes, so "\"srv.cfg\"" becomes srv.cfg.
					serverConfigFile = serverConfigFile.substring(1, serverConfigFile.length()-1);
				}

				serverConfig.load(serverConfigFile);
			}

			Duration logLimit = config.getDayDurationParam("DaysToKeepLogs");
			System.out.println("Log limit = " + logLimit);

			Duration backupLimit = config.getDayDurationParam("DaysToKeepBackups");
			System.out.println("Backup limit = " + backupLimit);

			String runtimeDir = serverConfig.getStringParam("RuntimeConfigDir");
			System.out.println("Runtime dir limit = " + runtimeDir);

			// Relative paths resolve against the process working directory.
			File auroraLogDir = new File("logs");
			File serverLogDir = new File("Server_Logs");
			File llhLogDir = new File("LLH_Logs");
			File engineLogDir = new File(runtimeDir + "/aurora/logs");
			File backupDir = new File("backups");

			TimerTask auroraTask = new PurgeOldFilesTimerTask(auroraLogDir, true, true, logLimit);
			TimerTask engineTask = new PurgeOldFilesTimerTask(engineLogDir, true, true, logLimit);
			TimerTask backupTask = new PurgeOldFilesTimerTask(backupDir, true, true, backupLimit);
			TimerTask serverTask = new PurgeOldFilesTimerTask(serverLogDir, true, true, logLimit);
			TimerTask llhTask = new PurgeOldFilesTimerTask(llhLogDir, true, true, logLimit);

			// Uses the log limit, with its second flag false unlike the other tasks.
			TimerTask sessionsTask = new PurgeOldFilesTimerTask(
				new File("change_tracking\\active_sessions"), true, false, logLimit);

			// A delay of 0 runs each purge at once; the one-hour period is given to Timer in
			// milliseconds.
			_timer.schedule(auroraTask, 0, Duration.hours(1.0).toMillis());
			_timer.schedule(engineTask, 0, Duration.hours(1.0).toMillis());
			_timer.schedule(backupTask, 0, Duration.hours(1.0).toMillis());
			_timer.schedule(serverTask, 0, Duration.hours(1.0).toMillis());
			_timer.schedule(llhTask, 0, Duration.hours(1.0).toMillis());
			_timer.schedule(sessionsTask, 0, Duration.hours(1.0).toMillis());
		}
		catch (IOException e)
		{
			LOGGER.error("Error while setting up file scrubber", e);
		}
	}

	public void exit()
	{
		// Stops future runs; a purge already in progress still finishes.
		_timer.cancel();
	}
}

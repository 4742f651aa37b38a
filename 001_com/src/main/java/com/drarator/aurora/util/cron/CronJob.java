package com.drarator.aurora.util.cron;

import com.drarator.aurora.util.Duration;

/**
 * A job with a frequency; it runs when at least that much time has passed since its last recorded
 * run.
 */
public class CronJob {

	private Runnable _job;
	private Duration _frequency;
	private long _lastRun;
	private boolean _performOnStartup;

	public CronJob(Runnable job, Duration frequency, boolean performOnStartup) {
		_job = job;
		_frequency = frequency;
		_performOnStartup = performOnStartup;
		_lastRun = 0;
	}
	
	public void maybeRun(long time) {
		// With _lastRun starting at 0, the first call almost always passes the check; e.g.
		// frequency 60000 ms and time 1000 gives 1000, which does not.
		long sinceLastRun = time - _lastRun;
		if (sinceLastRun >= _frequency.toMillis()) {
			long previousRun = _lastRun;
			// Recorded even when the first run is skipped, so a job not run on startup first runs
			// one full period later.
			_lastRun = time;
			// the very first run only happens if the job asked to be performed on startup
			if (previousRun > 0 || _performOnStartup) {
				_job.run();
			}
		}
	}
}

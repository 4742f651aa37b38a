/*
 * Keeps a list of cron jobs and, on each maybeRun call, hands the same time to every job in
 * insertion order; each job decides for itself whether to run.
 */
package com.drarator.aurora.util.cron;

import com.google.common.collect.Lists;

import java.util.List;

public class CronTable {

	private List<CronJob> _jobs = Lists.newArrayList();
	
	public void addJob(CronJob job) {
		_jobs.add(job);
	}
	
	public void maybeRun(long time) {
		for (CronJob job : _jobs) {
			job.maybeRun(time);
		}
	}
}

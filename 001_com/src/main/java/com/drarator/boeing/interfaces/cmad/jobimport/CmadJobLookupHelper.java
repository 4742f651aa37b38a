package com.drarator.boeing.interfaces.cmad.jobimport;

import java.util.HashMap;
import java.util.List;

public class CmadJobLookupHelper {
	/**
	 * We need to keep a HashMap of jobs by their IDs, to allow sub-object types to easily
	 * look up their associated jobs.
	 */
	protected HashMap<Object, CmadJob> _jobsById;

	protected Object getJobKey(CmadJob job) {
		return job.getJobId();
	}
	
	/**
	 * De-duplicates jobs while hashing them.
	 * 
	 * The map is used more as a set: a job is only inserted if no job with the same ID is present yet,
	 * or if the one already present is a halo job. A non-halo job that duplicates an existing
	 * non-halo job is dropped and marked as not new.
	 */
	protected void hashJobsById(List<CmadJob> jobs) {
		if (_jobsById == null) _jobsById = new HashMap<Object,CmadJob>();
		for (CmadJob job : jobs) {
			CmadJob existing = _jobsById.get(job.getJobId());
			// The lookup uses the raw job ID while the insert uses getJobKey, so a subclass that
			// overrides getJobKey changes only where jobs are stored, not how duplicates are
			// found.
			if (existing == null || existing.isHalo()) _jobsById.put(getJobKey(job), job);
			else {
				// A duplicate halo job is dropped without being marked; only a non-halo duplicate
				// is flagged as not new.
				if (!job.isHalo()) job.setIsNew(false);
			}
		}

	}

	protected CmadJob getAssociatedJob(CmadJobTableObject obj) {
		return getAssociatedJob(obj, obj.getJobId());
	}

	/**
	 * The obj argument is unused here; lookup alone selects the job. Returns null before
	 * hashJobsById has run or after performCleanup.
	 */
	protected CmadJob getAssociatedJob(CmadJobTableObject obj, Object lookup) {
		if (_jobsById == null) return null;
		return _jobsById.get(lookup);
	}

	/**
	 * Releases the map; a later hashJobsById call starts again from an empty map.
	 */
	public void performCleanup() {
		_jobsById = null;
	}

}

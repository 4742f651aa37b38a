/*
 * Thins a directory's files by age. Regular files are paired with their modified times, sorted,
 * and then walked in order, each being grouped into a time bucket whose width comes from the
 * thinning policy entry that matches its age. In each bucket the first file is kept and the rest
 * are deleted. ThinningPolicy holds ordered (duration, rate) entries and picks the entry for a
 * date, while FileBucket works out its own half-open time window lazily from its first file. Files
 * that match no entry are never put in a bucket, so they survive.
 */
package com.drarator.aurora.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PurgeOldFilesTimerTask_Thin extends PurgeOldFilesTimerTask {

	/**
	 * Ordered age thresholds and rates; validPurgeDefinition rejects a null or empty policy.
	 */
	ThinningPolicy _thinningPolicy;
	
	/**
	 * Bucket widths used by FileBucket.getBucketEnd; each bucket keeps one file.
	 */
	public enum ThinRemainderT {
		ONE_PER_HOUR, ONE_PER_FOUR_HOURS, ONE_PER_EIGHT_HOURS, ONE_PER_DAY, ONE_PER_WEEK, ONE_PER_MONTH;
	}
	
	public PurgeOldFilesTimerTask_Thin(File baseDir, boolean removeSubDirContents, boolean removeEmptyDirs, ThinningPolicy thinningPolicy) {
		// The age limit given to the base class is zero; the age checks in this class come from
		// the thinning policy instead.
		super(baseDir, removeSubDirContents, removeEmptyDirs, Duration.ZERO);
		_thinningPolicy = thinningPolicy;
	}
	
	@Override
	protected boolean validPurgeDefinition() {
		if (_thinningPolicy == null || _thinningPolicy._thinPolicy.size() <= 0)
			return false;
		return true;
	}

	@Override
	protected void scanDirectory(File dir) {
		// Pairs each regular file with its last-modified time so the list can be sorted and
		// bucketed.
		List<Pair<Date, File>> filesByDate = new ArrayList<Pair<Date, File>>();

		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) continue;
			// This is an ugly hack to protect the role manager updates file.
			if (file.getName().equals("Role Manager Updates.txt")) {System.out.println("Skipping role manager log"); continue;}
			Date modifiedDate = new Date(file.lastModified());
			filesByDate.add(new Pair<Date, File>(modifiedDate, file));
		}
		// Sorted by Pair's natural ordering; the walk below opens a new bucket only when a file
		// reaches the current bucket's end, so it relies on this order.
		Collections.sort(filesByDate);

		List<FileBucket> fileBuckets = new ArrayList<FileBucket>();
		FileBucket currBucket = null;
		// -1 means no policy entry has been chosen yet, which forces the lookup branch for the
		// next file.
		int policyIndex = -1;
		Pair<Duration, ThinRemainderT> currPolicy = null;
		for (Pair<Date, File> file : filesByDate) {
			// Age is measured against the current clock for each file, so it drifts slightly
			// during a long scan.
			Duration age = Duration.millis(System.currentTimeMillis() - file.first.getTime());
			// While the file is still at least as old as the current entry's duration, the entry
			// stays and only the bucket may roll over; otherwise the entry is looked up again and
			// a fresh bucket is started.
			if (policyIndex != -1 && (currPolicy == null || !age.isLessThan(currPolicy.first))) {
				if (currBucket != null) {
					Date bucketEnd = currBucket.getBucketEnd(); 
					// Bucket windows are half-open: a file exactly at the end starts a new bucket
					// with the same rate.
					if (bucketEnd.before(file.first) || bucketEnd.equals(file.first)) {
						currBucket = new FileBucket(currPolicy.getSecond());
						fileBuckets.add(currBucket);
					}
				}
			} else {
				// Returns -1 when the file is younger than every entry; currBucket is then cleared
				// and the file is left alone.
				policyIndex = _thinningPolicy.getApplicableIndex(file.first);
				currPolicy = policyIndex >= 0 && policyIndex < _thinningPolicy._thinPolicy.size() ? _thinningPolicy._thinPolicy.get(policyIndex) : null;
				if (currPolicy != null) {
					currBucket = new FileBucket(currPolicy.getSecond());
					fileBuckets.add(currBucket);
				} else {
					currBucket = null;
				}
			}
			// A bucket gets its first file right after it is created, so getBucketEnd always has a
			// file to anchor on.
			if (currPolicy != null)
				currBucket._files.add(file);
		}

		
		for (FileBucket bucket : fileBuckets) {
			// _bucketStart and _bucketEnd are filled only once getBucketEnd has run for that
			// bucket.
			System.out.println(bucket._bucketStart + " - " + bucket._bucketEnd + " (" + bucket._files.size() + " files, " + bucket._thinPolicy + ")");
			for (int ii = 0; ii < bucket._files.size(); ii++) {
				Pair<Date, File> file = bucket._files.get(ii);
				// LOGIC BELOW TO DELETE ALL BUT THE FIRST.
				if (ii == 0)
					continue;
				System.out.println("Deleting " + file.second.getName() + " - " + file.first);
				file.second.delete();
			}
		}
		
		
	}
	
	/**
	 * Groups files that share one time window; the window comes from the first file added and is
	 * cached after the first getBucketEnd call.
	 */
	protected class FileBucket {
		File _fileToKeep;
		List<Pair<Date, File>> _files = new ArrayList<Pair<Date, File>>();
		ThinRemainderT _thinPolicy;
		Date _bucketStart, _bucketEnd;
		public FileBucket(ThinRemainderT thinPolicy) {
			_thinPolicy = thinPolicy;
		}
		
		public Date getBucketEnd() {
			if (_bucketEnd != null)
				return _bucketEnd;
			// The window is anchored on the first file's date, cut down to the whole hour.
			ShaiCalendar basis = new ShaiCalendar(_files.get(0).first);
			ShaiCalendar roundedBasis = new ShaiCalendar(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH), basis.get(Calendar.DATE), basis.get(Calendar.HOUR_OF_DAY), 0);
			ShaiCalendar bucketEnd = null;
			switch (_thinPolicy) {
			case ONE_PER_HOUR:
				bucketEnd = roundedBasis.getRelativeDay(1 / 24.0, true);
				break;
			case ONE_PER_FOUR_HOURS:
				// Example: a first file at 14:37 gives 14:00, then roundHour(14, 4) = 12, so the
				// window starts at 12:00 and ends 4/24 of a day later.
				roundedBasis.set(Calendar.HOUR_OF_DAY, roundHour(roundedBasis.get(Calendar.HOUR_OF_DAY), 4));
				bucketEnd = roundedBasis.getRelativeDay(4 / 24.0, true);
				break;
			case ONE_PER_EIGHT_HOURS:
				roundedBasis.set(Calendar.HOUR_OF_DAY, roundHour(roundedBasis.get(Calendar.HOUR_OF_DAY), 8));
				bucketEnd = roundedBasis.getRelativeDay(8 / 24.0, true);
				break;
			case ONE_PER_DAY:
				roundedBasis.set(Calendar.HOUR_OF_DAY, 0);
				bucketEnd = roundedBasis.getRelativeDay(1.0, true);
				break;
			case ONE_PER_WEEK:
				roundedBasis.set(Calendar.HOUR_OF_DAY, 0);
				// Weeks count from day 1: days 1-7 are week 0 and 8-14 week 1, while days 29-31
				// fall in week 4, which runs to the first of the next month instead of lasting
				// seven days.
				int dayOfMonth = roundedBasis.get(Calendar.DATE) - 1;
				int weekOfMonth = dayOfMonth / 7;
				if (weekOfMonth > 4)
					weekOfMonth = 4;
				int roundedDayOfMonth = weekOfMonth == 0 ? 1 : (weekOfMonth * 7) + 1;
				roundedBasis.set(Calendar.DATE, roundedDayOfMonth);
				if (weekOfMonth < 4) {
					bucketEnd = roundedBasis.getRelativeDay(7.0, true);
				} else {
					bucketEnd = new ShaiCalendar(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH) + 1, 1);
				}
				break;
			case ONE_PER_MONTH:
				// The window runs from the first of the file's month to the first of the following
				// month.
				roundedBasis = new ShaiCalendar(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH), 1);
				bucketEnd = new ShaiCalendar(basis.get(Calendar.YEAR), basis.get(Calendar.MONTH) + 1, 1);
				break;
			}
			System.out.println(basis + " -> " + roundedBasis + " - " + bucketEnd + " (" + _thinPolicy + ")");
			_bucketStart = roundedBasis.getTime();
			_bucketEnd = bucketEnd.getTime();
			return _bucketEnd;
		}
	}
	
	/**
	 * Floors a non-negative hour to a multiple of roundBasis; for example, 19 with 8 gives 16.
	 */
	protected int roundHour(int hour, int roundBasis) {
		return (hour / roundBasis) * roundBasis;
	}
	
	/**
	 * Returns false for every file, so removal in this class happens only through the bucket pass
	 * in scanDirectory.
	 */
	@Override
	protected boolean shouldDeleteFile(File file) {
		return false;
	}
	
	/**
	 * Entries are kept in insertion order, and getApplicableIndex stops at the first entry not
	 * shorter than a file's age, so entries are expected in increasing duration.
	 */
	public static class ThinningPolicy {
		/**
		 * Holds the result of the last getApplicableIndex call and is overwritten on each call.
		 */
		int _currIndex = 0;
		List<Pair<Duration, ThinRemainderT>> _thinPolicy = new ArrayList<Pair<Duration, ThinRemainderT>>();
		public void addThinPolicy(Duration duration, ThinRemainderT thinRate) {
			_thinPolicy.add(new Pair<Duration, ThinRemainderT>(duration, thinRate));
		}
		
		/**
		 * Gets the index into this thinning policy that applies to the specified 
		 * file date: the last entry, in order, whose duration is shorter than the
		 * file's age, or -1 if there is none.
		 */
		public int getApplicableIndex(Date date) {
			_currIndex = -1;
			Duration durationSinceDate = Duration.millis(System.currentTimeMillis() - date.getTime());
			for (int ii = 0; ii < _thinPolicy.size(); ii++) {
				Pair<Duration, ThinRemainderT> thinPolicy = _thinPolicy.get(ii);
				// A duration equal to the age does not count and ends the scan.
				if (thinPolicy.first.isLessThan(durationSinceDate)) {
					_currIndex = ii;
				} else {
					break;
				}
			}
			return _currIndex;
		}
	}
	
	
}

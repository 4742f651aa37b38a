package com.drarator.aurora.util;

import java.io.File;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes files under a base directory whose last-modified age exceeds a limit, skipping .hg and
 * .git directories; subclasses can narrow which files go via matchesDelFilter, scanDirectory and
 * shouldDeleteFile.
 */
public class PurgeOldFilesTimerTask extends TimerTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(PurgeOldFilesTimerTask.class);
	private File _baseDir;
	private boolean _removeEmptyDirs;
	private boolean _removeSubDirContents;
	private Duration _ageLimit;
	
	public PurgeOldFilesTimerTask(File baseDir, boolean removeSubDirContents, boolean removeEmptyDirs, Duration ageLimit) {
		_baseDir = baseDir;
		_removeEmptyDirs = removeEmptyDirs;
		_removeSubDirContents = removeSubDirContents;
		_ageLimit = ageLimit;
	}
	
	@Override
	public void run() {
		LOGGER.info("Running purge on " + _baseDir);
		// A zero age limit is rejected here, so the purge only runs with a non-zero limit;
		// subclasses may redefine what counts as valid.
		if (!validPurgeDefinition()) 
			return;
		purgeOldFiles(_baseDir);
	}
	
	// Can be implemented by specific logic.
	protected boolean matchesDelFilter(File file) {
		return true;
	}
	
	protected boolean validPurgeDefinition() {
		// Just check to ensure no purging will occur due to the age limit being zero.
		return !_ageLimit.equals(Duration.ZERO);
	}

	private void purgeOldFiles(File dir) {
		// Version-control directories are never entered or purged, at any depth, including when
		// passed as the base directory.
		if (dir.getName().equals(".hg") || dir.getName().equals(".git"))
			return;
		
		LOGGER.info("Trying to purge " + dir);
		if (dir.exists()) {
			// Runs before the listing below, so files a subclass deletes while scanning are gone
			// before the age check sees them.
			scanDirectory(dir);
			
			for (File file : dir.listFiles()) {
				// This is an ugly hack to protect the role manager updates file.
				if (file.getName().equals("Role Manager Updates.txt")) {System.out.println("Skipping role manager log"); continue;}
				LOGGER.info("\tChecking " + file);
				if (file.isDirectory()) {
					if (_removeSubDirContents) {
						purgeOldFiles(file);
						// Only a directory left empty by its own recursive purge is removed, and
						// only when contents are being purged at all.
						if (_removeEmptyDirs && file.list().length == 0)
							file.delete();
					}
				} else {
					if (matchesDelFilter(file)) {
						if (shouldDeleteFile(file)) {
							long fileModified = file.lastModified();
							Duration age = Duration.millis(System.currentTimeMillis() - fileModified);
							LOGGER.info("Deleting file {} last modified {} ago", file.getPath(), age.toString());
							LOGGER.info("\tDeleting");
							file.delete();
						}
					}
				}
			}
		}
	}
	
	// Can be implemented by specific logic.
	protected void scanDirectory(File dir) { }
	
	
	protected boolean shouldDeleteFile(File file) {
		long fileModified = file.lastModified();
		Duration age = Duration.millis(System.currentTimeMillis() - fileModified);
		LOGGER.info("\t" + age + " vs " + _ageLimit);
		// Strictly greater: a file exactly at the limit is kept.
		if (age.compareTo(_ageLimit) > 0)
			return true;
		return false;
	}
	
}

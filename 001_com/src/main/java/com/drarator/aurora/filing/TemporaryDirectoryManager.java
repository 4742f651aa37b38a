package com.drarator.aurora.filing;

import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  TemporaryDirectoryManager.java
 *  Purpose: Creates and manages the lifecycle of an Aurora temporary directory
 */
public class TemporaryDirectoryManager
{
    //
    // Static
    //
    private static final Logger LOG = LoggerFactory.getLogger(TemporaryDirectoryManager.class);
    /**
     * Upper bound on counter suffixes tried when the timestamped name is already taken.
     */
    private static final int TEMPORARY_DIR_ATTEMPTS = 10000;

    //
    // Instance variables
    //
    private final String temporaryDirPrefix;
    private final List<FileAndChannel> currentlyHeldLocks = new ArrayList<>();

    //
    // Constructor
    //
    public TemporaryDirectoryManager(String prefix)
    {
        temporaryDirPrefix = prefix;

        // We'll clean up any temporary dirs that aren't locked upon startup
        cleanupTemporaryDirectories();

        // When the JVM terminates, we'll release any locks that are held as well
        // as cleanup temporary directories
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run()
            {
                // Locks are released before the sweep so this process's own directories are no
                // longer seen as locked and get deleted too.
                releaseLocks();
                cleanupTemporaryDirectories();
            }
        });
    }

    //
    // Public
    //

    /**
     *  Creates a new temporary dir based on the configured prefix
     */
    public File createTemporaryDirectory() throws IOException
    {
        File baseDir = new File(System.getProperty("java.io.tmpdir"));
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name has second resolution, so two directories created in the same second collide
        // and fall back to the counter suffix, e.g. prefix_20240101_120000_1.
        String baseName = temporaryDirPrefix + "_" + df.format(new Date());

        File uniqueDir = new File(baseDir, baseName);
        boolean success = true;
        // The first attempt uses mkdirs so a missing temp root is created; suffixed retries use
        // mkdir, which fails if the name exists.
        if (!uniqueDir.mkdirs()) {
            success = false;
            // Try to create a unique dir with a counter suffix instead
            for (int counter = 1; counter < TEMPORARY_DIR_ATTEMPTS && !success; counter++) {
                uniqueDir = new File(baseDir, baseName + "_" + counter);
                if (uniqueDir.mkdir()) {
                    success = true;
                }
            }
        }

        if (!success) {
            throw new IllegalStateException("Failed to create directory within "
                    + TEMPORARY_DIR_ATTEMPTS + " attempts (tried "
                    + baseName + '0' + " to " + baseName + (TEMPORARY_DIR_ATTEMPTS-1) + ')');
        }

        LOG.debug(String.format("Successfully created temporary directory %s", uniqueDir));

        // Acquire a lock on the new directory to signal that it's in use. This will be released
        // upon JVM termination via a shutdown hook.
        acquireLock(uniqueDir);
        return uniqueDir;
    }

    //
    // Private
    //
    private boolean tryDeleteDirectory(File path)
    {
        // Depth-first delete: children go first because a directory can only be deleted once
        // empty; individual failures are ignored and show up only in the final result.
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i=0; i<files.length; i++) {
                if (files[i].isDirectory())
                    tryDeleteDirectory(files[i]);
                else
                    files[i].delete();
            }
        }
        return path.delete();
    }

    private void cleanupTemporaryDirectories()
    {
        // Find likely temporary directories based on their prefix, and remove them if not in use
        File baseDir = new File(System.getProperty("java.io.tmpdir"));

        FileFilter tempDirFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Matches any directory whose name starts with the prefix, so unrelated
                // directories sharing that prefix are swept as well.
                if (pathname.isDirectory() && pathname.getName().startsWith(temporaryDirPrefix))
                    return true;
                return false;
            }
        };
        for (File tempDir : baseDir.listFiles(tempDirFilter))
        {
            try {
                if (!isLocked(tempDir)) {
                    LOG.debug(String.format("Deleting old temporary directory %s", tempDir));
                    tryDeleteDirectory(tempDir);
                }
            } catch(IOException e) {
                LOG.warn(String.format("Unexpected exception deleting temporary dir %s", tempDir), e);
            }
        }
    }

    // Acquire a lock for the given directory, in order to convey to any other JVMs that this directory
    // is in use and should not be cleaned up
    private void acquireLock(File dir) throws IOException
    {
        File lockFile = new File(dir, "lock");
        // lock() blocks until the lock is granted; the channel is kept open in currentlyHeldLocks
        // because closing it would drop the lock.
        lockFile.createNewFile();
        FileOutputStream lockStream = new FileOutputStream(lockFile);
        FileChannel lockChannel = lockStream.getChannel();
        FileLock lock = lockChannel.lock();

        if (lock != null) {
            // Cache the lock so that we can release it upon termination and
            // remove the lock file
            FileAndChannel fileAndChannel = new FileAndChannel();
            fileAndChannel.file = lockFile;
            fileAndChannel.channel = lockChannel;
            currentlyHeldLocks.add(fileAndChannel);
            LOG.debug(String.format("Acquired lock on file %s", lockFile));
        } else {
            LOG.warn(String.format("Failed to acquire lock on file %s", lockFile));
        }
    }

    // Checks whether the given directory is currently locked by attempting to acquire a lock
    // on its lock file. If successful, the lock is immediately released.
    private boolean isLocked(File dir) throws IOException
    {
        boolean isLocked = true;
        File lockFile = new File(dir, "lock");
        FileOutputStream lockStream = null;
        FileChannel lockChannel = null;

        try {
            // Opening the stream creates the lock file if it is absent, so a directory without one
            // counts as unlocked and is deleted.
            lockStream = new FileOutputStream(lockFile);
            lockChannel = lockStream.getChannel();
            // tryLock returns null without blocking when another process holds the lock; an
            // overlapping lock already held in this same JVM throws instead.
            FileLock lock = lockChannel.tryLock();
            if (lock != null)
            {
                lock.release();
                isLocked = false;
                LOG.debug(String.format("Temporary directory %s is not locked", dir));
            }
            else
                LOG.debug(String.format("Temporary directory %s is locked", dir));
        } finally {
            // Closing the stream also closes the channel; the lock was already released above.
            Closeables.close(lockStream, false);
        }

        return isLocked;
    }

    // Releases all currently held locks and removes the lock files
    private void releaseLocks()
    {
        for (FileAndChannel fileAndChannel : currentlyHeldLocks)
        {
            try
            {
                LOG.debug(String.format("Releasing lock %s", fileAndChannel.file));
                // Closing the channel releases the lock; the file is deleted only afterwards.
                fileAndChannel.channel.close();
                if (!fileAndChannel.file.delete()) {
                    LOG.debug(String.format("Failed to delete lock %s", fileAndChannel.file));
                }
            }
            catch(IOException e)
            {
                LOG.warn(String.format("Error releasing lock %s", fileAndChannel.file), e);
            }
        }
    }

    //
    // Inner classes
    //
    private static class FileAndChannel
    {
        public File file;
        public FileChannel channel;
    }
}

package com.drarator.aurora.ui.logic;

import com.drarator.aurora.filing.filer.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * The single instance of this tracks file-locking.
 * All locking-related methods should be called from here.
 */
public class FileLockingHelper {

    /**
     * ERROR covers a null or empty name and any exception while creating or writing the lockfile.
     */
    public enum LOCK_RESULT { ACQUIRED_LOCK, ALREADY_LOCKED, ERROR };
    public static final String LOCK_EXTENSION = "_lock";

    private String _fullLockedFilename;

    /**
     * Lazily created without synchronization, so the single instance is only guaranteed when first
     * reached from one thread.
     */
    private static FileLockingHelper _instance;
    public static FileLockingHelper getInstance() {
        if (_instance == null) {
            _instance = new FileLockingHelper();
        }
        return _instance;
    }
    private FileLockingHelper() {
        _fullLockedFilename = "";
    }

    /**
     * If this instance does not already have a lock on this file, creates a new lock.
     * Be sure to unlock the file with releaseFileLock(), or else the file is locked forever.
     *
     * @param fullFilename The full path+filename (i.e. "C:\path\file.ext") of the file to lock.
     * @param username The username of the logged-in user.  This is placed into the lockfile so other users know who locked it.
     * @return One of three options: ACQUIRED_LOCK, ALREADY_LOCKED, or ERROR.
     */
    public LOCK_RESULT tryLockFile(String fullFilename, String username) {
        if (fullFilename == null || fullFilename.equals("")) {
            return LOCK_RESULT.ERROR;
        }
        fullFilename = FileManager.removeStandardExtension(fullFilename);
        // Compares after the extension is stripped, so "file.ext" and "file" count as the same
        // lock; the empty string held before any lock never matches, since empty input returned
        // early.
        if (fullFilename.equals(_fullLockedFilename)) {
            return LOCK_RESULT.ACQUIRED_LOCK;   // Already have a lock on this file, we are good.
        }

        // The lockfile sits beside the file: "C:\path\file.ext" becomes "C:\path\file_lock".
        File lockFile = new File(fullFilename+LOCK_EXTENSION);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(cal.getTime());

        try {
            // createNewFile checks and creates in one step, so of two callers racing on the same
            // name only one sees true.
            if (lockFile.createNewFile()) {
                // createNewFile WON'T create the file if it already exists, and instead will return false.
                FileWriter lockWriter = new FileWriter(lockFile);
                // Line order matters: getInfoForLockedFile reads the username first, then the
                // timestamp.
                lockWriter.write(username + "\n"+dateString+"\n");
                lockWriter.flush();
                lockWriter.close();
                // Acquiring a lock does not record it here; setCurrentLockedFilename must be
                // called, or releaseFileLock() will not know about it.
                return LOCK_RESULT.ACQUIRED_LOCK;
            }
            else { return LOCK_RESULT.ALREADY_LOCKED;}
        }
        catch (Exception ex) {
            System.err.println("Exception thrown while trying to check lockfile for " + fullFilename);
            ex.printStackTrace();
            return LOCK_RESULT.ERROR;
        }
    }

    /**
     * Given the name of a file that is locked, returns the information regarding the locking.
     * Will return only two fields: the locker's username, and the locked date+time as formatted in tryLockFile.
     * @param lockedFilename The full filename+path of the locked file, i.e. "C:\path\file.ext"
     * @return A list with the two lock fields, or null if the lockfile can't be read.
     */
    public List<String> getInfoForLockedFile(String lockedFilename) {
        List<String> retList = new ArrayList<String>();

        lockedFilename = FileManager.removeStandardExtension(lockedFilename);
        File lockFile = new File(lockedFilename + LOCK_EXTENSION);

        try {
            // A lockfile with fewer than two lines makes nextLine throw, which returns null just
            // as a missing file does.
            Scanner fileScanner = new Scanner(lockFile);
            retList.add(fileScanner.nextLine());    // First return value is the locker's username.
            retList.add(fileScanner.nextLine());    // Second return value is the locked date+time.
            fileScanner.close();
        }
        catch (Exception ex) {
            return null;
        }

        return retList;
    }

    /**
     * Attempts to release the lock this instance currently holds.
     *
     * @return Returns true if the file lock was released,
     *         and false if it fails.
     */
    public boolean releaseFileLock() {
        boolean retVal = releaseFileLock(_fullLockedFilename);
        // The held name is cleared only when the delete succeeds, so a failed release can be
        // retried.
        if (retVal) { _fullLockedFilename = ""; }
        return retVal;
    }

    public boolean releaseFileLock(String lockedFilename) {

        System.out.println("Trying to release file lock " + lockedFilename);
        lockedFilename = FileManager.removeStandardExtension(lockedFilename);
        // An empty name means no lock is held, which counts as released; deleting a lockfile that
        // no longer exists returns false.
        if (lockedFilename.length() > 0) {
            File lockFile = new File(lockedFilename + LOCK_EXTENSION);
            return lockFile.delete();
        }
        else { return true; }// No file of this name should be locked.
    }

    /**
     * Sets the file that is currently locked
     *
     * @param lockedFilename The resultant single file that is now locked
     */
    public void setCurrentLockedFilename(String lockedFilename) {
        // Stored without the extension so later matches in tryLockFile use the same form.
        lockedFilename = FileManager.removeStandardExtension(lockedFilename);
        _fullLockedFilename = lockedFilename;
    }

    public String getCurrentLockedFilename(){
        return _fullLockedFilename;
    }

}

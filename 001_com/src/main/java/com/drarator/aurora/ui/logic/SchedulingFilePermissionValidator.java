/*
 * Checks, before a scheduling model or file is saved, edited or deleted, whether the operation may
 * go ahead. For a database save, the incoming model's id is matched against the delegator's known
 * models, and the match, or null if none, goes to the two-argument overload for the verdict. Any
 * exception there is handed to the delegator's error recording and counts as a refusal. For a file
 * save, the extension is applied, existing read-only files are refused, and for a new file, write
 * permission is probed by creating and deleting it. Each file refusal shows a warning dialog over
 * the main window.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Implementation of FilePermissionValidator for Scheduling.  Performs checks
 * to ensure that the current user has permissions to perform the indicated actions,
 * either based on read/write permissions or data criteria.
 *
 * @see FilePermissionValidator
 */
public class SchedulingFilePermissionValidator implements FilePermissionValidator {
	
	/**
	 * May be null; the database save check then returns false and the overwrite lookup returns
	 * null.
	 */
	protected DatabaseInterfaceDelegator _dbInterface;
	
	public SchedulingFilePermissionValidator (DatabaseInterfaceDelegator dbInterface) {
		_dbInterface = dbInterface;
	}

	@Override
	public boolean checkSaveConditions(String fullFilePath, SelectedPreferences.IoStrategy destination) {
		return confirmWithUserIfProtectedDir(fullFilePath);
	}
	
    protected boolean confirmWithUserIfProtectedDir (String fullFilePath) {
    	return true;
    }

    /**
     * Being final, this cannot be overridden; subclasses change the verdict through
     * getInfoToOverwrite or the two-argument overload.
     */
    @Override
    public final boolean checkDbSaveAcceptability(ModelInfo info) {
    	if (_dbInterface == null) {
    		return false;
    	}
    	
        try {
        	ModelInfo infoToOverwrite = getInfoToOverwrite(info.getModelId());
			return checkDbSaveAcceptability(info, infoToOverwrite);
		} catch (Exception e) {
			_dbInterface.recordAndDisplayDatabaseError(e);
		}
		
		return false;
    }
    
    protected ModelInfo getInfoToOverwrite(Long id) throws Exception {
    	ModelInfo infoToOverwrite = null;

    	if (_dbInterface == null) {
    		return infoToOverwrite;
    	}

    	List<ModelInfo> knownModels = _dbInterface.getKnownModels();
    	// Prevent ConcurrentModificationException
    	synchronized (knownModels) {
    		for (ModelInfo possibleInfo : knownModels) {
    			Long possibleId = possibleInfo.getModelId();
    			// Models with a null id are skipped, and the first equal id wins; a null or
    			// unknown id yields null.
    			if (possibleId != null && possibleId.equals(id)) {
    				infoToOverwrite = possibleInfo;
    				break;
    			}
    		}
    	}
    	return infoToOverwrite;
    }
    
    public boolean checkDbSaveAcceptability (ModelInfo info, ModelInfo infoToOverwrite) {
    	return true;
    }

    @Override
    public boolean checkDbDeleteAcceptability(ModelInfo info, List<String> failureExplanation) {
        return true; // no checks yet
    }

	@Override
	public boolean checkMetaInfoEditAcceptability(ModelInfo info) {
		return true;
	}

	@Override
	public boolean checkMetaInfoSaveAcceptability(ModelInfo info) {
		return true;
	}

	@Override
	public boolean checkFileAcceptability(String fileName) {
		fileName = FileManager.setExtension(fileName, FileManager.EXT);
		File file = new File(fileName);
		if (file.exists() && !file.canWrite()) {
			showFileSaveError("Read-Only File", new StringBuilder("You cannot overwrite read-only file\n")
                .append(fileName).append("\n").append("Please specify a different file name.").toString());
			return false;
		}
		else if (file.exists() && file.canWrite() || canCreateWritableFile(file)) {
		    return true;
		}
		else {
			showFileSaveError("Insufficient Permissions", new StringBuilder("You do not have sufficient permissions to save to directory\n")
                .append(file.getParent()).append("\n").append("Please specify a different file name.").toString());
			return false;
		}
	}
	
	protected boolean canCreateWritableFile(File file) {
	    if (file.exists()) {
	        return false;
	    }
	    try {
	        boolean canCreateNew = file.createNewFile();
	        if (canCreateNew == false) {
	            // not enough permissions to create the file
	            return false;
	        }
	        // Write permission is read from the freshly created file before it is deleted, so the
	        // probe leaves nothing behind.
	        boolean canWrite = file.canWrite();
	        // file successfully created; clean-up
	        file.delete();
	        return canWrite;
	    } catch (IOException e) {
	        // An IOException is printed and then treated like missing permission, returning false.
	        e.printStackTrace();
	    }
	    return false;
	}
	
	protected static void showFileSaveError(String title, String message) {
		JOptionPane.showMessageDialog(
				GuiFacade.getMainWindow(), 
				message, 
				title,
				JOptionPane.WARNING_MESSAGE);
	}
}
